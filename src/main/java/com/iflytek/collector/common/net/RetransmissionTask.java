/*
 * Resends one cache file that was already merged. run reads the file's JSON array, wraps it with a
 * header built from the app info and the extra header params, and hands it to UploadManager
 * together with the file's path, so only a successful upload deletes the file. Unlike UploadTask,
 * it neither appends to the cache nor deletes anything itself.
 */
package com.iflytek.collector.common.net;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.collector.common.CacheManager;
import com.iflytek.collector.common.config.CollectConfig;
import com.iflytek.collector.common.entry.AppInfo;
import com.iflytek.collector.common.util.JsonUtil;
import com.iflytek.collector.common.util.Logger;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RetransmissionTask implements Runnable {
	private static final String TAG = "Collector";
	private Context mContext;
	private AppInfo mAppInfo;
	private String mType;
	private File mFile;
	private Map<String, String> mHeaderParams;
	private UploadManager mUploadManager;

	public RetransmissionTask(Context mContext, AppInfo appInfo, File file,
			Map<String, String> headerParam, String type) {
		super();
		this.mContext = mContext;
		this.mHeaderParams = headerParam;
		this.mAppInfo = appInfo;
		this.mType = TextUtils.isEmpty(type) ? "freelog" : type;
		this.mFile = file;
		mUploadManager = new UploadManager(mContext, mType, mAppInfo);
	}

	@Override
	public void run() {
		String cacheFileName = mFile.getPath();
		JSONArray mergeBody = CacheManager.readCache(cacheFileName);
		if (mergeBody != null) {
			JSONObject header = JsonUtil.packHeader(mContext, mAppInfo,
					mHeaderParams);
			JSONObject heart = null;
			// Before the first successful upload in this process, the heartbeat is packed and,
			// outside test mode, passed on as the input for the encryption key. After that, no
			// heartbeat is sent.
			if (CollectConfig.UPLOAD_TIMES < 1) {
				heart = JsonUtil.packHeart(mContext);
			}
			JSONObject msg = JsonUtil.packAll(mergeBody, header);
			Logger.i(TAG, "send msg: " + msg);
			mUploadManager.upLoadMessage(msg,
					CollectConfig.TEST_MODE ? null : heart, cacheFileName);
		}

	}
}
