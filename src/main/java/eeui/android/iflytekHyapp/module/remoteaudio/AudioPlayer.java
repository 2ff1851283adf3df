/*
 * Wraps one IExoPlayer behind a process-wide instance and relays its callbacks to a single
 * AudioPlayerListener. A play call stores the listener and the start fraction, registers a fresh
 * callback on the player, then sets the URL, prepares and starts it. That callback later seeks to
 * the stored fraction when playback first starts. Control methods forward to the current
 * IExoPlayer, log and swallow its exceptions, and return fallbacks such as -1, 0 or false when
 * there is no player. releaseMediaPlayer drops the player, and the next play call builds a new
 * one.
 */
package eeui.android.iflytekHyapp.module.remoteaudio;

import android.content.Context;

/**
 * 播放器
 */
public class AudioPlayer {
    /**
     * Shared instance handed out by getInstance; the code shown creates it once and never resets
     * it.
     */
    private  static AudioPlayer audioPlayer;
    private  AudioPlayer mAudioPlayer;
    private   IExoPlayer mediaPlayer;
    private Context mContext;
    private AudioPlayerListener listener;
    /**
     * Start point as a fraction of the duration; 0 means play from the beginning.
     */
    private float process = 0;
    private boolean isPlayChanging = false;

    /**
     * Keeps the application context, so the instance does not hold on to an Activity.
     */
    public AudioPlayer(Context context){
        this.mContext = context.getApplicationContext();
        if (mediaPlayer == null){
           mediaPlayer = new IExoPlayer(mContext);
        }
    }

    public interface AudioPlayerListener{
        public abstract void onStart();//播放开始
        public abstract void onStop();
        public abstract void onBuffering(int percent);//缓冲中 百分比
        public abstract void onBufferingEnd();//缓冲结束
        public abstract void onError();
        public abstract void onProcess(long position , long duration);//回调当前播放进度
        public abstract void playMusicComplete(int index);//播放完成
    }

    /**
     * 获取音频播放实例
     * @param act
     * @return
     */
    public static AudioPlayer getInstance(Context act) {
            // Only the first non-null context creates the instance; a null context before that
            // returns null.
            if (audioPlayer == null && act != null) {
                audioPlayer = new AudioPlayer(act.getApplicationContext());
            }
        return audioPlayer;
    }


    /**
     * 获取音频播放对象实例
     * @return
     */
    public static AudioPlayer getAudioPlayer(){
        return audioPlayer;
    }

    /**
     * 注册mediaPlayer
     * @param context
     */
    public AudioPlayer getAudioPlayer(Context context){
        // Swaps in a new IExoPlayer; any previous one is stopped and released first.
        releaseMediaPlayer(mediaPlayer);
        mediaPlayer = new IExoPlayer(context);
        return this;
    }

    /**
     * 播放MP3
     * musicUrl  音频地址
     * listener  播放监听
     */
    public void playNetMusic(String musicUrl , AudioPlayerListener listener) throws Exception{
        // A null URL returns without touching the listener or the player.
        if(musicUrl == null)
            return;
        this.listener = listener;
        // Reset so a start point from an earlier playSeekTo is not applied again.
        process = 0;
        // Must run before setDataSource: it recreates the player after a release and points its
        // callbacks at the new listener.
        initMediaPlayer();//初始化监听
        mediaPlayer.setDataSource(musicUrl);
        // Builds the ExoPlayer only on first use after creation or release; start then loads the
        // new URL.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    /**
     * 播放MP3
     * musicUrl  音频地址
     * listener  播放监听
     * progress 音频开始播放进度
     */
    public void playSeekTo(String musicUrl ,float progress , AudioPlayerListener listener) throws Exception{
        if (musicUrl == null)
            return;
         // A fraction of the track, not milliseconds; 0 or below means no seek.
         process = progress;
        this.listener = listener;
        initMediaPlayer();//初始化监听
        mediaPlayer.setDataSource(musicUrl);
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    /**
     * 初始化播放器
     */
    private void initMediaPlayer(){
        if (mediaPlayer == null){
            mediaPlayer = new IExoPlayer(mContext);
        }
        // Each call replaces the previous callback, so only one relay is attached to the player at
        // a time.
        mediaPlayer.setMediaCallBack(new IExoPlayer.IVMediaCallback() {

            @Override
            public void onStart() {
                if(listener != null){
                    listener.onStart();
                }
                isPlayChanging =false;
                //如果有进度作用 , 设置进度
                if (process > 0) {
                    // Seek target is duration × fraction, truncated: 0.3 of a 100000 ms track
                    // gives 30000 ms.
                    long progress = mediaPlayer.getDuration();
                    mediaPlayer.seekTo((long)(progress * process));
                }
            }

            @Override
            public void onProgress(long currentDuration, long totalDuration) {
                // Progress ticks that arrive while paused or stopped are dropped, because
                // isPlaying is false then.
                if(listener != null && mediaPlayer != null && mediaPlayer.isPlaying()){
                    listener.onProcess(currentDuration, totalDuration);
                }
            }

            @Override
            public void onCompletion() {
                if(listener != null){
                    // The index is always 0, since the player holds one track at a time.
                    listener.playMusicComplete(0);
                }
            }

            @Override
            public void onError() {
                if(listener != null){
                    listener.onError();
                }
            }

            @Override
            public void onCVolBuffering() {
                if(listener != null){
                    listener.onBuffering(0);
                }
            }

            @Override
            public void onCVolBufferEnd() {
                if(listener != null){
                    listener.onBufferingEnd();
                }
            }

            @Override
            public void onPrepare() {

            }
        });
        // Cleared again when the first onStart arrives.
        isPlayChanging =true;
    }


    /**
     * 停止
     */
    public void stopMediaPlayer() {
        stopPlayer(mediaPlayer);
    }

    /**
     * 播放
     */

    public void startPlay() {
          startPlay(mediaPlayer);
    }

    private void startPlay(IExoPlayer player){
            if (player != null) {
                try {
                    // Only sets playWhenReady; it does not reload a player that was stopped or
                    // released.
                    player.resume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * 暂停
     */
    public void pausePlay() {
            pausePlay(mediaPlayer);
    }

    private void pausePlay(IExoPlayer player){
            try {
                // Pausing an idle or already paused player is skipped.
                if ( player != null && player.isPlaying()) {
                    player.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * 倍速播放
     */
    public void changeSpeed(float speed) {
        if (mediaPlayer != null) {
            mediaPlayer.changegaSpeed(speed);
        }
    }

    public boolean isPlaying() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void seekTo(int seek) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(seek);
            }
            } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getDuration() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getDuration();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        // -1 marks "no player", which differs from the 0 that IExoPlayer itself falls back to.
        return -1;
    }

    public long getCurrentPosition() {
        try {
            if (mediaPlayer != null) {
                return mediaPlayer.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public long getBufferdPosition() {
        try {
            if (mediaPlayer != null) {
                // A percentage of the duration, computed by IExoPlayer.
                return mediaPlayer.getBufferdPosition();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stops first and then tells the listener; stopMediaPlayer stops without notifying.
     */
    public void onStopForMediaPlayer() {
        stopPlayer(mediaPlayer);
        if(listener != null){
            listener.onStop();
        }
    }

    private void stopPlayer(IExoPlayer player) {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 释放播放器
     */
    public void releaseMediaPlayer() {
         // Nulling the field makes the next play call construct a new IExoPlayer in
         // initMediaPlayer.
         releaseMediaPlayer(mediaPlayer);
         mediaPlayer = null;
         mAudioPlayer = null;
    }

    private void releaseMediaPlayer(IExoPlayer player){
       if (player != null) {
           try {
               // Stop comes before release; an exception from either is logged and swallowed.
               player.stop();
               player.release();
           } catch (Exception e) {
               e.printStackTrace();
           }
       }

    }



}
