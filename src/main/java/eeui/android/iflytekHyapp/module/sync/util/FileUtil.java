/*
 * Tells whether a path names an existing file or directory, answering false instead of throwing
 * when the path is null or the check fails.
 */
package eeui.android.iflytekHyapp.module.sync.util;

import java.io.File;

/**
 * @Description 存储文件工具类
 */
public class FileUtil {
    /**
     * 判断文件是否存在
     * */
    public static boolean fileIsExists(String strFile){
        try
        {
            File f=new File(strFile);
            if(!f.exists())
            {
                return false;
            }

        }
        catch (Exception e)
        {
            // A null path makes the File constructor throw, which ends here as false.
            return false;
        }

        return true;
    }
}
