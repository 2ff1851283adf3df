/*
 * Sends HTTP requests with OkHttp by two routes. doGet, doPost, uploadFile and doPostJson share
 * one lazily built client that has fixed timeouts and a 10 MB cache in a "cache" directory under
 * external storage, and they hand results to the Callback asynchronously. doRequest and
 * doRequestAsyn build a fresh client per call with the caller's connect timeout. They pick the
 * HTTP method from a type string and convert JSON headers and parameters through
 * jsonHeaderToHeaders and jsonDataToForm. doRequest blocks and returns the Response, while
 * doRequestAsyn enqueues it. The nested interceptor appends source=android to GET queries and to
 * form POST bodies.
 */
package eeui.android.iflytekHyapp.module.web.prewebmodule.network;

import android.os.Environment;
import android.util.Log;

import com.iflytek.mobilex.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkhttpClientHelper {
    /**
     * Shared client, assigned once inside the class lock in getInstance and reused by the four
     * enqueueing helpers.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Body type used by the JSON branches of doRequest and doRequestAsyn.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private OkhttpClientHelper() {
    }

    /**
     * The outer null check skips the lock once the client exists, and the inner check stops a
     * second waiting thread from building another client.
     */
    public static OkHttpClient getInstance() {
        //创建OkHttpClient,进行一些缓存设置
        if (okHttpClient == null) {
            synchronized (OkhttpClientHelper.class) {
                if (okHttpClient == null) {
                    //设置Http缓存
                    File cacheFile = new File(Environment.getExternalStorageDirectory(), "cache");
                    // 10 * 1024 * 1024 = 10,485,760 bytes of response cache.
                    int cacheSize = 10 * 1024 * 1024;
                    Cache cache = new Cache(cacheFile.getAbsoluteFile(), cacheSize);
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(20,TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .cache(cache)
                            .build();

                }
            }
        }
        return okHttpClient;
    }


    public static void doGet(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = getInstance().newCall(request);
        // enqueue returns at once, and OkHttp calls back on its own dispatcher thread, not the
        // caller's.
        call.enqueue(callback);
    }

    public static void doPost(String url, Map<String, String> params, Callback callback) {
        OkHttpClient okHttpClient = getInstance();
        FormBody.Builder builder = new FormBody.Builder();
        // Every map entry becomes one form field; params must not be null here, because keySet on
        // null throws NullPointerException, whereas uploadFile checks for null.
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }

    public static void uploadFile(String url, File file, String fileName, Map<String, String> params, Callback callback) {
        OkHttpClient okHttpClient = getInstance();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if (params != null) {
            for (String key : params.keySet()) {
                builder.addFormDataPart(key, params.get(key));
            }
        }
        // The file part is added after the plain fields under the field name "file", using
        // fileName as its filename and a generic binary content type.
        builder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file));
        MultipartBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }

    public static void doPostJson(String url, String json, Callback callback) {
        okhttp3.MediaType mediaType = okhttp3.MediaType.parse("application/json; charset=utf-8");
        // The json string is sent as given, without being parsed or checked.
        RequestBody requestBody = RequestBody.create(mediaType, json);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = getInstance().newCall(request);
        call.enqueue(callback);
    }
    /**
     * Returns the absolute path of saveDir under the external storage root, or null when storage
     * is not mounted.
     */
    public static String isExistDir(String saveDir) throws IOException {
        // 下载位置
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File downloadFile = new File(Environment.getExternalStorageDirectory(), saveDir);
            // mkdirs returns false when nothing was created, for example when the directory
            // already exists, and the path is returned in either case.
            if(!downloadFile.mkdirs()){
                downloadFile.createNewFile();
            }
            return downloadFile.getAbsolutePath();
        }
        return null;
    }
    public static String getNameFromUrl(String url) {
        // Takes everything after the last slash: "a/b/c.pdf" gives "c.pdf", a string with no slash
        // gives itself because -1 + 1 = 0, and a trailing slash gives "".
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * Builds a new client per call that sets only the connect timeout, in milliseconds, so a null
     * timeout throws on unboxing. The type is compared case-insensitively, and a null type is
     * treated as GET.
     */
    public static Response doRequest(String url, String type, JSONObject params, JSONObject header, Integer timeout) throws IOException {
        OkHttpClient.Builder httpclientbuider = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS);
        OkHttpClient httpclient = httpclientbuider
                .build();

        Request request = null;
        if (type == null || StringUtils.isEquals("get", type.toLowerCase())){
            request = new Request.Builder()
                    .url(url)
                    .headers(jsonHeaderToHeaders(header).build())
                    .build();
        }else if(StringUtils.isEquals("put", type.toLowerCase())){
            request = new Request.Builder()
                    .url(url)
                    .headers(jsonHeaderToHeaders(header).build())
                    .put(jsonDataToForm(params).build())
                    .build();
        }else if(StringUtils.isEquals("delete", type.toLowerCase())){
            request = new Request.Builder()
                    .url(url)
                    .headers(jsonHeaderToHeaders(header).build())
                    .delete(jsonDataToForm(params).build())
                    .build();
        }else if(StringUtils.isEquals("post", type.toLowerCase())){
            // A null header object or a missing key throws inside the try, which leaves "" so the
            // form branch below is chosen.
            String contentType = "";
            try {
                contentType = header.getString("Content-Type");
            }catch (Exception e){}
            if(contentType.contains("application/json")){
                RequestBody requestBody = null;

                // This branch sends params.toString() as the body and does not attach the header
                // object; params must not be null here.
                requestBody = RequestBody.create(OkhttpClientHelper.JSON, params.toString());
                request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
            }else{
                request = new Request.Builder()
                        .url(url)
                        .headers(jsonHeaderToHeaders(header).build())
                        .post(jsonDataToForm(params).build())
                        .build();
            }
        }else{
            // Any other type, for example "patch", falls back to a plain GET carrying the headers.
            request = new Request.Builder()
                    .url(url)
                    .headers(jsonHeaderToHeaders(header).build())
                    .build();
        }
        return httpclient.newCall(request).execute();
    }
    /**
     * Same method selection as doRequest, but the call is enqueued and cb receives the response or
     * the failure.
     */
    public static void doRequestAsyn(String url, String type, JSONObject params, JSONObject header, Integer timeout, Callback cb) {
        // 创建一个Builder
        OkHttpClient.Builder httpclientbuider = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS);
        OkHttpClient httpclient = httpclientbuider
                .build();

        Request request = null;
        if (type == null || StringUtils.isEquals("get", type.toLowerCase())){
            request = new Request.Builder()
                    .url(url)
                    .headers(jsonHeaderToHeaders(header).build())
                    .build();
        }else if(StringUtils.isEquals("put", type.toLowerCase())){
            request = new Request.Builder()
                    .url(url)
                    .headers(jsonHeaderToHeaders(header).build())
                    .put(jsonDataToForm(params).build())
                    .build();
        }else if(StringUtils.isEquals("delete", type.toLowerCase())){
            request = new Request.Builder()
                    .url(url)
                    .headers(jsonHeaderToHeaders(header).build())
                    .delete(jsonDataToForm(params).build())
                    .build();
        }else if(StringUtils.isEquals("post", type.toLowerCase())){
            String contentType = "";
            try {
                contentType = header.getString("Content-Type");
            }catch (Exception e){}
            if(contentType.contains("application/json")){
                RequestBody requestBody = RequestBody.create(OkhttpClientHelper.JSON, params.toString());
                request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
            }else{
                request = new Request.Builder()
                        .url(url)
                        .headers(jsonHeaderToHeaders(header).build())
                        .post(jsonDataToForm(params).build())
                        .build();
            }
        }else{
            request = new Request.Builder()
                    .url(url)
                    .headers(jsonHeaderToHeaders(header).build())
                    .build();
        }
        httpclient.newCall(request).enqueue(cb);
    }
    /**
     * Copies each top-level key with its value read by getString; if reading or adding one pair
     * throws, that pair is dropped silently and the loop continues.
     */
    public static FormBody.Builder jsonDataToForm(JSONObject params){
        FormBody.Builder jayBuild = new FormBody.Builder();
        if(params!=null && params.length()>0){
            Iterator it = params.keys();
            while(it.hasNext()){
                try {
                    String key = (String) it.next();
                    String value = params.getString(key);
                    jayBuild.add(key,value);
                }catch (Exception e){}
            }
        }
        return jayBuild;
    }
    /**
     * A null or empty object gives an empty builder, so the request is sent with no custom
     * headers. A pair that OkHttp rejects, such as a name with illegal characters, is skipped by
     * the catch.
     */
    public static Headers.Builder jsonHeaderToHeaders(JSONObject params){
        Headers.Builder jayBuild = new Headers.Builder();
        if(params!=null && params.length()>0){
            Iterator it = params.keys();
            while(it.hasNext()){
                try {
                    String key = (String) it.next();
                    String value = params.getString(key);
                    jayBuild.add(key,value);
                }catch (Exception e){}
            }
        }
        return jayBuild;
    }

    //自定义拦截器 通过Interceptor添加请求参数
    private static class CommonParamsInterceptor implements Interceptor {

        /**
         * Rewrites only GET URLs and POST requests whose body is a FormBody; every other request
         * reaches chain.proceed untouched.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Log.e("----","拦截器------");
            Request oldRequest = chain.request();
            String method = oldRequest.method();
            Request newRequest = oldRequest;
            String oldUrl = oldRequest.url().toString();
            Map<String,String> params = new HashMap<String, String>();
            params.put("source", "android");
            if ("GET".equals(method)) {
                StringBuilder newUrl = new StringBuilder();
                newUrl.append(oldUrl);
                // Separator choice: "x?a=1" becomes "x?a=1&source=android", "x?" becomes
                // "x?source=android", and "x" becomes "x?source=android".
                if(oldUrl.contains("?")) {
                    if (oldUrl.indexOf("?") != oldUrl.length() - 1) {
                        newUrl.append("&");
                    }
                }else {
                    newUrl.append("?");
                }
                for (Map.Entry<String, String> param : params.entrySet()) {
                    newUrl.append(param.getKey());
                    newUrl.append("=");
                    newUrl.append(param.getValue());
                    newUrl.append("&");
                }
                // Each parameter is written with a trailing "&", so the last "&" is deleted.
                if (newUrl.indexOf("&")!=-1) {
                    newUrl.deleteCharAt(newUrl.lastIndexOf("&"));
                }
                newRequest = oldRequest.newBuilder().url(newUrl.toString()).build();
            }else if("POST".equals(method)) {
                Log.e("--oldUrl--",oldUrl);
                RequestBody oldBody = oldRequest.body();
                // Only form bodies can be rebuilt here; JSON or multipart POST bodies pass through
                // unchanged.
                if(oldBody instanceof FormBody) {
                    FormBody.Builder fBodyBuilder = new FormBody.Builder();
                    FormBody formBody = (FormBody) oldBody;
                    // Copies the original fields in order, then appends source, so existing fields
                    // keep their positions.
                    for (int i = 0; i < formBody.size(); i++) {
                        fBodyBuilder.add(formBody.name(i), formBody.value(i));
                    }

                    for (Map.Entry<String, String> param : params.entrySet()) {
                        fBodyBuilder.add(param.getKey(), param.getValue());
                    }
                    formBody = fBodyBuilder.build();
                    newRequest = oldRequest.newBuilder().url(oldUrl).post(formBody).build();
                }
            }
            return chain.proceed(newRequest);
        }
    }
}
