package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

/** Stand-in for PictureSelector 2.x (not served): how the screens load images. */
public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
