/*
 * Builds a 65-character device ID and keeps copies in three places (the system settings table, a
 * file on external storage and private shared preferences) so it can be recovered when one copy is
 * lost. getUniqueID caches the result in memory. On first use it reads the copies in the order
 * settings, file, preferences, and accepts the first that matches the ID pattern. The accepted ID
 * is then copied back to the stores checked before it, on a background thread. When none is valid,
 * a new ID is made from a check digit, an MD5 of device identifiers and a random UUID, then
 * written to all three stores; cleanRecord blanks every copy and the cache.
 */
package com.iflytek.collector.common.util;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * unique code maker and recorder.
 * device information: imei+android_id+mac_address(if enabled)
 */
public class UniqueIDUtil {
    private static final String SETTING_KEY = "iflytek.unique.deviceid.key";

    private static final String PREFERENCES_NAME = "com.iflytek.unique.id";

    private static final String PREFERENCES_KEY = "pref.deviceid.key";

    private static final String FILE_NAME = ".1B5A88FBE00E5E45";

    /**
     * Directory on external storage that holds both ID files; the path is computed once, when the
     * class loads.
     */
    private static String FILE_DIR =
            Environment.getExternalStorageDirectory().getPath() + "/android/com/iflytek/idata/";

    /**
     * A valid ID is one character from 0 to 3 followed by exactly 64 lowercase hex digits, 65
     * characters in all.
     */
    private static final Pattern PATTERN_ID = Pattern.compile("[0-3][0-9a-f]{64}");

    private static final String CHECK_CODE = "2";

    /**
     * When true, the Wi-Fi MAC address is added to the hashed device string, so changing this
     * before an ID is first created changes that ID's MD5 part.
     */
    public static boolean sUseWifiMac = true;

    private static String sDeviceID = null;

    /**
     * Synchronized so that concurrent first calls run achieveID only once; later calls return the
     * cached value without touching storage.
     */
    public static synchronized String getUniqueID(Context context) {
        if (sDeviceID == null) {
            sDeviceID = achieveID(context);
        }
        return sDeviceID;
    }

    public static void cleanRecord(Context context) {
        // Empty strings fail checkInvalid, so blanking the stored copies is enough to make the
        // next lookup generate a new ID.
        putSettingString(context, SETTING_KEY, "");
        putPreferencesString(context, PREFERENCES_NAME, PREFERENCES_KEY, "");
        new File(FILE_DIR, FILE_NAME).delete();
        sDeviceID = null;
    }

    /**
     * achieve device id to recognize user uniquely.
     *
     * @param context
     * @return
     */
    private static String achieveID(Context context) {
        // A missing key yields null and a read failure leaves the empty default; both count as
        // invalid below.
        String ID = getSettingString(context, SETTING_KEY);
        //確認系統數據庫ID可用性
        if (!checkInvalid(ID)) {
            return ID;
        }
        //緩存ID為空時，確認SD卡數據可靠性
        final String IDSDCard = getSDCardString(context, FILE_NAME);
        if (!checkInvalid(IDSDCard)) {
            //從SD卡恢復緩存ID到數據庫
            new Thread(new Runnable() {
                public void run() {
                    // Runs on its own thread so the caller gets the ID at once; preferences are
                    // not rewritten on this path.
                    putSettingString(context, SETTING_KEY, IDSDCard);
                }
            }).start();
            return IDSDCard;
        }
        //JIC
        final String IDPref = getPreferencesString(context, PREFERENCES_NAME, PREFERENCES_KEY, null);
        if (!checkInvalid(IDPref)) {
            new Thread(new Runnable() {
                public void run() {
                    putSettingString(context, SETTING_KEY, IDPref);
                    putSDCardString(context, FILE_NAME, IDPref);
                }
            }).start();
            return IDPref;
        }

        //生成新ID,緩存到數據庫，SD卡和preferences
        final String id = createNewID(context);
        new Thread(new Runnable() {
            public void run() {
                putSettingString(context, SETTING_KEY, id);
                putSDCardString(context, FILE_NAME, id);
                putPreferencesString(context, PREFERENCES_NAME, PREFERENCES_KEY, id);
            }
        }).start();
        return id;
    }

    private static String getSettingString(Context c, String key) {
        String ret = "";

        try {
            ret = Settings.System.getString(c.getContentResolver(), key);
        } catch (Exception e) {
            Logger.e_in(e);
        }
        return ret;
    }

    private static void putSettingString(Context c, String key, String value) {
        // Writing system settings can throw, for example without permission to modify them; the
        // exception is logged and the caller goes on to its other writes.
        try {
            Settings.System.putString(c.getContentResolver(), key, value);
        } catch (Exception e) {
            Logger.e_in(e);
        }
    }

    private static String getPreferencesString(Context context, String name, String key, String defaultString) {
        try {
            SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            return p.getString(key, defaultString);

        } catch (Throwable e) {
            Logger.e_in(e);
        }
        return defaultString;
    }

    private static void putPreferencesString(Context context, String name, String key, String value) {
        try {
            SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            if (p != null) {
                Editor e = p.edit();
                e.putString(key, value);
                e.commit();
            }

        } catch (Throwable e) {
            Logger.e_in(e);
        }
    }

    private static String getSDCardString(Context c, String path) {
        // Returns null without touching the file when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                return readFile(new File(FILE_DIR, path));
            } catch (Throwable e) {
                Logger.e_in(e);
            }
        }
        return null;
    }

    private static String readFile(File f) {
        try {
            if (f.exists() && f.canRead()) {
                FileInputStream in = new FileInputStream(f);
                try {
                    // Reads at most 65 bytes, the length of a valid ID, in a single read. For an
                    // empty file, read returns -1 and the String constructor throws; null is then
                    // returned after the stream is closed.
                    byte[] buf = new byte[CHECK_CODE.length() + 64];
                    int len = in.read(buf);
                    return new String(buf, 0, len);
                } catch (Throwable e) {
                    Logger.e_in(e);
                } finally {
                    in.close();
                }
            }
        } catch (Throwable e) {
            Logger.e_in(e);
        }
        return null;
    }

    private static void putSDCardString(Context c, String path, String value) {
        File dir = new File(FILE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The same value goes to two files in one directory: the hidden-name file that
        // getSDCardString reads and a second file named uniqueID.
        writeFile(new File(dir, path), value);
        writeToTextFile(value);
    }

    private static void writeToTextFile(String value) {
        writeFile(new File(FILE_DIR, "uniqueID"), value);
    }

    private static void writeFile(File f, String value) {
        try {
            FileOutputStream w = new FileOutputStream(f);
            w.write(value.getBytes());
            w.close();
            // On API 9 and later, File.setReadable(true, false) is called through reflection to
            // make the file readable by all users; on older releases a chmod 444 shell command
            // gives everyone read-only access.
            if (checkSDKVersion(9)) {
                f.getClass().getMethod("setReadable", boolean.class, boolean.class).invoke(f, true, false);
            } else {
                Runtime.getRuntime().exec("chmod 444 " + f.getAbsolutePath());
            }
        } catch (Throwable e) {
            Logger.e_in(e);
        }
    }

    private static String createNewID(Context context) {
        String deviceInfo = createDeviceString(context);
        String uuid = UUID.randomUUID().toString().replace("-", "");
        // Example: "2" + 32 MD5 hex digits + 32 UUID hex digits with dashes removed gives the 65
        // characters PATTERN_ID expects.
        return CHECK_CODE + calMD5(deviceInfo) + uuid;
    }

    private static String createDeviceString(Context context) {
        HashParam hashParam = AppInfoUtil.getAppInfo(context);
        StringBuilder str = new StringBuilder();
        // Pieces are joined with '-', as imei-androidId-wifiMac, or imei-androidId when
        // sUseWifiMac is false; a null piece is appended as the text "null".
        str.append(hashParam.getString("imei"));
        str.append('-');
        String androidID = getAndroidID(context);
        str.append(androidID);
        if (sUseWifiMac) {
            String wifiMac = CollectUtil.getWifiMac(context);
            str.append('-');
            str.append(wifiMac);
        }
        return str.toString();
    }

    private static boolean checkPermission(Context c, String permission) {
        // True only when the permission is granted to the caller or to this app.
        return !(c.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED);
    }

    private static boolean checkSDKVersion(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    private static String getAndroidID(Context context) {
        String result = null;
        try {
            // The Android ID is read only when READ_PHONE_STATE is granted; otherwise, or on an
            // error, null is returned.
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                result = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } catch (Throwable e) {
            Logger.e_in(e);
        }
        return result;
    }

    private static final boolean checkInvalid(String id) {
        // True for an unusable ID: null, blank, or anything not matching PATTERN_ID exactly, such
        // as uppercase hex or another length.
        return id == null || ("".equals(id.trim())) || !PATTERN_ID.matcher(id).matches();
    }

    private static String calMD5(String info) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // MD5 gives 16 bytes, which become 32 hex characters.
            byte[] byteArray = digest.digest(info.getBytes("UTF-8"));
            return turnToHexString(byteArray);
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String turnToHexString(byte[] hash) {
        StringBuilder hex = new StringBuilder();
        for (byte aHash : hash) {
            // Masking maps the signed byte to 0–255, so -1 becomes 255 and prints "ff". Values
            // below 16 get a leading zero so each byte yields two digits; for example, 10 gives
            // "0a".
            int intVal = 0xFF & aHash;
            if (intVal < 0x10) {
                hex.append('0');
            }
            hex.append(Integer.toHexString(intVal));
        }
        return hex.toString();
    }
}
