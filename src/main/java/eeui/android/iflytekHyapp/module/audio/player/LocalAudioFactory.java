/*
 * Chooses the player implementation for the controller: every player that
 * MultiAudioPlayerController creates comes from here, and each one is an ExoPlayerImpl.
 */
package eeui.android.iflytekHyapp.module.audio.player;

import android.content.Context;

import eeui.android.iflytekHyapp.module.audio.player.impl.ExoPlayerImpl;

public class LocalAudioFactory {
    /**
     * @useage 创建播放器的工厂方法
     */
    public static ILocalAudioPlayer createLocalAudioPlayer(Context context) {
        return new ExoPlayerImpl(context);
    }
}
