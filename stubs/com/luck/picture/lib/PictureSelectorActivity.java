package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2.x (not served): its screens. Picking hands on to the system's
 * document picker (or camera) and answers LocalMedia, each a copy in the cache folder, at most
 * the number asked for; a cancelled pick answers nothing, as the library does. The preview shows
 * the chosen image through the image engine.
 */
public class PictureSelectorActivity extends Activity {
    static final String EXTRA_MODE = "mode";
    static final String EXTRA_MIME_TYPE = "mimeType";
    static final String EXTRA_MAX = "max";
    static final String EXTRA_POSITION = "position";
    static final String MODE_GALLERY = "gallery";
    static final String MODE_CAMERA = "camera";
    static final String MODE_PREVIEW = "preview";
    private static final String[] MIME_TYPES = {"*/*", "image/*", "video/*", "audio/*"};

    static OnResultCallbackListener<LocalMedia> listener;
    static ImageEngine engine;
    static List<LocalMedia> previewMedias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String mode = intent.getStringExtra(EXTRA_MODE);
        if (MODE_PREVIEW.equals(mode)) {
            // Only the image at the given position is shown, with no paging, unlike the library's
            // external preview, which lets the user swipe through the whole list.
            ImageView image = new ImageView(this);
            setContentView(image);
            engine.loadImage(this, previewMedias.get(intent.getIntExtra(EXTRA_POSITION, 0)).getPath(), image);
        } else if (savedInstanceState == null) {
            Intent pick = MODE_CAMERA.equals(mode) ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    : new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(MIME_TYPES[intent.getIntExtra(EXTRA_MIME_TYPE, 0)])
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getIntExtra(EXTRA_MAX, 1) > 1);
            startActivityForResult(pick, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<LocalMedia> medias = new ArrayList<>();
        try {
            if (resultCode == RESULT_OK && data != null) {
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        medias.add(copy(clip.getItemAt(i).getUri()));
                    }
                } else if (data.getData() != null) {
                    medias.add(copy(data.getData()));
                } else if (data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                    LocalMedia media = media(".jpg");
                    try (OutputStream out = new FileOutputStream(media.getPath())) {
                        ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                    }
                    medias.add(media);
                }
            }
        } catch (IOException e) {
            medias.clear();
        }
        int max = getIntent().getIntExtra(EXTRA_MAX, 1);
        if (!medias.isEmpty() && listener != null) {
            listener.onResult(medias.subList(0, Math.min(max, medias.size())));
        }
        finish();
    }

    private LocalMedia copy(Uri uri) throws IOException {
        String name = uri.getLastPathSegment();
        LocalMedia media = media(name != null && name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(media.getPath())) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        return media;
    }

    private LocalMedia media(String suffix) {
        LocalMedia media = new LocalMedia();
        media.setPath(new File(getCacheDir(), "picture_" + System.nanoTime() + suffix).getPath());
        return media;
    }
}
