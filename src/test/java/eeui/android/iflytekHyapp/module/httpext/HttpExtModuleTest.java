/*
 * Tests the extended HTTP module's downloads, uploads, unzipping and deletion, from Weex and web
 * pages, against a LocalServer that stores and serves files. Files are registered on server.files
 * by path, while request URLs carry an extra leading service segment that the server serves them
 * under, as the downloads confirm. Work files live in the app's external "work" directory.
 * Download and upload answers arrive asynchronously, so each check first awaits the answer it
 * needs.
 */
package eeui.android.iflytekHyapp.module.httpext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import app.jaltero.framework.TestPage;
import app.jaltero.framework.extend.utils.EeuiPathFileUtils;

import com.alibaba.fastjson.JSON;

import eeui.android.iflytekHyapp.module.utils.MD5Util;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Downloads, uploads and zip files for Weex ("HttpExtModule") and web pages. */
@RunWith(RobolectricTestRunner.class)
public class HttpExtModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private TestPage page;
    private File dir;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        page = TestPage.start();
        dir = app.getExternalFilesDir("work");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Arguments alternate between entry name and entry text, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last name.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    @Test
    public void downloadWithProgressThenCancel() throws Exception {
        server.files.put("/books/b1.bin", new byte[64 * 1024]);
        File target = new File(dir, "b1.bin");
        page.weex("HttpExtModule", "fileDownload", server.url("/qm-nllp-svc/books/b1.bin"), target.getPath(), "whole");
        // The wait is for the 10001 answer specifically, since other answers for the same id can
        // arrive first while the download runs.
        TestPage.await(() -> page.last("whole") != null && "10001".equals(page.last("whole").getString("statusCode")));
        assertEquals(target.getPath(), JSON.parseObject(page.last("whole").getString("content")).getString("result"));
        assertEquals(64 * 1024, target.length());

        server.files.put("/books/b2.bin", new byte[200 * 1024]);
        // A 100 ms delay per chunk keeps the 200 KB download running long enough to cancel it.
        server.files.setChunkDelay(100);
        File slow = new File(dir, "b2.bin");
        page.weex("HttpExtModule", "fileDownload", server.url("/qm-nllp-svc/books/b2.bin"), slow.getPath(), "slow");
        // Waiting for a 10004 answer ensures the cancel reaches a download that has started.
        TestPage.await(() -> page.last("slow") != null && "10004".equals(page.last("slow").getString("statusCode")));
        // The download is cancelled by its URL, and the final answer must be 10002 with the
        // partial file removed.
        page.weex("HttpExtModule", "fileDownloadCancel", server.url("/qm-nllp-svc/books/b2.bin"));
        TestPage.await(() -> "10002".equals(page.last("slow").getString("statusCode")));
        assertFalse(slow.exists());
    }

    @Test
    public void md5NamedRpkFromTheWebAfterThePermissionGrant() throws Exception {
        server.files.put("/papers/p1.rpk", "rpk".getBytes(StandardCharsets.UTF_8));
        page.web("HttpExtModule", "httpMd5FileDownLoad", server.url("/qm-nllp-svc/papers/p1.rpk"), "P1", "3", "q7", "w");
        ShadowActivity.PermissionsRequest request = shadowOf(page.activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The result lists two granted entries, matching the two permissions the module is
        // expected to have asked for.
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The file name is md5(md5("P1_3") + "_q7") plus ".rpk", built from the three arguments
        // passed above, and it is stored under jscache/.
        String name = MD5Util.md5(MD5Util.md5("P1_3") + "_q7") + ".rpk";
        String path = EeuiPathFileUtils.getFilePath(app, "jscache/", name);
        TestPage.await(() -> page.scripts().stream().anyMatch(s -> s.contains("10001")));
        // The path appears JSON-quoted and then escaped once more, because the answer is embedded
        // as a string inside the script.
        assertTrue(page.scripts().toString(), page.scripts().get(page.scripts().size() - 1).contains(JSON.toJSONString(path).replace("\"", "\\\"")));
        assertEquals("rpk", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadAndUnzipAnnouncedAsGlobalEvents() throws Exception {
        server.files.put("/packs/pack.zip", zip("a/1.txt", "one", "2.txt", "two"));
        // The registered listeners receive the module's weexDownload and weexUnzip global events
        // under the ids download and unzip.
        page.weex("globalEvent", "addEventListener", "weexDownload", "download");
        page.weex("globalEvent", "addEventListener", "weexUnzip", "unzip");
        File out = new File(dir, "pack");
        page.weex("HttpExtModule", "downloadFileAndUnzip", server.url("/qm-nllp-svc/packs/pack.zip"), new File(dir, "pack.zip").getPath(), out.getPath());
        // The test waits for the unzip event because it comes after the download event, so both
        // have arrived by then.
        TestPage.await(() -> page.last("unzip") != null);
        assertEquals("10001", page.last("download").getString("statusCode"));
        assertEquals("10001", page.last("unzip").getString("statusCode"));
        assertEquals("one", new String(Files.readAllBytes(new File(out, "a/1.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unzipRefusesEntriesOutsideTheTargetAndDeleteAnswers() throws Exception {
        File evil = new File(dir, "evil.zip");
        Files.write(evil.toPath(), zip("../outside.txt", "x"));
        File good = new File(dir, "good.zip");
        Files.write(good.toPath(), zip("in.txt", "x"));
        File out = new File(dir, "out");
        // An entry named ../outside.txt must make the unzip fail without writing outside the
        // target, while a normal archive into the same folder succeeds.
        page.weex("HttpExtModule", "unZipFile", evil.getPath(), out.getPath(), "evil");
        page.weex("HttpExtModule", "unZipFile", good.getPath(), out.getPath(), "good");
        assertEquals("10002", page.last("evil").getString("statusCode"));
        assertFalse(new File(dir, "outside.txt").exists());
        assertEquals("10001", page.last("good").getString("statusCode"));

        page.weex("HttpExtModule", "deleteFile", out.getPath(), "delete");
        assertEquals("10001", page.last("delete").getString("statusCode"));
        // Deleting the same folder a second time fails, because it no longer exists.
        page.weex("HttpExtModule", "deleteFile", out.getPath(), "again");
        assertEquals("10002", page.last("again").getString("statusCode"));
    }

    @Test
    public void uploadWithAGatewayTokenAndToOss() throws Exception {
        File recording = new File(dir, "r1.mp3");
        Files.write(recording.toPath(), "sound".getBytes(StandardCharsets.UTF_8));
        // The server stores the upload under a path built from uploadType, userId, fileName and
        // fileExt, which is what the check below reads.
        page.weex("HttpExtModule", "fileUpload", "/prod/child/common/getCyStorageUploadToken",
                "{\"params\":{\"uploadType\":\"22\",\"userId\":\"s1\",\"fileName\":\"r1\",\"fileExt\":\"mp3\"}}",
                recording.getPath(), "r1.mp3", "up", "false");
        TestPage.await(() -> page.last("up") != null);
        assertEquals("10001", page.last("up").getString("statusCode"));
        assertArrayEquals("sound".getBytes(StandardCharsets.UTF_8), server.files.get("/22/s1/r1.mp3"));

        // With the last argument "true" the local file is deleted after upload, while the earlier
        // "false" kept it for this second upload. The deletion is awaited because it can come
        // after the answer.
        page.weex("HttpExtModule", "ossFileUpload", "lessons/r1.mp3", recording.getPath(), dir.getPath(), "oss", "ossProgress", "true");
        TestPage.await(() -> page.last("oss") != null);
        assertEquals("10001", page.last("oss").getString("statusCode"));
        // The returned URL joins the local server address, a bucket path and the object key.
        assertEquals("http://127.0.0.1:18765/hyapp-bucket/lessons/r1.mp3", JSON.parseObject(page.last("oss").getString("content")).getString("fileUrl"));
        assertArrayEquals("sound".getBytes(StandardCharsets.UTF_8), server.files.get("/lessons/r1.mp3"));
        TestPage.await(() -> !recording.exists());
        // A missing local file, with no progress callback id, is refused at once, so no await is
        // needed.
        page.weex("HttpExtModule", "ossFileUpload", "lessons/none.mp3", new File(dir, "none.mp3").getPath(), dir.getPath(), "none", null, "false");
        assertEquals("10002", page.last("none").getString("statusCode"));
    }
}
