/*
 * Checks, from a started page, that ErrorModule, WebviewModule and the TextViewWeex component act
 * on the page when called by their registered names. Weex calls go through the page's
 * WXSDKInstance and web calls through the web view's bridge via TestPage.web. The scripts the web
 * view runs are read back in order from RecordingWebView.
 */
package app.jaltero.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.Map;

/** The framework's own modules and component, reached by the names the start registers. */
@RunWith(RobolectricTestRunner.class)
public class PageTest {

    /**
     * reloadPage replaces the page's WXSDKInstance but keeps the activity open; finishPage then
     * ends the activity.
     */
    @Test
    public void errorModuleReloadsThenFinishesThePage() throws Exception {
        TestPage page = TestPage.start();
        WXSDKInstance before = page.activity.getmWXSDKInstance();
        page.weex("ErrorModule", "reloadPage");
        assertNotSame(before, page.activity.getmWXSDKInstance());
        assertFalse(page.activity.isFinishing());

        // Called on the new instance, because the one held before the reload is no longer the
        // page's; finishing shows only after the looper runs.
        page.activity.getmWXSDKInstance().callModuleMethod("ErrorModule", "finishPage", null);
        TestPage.idle();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void webviewModuleThroughTheBridge() {
        TestPage page = TestPage.start();
        ShadowWebView web = shadowOf((WebView) page.webView);

        page.web("WebviewModule", "setUrl", "https://example.invalid/a");
        assertEquals("https://example.invalid/a", web.getLastLoadedUrl());
        page.web("WebviewModule", "setContent", "<p>x</p>");
        String html = web.getLastLoadDataWithBaseURL().data;
        // setContent wraps the fragment in a body and adds a style rule that caps image width.
        assertTrue(html.contains("<body><p>x</p></body>") && html.contains("img{max-width:100%"));

        // The web view's first child serves as its progress bar: it shows on progress, and once
        // setProgressbarVisibility(false) has been called it stays gone.
        View bar = page.webView.getChildAt(0);
        web.getWebChromeClient().onProgressChanged(page.webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        page.web("WebviewModule", "setProgressbarVisibility", false);
        web.getWebChromeClient().onProgressChanged(page.webView, 50);
        assertEquals(View.GONE, bar.getVisibility());

        page.web("WebviewModule", "setScrollEnabled", false);
        assertFalse(page.webView.isVerticalScrollBarEnabled());

        // canGoBack and goBack answer through eeuiCallback with callback ids "1" and "2"; going
        // back is enabled first, so goBack reaches WebView.goBack once.
        page.web("WebviewModule", "canGoBack", "1");
        web.setCanGoBack(true);
        page.web("WebviewModule", "goBack", "2");
        assertEquals(1, web.getGoBackInvocations());

        // Calls sum with the arguments "1,2"; when the page returns "3", callback "3" gets that
        // value under "ret".
        page.web("WebviewModule", "executeJsFunction", "sum", "1,2", "3");
        assertEquals("javascript:sum(1,2)", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("3");

        page.web("WebviewModule", "sendMessage", com.alibaba.fastjson.JSON.parseObject("{\"a\":1}"));
        // All scripts, in order: the two answers, the function call, its result, then the message
        // delivered through eeuiMessage.
        assertEquals("[javascript:eeuiCallback(\"1\",false);, javascript:eeuiCallback(\"2\",true);, javascript:sum(1,2), "
                + "javascript:eeuiCallback(\"3\",{\"ret\":\"3\"});, javascript:eeuiMessage({\"a\":1});]", page.scripts().toString());
    }

    /**
     * Built from attributes as Weex would build it: content sets the text, fontSizePx the size in
     * pixels (30 stays 30), and textColor the color (#ff0000 is Color.RED).
     */
    @Test
    public void textViewComponentFromAttributes() throws Exception {
        TestPage page = TestPage.start();
        Map<String, Object> attrs = new HashMap<>();
        attrs.put("content", "hello");
        attrs.put("fontSizePx", 30);
        attrs.put("textColor", "#ff0000");
        WXComponent<?> component = page.activity.getmWXSDKInstance().createComponent("TextViewWeex", "t1", attrs, null);
        TextView view = (TextView) component.getHostView();
        assertEquals("hello", view.getText().toString());
        assertEquals(30f, view.getTextSize(), 0.01);
        assertEquals(Color.RED, view.getCurrentTextColor());

        // onClick is called through the component first, then the host view is clicked; the click
        // shows as a log line under the TextViewWeex tag.
        page.activity.getmWXSDKInstance().callComponentMethod("t1", "onClick", null);
        view.performClick();
        assertTrue(ShadowLog.getLogsForTag("TextViewWeex").stream().anyMatch(l -> l.msg.equals("onHostViewClick: ")));
    }
}
