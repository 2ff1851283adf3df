/*
 * Contract for starting and stopping listening and for setting an error code.
 */
package eeui.android.iflytekHyapp.module.audio;

public interface IAudioListener {

    void startListenering();

    void stopListenering();

    void setErrorCode(int code);
}
