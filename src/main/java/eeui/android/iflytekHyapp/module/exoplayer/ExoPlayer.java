/*
 * Keeps one lazily created shared instance, reached through getInstance, that holds a
 * SimpleExoPlayer reference.
 */
package eeui.android.iflytekHyapp.module.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class ExoPlayer {

    SimpleExoPlayer player;
    public static ExoPlayer mExoPlayer;

    public static ExoPlayer getInstance() {
        if (mExoPlayer == null) {
            mExoPlayer = new ExoPlayer();
        }
        return mExoPlayer;
    }

    private void init(Context context) {

    }
}
