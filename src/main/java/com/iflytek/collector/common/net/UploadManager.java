/*
 * Sends one packed message to the record's destination. When the network is available, it encrypts
 * the UTF-8 body, using key bytes from the heartbeat JSON when one is given. It posts the result
 * with product, app id, plaintext size, source and protocol version as URL parameters. On success
 * it increments the shared upload counter and deletes the cache file the caller named. Failures
 * are only logged, so the cache file stays for a later retry.
 */
package com.iflytek.collector.common.net;

import android.content.Context;

import com.iflytek.collector.common.CacheManager;
import com.iflytek.collector.common.config.CollectConfig;
import com.iflytek.collector.common.config.Version;
import com.iflytek.collector.common.entry.AppInfo;
import com.iflytek.collector.common.util.Encrypter;
import com.iflytek.collector.common.util.Logger;
import com.iflytek.collector.common.util.NetworkUtil;

import org.json.JSONObject;

public class UploadManager {
	private static final String TAG = "Collector";
	private static final String SEND_TIME = "send_time";
	private Context mContext;
	private String mType;
	private AppInfo mInfo;

	public UploadManager(Context mContext, String type, AppInfo info) {
		this.mContext = mContext;
		this.mType = type;
		this.mInfo = info;
	}

	/**
	 * 上传消息到服务器
	 * 
	 * @param msgBody
	 */
	public void upLoadMessage(JSONObject msgBody, JSONObject key,
			final String cacheFileName) {
		try {
			boolean isnet = NetworkUtil.isNetworkAvailable(mContext);
			if (isnet) {
				byte[] meggBodyByte = msgBody.toString().getBytes("utf-8");
				// 加密
				byte[] keyByte = null;
				if (key != null) {
					keyByte = key.toString()
							.getBytes("utf-8");
				}
				byte[] encryptedByte = Encrypter.encrypt(meggBodyByte, keyByte);

				// A null encryption result ends the call without logging and leaves the cache file
				// in place.
				if (encryptedByte == null) {
					return;
				}
				final HttpRequest httpRequest = new HttpRequest();
				httpRequest.setTimeOut(20000);
				httpRequest.setConectType(1);
				HttpRequest.HttpRequestListener listener = new HttpRequest.HttpRequestListener() {

					@Override
					public void onResult(HttpRequest arg0, byte[] data) {
						// A null response body reaches neither callback branch, so nothing is
						// logged and the cache file is kept.
						if (data != null) {
							String result;
							try {
								result = new String(data, "utf-8");
								if (HttpRequest.hasHttpError(result)) {
									onError(new Exception());
								} else {
									onError(null);
								}
							} catch (Exception e) {
								onError(e);
							}
						}

					}

					@Override
					public void onError(Exception e) {
						if (e != null) {
							Logger.e(TAG, "upload error : " + e.toString());
						} else {
							Logger.i(TAG, "upload success");
							CollectConfig.UPLOAD_TIMES++;
							try {
								deleteCacheFile(cacheFileName);
							} catch (Exception ex) {

							}

						}
					}

					@Override
					public void onBufferReceive(byte[] data) {
					}
				};
				// size 为加密前的消息长度
				String urlParam = new StringBuilder().append("product=")
						.append(mType).append("&appid=")
						.append(mInfo.appId).append("&size=")
						.append(meggBodyByte.length)
						.append("&platform=android&source=")
						.append(mInfo.source).append("&pv=")
						.append(Version.getProtocolVersion()).toString();
				httpRequest.setRequest(mInfo.destination, urlParam,
						encryptedByte);
				// The send time is stored before the post starts, so it records attempts rather
				// than successes.
				CacheManager.saveInSp(mContext, SEND_TIME,
						System.currentTimeMillis());
				httpRequest.setListener(listener);

				httpRequest.runPost();
			} else {
				Logger.e(TAG, "upload error please check net state");
			}
		} catch (Exception e) {
			Logger.e(TAG, "upload error.", e);
		}
	}

	private void deleteCacheFile(String cacheFileName) {
		CacheManager.deleteFile(cacheFileName);
	}
}
