/*
 * Each engine instance keeps one size setting, and loadImage reads the current fields on every
 * call, so sizeMultiplier and glideOverride must be called before the loads they should affect.
 */
package eeui.android.iflytekHyapp.module.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * Loads the picture selector's images with Glide, scaled by sizeMultiplier and overridden to a
 * size when one is given.
 */
public class GlideEngine implements ImageEngine {
    private float mSizeMultiplier = 1f;
    /**
     * SIZE_ORIGINAL in both fields keeps Glide from resizing until glideOverride sets a size.
     */
    private int mOverrideWidth = Target.SIZE_ORIGINAL;
    private int mOverrideHeight = Target.SIZE_ORIGINAL;

    public static GlideEngine createGlideEngine() {
        return new GlideEngine();
    }

    /**
     * Glide accepts a value from 0 to 1; with 0.5, a 400x400 image loads at 200x200.
     */
    public void sizeMultiplier(float sizeMultiplier) {
        mSizeMultiplier = sizeMultiplier;
    }

    public void glideOverride(int width, int height) {
        mOverrideWidth = width;
        mOverrideHeight = height;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // A new RequestOptions is built on each call, so a changed setting applies only to later
        // loads.
        Glide.with(context).load(url)
                .apply(new RequestOptions().sizeMultiplier(mSizeMultiplier).override(mOverrideWidth, mOverrideHeight))
                .into(imageView);
    }
}
