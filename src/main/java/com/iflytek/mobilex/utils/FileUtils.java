package com.iflytek.mobilex.utils;

import java.io.File;

public class FileUtils {

    /**
     * True when there is no such file or it holds nothing.
     */
    public static boolean isEmptyFile(String path) {
        // File.length gives 0 for a missing path, so a missing file also counts as empty.
        return path == null || new File(path).length() == 0;
    }
}
