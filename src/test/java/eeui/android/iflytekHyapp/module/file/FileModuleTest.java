/*
 * Tests the file module's unzip and Base64-image operations as Weex pages call them through
 * TestPage. zip() builds a one-entry archive, optionally AES-encrypted, under the app's external
 * files directory, and text() reads a file back as UTF-8. The password tests resolve their target
 * folder through PathUtil, and the image test reads the saved path from the answer and checks the
 * media-scan broadcast.
 */
package eeui.android.iflytekHyapp.module.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import app.jaltero.framework.TestPage;

import com.alibaba.fastjson.JSONObject;

import eeui.android.iflytekHyapp.module.utils.PathUtil;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Files for pages: "FileModule" unzips (with a password too) and saves Base64 images. */
@RunWith(RobolectricTestRunner.class)
public class FileModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestPage page;

    @Before
    public void start() throws Exception {
        page = TestPage.start();
    }

    /**
     * The archive always holds one entry, book/page1.txt, containing "page one". A null password
     * produces an unencrypted archive; any other value turns on AES for that entry.
     */
    private File zip(String name, String password) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip("book/page1.txt");
        if (password != null) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
        }
        try (ZipFile zip = new ZipFile(file, password == null ? null : password.toCharArray())) {
            zip.addStream(new ByteArrayInputStream("page one".getBytes(StandardCharsets.UTF_8)), parameters);
        }
        return file;
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unzipsThenUnzipsWithAPasswordAfterAFirstGrant() throws Exception {
        File plain = zip("plain.zip", null);
        File out = new File(app.getExternalFilesDir(null), "out");
        page.weex("FileModule", "unZipFile", plain.getPath(), out.getPath(), "plain");
        TestPage.await(() -> page.last("plain") != null);
        assertEquals("10001", page.last("plain").getString("statusCode"));
        assertEquals("page one", text(new File(out, "book/page1.txt")));
        // After a successful unzip the module removes the source archive.
        assertFalse(plain.exists());

        File locked = zip("locked.zip", "s3cret");
        // The target is a relative folder that the module resolves under PathUtil's root, which is
        // why the check below goes through PathUtil.getPath. The permission prompt is answered
        // immediately after the call.
        page.weex("FileModule", "unZipFileWithPwd", locked.getPath(), "books/b2", "s3cret", "false", "locked");
        page.answerPermissions(true);
        TestPage.await(() -> page.last("locked") != null);
        JSONObject answer = page.last("locked");
        assertEquals(answer.toJSONString(), "10001", answer.getString("statusCode"));
        assertEquals("page one", text(new File(PathUtil.getPath("books/b2"), "book/page1.txt")));

        // No permission answer is given here; the test waits directly for the callback, which a
        // wrong password must fail.
        page.weex("FileModule", "unZipFileWithPwd", zip("locked2.zip", "s3cret").getPath(), "books/b3", "wrong", "true", "wrong");
        TestPage.await(() -> page.last("wrong") != null);
        assertEquals("10002", page.last("wrong").getString("statusCode"));
    }

    @Test
    public void savesABase64Image() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        byte[] image = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x10, 0x20};
        // The image is passed as a data URI with its Base64 payload, and the answer's content is
        // the path of the written file.
        page.weex("FileModule", "base64ToImage", "data:image/jpeg;base64," + Base64.encodeToString(image, Base64.NO_WRAP), "saved");
        JSONObject answer = page.last("saved");
        assertEquals("10001", answer.getString("statusCode"));
        assertArrayEquals(image, Files.readAllBytes(new File(answer.getString("content")).toPath()));
        // The last broadcast sent by the application must ask the media scanner to index the new
        // file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }
}
