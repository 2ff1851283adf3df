/*
 * Extracts zip archives to disk in two ways. upZipFile walks a ZipFile's entries, writes each one
 * under a flat URL-encoded name and throws I/O errors to the caller. Unzip streams entries with
 * ZipInputStream, rebuilds the folder tree, and prints and skips failures instead of throwing.
 */
package eeui.android.iflytekHyapp.module.sync.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    /**
     * 解压缩功能.
     * 将zipFile文件解压到folderPath目录下.
     */
    public static void upZipFile(File zipFile, String folderPath) throws ZipException,IOException {
        File desDir = new File(folderPath);
        if (!desDir.exists()) {
            // create the directory if it does not exist
            desDir.mkdirs();
        }
        // Opened after the target folder exists. It is closed in the finally block even when an
        // entry fails, and that failure still reaches the caller.
        ZipFile zf = new ZipFile(zipFile);
        try {
            for (@SuppressWarnings("rawtypes")
                    Enumeration entries = zf.entries(); entries.hasMoreElements();) {
                ZipEntry entry = ((ZipEntry)entries.nextElement());
                InputStream in = zf.getInputStream(entry);

                // URL-encoding turns separators into escapes, so the entry a/b.txt is written as
                // the single file a%2Fb.txt directly in folderPath, and a directory entry such as
                // img/ becomes an empty file named img%2F.
                File desFile = new File(folderPath, URLEncoder.encode(entry.getName(),"UTF-8"));
                // Because the encoded name holds no separator, the parent is folderPath itself,
                // which was created above.
                if (!desFile.exists()) {
                    // 创建父目录
                    File fileParentDir = desFile.getParentFile();
                    if (!fileParentDir.exists()) {
                        fileParentDir.mkdirs();
                    }
                }
                OutputStream out = new FileOutputStream(desFile);
                // A fresh 1 MB buffer is allocated for each entry. The loop copies until read
                // returns -1, and an existing file with the same name is overwritten.
                byte buffer[] = new byte[1024 * 1024];
                int realLength = in.read(buffer);
                while (realLength != -1) {
                    out.write(buffer, 0, realLength);
                    realLength = in.read(buffer);
                }
                out.close();
                in.close();
            }
        } finally {
            zf.close();
        }
    }

    /**
     * 解压文件
     * oldPath 原始文件路径
     * newPath 解压后路径
     */
    public static void Unzip(String oldPath, String newPath) {
        // oldPath names the archive. newPath is joined to entry names by plain string
        // concatenation, so it must end with a separator.
        try {
            FileInputStream fileInputStream = new FileInputStream(oldPath);
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(
                    fileInputStream));
            ZipEntry zipEntry;
            String szName;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                try {
                    byte[] buffer = new byte[4096];
                    szName = zipEntry.getName();
                    // Example: newPath /data/out/ and entry a/b.txt give /data/out/a/b.txt. With
                    // newPath /data/out the result is /data/outa/b.txt, which fails the check
                    // below, so the entry is skipped.
                    File file = new File(newPath + szName);
                    // skip entries that would be written outside the target directory
                    if (!file.getCanonicalPath().startsWith(new File(newPath).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    // A directory entry only makes its folder.
                    if (zipEntry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    // Parent folders are created here because an archive may list a file before
                    // its directory entry, or with no directory entry at all.
                    File parent = new File(file.getParent());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 4096);
                    int n;
                    // read on the ZipInputStream returns -1 at the end of the current entry, not
                    // the end of the archive, so this loop copies exactly one entry.
                    while ((n = zipInputStream.read(buffer, 0, 4096)) != -1) {
                        bufferedOutputStream.write(buffer, 0, n);
                    }
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
