/*
 * Contract for reporting an action's success or failure together with a state, and for reading the
 * current state.
 */
package eeui.android.iflytekHyapp.module.audio;

public interface IAudioHandler {

    void handleSuccess(int action, int state);

    void handleFailed(int action, int state);

    int getState();
}
