package com.luck.picture.lib.entity;

/** Stand-in for PictureSelector 2.x (not served): a picked or previewed file; the stand-in neither compresses nor crops. */
public class LocalMedia {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAndroidQToPath() {
        return null;
    }

    public String getCompressPath() {
        return null;
    }

    public String getCutPath() {
        return null;
    }

    public String getRealPath() {
        return path;
    }
}
