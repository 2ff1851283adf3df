/*
 * Receives a picker's confirmed year and month (1–12), or its close.
 */
package eeui.android.iflytekHyapp.component.picker;

public interface DatePickEvent {
    void onChoose(int year, int month);
    void onClose();
}
