/*
 * Extracts every entry of a zip archive into a folder with zip4j, optionally with a password.
 */
package eeui.android.iflytekHyapp.module.utils;

import net.lingala.zip4j.ZipFile;

/**
 * Unzips archives, password-protected ones too, into a folder.
 */
public class ZipUtils {

    public static void UnZipFolder(String zipPath, String outDir) throws Exception {
        new ZipFile(zipPath).extractAll(outDir);
    }

    public static void unZipFolderWithPwd(String zipPath, String outDir, String password) throws Exception {
        // password must not be null; toCharArray on null throws NullPointerException.
        new ZipFile(zipPath, password.toCharArray()).extractAll(outDir);
    }
}
