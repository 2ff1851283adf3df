/*
 * Callback a player fires after its playback ends, so its owner can recycle it.
 */
package eeui.android.iflytekHyapp.module.audio.player;

public interface CompleteListener {

    void onComplete();

}
