/*
 * Robolectric test of the sync upload. It puts one row in each local table, runs a sync, and waits
 * until the page's server has received the star, score and classroom progress records and the
 * local log row is flagged as uploaded. It then syncs again and waits for the batch ids the server
 * saw to be written back into the star row and the score item row. The sync field is shared with
 * the @After method, which stops the server.
 */
package eeui.android.iflytekHyapp.module.sync;

import static org.junit.Assert.assertEquals;

import app.jaltero.framework.TestPage;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Records made on the device go up in a batch and come back with the batch id the server gave. */
@RunWith(RobolectricTestRunner.class)
public class SyncUploadTest {

    private SyncPage sync;

    @After
    public void stop() {
        // Runs after every test, so the server held by sync is stopped even when an assertion
        // fails.
        sync.server.stop();
    }

    @Test
    public void localRecordsAreUploadedAndMarked() throws Exception {
        sync = new SyncPage();
        sync.select("select 1");
        // The log row starts with upload = 0, so the wait below can see it turn to 1.
        sync.sql("insert into tb_student_star (id, schoolId, studentId, studentName, menuCode, star) values ('st1', 's1', 'stu1', 'Li', 'textbook_1', 3)",
                "insert into tb_classroom_progress (id, schoolId, resourceId, studyTime) values ('cp1', 's1', 'r1', 120)",
                "insert into tb_log (id, schoolId, userId, module, actionType, content, upload) values ('log1', 's1', 'u1', 'reading', 'open', 'page 3', 0)",
                "insert into tb_student_score (id, paperId, studentId, score) values ('sc1', 'p1', 'stu1', 95)",
                "insert into tb_student_score_item (id, scoreId, questionId, type, score) values ('si1', 'sc1', 'q1', 1, 5)");
        sync.sync();
        // The upload finishes only some time after sync() returns, so all four conditions are
        // polled together rather than checked once.
        TestPage.await(() -> sync.select("select * from tb_log where upload = 1").size() == 1
                && sync.server.sync.records("studentStar").size() == 1 && sync.server.sync.records("studentScore").size() == 1
                && sync.server.sync.records("classroomProgress").size() == 1);
        List<JSONObject> scores = sync.server.sync.records("studentScore");
        // Score items are not sent as a kind of their own: they reach the server nested in their
        // score under studentScoreItems.
        assertEquals("si1", scores.get(0).getJSONArray("studentScoreItems").getJSONObject(0).getString("id"));
        assertEquals("page 3", sync.server.sync.records("log").get(0).getString("content"));
        // This is the batch id the server holds for the star. The second sync is expected to store
        // it in the local row.
        String batchId = sync.server.sync.records("studentStar").get(0).getString("batchId");

        sync.sync();
        TestPage.await(() -> batchId.equals(sync.value("select batchId from tb_student_star where id = 'st1'", "batchId")));
        // Writing the batch id back must leave the row's other columns as they were.
        assertEquals("Li", sync.value("select studentName from tb_student_star where id = 'st1'", "studentName"));
        String scoreBatchId = scores.get(0).getString("batchId");
        // The item row gets the batch id that the server saw on its parent score.
        TestPage.await(() -> scoreBatchId.equals(sync.value("select batchId from tb_student_score_item where id = 'si1'", "batchId")));
    }
}
