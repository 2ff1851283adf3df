/*
 * Runs framework helpers under Robolectric and checks their visible effects: files and digests
 * from EeuiPathFileUtils, intents and toasts from PayUtil, the activity RestartUtils starts, the
 * SplashScreen dialog, LandscapeFixer's size swap, and the heights of MeasureListView and
 * MeasureGridView. Tests that need an activity get one from TestPage.start, and TestPage.idle runs
 * queued main-thread work before asserting. pathsAndFiles works in order on one download folder,
 * writing, reading and finally deleting it, so each assert relies on the steps before.
 */
package app.jaltero.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.jaltero.framework.activity.LandscapeFixer;
import app.jaltero.framework.activity.SplashScreen;
import app.jaltero.framework.extend.utils.EeuiPathFileUtils;
import app.jaltero.framework.extend.utils.PayUtil;
import app.jaltero.framework.extend.utils.RestartUtils;
import app.jaltero.framework.extend.view.MeasureGridView;
import app.jaltero.framework.extend.view.MeasureListView;

import com.taobao.weex.bridge.WXBridgeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FrameworkUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pathsAndFiles() {
        // The app's files live in an "iflytekHyapp" folder under the external files dir; every
        // path below is built from it.
        String base = app.getExternalFilesDir(null) + "/iflytekHyapp/";
        assertEquals(base, EeuiPathFileUtils.getBaseDir(app));
        String path = EeuiPathFileUtils.getHttpDownloadFilePath(app, "a/b.txt");
        assertEquals(base + "download/a/b.txt", path);
        // Asking for a download path creates its parent folders as a side effect.
        assertTrue(new File(base + "download/a").isDirectory());

        assertTrue(EeuiPathFileUtils.saveFile("héllo".getBytes(StandardCharsets.UTF_8), path));
        // "é" is two bytes in UTF-8, so both readers must decode UTF-8 to return the same text.
        assertEquals("héllo", EeuiPathFileUtils.loadFileOrAsset(path, app));
        assertEquals("héllo", new String(EeuiPathFileUtils.loadFileOrAssetToyte(path, app), StandardCharsets.UTF_8));
        // A missing file reads as an empty string, not null or an exception.
        assertEquals("", EeuiPathFileUtils.loadFileOrAsset(base + "missing.txt", app));
        // Null bytes are refused with false instead of throwing.
        assertFalse(EeuiPathFileUtils.saveFile(null, path));

        // The digest of "abc" checks the hex form; the second input's digest starts with 0,
        // checking that leading zeros are kept.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EeuiPathFileUtils.md5("abc"));
        assertEquals("07ae153a4f9e087201edbdd5a4c12d5e", EeuiPathFileUtils.md5("a27"));
        assertTrue(new File(EeuiPathFileUtils.getJsCacheFilePath(app, "a.js")).getParentFile().isDirectory());
        // The same digest of "abc", written as Base64 of the 16 raw bytes rather than hex.
        assertEquals("kAFQmDzST7DWlj99KOF/cg==", EeuiPathFileUtils.base64Md5("abc"));
        assertEquals("a/b", EeuiPathFileUtils.parseFileDirWithFormatFrom("a/b/c.txt"));
        assertEquals("c.txt", EeuiPathFileUtils.parseFileNameWithFormatFrom("a/b/c.txt"));
        // A path ending in "/" has no file name and gives null.
        assertNull(EeuiPathFileUtils.parseFileNameWithFormatFrom("a/b/"));

        EeuiPathFileUtils.deleteCache(app);
        assertFalse(new File(base + "download").exists());
        // Deleting a path that no longer exists returns false.
        assertFalse(EeuiPathFileUtils.delete(base + "download"));
    }

    @Test
    public void payUrlsGoToThePayApp() {
        TestPage page = TestPage.start();
        // Makes startActivity fail when no activity handles the intent, as on a device without the
        // pay app.
        shadowOf(app).checkActivities(true);
        assertTrue(PayUtil.getPayRequest("alipays://platformapi/startApp", page.activity));
        TestPage.idle();
        // The alipays URL is still reported as handled, with a toast saying the client is missing.
        assertEquals("未检测到支付宝客户端，请安装后重试", toastText());
        assertTrue(PayUtil.getPayRequest("weixin://wap/pay?prepay=1", page.activity));
        // An ordinary https URL is not a pay URL and returns false.
        assertFalse(PayUtil.getPayRequest("https://example.invalid/", page.activity));
    }

    /**
     * A toast may carry a custom view; then its message TextView holds the text, otherwise the
     * plain toast text is read.
     */
    private static String toastText() {
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void restartOpensTheWelcomeActivity() {
        TestPage page = TestPage.start();
        RestartUtils.getInstance().restartApp(page.activity);
        Intent started = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void splashShowsByTypeAndHides() {
        TestPage page = TestPage.start();
        SplashScreen splash = new SplashScreen();
        splash.show(page.activity, "type_stu");
        // Showing twice with the same type still leaves one dialog shown.
        splash.show(page.activity, "type_stu");
        TestPage.idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        View view = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content).getRootView();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // type_stu shows white text and a visible star; type_tch below makes both INVISIBLE.
        assertEquals(Color.WHITE, ((TextView) view.findViewById(R.id.tv_content)).getCurrentTextColor());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_star).getVisibility());
        // hide accepts null.
        splash.hide(null);
        TestPage.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        splash.show(page.activity, "type_tch");
        TestPage.idle();
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_content).getVisibility());
        assertEquals(View.INVISIBLE, ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_star)).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void landscapeFixerSwapsSizes() {
        LandscapeFixer.init(app);
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        LandscapeFixer.fixLandscapeResource(app.getResources());
        assertTrue(metrics.widthPixels > metrics.heightPixels);
        LandscapeFixer.fixDeviceSize(app);
        // The sizes given to weex match the metrics after the swap, so pages lay out for
        // landscape.
        assertEquals(String.valueOf(metrics.widthPixels), WXBridgeManager.getInstance().getInitParams().getDeviceWidth());
        assertEquals(String.valueOf(metrics.heightPixels), WXBridgeManager.getInstance().getInitParams().getDeviceHeight());
    }

    @Test
    public void measuringViewsTakeTheirFullHeight() {
        TestPage page = TestPage.start();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(page.activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c", "d", "e"));
        // The height limit of 100 is only AT_MOST; the asserts show the measuring views report
        // their full content height regardless.
        int atMost = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST);
        int exactly = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);

        MeasureListView list = new MeasureListView(page.activity, null);
        list.setAdapter(adapter);
        list.measure(exactly, atMost);
        View row = adapter.getView(0, null, list);
        row.measure(exactly, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Five items in one column need at least five row heights.
        assertTrue(list.getMeasuredHeight() >= 5 * row.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        // The list reports a move event as handled.
        assertTrue(list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, 1, 0)));

        MeasureGridView grid = new MeasureGridView(page.activity);
        grid.setNumColumns(2);
        grid.setAdapter(adapter);
        grid.measure(exactly, atMost);
        // Five items in two columns make ceil(5 / 2) = 3 rows.
        assertTrue(grid.getMeasuredHeight() >= 3 * row.getMeasuredHeight());
    }
}
