/*
 * Receives audio playback and recording results, with event codes 0 to 2 for playback and 3 to 5
 * for recording.
 */
package eeui.android.iflytekHyapp.module.audio;

public interface AudioCallback {
    int EVENT_PLAY = 0;
    int EVENT_PLAY_LISTEN = 1;
    int EVENT_PLAY_STOP = 2;
    int EVENT_RECORD = 3;
    int EVENT_RECORD_LISTEN = 4;
    int EVENT_RECORD_STOP = 5;

    void callback(int event, int code, String msg, int duration);
}
