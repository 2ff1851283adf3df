/*
 * Takes one pending record file, merges it into the cache file for this app and type, and uploads
 * the merged batch. If the content is empty, it returns and leaves the file untouched; if the
 * content is invalid JSON, it deletes the file. Otherwise it appends the record to the cache file,
 * or, when that file is over its size limit, writes the record to the next cache file and sends it
 * alone. It then deletes the source file, packs the batch and hands it to UploadManager, which
 * deletes the cache file only after a successful upload.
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

public class UploadTask implements Runnable {
	private static final String TAG = "Collector";
	public static final byte TYPE_KEY = 1;
	public static final byte TYPE_DATA = 2;
	public static final byte TYPE_HEART = 3;

	private Context mContext;
	private AppInfo mAppInfo;
	private File mFile;
	private String mType;
	private UploadManager mUploadManager;
	private Map<String, String> mHeaderParams;

	public UploadTask(Context ctx, AppInfo appinfo,
			Map<String, String> headerParams, File file, String type) {
		super();
		this.mContext = ctx;
		this.mHeaderParams = headerParams;
		this.mAppInfo = appinfo;
		this.mFile = file;
		mType = TextUtils.isEmpty(type) ? "freelog" : type;
		mUploadManager = new UploadManager(mContext, mType, mAppInfo);
	}

	@Override
	public void run() {
		String info = CacheManager.readFile(mFile);
		if (TextUtils.isEmpty(info)) {
			return;
		}

		JSONObject body;
		try {
			body = new JSONObject(info);
		} catch (Exception e) {
			Logger.e(TAG, "file format error!");
			mFile.delete();
			return;
		}
		String cacheFileName = CacheManager.getCacheFileName(mContext,
				mAppInfo.packageName, mType);
		JSONArray mergeBody = null;
		try {
			if (CacheManager.isFileOverFlow(cacheFileName)) {
				Logger.i(TAG, "cache file size is overflow, don't merge this time");
				// Each record is written with a leading comma so entries in the cache file stay
				// comma-separated. The new file's name then becomes the one deleted after a
				// successful upload.
				String nextCacheFileName = CacheManager.writeToNextCacheFile(cacheFileName,
						"," + body.toString());
				cacheFileName = nextCacheFileName;
				mergeBody = new JSONArray();
				mergeBody.put(body);
			} else {
				CacheManager.writeFile(cacheFileName,
						"," + body.toString(), true);
				mergeBody = CacheManager.readCache(cacheFileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The source file is deleted whether or not the merge above succeeded.
		mFile.delete();
		if (mergeBody == null) {
			Logger.i(TAG, "nothing to send!");
			return;
		}
		CacheManager.saveTaskInfo(mAppInfo, mHeaderParams);
		JSONObject header = JsonUtil
				.packHeader(mContext, mAppInfo, mHeaderParams);
		JSONObject heart = null;
		// The heartbeat is packed only until the first successful upload raises UPLOAD_TIMES above
		// zero.
		if (CollectConfig.UPLOAD_TIMES < 1) {
			heart = JsonUtil.packHeart(mContext);
		}
		JSONObject msg = JsonUtil.packAll(mergeBody, header);
		Logger.i(TAG, "send msg: " + msg);

		mUploadManager.upLoadMessage(msg,
				CollectConfig.TEST_MODE ? null : heart, cacheFileName);
	}
}
