package com.luck.picture.lib.config;

/** Stand-in for PictureSelector 2.x (not served): media types. */
public final class PictureMimeType {
    public static int ofAll() {
        return 0;
    }
}
