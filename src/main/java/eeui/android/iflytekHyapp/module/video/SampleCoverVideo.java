/*
 * Extends the GSY standard player with one ImageView set as its thumb view, into which Glide loads
 * a cover picture on request.
 */
package eeui.android.iflytekHyapp.module.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 带封面的播放器：the cover image shows until the video plays.
 */
public class SampleCoverVideo extends StandardGSYVideoPlayer {
    private final ImageView mCoverImage;
    private OrientationUtils mOrientationUtils;

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCoverImage = new ImageView(context);
        mCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The same ImageView serves every loadCoverImage call, so a new URL replaces the previous
        // cover.
        setThumbImageView(mCoverImage);
    }

    /**
     * The rotation the page set up for this player.
     */
    public void setOrientationUtils(OrientationUtils orientationUtils) {
        mOrientationUtils = orientationUtils;
    }

    public void loadCoverImage(String url, int res) {
        // The application context keeps the request independent of any activity; res is shown
        // while loading and again if loading fails.
        Glide.with(getContext().getApplicationContext()).load(url)
                .apply(new RequestOptions().placeholder(res).error(res))
                .into(mCoverImage);
    }
}
