/*
 * Drives ImageModule through a TestPage under Robolectric and checks each answer the module sends
 * to the page's callbacks. start registers MediaStoreProvider under the media store authority, so
 * every query the module makes for a picked content URI returns the one path held in its static
 * data field. The tests play the part of the other apps. next takes the activity the module
 * started for a result, the test writes any output file that intent names, then receiveResult and
 * TestPage.idle deliver the answer. picture and base64 build the file contents and the encodings
 * the answers are compared with.
 */
package eeui.android.iflytekHyapp.module.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import app.jaltero.framework.TestPage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Pictures for pages: "ImageModule" (gallery, camera, crop, selector, preview) and the web's imgToBase64. */
@RunWith(RobolectricTestRunner.class)
public class ImageModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestPage page;

    /** The system's media store: every picture it is asked for is at {@link #data}. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so a test can set the path without a handle on the instance Robolectric creates.
         */
        static String data;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The row holds a single value, so the module's query must ask for exactly one column:
            // MatrixCursor rejects a row whose length differs from the projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{data});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports as JPEG, whatever it points at.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is ever stored: insert answers null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        page = TestPage.start();
    }

    private File picture(String name, String content) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        // Content is written as UTF-8 text, so base64 of the same string is the expected encoding
        // of the file.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private ShadowActivity.IntentForResult next() {
        // Each call consumes the next activity started for a result, so calls must follow the
        // order in which the module starts them.
        return shadowOf(page.activity).getNextStartedActivityForResult();
    }

    /** The crop app writes its picture where the crop intent asks and answers OK. */
    private void crop(String content) throws Exception {
        ShadowActivity.IntentForResult crop = next();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent must name a file URI in EXTRA_OUTPUT whose getPath is writable. The
        // answer is OK with no data intent, so the module has to read its result from that file.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), content.getBytes(StandardCharsets.UTF_8));
        shadowOf(page.activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        TestPage.idle();
    }

    private static String base64(String content) {
        // DEFAULT wraps lines and ends with a newline; the imgToBase64 comparison trims it, while
        // the crop answer is compared untrimmed.
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    @Test
    public void galleryPickAnswersThePathThenCropsWithBase64() throws Exception {
        // Both storage permissions are granted before uploadImage, unlike the camera test, which
        // answers a runtime request instead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MediaStoreProvider.data = picture("p.jpg", "photo").getPath();
        // A media-store URI, so the module resolves it through MediaStoreProvider and gets the
        // path in data.
        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        // Answers to the uploadImageRefreash global event go to the upload callback, which is
        // where the picked path is checked.
        page.weex("globalEvent", "addEventListener", "uploadImageRefreash", "upload");
        page.weex("ImageModule", "uploadImage");
        ShadowActivity.IntentForResult pick = next();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        TestPage.idle();
        assertEquals(MediaStoreProvider.data, JSON.parseObject(page.last("upload").getString("content")).getString("result"));

        // getImageByCrop first starts a pick, answered here with the same URI, and then a crop of
        // that picture.
        page.weex("ImageModule", "getImageByCrop", 100, 100, 1, 1, "header");
        shadowOf(page.activity).receiveResult(next().intent, Activity.RESULT_OK, picked);
        crop("cropped");
        JSONObject answer = page.last("header");
        // The content JSON must carry the base64 of exactly the bytes the crop app wrote, not
        // those of the original picture.
        assertEquals("10001", answer.getString("statusCode"));
        assertEquals(base64("cropped"), JSON.parseObject(answer.getString("content")).getString("base64"));
        // Through the web bridge, imgToBase64 encodes the original file and its answer has no
        // trailing newline.
        assertEquals(base64("photo").trim(), page.web("ImageModule", "imgToBase64", MediaStoreProvider.data));
    }

    @Test
    public void cameraShotAfterAFirstGrantIsCropped() throws Exception {
        page.weex("ImageModule", "getImageFromCamera", 200, 200, 1, 1, "shot");
        // Nothing is granted beforehand; answerPermissions(true) grants the request the module
        // makes, after which it must start the capture.
        page.answerPermissions(true);

        ShadowActivity.IntentForResult capture = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture URI is opened through the content resolver, and the shot is written there
        // before an OK with no data.
        try (OutputStream out = app.getContentResolver().openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write("shot".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(page.activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        TestPage.idle();
        // The shot is then cropped; only the cropped bytes reach the shot callback.
        crop("square");
        assertEquals(base64("square"), JSON.parseObject(page.last("shot").getString("content")).getString("base64"));
    }

    @Test
    public void selectorAnswersAtMostTheAskedNumberOfPathsAndPreviews() throws Exception {
        // Listening on headerRefreash lets the test check that the selector's answer is also sent
        // as that global event.
        page.weex("globalEvent", "addEventListener", "headerRefreash", "header");
        page.weex("ImageModule", "getMultipleImageFromCrop", 2, "multi", "{}");
        // Robolectric does not launch started activities, so the selector screen is built from the
        // intent the page started. It then starts a multi-select pick for a result.
        ActivityController<PictureSelectorActivity> selector = Robolectric.buildActivity(PictureSelectorActivity.class,
                shadowOf(page.activity).getNextStartedActivity()).setup();
        ShadowActivity.IntentForResult pick = shadowOf(selector.get()).getNextStartedActivityForResult();
        assertTrue(pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ClipData clip = null;
        // Three files, one more than the limit of 2, each holding its own name so the order of the
        // answer can be checked by content.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            Uri uri = Uri.fromFile(picture(name, name));
            // newRawUri creates the clip with the first item; the later ones are appended.
            if (clip == null) {
                clip = ClipData.newRawUri("", uri);
            } else {
                clip.addItem(new ClipData.Item(uri));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(selector.get()).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        TestPage.idle();
        JSONObject answer = page.last("multi");
        assertEquals(2, answer.getJSONArray("content").size());
        // The second path holds b.jpg's bytes, so the clip's order is kept in the answer.
        assertEquals("b.jpg", new String(Files.readAllBytes(new File(answer.getJSONArray("content").getString(1)).toPath()), StandardCharsets.UTF_8));
        assertEquals(answer, page.last("header"));

        // Previews the answered paths from position 1, which the started intent must carry as its
        // position extra.
        page.weex("ImageModule", "picturePreview", 1, JSON.toJSONString(answer.getJSONArray("content")), "delete");
        Intent preview = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(1, preview.getIntExtra("position", -1));
        // The preview intent is run through PictureSelectorActivity, and the check only needs the
        // content view's first child to be an ImageView.
        ActivityController<PictureSelectorActivity> screen = Robolectric.buildActivity(PictureSelectorActivity.class, preview).setup();
        assertTrue(screen.get().findViewById(android.R.id.content) != null
                && ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
    }
}
