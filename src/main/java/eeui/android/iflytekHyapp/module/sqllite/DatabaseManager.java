/*
 * Owns one SQLiteDatabase for the app's local data. createDatabase opens or creates the named file
 * through an SQLiteOpenHelper whose onCreate lays down the schema of user, student, evaluation,
 * resource, paper, score, message and log tables, then keeps the writable handle. getDatabase
 * hands that handle to others and returns null until createDatabase has run. Each call builds a
 * new helper, so calling again with another name switches the stored handle to that file.
 */
package eeui.android.iflytekHyapp.module.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 创建 数据库
 */
public class DatabaseManager {
    private static String TAG = DatabaseManager.class.getSimpleName();
    /**
     * Replaced on each successful createDatabase call; null until the first one finishes.
     */
    private SQLiteDatabase database;

    /**
     * The JVM initializes SingletonInstance, and so builds INSTANCE, only when getInstance first
     * reads it, and class initialization runs once under the JVM's own lock.
     */
    private static class SingletonInstance {
        private static final DatabaseManager INSTANCE = new DatabaseManager();
    }

    public static DatabaseManager getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * @param context
     * @param dataBaseName
     * @param version
     */
    public void createDatabase(Context context, String dataBaseName, int version) {
        Log.d(TAG, "createDatebase : ");
        // SQLiteOpenHelper requires version to be at least 1 and opens nothing until
        // getWritableDatabase below; the null factory means default cursors.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dataBaseName, null, version) {

            // Runs only when the file has no schema yet (stored version 0), inside the transaction
            // the helper opens during getWritableDatabase, so if any statement throws, no table is
            // kept. Every table uses if not exists and a text id primary key, so ids come from
            // callers rather than being generated. SQLite does not enforce declared lengths such
            // as nvarchar(64); those columns simply get text affinity. Only tb_student_star and
            // tb_log give upload a default of 0; other upload and download columns stay null
            // unless written.
            @Override
            public void onCreate(SQLiteDatabase db) {

                //tb_user 用户基础信息表
                db.execSQL(
                        "create table if not exists tb_user (" +
                                "id text primary key, userName nvarchar(64), loginName varchar(32), gender nvarchar(16), " +
                                "nation nvarchar(32), education nvarchar(32), userPhoto text, download int)");

                //tb_student 学生，用户信息表
                db.execSQL(
                        "create table if not exists tb_student (" +
                                "id text primary key, code varchar(32), name nvarchar(64), gender nvarchar(16), " +
                                "birthDate varchar(32), nation nvarchar(32), classId text,userPhoto text, download int, upload int)");

                //tb_student_star 学生奖励五角星信息表
                db.execSQL("create table if not exists tb_student_star (" +
                        "id text primary key, schoolId text, classId text, grade text, term text, deviceNo text, " +
                        "teacherId text, teacherName nvarchar(64), studentId text, studentName nvarchar(64)," +
                        " menuCode text, star int, contentUrl text, resourceId text, batchId text, upload int default 0, " +
                        "createTime datetime, modifyTime datetime, download int)");

                //tb_evaluate 学生表现评价（评价词，表现评级）
                db.execSQL(
                        "create table if not exists tb_evaluate (" +
                                "id text primary key, name text, domain int, sort int, " +
                                "star int, type int, createTime datetime, modifyTime datetime)");

                //tb_student_evaluate 学生表现评语
                db.execSQL("create table if not exists tb_student_evaluate (" +
                        "id text primary key, schoolId text, classId text, grade text, term nvarchar(32), deviceNo text, " +
                        "teacherId text, teacherName nvarchar(64), studentId text, studentName nvarchar(64), " +
                        "domain int, evaluateId text, star int, comment text, batchId text, " +
                        "createTime datetime, modifyTime datetime)");

                //资源表：图片表
                db.execSQL(
                        "create table if not exists tb_resource_card (" +
                                "id text primary key, menuCode text, " +
                                "grade varchar(32), term varchar(32), name nvarchar(64), description text, coverUrl text, " +
                                "resourceUrl text, download int, sort int, offline int, classify nvarchar(32), catalogName nvarchar(32), " +
                                "createTime datetime, modifyTime datetime)");

                //资源表：音频表
                db.execSQL(
                        "create table if not exists tb_resource_video (" +
                                "id text primary key, menuCode text, code varcahr(64) , type int," +
                                " grade varchar(32), term varchar(32), name nvarchar(64), description text, coverUrl text, " +
                                "resourceUrl text, localUrl text, download int, sort int, offline int,content text, " +
                                "createTime datetime, modifyTime datetime)");

                //资源表：能力实现表
                db.execSQL(
                        "create table if not exists tb_resource_ability_realize (" +
                                "id text primary key, menuCode text, " +
                                "grade varchar(32), term varchar(32), name nvarchar(64), namePinyin text, coverUrl text, resourceUrl text, " +
                                "download int, content text, answer varchar(255), description text, " +
                                "type int, sort int, offline int, createTime datetime, modifyTime datetime)");

                //资源表：语言表
                db.execSQL(
                        "create table if not exists tb_resource_ability_lang (" +
                                "id text primary key, menuCode text, " +
                                "grade varchar(32), term varchar(32), name nvarchar(64), namePinyin text, coverUrl text, resourceUrl text, " +
                                "download int, content text, answer varchar(255), description text, type int, item text, itemPinyin text, stem text, stemPinyin text, " +
                                "sort int, offline int, createTime datetime, modifyTime datetime)");

                //教材表：教材
                db.execSQL(
                        "create table if not exists tb_resource_textbook (" +
                                "id text primary key, name nvarchar(255), namePinyin varchar(512), content text, contentPinyin text, " +
                                "catalogName nvarchar(64), catalogPage int, unitName nvarchar(64), coverUrl text, " +
                                "resourceUrl text, download int, menuCode text, grade varchar(32), term varchar(32), sort int, offline int, createTime datetime, modifyTime datetime)");

                // Holds only the download-related columns of a textbook (cover and resource URLs,
                // download flag, menu code, grade, term, times), without the name and text content
                // kept in tb_resource_textbook.
                db.execSQL(
                        "create table if not exists tb_resource_textbook_download (" +
                                "id text primary key, coverUrl text, " +
                                "resourceUrl text, download int, menuCode text, grade varchar(32), term varchar(32), " +
                                "createTime datetime, modifyTime datetime)");

                //tb_classroom_progress记录用户终端学习进度表
                db.execSQL(
                        "create table if not exists tb_classroom_progress (" +
                                "id text primary key, schoolId text, deviceNo text, classId text, " +
                                "teacherId text, teacherName nvarchar(128), resourceId text, menuCode varchar(128), grade varchar(64), term varchar(64), " +
                                "studyTime int, batchId text, createTime datetime, modifyTime datetime)");

                //消息通知信息表
                db.execSQL("create table if not exists tb_message (" +
                        "id text primary key, title text, description text, status int," +
                        " createTime datetime, modifyTime datetime)");

                //用户查看的消息记录表
                db.execSQL("create table if not exists tb_message_status (" +
                        "id text primary key, messageId text, userId text, status int," +
                        " createTime datetime)");

                //试卷表
                db.execSQL("create table if not exists tb_student_paper (" +
                        "id text primary key, name nvarchar(64), code varchar(32), grade varchar(64), term varchar(64)," +
                        " createTime datetime, modifyTime datetime,download int)");

                //试卷问题表
                db.execSQL("create table if not exists tb_student_paper_question (" +
                        "id text primary key,resourceUrl text,namePinyin text,subjectPinyin text, paperId text, sort int, subject nvarchar(128), " +
                        " name nvarchar(64), coverUrl text, audioUrl text, type int, content text, " +
                        "score real, time int, domain nvarchar(128), createTime datetime, modifyTime datetime,download int)");



                //班级-学生-试卷成绩表
                db.execSQL("create table if not exists tb_student_score (" +
                        "id text primary key, paperId text, grade varchar(64), term varchar(64), " +
                        "teacherId text, teacherName nvarchar(64), studentId text, studentName nvarchar(64)," +
                        " schoolId text, classId text, paperCode varchar(64), score real, content text, " +
                        "answerTime int, createTime datetime, modifyTime datetime,batchId varchar(64))");

                //学生-试卷问题成绩
                db.execSQL("create table if not exists tb_student_score_item (" +
                        "id text primary key, scoreId text, questionId text, paperId text, " +
                        "grade varchar(64), term varchar(64), teacherId text, teacherName nvarchar(64), " +
                        "studentId text, studentName nvarchar(64), schoolId text, classId text, answer text, " +
                        "type int, score real, domain text, createTime datetime, modifyTime datetime,batchId varchar(64)," +
                        "upload int,download int)");

                //资源菜单表
                db.execSQL("create table if not exists tb_resource_menu (" +
                        "id text primary key, name varchar(64), code varcahr(64), parentId text, type int," +
                        " grade varchar(64), term varchar(64), sort int ,coverUrl varchar(128), createTime datetime, " +
                        "modifyTime datetime, download int)");

                //日志表
                db.execSQL("create table if not exists tb_log (" +
                        "id text primary key, schoolId text,deviceNo text, userId text, userName nvarchar(64), " +
                        "userType varcahr(10), classId text, grade varchar(64), term varchar(64), moduleId text, " +
                        "upload int default 0, module text, actionType text, content text, createTime datetime)");


            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            }
        };

        // Opening here creates the file and runs onCreate when needed, all on the calling thread,
        // so the disk work happens inside createDatabase. If opening throws SQLiteException, the
        // assignment never happens and the previous handle stays in place.
        database = helper.getWritableDatabase();

    }


    /**
     * Returns the handle stored by the latest successful createDatabase call, or null before any.
     */
    public SQLiteDatabase getDatabase(){
        return this.database;
    }
}
