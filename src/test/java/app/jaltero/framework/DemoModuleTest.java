/*
 * Drives the demo module through TestPage's weex and web entry points and checks the toast, the
 * returned values and the callbacks each method produces.
 */
package app.jaltero.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The "iflytekHyapp" demo, registered as its entry registers it, called as a page calls it. */
@RunWith(RobolectricTestRunner.class)
public class DemoModuleTest {

    /**
     * Clicks OK on the latest dialog, then idles so work posted by the click, such as the
     * callback, runs before the asserts.
     */
    private static void pressOk() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPage.idle();
    }

    @Test
    public void weexDemo() throws Exception {
        TestPage page = TestPage.start();

        page.weex("iflytekHyapp", "simple", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals("返回：hi", page.weex("iflytekHyapp", "retMsg", "hi"));
        String json = (String) page.weex("iflytekHyapp", "xml2json", "<a><b>1</b><c>x</c></a>");
        assertTrue(json, json.contains("\"b\":\"1\"") && json.contains("\"c\":\"x\""));
        // Unclosed XML yields an empty string instead of an exception.
        assertEquals("", page.weex("iflytekHyapp", "xml2json", "<a>"));

        page.weex("iflytekHyapp", "call", "hi", "cb1");
        // No callback is sent until the dialog's OK is pressed.
        assertTrue(page.callbacks.isEmpty());
        pressOk();
        assertEquals("[cb1=\"返回：hi\"]", page.callbacks.toString());
    }

    @Test
    public void webDemoThroughTheBridge() {
        TestPage page = TestPage.start();

        page.web("iflytekHyapp", "simple", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals("返回：hi", page.web("iflytekHyapp", "retMsg", "hi"));

        page.web("iflytekHyapp", "call", "hi", "7");
        pressOk();
        // From a web page the callback arrives as a script calling eeuiCallback with the id "7"
        // and the result.
        assertEquals("javascript:eeuiCallback(\"7\",\"返回：hi\");", page.scripts().get(0));
        // An unknown method returns an empty string.
        assertEquals("", page.web("iflytekHyapp", "noSuchMethod"));
    }
}
