/*
 * Runs one syncData pass against a LocalServer and checks file transfer in both directions. Files
 * named by the resource rows the gateway serves must be saved under external storage at the same
 * relative path, and the card row's download flag must be set. Local rows with upload 0 point at
 * device files. Each must reach the server under a path made of a numeric prefix, the student id
 * and the file name, after which its upload flag becomes 1.
 */
package eeui.android.iflytekHyapp.module.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import app.jaltero.framework.TestPage;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The files of stored resources come down; the device's own files go up with a storage token. */
@RunWith(RobolectricTestRunner.class)
public class SyncFilesTest {

    private SyncPage sync;

    @After
    public void stop() {
        // The server exists only once the test has built the SyncPage.
        sync.server.stop();
    }

    @Test
    public void resourceFilesAreDownloadedAndLocalFilesUploaded() throws Exception {
        sync = new SyncPage();
        sync.server.files.put("/res/c1.png", "cover".getBytes(StandardCharsets.UTF_8));
        sync.server.files.put("/res/c1.mp3", "sound".getBytes(StandardCharsets.UTF_8));
        // The card's cover and resource URLs are paths on the local server.
        sync.server.gateway.putSourceData(22, JSON.parseArray("[{\"id\":\"c1\",\"name\":\"Apple\",\"coverUrl\":\"/res/c1.png\","
                + "\"resourceUrl\":\"/res/c1.mp3\",\"createTime\":\"2026-01-01\",\"modifyTime\":\"2026-01-01\"}]"));
        sync.server.files.put("/res/q1.mp3", "question".getBytes(StandardCharsets.UTF_8));
        // The file to fetch sits inside the content string's questions JSON, so nested resourceUrl
        // values must be followed too.
        sync.server.gateway.putSourceData(28, JSON.parseArray("[{\"id\":\"pq1\",\"content\":\"{\\\"questions\\\":[{\\\"resourceUrl\\\":\\\"/res/q1.mp3\\\"}]}\","
                + "\"createTime\":\"2026-01-01\",\"modifyTime\":\"2026-01-01\"}]"));
        File recording = new File(Environment.getExternalStorageDirectory(), "records/star1.mp3");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), "my reading".getBytes(StandardCharsets.UTF_8));
        sync.select("select 1");
        sync.sql("insert into tb_student_star (id, studentId, menuCode, contentUrl, batchId, upload) values ('st1', 'stu1', 'textbook_1', '"
                + recording.getPath() + "', '1000000', 0)");
        File photo = new File(recording.getParentFile(), "pic1.jpg");
        Files.write(photo.toPath(), "my picture".getBytes(StandardCharsets.UTF_8));
        // si0's answer is not JSON; the pass must get past it, since si1 of the same type still
        // has to upload.
        sync.sql("insert into tb_student_score_item (id, studentId, type, answer, upload) values ('si0', 'stu1', 4, 'not json', 0)");
        sync.sql("insert into tb_student_score_item (id, studentId, type, answer, upload) values ('si1', 'stu1', 4, '{\"userAns\":[\""
                + photo.getPath() + "\"]}', 0)");

        sync.sync();
        TestPage.await(() -> "1".equals(sync.value("select download from tb_resource_card where id = 'c1'", "download")));
        assertArrayEquals("sound".getBytes(StandardCharsets.UTF_8),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "res/c1.mp3").toPath()));
        // Only the length is awaited for the question file, as no row flag marks it.
        TestPage.await(() -> new File(Environment.getExternalStorageDirectory(), "res/q1.mp3").length() > 0);

        TestPage.await(() -> "1".equals(sync.value("select upload from tb_student_star where id = 'st1'", "upload")));
        // The star recording lands under /20 and the score-item picture under /22, each followed
        // by the student id and the file name.
        assertEquals("my reading", new String(sync.server.files.get("/20/stu1/star1.mp3"), StandardCharsets.UTF_8));
        TestPage.await(() -> "1".equals(sync.value("select upload from tb_student_score_item where id = 'si1'", "upload")));
        assertEquals("my picture", new String(sync.server.files.get("/22/stu1/pic1.jpg"), StandardCharsets.UTF_8));
    }
}
