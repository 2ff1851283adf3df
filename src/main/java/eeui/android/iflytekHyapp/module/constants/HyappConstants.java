/*
 * Holds app-wide constants: suffixes for broadcast actions, prefixes for loading H5 pages from
 * assets or storage, keys for request data, and mutable static fields for two stored points and
 * two size values.
 */
package eeui.android.iflytekHyapp.module.constants;

import android.graphics.PointF;
import android.os.Environment;

public class HyappConstants {
    public static final String SPLASH_FINISH_ACTION = ".splash.finish.action";
    public static final String SUB_FRAGMENT_FINISH_ACTION = ".sub.fragment.finish.action";
    /**
     * Resolved once when the class first loads, so ROOT_PATH is built from the external storage
     * directory found at that time and ends with a slash.
     */
    public final static String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public final static String ROOT_PATH = SDCARD_PATH + "iflytek/croods/hydra/";
    public static final String ASSET_H5_ENCRIPT_INTERFACE_PRE = "asset:///";
    public static final String SDCARD_H5_PATH_PRE = "file://";
    public static final String ASSET_H5_PATH_PRE = "android_asset/";
    public static final String REQUEST_BODY = "requestBody";
    public static final String URL = "url";

    public static PointF lastPoint;
    public static PointF LLastPoint;

    public static int PITAOWIDTH = 19950;
    public static int PITAOHEIGHT = 14210;
}
