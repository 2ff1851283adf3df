/*
 * Requests runtime permissions through a proxy activity and reports the outcome through a
 * callback. A caller gets the shared instance from init, names the permissions to get a Builder,
 * and calls request. The Builder registers a local broadcast receiver for the result action, then
 * starts HydraProxyActivity with the permission array unless that activity says it is already
 * running. When the result broadcast arrives, the receiver unregisters itself and sorts the
 * permissions into granted and denied lists by pairing grant codes with names by index.
 */
package eeui.android.iflytekHyapp.module.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.jaltero.framework.activity.HydraProxyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtils {
  private Context mContext;
  private static PermissionUtils sInstance;

  private PermissionUtils(Context context) {
    mContext = context;
  }

  /**
   * Lazy double-checked creation: only the first context passed in is kept, and later contexts are
   * ignored.
   */
  public static PermissionUtils init(Context context) {
    if (sInstance == null) {
      synchronized (PermissionUtils.class) {
        if (sInstance == null) {
          sInstance = new PermissionUtils(context);
        }
      }
    }
    return sInstance;
  }

  /**
   * 申请权限，采用回调的方式
   * @param permissions 项目中需要用到的权限，可以多个
   * @return
   */
  public Builder permissions(String...permissions) {
    return permissions(Arrays.asList(permissions));
  }

  public Builder permissions(List<String> permissions) {
    return new Builder(mContext, permissions);
  }

  /**
   * allGranted is true only when at least one result came back and none of them was denied; longed
   * is true only when something was denied and the rationale flag in the broadcast was false.
   */
  public interface RequestCallback {
    void onResult(boolean allGranted, boolean longed, List<String> acceptedPermission,
        List<String> deniedPermission);
  }

  public static class Builder {
    private Context context;
    private List<String> permissions;
    private RequestCallback requestCallback;
    private MyBroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;

    public Builder(Context context, List<String> permissions) {
      this.context = context;
      this.permissions = permissions;
    }

    public void request(RequestCallback callback) {
      requestCallback = callback;
      // Request code 201 is fixed. Each call registers a new receiver and replaces the callback
      // held by this Builder.
      requestPermissions(201, permissions.toArray(new String[0]));
    }

    public void requestPermissions(int requestCode, String[] permissions) {
      localBroadcastManager = LocalBroadcastManager.getInstance(context);
      broadcastReceiver = new MyBroadcastReceiver();
      IntentFilter intentFilter = new IntentFilter("hydra.action.permission.result");
      // The receiver is registered before the activity starts, so a result sent straight away is
      // not missed. If the proxy activity is already running, no intent is sent, and the receiver
      // stays registered until a broadcast with this action arrives.
      localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
      Intent intent = new Intent("hydra.action.permission.result");
      intent.putExtra("extra_request_code", requestCode);
      intent.putExtra("extra_permissions", permissions);
      intent.setClass(context, HydraProxyActivity.class);
      if (!HydraProxyActivity.isRunning()) {
        context.startActivity(intent);
      }
    }


    private class MyBroadcastReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Unregistering first means each receiver handles at most one result.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        String action = intent.getAction();
        int[] grantResults = intent.getIntArrayExtra("extra_grant_results");
        String[] perms = intent.getStringArrayExtra("extra_permissions");
        // A missing rationale extra defaults to true, which leaves longed false.
        boolean deined = intent.getBooleanExtra("extra_rationale_permissions", true);
        if ("hydra.action.permission.result".equals(action)) {
          boolean all = false;
          boolean longed = false;
          List<String> deniedPermissionList = new ArrayList<>();
          List<String> acceptPermissionList = new ArrayList<>();
          // Empty grant results leave all and longed false and both lists empty; perms must be at
          // least as long as grantResults, because entries are paired by index.
          if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
              if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(perms[i]);
              } else {
                acceptPermissionList.add(perms[i]);
              }
            }
            if (deniedPermissionList.isEmpty()) {
              all = true;
            } else {
              longed = !deined;
            }
          }
          requestCallback.onResult(all, longed, acceptPermissionList, deniedPermissionList);
        }
      }
    }
  }

}
