/*
 * Requests the online configuration and applies the JSON reply. packageParams sends the app id,
 * type, source and the last saved config time. updateData stores the reply's time, replaces the
 * stored online parameters and hands them to the listener on the main thread. Status "1" replaces
 * the parameters, status "0" clears them, and any other status changes nothing.
 */
package com.iflytek.idata.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.idata.DataStorage;
import com.iflytek.idata.OnlineConfigListener;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.util.FucUtil;
import com.iflytek.idata.util.Logging;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 更新在线配置信息
 *
 */
public class UpdateConfigTask extends OnlineTask {

	private static final String TAG = "Collector";

	/**
	 * Bound to the main looper, so the listener is called on the UI thread whatever thread
	 * updateData runs on; msg.obj is always the params object sent below.
	 */
	private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (mListener != null) {
				JSONObject jsonObject = (JSONObject) msg.obj;
				mListener.onDataReceived(jsonObject);
			}
			super.handleMessage(msg);
		}
	};

	public UpdateConfigTask(Context context, OnlineConfigListener listener, String type) {
		super(context, listener, type);
	}

	@Override
	protected String packageParams() {
		// Defaults to 0 when no reply has been saved yet, so the first request sends time=0.
		long lastConfigTime = DataStorage.getStateSp(mContext).getLong("last_config_time", 0L);
		return "appid=" + FucUtil.getAppid(mContext) + "&time=" + lastConfigTime + "&type=" + mType + "&source="
				+ CollectorConfig.APP_ID_SOURCE;
	}

	@Override
	protected void updateData(JSONObject jsonObject) {

		try {
			if ("1".equals(jsonObject.optString("status"))) {
				// 保存当前配置时间，如果解析失败，不影响后续操作
				String lastTime = jsonObject.optString("last_config_time");
				// Has its own try block, so a missing or non-numeric last_config_time only logs
				// and the parameters still update; parseLong of an empty string throws here.
				try {
					long latestTime = Long.parseLong(lastTime);
					SharedPreferences.Editor editor = DataStorage.getStateSp(mContext).edit();
					editor.putLong("last_config_time", latestTime);
					editor.apply();
				} catch (Exception e) {
					Logging.e(TAG, "parse last config time error");
				}

				String paramsStr = jsonObject.getString("params");
				JSONObject paramsObj = new JSONObject(paramsStr);

				// 先清除以前的配置
				SharedPreferences.Editor editor = DataStorage.getOnlineParamtersSp(mContext).edit();
				// Committed synchronously before the puts, so keys absent from the new params do
				// not survive into the stored set.
				editor.clear();
				editor.commit();

				Iterator<String> it = paramsObj.keys();
				while (it.hasNext()) {
					String key = it.next();
					editor.putString(key, paramsObj.getString(key));
				}
				editor.apply();

				if (mListener != null) {
					Message message = new Message();
					message.obj = paramsObj;
					mUiHandler.sendMessage(message);
				}
			} else if ("0".equals(jsonObject.optString("status"))) {
				// 清空配置
				SharedPreferences.Editor editor = DataStorage.getOnlineParamtersSp(mContext).edit();
				editor.clear();
				editor.commit();
			}
		} catch (Throwable e) {
			// Any failure is only logged. If params is missing, the new last_config_time has
			// already been saved by this point.
			Logging.w(TAG, "update online config failed", e);
		}
	}

}
