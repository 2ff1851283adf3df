package com.luck.picture.lib.style;

/** Stand-in for PictureSelector 2.x (not served): the crop screen's colours; the stand-in has no crop screen. */
public class PictureCropParameterStyle {
    public PictureCropParameterStyle(int cropTitleBarBackgroundColor, int cropStatusBarColorPrimaryDark, int cropNavBarColor, int cropTitleColor, boolean isChangeStatusBarFontColor) {
    }
}
