/*
 * A checked exception with an empty constructor and one that takes a message.
 */
package eeui.android.iflytekHyapp.module.audio;

public class ErrStateException extends Exception {

    public ErrStateException() {
    }

    public ErrStateException(String message) {
        super(message);
    }
}
