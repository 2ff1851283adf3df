/*
 * Relays one request for other code and reports the outcome through LocalBroadcastManager.
 * onCreate reads the launching intent's action: ACTION_ACTIVITY_RESULT starts the intent carried
 * in EXTRA_INTENT for a result, ACTION_PERMISSION_RESULT requests the permissions in
 * EXTRA_PERMISSIONS, and ACTION_PERMISSION_FAKE opens this app's system settings page. Each
 * outcome is broadcast with the same action string, and the activity then finishes. The static
 * sIsRunning flag is raised in onCreate and lowered when a result is sent or the activity is
 * destroyed, so isRunning tells callers whether a relay is still in progress.
 */
package app.jaltero.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A Fake Activity to proxy all permission request incoming
 */
public class HydraProxyActivity extends Activity {

  /**
   * Extra keys shared by the launching intent and the result broadcasts; the broadcasts reuse
   * EXTRA_INTENT and EXTRA_REQUEST_CODE for the returned data and code.
   */
  public final static String EXTRA_INTENT = "extra_intent";
  public final static String EXTRA_REQUEST_CODE = "extra_request_code";
  public final static String EXTRA_RESULT_CODE = "extra_result_code";
  public final static String EXTRA_PERMISSIONS = "extra_permissions";
  public final static String EXTRA_GRANT_RESULTS = "extra_grant_results";
  public final static String EXTRA_RATIONALE_PERMISSIONS = "extra_rationale_permissions";
  public static final int PERMISSION_CODE_WRITE_STORAGE = 9527;
  public static final int PERMISSION_CODE_READ_STORAGE = 9528;
  public static final int PERMISSION_CODE_ACCESS_LOCATION = 9529;
  public static final int PERMISSION_CODE_RECORD_AUDIO = 9530;
  public static final int PERMISSION_CODE_READ_CONTACTS = 9531;
  public static final int PERMISSION_CODE_CAMARA = 9532;

  /**
   * Each action selects a branch in onCreate and is also the action of the broadcast sent back, so
   * a receiver registers for the same string it launched with.
   */
  public final static String ACTION_ACTIVITY_RESULT = "hydra.action.activity.result";
  public final static String ACTION_PERMISSION_RESULT = "hydra.action.permission.result";
  public final static String ACTION_PERMISSION_FAKE = "hydra.action.permission.fake";

  /**
   * Guards onResume: the first resume directly follows onCreate, so only a later resume, after the
   * user comes back from another screen, is acted on.
   */
  private boolean isFirst = true;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    hideSysBar();
    sIsRunning = true;

    Intent intent = getIntent();
    // A missing request code defaults to -1 and is passed on unchanged.
    int code = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
    String action = intent.getAction();
    if (ACTION_ACTIVITY_RESULT.equals(action)) {
      Intent realIntent = intent.getParcelableExtra(EXTRA_INTENT);
      // The carried intent is rebuilt by makeIntent rather than launched as received.
      startActivityForResult(makeIntent(realIntent), code);
    } else if (ACTION_PERMISSION_RESULT.equals(action)) {
      String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
      ActivityCompat.requestPermissions(this, permissions, code);
    }else if (ACTION_PERMISSION_FAKE.equals(action)) {
      goSettingPermissionPage();
    }
  }

  /**
   * Opens the system app-details page for this package; there is no result callback, so its end is
   * detected only when onResume runs again.
   */
  private void goSettingPermissionPage() {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.fromParts("package", this.getPackageName(), null));
    startActivity(intent);
  }
  @Override
  protected void onResume() {
    super.onResume();
    if(isFirst) {
      isFirst = false;
      return;
    }
    Intent intent = getIntent();
    String action = intent.getAction();
    // Only the settings-page branch finishes here; the other actions finish from their result
    // callbacks.
    if (ACTION_PERMISSION_FAKE.equals(action)) {
      sIsRunning = false;
      Intent intent2 = new Intent(ACTION_PERMISSION_FAKE);
      LocalBroadcastManager.getInstance(HydraProxyActivity.this).sendBroadcast(intent2);
      finish();
    }
  }

  @NonNull
  private Intent makeIntent(Intent capturedIntent) {
    // Copies the public fields of capturedIntent into a fresh Intent; capturedIntent must be
    // non-null, as its action is read at once.
    Intent originalIntent = new Intent(capturedIntent.getAction());

    // Null extras become an empty Bundle so putExtras always gets an argument.
    Bundle extras = capturedIntent.getExtras() != null ? capturedIntent.getExtras() : new Bundle();
    originalIntent.putExtras(extras);
    originalIntent.setDataAndType(capturedIntent.getData(), capturedIntent.getType());
    originalIntent.addFlags(capturedIntent.getFlags());
    if (capturedIntent.getCategories() != null) {
      for (String category : capturedIntent.getCategories()) {
        originalIntent.addCategory(category);
      }
    }
    originalIntent.setClipData(capturedIntent.getClipData());
    originalIntent.setComponent(capturedIntent.getComponent());
    originalIntent.setPackage(capturedIntent.getPackage());
    originalIntent.setSelector(capturedIntent.getSelector());
    originalIntent.setSourceBounds(capturedIntent.getSourceBounds());

    return originalIntent;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The flag is cleared before the broadcast so a receiver that checks isRunning sees the relay
    // as done.
    sIsRunning = false;
    Intent intent = new Intent(ACTION_ACTIVITY_RESULT);
    intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
    intent.putExtra(EXTRA_RESULT_CODE, resultCode);
    intent.putExtra(EXTRA_INTENT, data);
    LocalBroadcastManager.getInstance(HydraProxyActivity.this).sendBroadcast(intent);
    finish();
  }

  @RequiresApi(api = Build.VERSION_CODES.M)
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    sIsRunning = false;
    Intent intent = new Intent(ACTION_PERMISSION_RESULT);
    intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
    intent.putExtra(EXTRA_PERMISSIONS, permissions);
    intent.putExtra(EXTRA_GRANT_RESULTS, grantResults);
    // EXTRA_RATIONALE_PERMISSIONS is set to false as soon as one permission would not show a
    // rationale; if every permission would, the extra stays absent, so readers must supply their
    // own default.
    for (String permission : permissions) {
      if (!shouldShowRequestPermissionRationale(permission)) {
        intent.putExtra(EXTRA_RATIONALE_PERMISSIONS, false);
        break;
      }
    }
    LocalBroadcastManager.getInstance(HydraProxyActivity.this).sendBroadcast(intent);
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    sIsRunning = false;
  }

  private static boolean sIsRunning;
  public static boolean isRunning() {
    return sIsRunning;
  }
  /**
   * Adds hide-navigation on API 16+ and immersive-sticky on API 19+ to the current UI flags,
   * keeping any already set, then makes the window fullscreen.
   */
  private void hideSysBar() {
    ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
    int ui = decorView.getSystemUiVisibility();
    if (Build.VERSION.SDK_INT >= 16) {
      ui |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
    if (Build.VERSION.SDK_INT >= 19) {
      ui |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
    decorView.setSystemUiVisibility(ui);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }
}
