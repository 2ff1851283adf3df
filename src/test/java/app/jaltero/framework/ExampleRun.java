package app.jaltero.framework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import app.jaltero.framework.extend.module.eeuiCommon;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The example (README): starts the app and does a page's part, reading its calls from the file in
 * -Dcalls. A step is {"weex"|"web": module, "method": name, "args": [...]}, {"component": type,
 * "ref": ref, "attrs": {...}} (the page makes a component), {"caches": {...}} (what the page keeps,
 * such as the signed-in user) or {"dialog": "ok"} (the user presses OK), with "waitMs" to wait
 * after it; a callback argument is a callback id. Prints each return value, callback
 * payload, event and script sent to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    private static LocalServer server;

    /** The servers the app talks to, up before the app starts. */
    @BeforeClass
    public static void startServers() throws Exception {
        // Started once before the test so the app's first requests find them up.
        server = new LocalServer();
    }

    @AfterClass
    public static void stopServers() {
        // Stopped after every test of the class has run.
        server.stop();
    }

    @Test
    public void run() throws Exception {
        String file = System.getProperty("calls", "example/calls.json");
        JSONArray steps = JSON.parseArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        TestPage page = TestPage.start();
        int callbacks = 0, events = 0, scripts = 0;
        for (int i = 0; i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            // A step without args calls with none.
            Object[] args = step.containsKey("args") ? step.getJSONArray("args").toArray() : new Object[0];
            if (step.containsKey("weex")) {
                System.out.println("weex " + step.getString("weex") + "." + step.getString("method") + JSON.toJSONString(args)
                        + " -> " + JSON.toJSONString(page.weex(step.getString("weex"), step.getString("method"), args)));
            } else if (step.containsKey("web")) {
                System.out.println("web  " + step.getString("web") + "." + step.getString("method") + JSON.toJSONString(args)
                        + " -> " + JSON.toJSONString(page.web(step.getString("web"), step.getString("method"), args)));
            } else if (step.containsKey("component")) {
                System.out.println("component " + step.getString("component") + step.getJSONObject("attrs") + " -> " + page.activity.getmWXSDKInstance()
                        .createComponent(step.getString("component"), step.getString("ref"), step.getJSONObject("attrs"), null).getHostView());
            } else if (step.containsKey("caches")) {
                System.out.println("the page keeps " + step.getJSONObject("caches"));
                for (String key : step.getJSONObject("caches").keySet()) {
                    // Each cache is stored before later steps run, so a signed-in user set here is
                    // seen by the calls after it.
                    eeuiCommon.setCaches(page.activity, key, step.getJSONObject("caches").get(key));
                }
            } else if (step.containsKey("dialog")) {
                // Only the key matters: any "dialog" value presses OK. With no dialog shown, or a
                // non-alert one, this step throws.
                Dialog dialog = ShadowDialog.getLatestDialog();
                System.out.println("user presses OK on the dialog");
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            // A missing waitMs reads as 0, so the step does not wait.
            Thread.sleep(step.getIntValue("waitMs"));
            // Idling runs the work the step posted before its output is collected.
            TestPage.idle();
            List<String> sent = page.scripts();
            // The counters persist across steps, so each callback, event and script prints once,
            // under the first step after which it appears.
            for (; callbacks < page.callbacks.size(); callbacks++) {
                System.out.println("  callback " + page.callbacks.get(callbacks));
            }
            for (; events < page.events.size(); events++) {
                System.out.println("  event " + page.events.get(events));
            }
            for (; scripts < sent.size(); scripts++) {
                System.out.println("  page <- " + sent.get(scripts));
            }
        }
    }
}
