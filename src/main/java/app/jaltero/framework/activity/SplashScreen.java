/*
 * Shows and hides a single non-cancelable launch dialog over an activity. The main show builds the
 * dialog on the UI thread from the launch_screen layout and a theme, styling it by the static
 * splash_type. The other show overloads only choose the theme or set splash_type first. hide
 * dismisses the dialog on the UI thread and drops the reference, using the activity from the last
 * show when given null.
 */
package app.jaltero.framework.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.jaltero.framework.R;

public class SplashScreen {

    private final static String TAG = "SplashScreen";

    private static final String TYPE_STU = "type_stu";
    private static final String TYPE_TCH = "type_tch";
    /**
     * Static, so a type set by show(activity, type) stays in effect for later show calls on any
     * instance until set again; values other than the two type constants leave the layout as
     * inflated.
     */
    public static String splash_type = "";
    private Dialog mSplashDialog;
    /**
     * Remembered from show so hide(null) still has an activity to post to.
     */
    private Activity mActivity;

    @SuppressLint("ResourceAsColor")
    public void show(final Activity activity, final int themeResId) {
        if (activity == null) {
            return;
        }
        mActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @SuppressLint({"ResourceType", "ResourceAsColor", "Recycle"})
            @Override
            public void run() {
                // A splash that is still showing is kept, so a second show() adds no dialog.
                if (!activity.isFinishing() && (mSplashDialog == null || !mSplashDialog.isShowing())) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.launch_screen, null);
                    ImageView iv_star = view.findViewById(R.id.iv_star);
                    TextView tv_content = view.findViewById(R.id.tv_content);
                    mSplashDialog = new Dialog(activity, themeResId);
                    mSplashDialog.setContentView(view);
                    view.setBackgroundResource(R.mipmap.launch_screen);
                    if (TYPE_STU.equals(splash_type)) {
                        tv_content.setTextColor(Color.WHITE);
                        iv_star.setVisibility(View.VISIBLE);
                    }
                    if (TYPE_TCH.equals(splash_type)) {
                        tv_content.setVisibility(View.INVISIBLE);
                        iv_star.setVisibility(View.INVISIBLE);
                    }
                    mSplashDialog.setCancelable(false);
                    // isDestroyed exists only from API 17, so on older devices only isFinishing is
                    // checked.
                    boolean isDestroyed = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        isDestroyed = mActivity.isDestroyed();
                    }
                    // The activity may have started finishing between posting and running, so it
                    // is checked again just before showing.
                    if (!mActivity.isFinishing() && !isDestroyed) {
                        if (!mSplashDialog.isShowing()) {
                            mSplashDialog.show();
                        }
                    }
                }
            }
        });
    }

    public void show(final Activity activity, final boolean fullScreen) {
        show(activity, fullScreen ? R.style.SplashScreen_Fullscreen : R.style.SplashScreen_SplashTheme);
    }

    public void show(final Activity activity) {
        Log.i(TAG, "show: ");
        show(activity, false);
    }

    public void show(final Activity activity, String type) {
        Log.i(TAG, "show: ");
        // The type is stored before showing, and this overload always uses the fullscreen theme.
        splash_type = type;
        show(activity, true);
    }

    public void hide(Activity activity) {
        if (activity == null && mActivity != null) {
            activity = mActivity;
        } else if (activity == null) {
            return;
        }

        final Activity targetActivity = activity;
        targetActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSplashDialog != null && mSplashDialog.isShowing()) {
                    boolean isDestroyed = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        isDestroyed = targetActivity.isDestroyed();
                    }
                    // On a finishing or destroyed activity the dialog is not dismissed, but the
                    // reference is still cleared so a later show builds a new one.
                    if (!targetActivity.isFinishing() && !isDestroyed) {
                        mSplashDialog.dismiss();
                    }
                    mSplashDialog = null;
                }
            }
        });
    }
}
