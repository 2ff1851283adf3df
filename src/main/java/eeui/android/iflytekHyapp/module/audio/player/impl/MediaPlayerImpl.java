/*
 * Implements the player interface with methods that take no action: play starts nothing, the
 * listener is not kept, and getStatus returns 0, the value of PlayStatus.IDLE.
 */
package eeui.android.iflytekHyapp.module.audio.player.impl;

import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.module.audio.player.CompleteListener;
import eeui.android.iflytekHyapp.module.audio.player.ILocalAudioPlayer;

public class MediaPlayerImpl implements ILocalAudioPlayer {


    @Override
    public void play(String filePath, int loopCount, JSCallback callback) {

    }

    @Override
    public void setCompleteListener(CompleteListener completeListener) {

    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {

    }

    @Override
    public int getStatus() {
        return 0;
    }

}
