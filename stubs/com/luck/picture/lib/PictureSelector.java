package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureParameterStyle;

import java.util.List;

/** Stand-in for PictureSelector 2.x (not served): opens the picker, the camera or the preview from an activity. */
public final class PictureSelector {
    final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    /**
     * themeStyle, setPictureStyle and isNotPreviewDownload ignore their arguments in this stub,
     * whereas the library applies them to the look and options of its preview screen.
     */
    public PictureSelector themeStyle(int themeStyleId) {
        return this;
    }

    public PictureSelector setPictureStyle(PictureParameterStyle style) {
        return this;
    }

    public PictureSelector isNotPreviewDownload(boolean notPreviewDownload) {
        return this;
    }

    public PictureSelector loadImageEngine(ImageEngine engine) {
        PictureSelectorActivity.engine = engine;
        return this;
    }

    public void openExternalPreview(int position, List<LocalMedia> medias) {
        PictureSelectorActivity.previewMedias = medias;
        activity.startActivity(new Intent(activity, PictureSelectorActivity.class)
                .putExtra(PictureSelectorActivity.EXTRA_MODE, PictureSelectorActivity.MODE_PREVIEW)
                .putExtra(PictureSelectorActivity.EXTRA_POSITION, position));
    }
}
