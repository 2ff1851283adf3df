package com.iflytek.applib.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.applib.config.EnvironmentPath;
import com.iflytek.applib.config.EnvironmentType;
import com.iflytek.applib.service.AppReleaseListener;
import com.okhttplib.HttpInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the app release library (not served): asks the environment's release server
 * whether there is a newer release. It posts the params JSON, with "channelNo", to
 * "<base>/checkUpdate" and answers the server's JSON, on the main thread.
 */
public class AppReleaseService {
    private static final AppReleaseService sInstance = new AppReleaseService();
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AppReleaseService getInstance() {
        return sInstance;
    }

    /** Nothing needs the context: the check works without init. */
    public void init(Context context, Object config) {
    }

    public void checkUpdate(EnvironmentType type, String channelNo, String params, AppReleaseListener listener) {
        String base = EnvironmentPath.getBaseUrl(type);
        if (base == null || !base.startsWith("http")) {
            mainHandler.post(() -> listener.onFail(new HttpInfo(base, 0, "no release server address")));
            return;
        }
        String url = base + "/checkUpdate";
        JSONObject body = params == null ? new JSONObject() : JSONObject.parseObject(params);
        body.put("channelNo", channelNo);
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toJSONString())).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> listener.onFail(new HttpInfo(url, 0, e.toString())));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                if (response.isSuccessful()) {
                    mainHandler.post(() -> listener.onSuccess(text));
                } else {
                    mainHandler.post(() -> listener.onFail(new HttpInfo(url, response.code(), text)));
                }
            }
        });
    }
}
