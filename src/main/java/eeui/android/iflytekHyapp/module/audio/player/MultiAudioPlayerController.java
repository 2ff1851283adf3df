/*
 * Keeps one active player per audio path plus a pool of idle players for reuse. createPlayer takes
 * a pooled player or makes one through the factory and registers it under the path. It also
 * installs a completion listener that unregisters the player and pools it when playback ends.
 * remove does the same on demand, and release releases every active and pooled player and empties
 * both collections.
 */
package eeui.android.iflytekHyapp.module.audio.player;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * @useage 多任务控制控制器
 */
public class MultiAudioPlayerController {

    public static final String TAG = "MultiAudioPlayerController";

    /**
     * Path to current player; ConcurrentHashMap rejects null keys, so a null path passed to
     * createPlayer or remove throws NullPointerException.
     */
    private final ConcurrentMap<String, ILocalAudioPlayer> mAudioPlayers;
    /**
     * Idle players, taken from the front and added at the back.
     */
    private final List<ILocalAudioPlayer> mPlayerCache;

    private Context mContext;

    public MultiAudioPlayerController(Context context) {
        this.mAudioPlayers = new ConcurrentHashMap<>();
        this.mPlayerCache = Collections.synchronizedList(new ArrayList<ILocalAudioPlayer>());
        this.mContext = context;
    }

    public synchronized ILocalAudioPlayer get(String audioPath) {
        return mAudioPlayers.get(audioPath);
    }

    public ILocalAudioPlayer remove(String audioPath) {
        ILocalAudioPlayer audioPlayer = mAudioPlayers.remove(audioPath);
        putToCache(audioPlayer);
        return audioPlayer;
    }

    /**
     * @useage 创建播放器，如果缓存里面有播放器返回缓存对应播放器，否则创建新的播放器
     */
    public synchronized ILocalAudioPlayer createPlayer(final String filePath) {
        ILocalAudioPlayer iLocalAudioPlayer = null;
        if (!mPlayerCache.isEmpty()) {
            // Example: pool [A, B] gives A and leaves [B]; an empty pool falls through to the
            // factory.
            iLocalAudioPlayer = mPlayerCache.remove(0);
        }
        if (iLocalAudioPlayer != null) {
            Log.i(TAG, "createPlayer: find one idle player from cache");
        } else {
            Log.i(TAG, "createPlayer: create new audio player");
            iLocalAudioPlayer = LocalAudioFactory.createLocalAudioPlayer(mContext);
        }
        // put returns the player this path held before, or null the first time the path is played.
        ILocalAudioPlayer previous = mAudioPlayers.put(filePath, iLocalAudioPlayer);
        if (previous != null) {
            // The path's earlier player would be out of reach of stop and stopRepeat.
            previous.stop();
            previous.release();
            putToCache(previous);
        }
        final ILocalAudioPlayer finalIAudioPlayer = iLocalAudioPlayer;
        // This replaces the listener the player had under an earlier path, so a reused player only
        // reports completion for its new path.
        iLocalAudioPlayer.setCompleteListener(new CompleteListener() {
            @Override
            public void onComplete() {
                // Only this player's own entry; a newer player for the path keeps its entry.
                mAudioPlayers.remove(filePath, finalIAudioPlayer);
                putToCache(finalIAudioPlayer);
            }
        });
        return iLocalAudioPlayer;
    }

    private void putToCache(ILocalAudioPlayer remove) {
        // The contains check keeps a player from entering the pool twice when more than one route
        // hands it back; a null from a path that was never registered is ignored.
        if (remove != null && !mPlayerCache.contains(remove)) {
            mPlayerCache.add(remove);
        }
    }

    /**
     * 保证释放干净
     */
    public void release() {
        Log.i(TAG, "release Players Runtime Size:" + mAudioPlayers.size() + "---Cache Size:" + mPlayerCache.size());
        // Active players are released first, then pooled ones; both collections are cleared so the
        // controller can serve later plays.
        for (ILocalAudioPlayer iAudioPlayer : mAudioPlayers.values()) {
            if (iAudioPlayer == null) {
                continue;
            }
            iAudioPlayer.release();
        }
        mAudioPlayers.clear();
        for (ILocalAudioPlayer audioPlayer : mPlayerCache) {
            if (audioPlayer == null) {
                continue;
            }
            audioPlayer.release();
        }
        mPlayerCache.clear();
    }

}
