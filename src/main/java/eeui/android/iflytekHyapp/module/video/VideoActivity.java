/*
 * Hosts a full-screen video player that plays a URL passed in by intent. onCreate sets up the
 * window and builds the player with rotation turned off. onStart then reads the url, coverUrl and
 * type extras and loads, and can start, playback. The player reports events back through the
 * VideoAllCallBack methods; only onPrepared and onQuitFullscreen act on them. isPlay, set once
 * playback is prepared, decides whether onDestroy releases the player.
 */
package eeui.android.iflytekHyapp.module.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.jaltero.framework.R;

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public class VideoActivity extends Activity implements VideoAllCallBack {

    private SampleCoverVideo detailPlayer;

    /**
     * Becomes true in onPrepared; onDestroy releases the player only when it is set.
     */
    private boolean isPlay;
    private boolean isPause;

    private OrientationUtils orientationUtils;
    private boolean showBack = false;
    //传入播放器地址
    private String videoUrl;
    //封面图url
    private String coverUrl;
    /**
     * These extra keys have the same string values as the keys WebVideoModule uses when it builds
     * the launch intent.
     */
    public static final String URL = "url";
    public static final String COVER_URL = "coverUrl";

    //播放类型
    private String  type;
    public static final String TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, otherwise Android throws when the
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持常亮

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //防止虚拟按键遮挡
        getWindow().getDecorView();
        hideNavKey(this);

        setContentView(R.layout.activity_fullscreen_videoplayer);

        detailPlayer = (SampleCoverVideo) findViewById(R.id.video_player);

        // The back arrow uses the same path as the hardware back key, so the landscape check in
        // onBackPressed applies to both.
        detailPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        detailPlayer.getFullscreenButton().setVisibility(View.GONE);//横竖屏按钮隐藏

        // Runs before onStart has read the intent, so videoUrl is still unset when the builder
        // stores it; setUp in onStart supplies the URL that actually plays.
        initVideoBuilderMode();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the activity comes back into view, so setUp and, for type
        // "play", startPlayLogic repeat on every return.
        if (getIntent() != null){
            videoUrl = getIntent().getStringExtra(URL);
            coverUrl = getIntent().getStringExtra(COVER_URL);
            type = getIntent().getStringExtra(TYPE);

            // A null or empty url skips setUp, and a later startPlayLogic then has nothing loaded
            // to play.
            if (!TextUtils.isEmpty(videoUrl)){
                getGSYVideoPlayer().setUp(videoUrl, true, "");
            }

            if (!TextUtils.isEmpty(coverUrl)) {
                getGSYVideoPlayer().loadCoverImage(coverUrl, eeui.android.iflytekHyapp.R.mipmap.app_update_icon);
            }

            // Only the exact value "play" starts playback on its own; any other type, or none,
            // leaves the player waiting for a tap.
            if ("play".equals(type)){
                getGSYVideoPlayer().startPlayLogic();
            }

        }
    }

    @SuppressLint("NewApi")
    public void hideNavKey(Context ctx) {
        // On API 11 and below neither branch runs, so the navigation bar is left as it is.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = ((Activity) ctx).getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = ((Activity) ctx).getWindow().getDecorView();
            // With IMMERSIVE_STICKY, a swipe shows the navigation bar for a short time and it then
            // hides again without clearing the flags.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public void initVideoBuilderMode() {

        //设置旋转
        orientationUtils = new OrientationUtils(this, detailPlayer);

        // Rotation stays off from the start; onPrepared decides whether to turn it on once the
        // video is ready.
        orientationUtils.setEnable(false);

        GSYVideoOptionBuilder gsyVideoOption = new GSYVideoOptionBuilder();
        gsyVideoOption.setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setVideoTitle("")
                .setThumbPlay(true)
                .setUrl(videoUrl)
                //是否边播放边缓存
                .setCacheWithPlay(true)
                //是否可以滑动调整
                .setSeekRatio(1)
                .setVideoAllCallBack(this);
        // The player gets the OrientationUtils before build, so it is in place when the options
        // are applied.
        detailPlayer.setOrientationUtils(orientationUtils);
        gsyVideoOption.build(detailPlayer);
    }

    /**
     * If the screen is not yet landscape (getIsLand() != 1), it rotates first and then opens the
     * full-screen window with both the action bar and the status bar hidden.
     */
    public void showFull() {
        //直接横屏
        if (orientationUtils.getIsLand() != 1) {
            //直接横屏
            orientationUtils.resolveByClick();
        }
        //第一个true是否需要隐藏actionbar，第二个true是否需要隐藏statusbar
        detailPlayer.startWindowFullscreen(this, true, true);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back is sent to the full-screen button's click handler, even though the
        // button is hidden, instead of closing the activity.
        if (orientationUtils.getScreenType() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            detailPlayer.getFullscreenButton().performClick();
            return;
        }
        // Removing the callback before finishing stops further player events from reaching this
        // activity while it is torn down.
        detailPlayer.setVideoAllCallBack(null);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // getCurrentPlayer can be the full-screen player rather than detailPlayer, so pause and
        // resume act on whichever one is showing.
        getGSYVideoPlayer().getCurrentPlayer().onVideoPause();
        isPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getGSYVideoPlayer().getCurrentPlayer().onVideoResume(false);
        isPause = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isPlay) {
            getGSYVideoPlayer().getCurrentPlayer().release();
        }
        if (orientationUtils != null)
            orientationUtils.releaseListener();
    }






    /**
     * Methods with empty bodies are here because VideoAllCallBack requires every event; this
     * activity does nothing for them.
     */
    @Override
    public void onStartPrepared(String url, Object... objects) {

    }

    @Override
    public void onPrepared(String url, Object... objects) {

        //开始播放了才能旋转和全屏
        if (orientationUtils == null) {
            // Fails fast if the player reports ready before initVideoBuilderMode has created
            // orientationUtils.
            throw new NullPointerException("initVideo() or initVideoBuilderMode() first");
        }
        // Both hooks below return false, so false && !false gives false and rotation stays
        // disabled after preparation.
        orientationUtils.setEnable(getDetailOrientationRotateAuto() && !isAutoFullWithSize());
        isPlay = true;
    }

    @Override
    public void onClickStartIcon(String url, Object... objects) {

    }

    @Override
    public void onClickStartError(String url, Object... objects) {

    }

    @Override
    public void onClickStop(String url, Object... objects) {

    }

    @Override
    public void onClickStopFullscreen(String url, Object... objects) {

    }

    @Override
    public void onClickResume(String url, Object... objects) {

    }

    @Override
    public void onClickResumeFullscreen(String url, Object... objects) {

    }

    @Override
    public void onClickSeekbar(String url, Object... objects) {

    }

    @Override
    public void onClickSeekbarFullscreen(String url, Object... objects) {

    }

    @Override
    public void onAutoComplete(String url, Object... objects) {

    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {

    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
        if (orientationUtils != null) {
            // Puts the screen back to portrait when full screen closes.
            orientationUtils.backToProtVideo();
        }
    }

    @Override
    public void onQuitSmallWidget(String url, Object... objects) {

    }

    @Override
    public void onEnterSmallWidget(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekVolume(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekPosition(String url, Object... objects) {

    }

    @Override
    public void onTouchScreenSeekLight(String url, Object... objects) {

    }

    @Override
    public void onPlayError(String url, Object... objects) {

    }

    @Override
    public void onClickStartThumb(String url, Object... objects) {

    }

    @Override
    public void onClickBlank(String url, Object... objects) {

    }

    @Override
    public void onClickBlankFullscreen(String url, Object... objects) {

    }


    public SampleCoverVideo getGSYVideoPlayer() {
        return detailPlayer;
    }

    /**
     * Hook read by onPrepared; it returns false, so automatic rotation is never turned on.
     */
    public boolean getDetailOrientationRotateAuto() {
        return false;
    }

    public boolean isAutoFullWithSize() {
        return false;
    }
}
