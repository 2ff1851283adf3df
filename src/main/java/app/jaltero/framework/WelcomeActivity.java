package app.jaltero.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.jaltero.framework.activity.PageActivity;
import app.jaltero.framework.extend.utils.RestartUtils;

/**
 * The launcher: marks the app as started normally and opens the first page.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The normal status is set before the first page is opened.
        RestartUtils.getInstance().setAppStatus(RestartUtils.STATUS_NORMAL);
        startActivity(new Intent(this, PageActivity.class));
        // Finished so that Back from the first page does not return here.
        finish();
    }
}
