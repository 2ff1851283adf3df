/*
 * Annotation that holds the int play-state constants; ExoPlayerImpl marks its status field with
 * it.
 */
package eeui.android.iflytekHyapp.module.audio.player;

public @interface PlayStatus {

    int IDLE = 0;
    int PLAYING = 1;
    int PAUSE = 2;
}
