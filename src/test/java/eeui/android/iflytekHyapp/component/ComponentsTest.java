/*
 * Creates Weex components straight on the test page's WXSDKInstance with attribute maps and event
 * lists, and checks their host views. show() adds a host view to the activity's content frame and
 * idles so it is laid out. Emitted events land in page.events as "ref:type=json" strings, read by
 * index in arrival order. Images are checked through drawables or the drawn bitmap. The webview is
 * checked by calling its WebViewClient directly, and the signature pad through the shadow canvas's
 * line history.
 */
package eeui.android.iflytekHyapp.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import app.jaltero.framework.TestPage;
import app.jaltero.framework.extend.utils.WebResourceUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

import eeui.android.iflytekHyapp.R;
import eeui.android.iflytekHyapp.component.describe.SignaturePad;
import eeui.android.iflytekHyapp.component.describe.SignatureView;
import eeui.android.iflytekHyapp.component.edit.IWxEdit;
import eeui.android.iflytekHyapp.module.utils.PathUtil;
import eeui.android.iflytekHyapp.module.utils.WxSqliteUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The Weex components, made by the page with their attributes and events. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestPage page;
    /**
     * Every component in these tests is created on this instance, taken from the page activity.
     */
    private WXSDKInstance instance;

    @Before
    public void start() throws Exception {
        page = TestPage.start();
        instance = page.activity.getmWXSDKInstance();
    }

    /**
     * Reads the arguments as alternating key and value. An odd count throws on the missing value,
     * and each key is cast to String.
     */
    private static Map<String, Object> attrs(Object... keysAndValues) {
        Map<String, Object> attrs = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            attrs.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return attrs;
    }

    /** Puts the component's view on the page at the given size, laid out. */
    @SuppressWarnings("unchecked")
    private <T extends View> T show(WXComponent<?> component, int width, int height) {
        ((ViewGroup) page.activity.findViewById(android.R.id.content)).addView(component.getHostView(), width, height);
        // Idling 100 ms lets the layout pass run before the view is used.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Unchecked cast to whatever view type the caller asks for.
        return (T) component.getHostView();
    }

    /**
     * Encodes an all-black RGB image of the given size as PNG bytes, used as real image input.
     */
    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void encryptedImageShowsDecodedAndAPlainOneDoesNot() throws Exception {
        byte[] image = png(7, 5);
        // Each byte of the copy is XORed with 0x03, and the component is expected to reverse that
        // before decoding.
        byte[] encrypted = image.clone();
        for (int i = 0; i < encrypted.length; i++) {
            encrypted[i] ^= 0x03;
        }
        File secret = new File(app.getExternalFilesDir(null), "secret.img");
        File plain = new File(app.getExternalFilesDir(null), "plain.png");
        Files.write(secret.toPath(), encrypted);
        Files.write(plain.toPath(), image);
        // The src attribute is the plain file path of the transformed file, shown at 70 by 50.
        ImageView shown = this.<ViewGroup>show(instance.createComponent("encryptionImage", "i1", attrs("src", secret.getPath()), null), 70, 50)
                .findViewById(R.id.image_view);
        // Loading is asynchronous, so the test waits until a BitmapDrawable is set.
        TestPage.await(() -> shown.getDrawable() instanceof BitmapDrawable);

        // An untransformed PNG given through the eeui attribute's url is expected not to show.
        ImageView failed = this.<ViewGroup>show(instance.createComponent("encryptionImage", "i2", attrs("eeui", "{\"url\":\"" + plain.getPath() + "\"}"), null), 70, 50)
                .findViewById(R.id.image_view);
        // Two seconds of idling give any load time to finish before the null check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(failed.getDrawable());
    }

    @Test
    public void pickerScrollsToAYearAndAnswersYearAndMonth() throws Exception {
        // Registers click and goBack, so confirm and close both record events.
        ViewGroup picker = show(instance.createComponent("DatePickContainer", "p1", null, Arrays.asList("click", "goBack")), 600, 400);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        picker.findViewById(R.id.confirm).performClick();
        // Confirming at once answers the current year and month. Calendar.MONTH counts from 0, so
        // in March it is 2 and the expected month is 3.
        assertEquals("p1:click={\"month\":" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + ",\"year\":" + year + "}", page.events.get(0));

        // Component method arguments are passed as a JSON array of strings.
        instance.callComponentMethod("p1", "scrollToYear", JSONArray.parseArray("[\"" + (year - 5) + "\"]"));
        instance.callComponentMethod("p1", "scrollToMonth", JSONArray.parseArray("[\"3\"]"));
        // Three seconds let the scrolls settle before confirming.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        picker.findViewById(R.id.confirm).performClick();
        // Index 1, because the first confirm already recorded one event.
        assertEquals("p1:click={\"month\":3,\"year\":" + (year - 5) + "}", page.events.get(1));
        picker.findViewById(R.id.close).performClick();
        assertTrue(page.events.get(2).startsWith("p1:goBack"));
    }

    @Test
    public void qrCodeShowsItsContent() throws Exception {
        // The content has non-ASCII characters. ZXing decodes the shown bitmap's pixels back to
        // the exact text.
        ViewGroup view = (ViewGroup) instance.createComponent("qrCodeView", "q1", attrs("content", "hyapp://book/42?班级二维码"), null).getHostView();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals("hyapp://book/42?班级二维码", new QRCodeReader().decode(binary).getText());

        // Empty content leaves the image view without a drawable.
        ViewGroup empty = (ViewGroup) instance.createComponent("qrCodeView", "q2", attrs("content", ""), null).getHostView();
        assertNull(((ImageView) empty.findViewById(R.id.image_view)).getDrawable());
    }

    @Test
    public void encryptionWebviewServesAnImageFromAnRpkFile() throws Exception {
        // The rpk file is an encrypted SQLite file, keyed from paper code "P1" and salt "s1", in
        // the directory PathUtil gives.
        File rpk = new File(PathUtil.getPath("") + "img.rpk");
        rpk.getParentFile().mkdirs();
        try (Connection connection = WxSqliteUtil.getSQLite3Aes256cbcConnection(rpk.getPath(), WebResourceUtil.createSecretKey("P1", "s1"))) {
            connection.createStatement().execute("CREATE TABLE img (id TEXT, Content BLOB)");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO img VALUES ('a1', ?)");
            insert.setBytes(1, new byte[]{1, 2, 3, 4});
            insert.execute();
        }
        WebView web = (WebView) instance.createComponent("encryptionWebview", "w1", attrs("url", "https://app.local/index.html"), null).getHostView();
        assertEquals("https://app.local/index.html", shadowOf(web).getLastLoadedUrl());
        // Query parameters put == between name and value, and ___ in place of spaces in the SQL.
        String url = "https://app.local/jkptprimaryappimgrequest?rpkName==img.rpk&paperCode==P1&salt==s1&sql==SELECT___Content___FROM___img___WHERE___id='a1'";
        WebResourceResponse response = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request(url));
        // The 4-byte blob is served as image/jpg. read returns 4 and body[2] is 3, matching the
        // inserted bytes.
        assertEquals("image/jpg", response.getMimeType());
        byte[] body = new byte[8];
        assertEquals(4, response.getData().read(body));
        assertEquals(3, body[2]);
        // Any other URL is not intercepted, and null tells the WebView to load it normally.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("https://app.local/a.js")));
    }

    /**
     * A minimal request for shouldInterceptRequest; beyond getUrl it returns fixed values.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    @Test
    public void signatureIsDrawnInItsPenAndCleared() throws Exception {
        WXComponent<?> signature = instance.createComponent("SignatureView", "s1", attrs("penColor", "#FF0000", "minWidth", 2, "maxWidth", 20), null);
        // backgroundImage is set after creation through updateProperties instead of at creation.
        signature.updateProperties(attrs("backgroundImage", "bg.png"));
        ViewGroup view = show(signature, 600, 400);
        SignaturePad pad = view.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        float[][] points = {{10, 10}, {60, 40}, {300, 200}};
        for (int i = 0; i < points.length; i++) {
            // The first point is DOWN, the last is UP and any middle one is MOVE. Event times are
            // t, t+100 and t+200.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100L * i, action, points[i][0], points[i][1], 0));
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        pad.draw(canvas);
        // Three points give two segments. The first ends at x 60, and the second is drawn in the
        // red pen color.
        assertEquals(2, shadowOf(canvas).getLinePaintHistoryCount());
        assertEquals(60f, shadowOf(canvas).getDrawnLine(0).stopX, 0);
        assertEquals(Color.RED, shadowOf(canvas).getDrawnLine(1).paint.getColor());

        // clear takes no arguments, and a fresh canvas drawn afterwards records no lines.
        instance.callComponentMethod("s1", "clear", null);
        Canvas cleared = new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888));
        pad.draw(cleared);
        assertEquals(0, shadowOf(cleared).getLinePaintHistoryCount());
    }

    @Test
    public void inputSendsEachNewTextOnceAndPicksADate() throws Exception {
        WXComponent<?> input = instance.createComponent("IWxEdit", "e1", attrs("type", "date"), Arrays.asList("input", "change"));
        EditText host = (EditText) input.getHostView();
        // Setting the same text twice yields one input event, so "a", "a", "ab" give two.
        host.setText("a");
        host.setText("a");
        host.setText("ab");
        assertEquals(2, page.events.stream().filter(e -> e.startsWith("e1:input")).count());
        // Index 1 is the second input event, which carries "ab".
        assertEquals("ab", JSON.parseObject(page.events.get(1).substring("e1:input=".length())).getString("value"));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.performClick();
        // The date dialog's views are gathered from its decor view.
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (view instanceof DatePicker) {
                ((DatePicker) view).updateDate(2020, 4, 6);
            }
        }
        for (View view : views) {
            // Clicks the dialog button labelled 完成 to apply the picked date.
            if (view instanceof Button && "完成".contentEquals(((Button) view).getText())) {
                view.performClick();
            }
        }
        assertEquals("2020-05-06", host.getText().toString());
        assertTrue(page.events.toString(), page.events.stream().anyMatch(e -> e.startsWith("e1:change") && e.contains("2020-05-06")));
    }

    /**
     * Adds the view, then its children depth-first, in preorder.
     */
    private static void collect(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }
}
