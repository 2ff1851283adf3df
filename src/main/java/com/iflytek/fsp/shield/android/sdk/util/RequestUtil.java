/*
 * Turns an ApiRequest into a signed, optionally encrypted OkHttp request. buildSdkRequest
 * substitutes path parameters and adds nonce, timestamp, version, group, stage, app id and
 * optional Content-MD5 headers, then signs the path, query string and selected headers. When used,
 * cryptRequest replaces the body with CryptoUtils.aesEncode output under a random key and stores
 * that key, passed through CryptoUtils.rsaEncode, in a header. parseToOkRequest then picks the
 * body and content type, encodes header values in place and builds the URL. Signing and URL
 * building share buildParamString, so the signed query text matches the one sent.
 */
package com.iflytek.fsp.shield.android.sdk.util;

import com.iflytek.fsp.shield.android.sdk.constant.SdkConstant;
import com.iflytek.fsp.shield.android.sdk.exception.SdkClientException;
import com.iflytek.fsp.shield.android.sdk.http.ApiRequest;
import com.iflytek.fsp.shield.android.sdk.http.MultipartFile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import okio.Buffer;

public class RequestUtil {

    private static final String TAG = RequestUtil.class.getName();

    private static final String MULTIPART_CONTENT_HEADER_STRING_VALUE = "form-data; name=\"%s\"";

    private static final String MULTIPART_CONTENT_HEADER_VALUE = "form-data; name=\"%s\";filename=\"%s\"";

    private static final String MULTIPART_CONTENT_HEADER_KEY = "Content-Disposition";

    /**
     * 构建api网关请求对象
     *
     * @return api网关对象
     */
    public static ApiRequest buildSdkRequest(ApiRequest apiRequest, String appKey, String appSecret, String stage) {
        // 加入path参数
        apiRequest.setPath(combinePathParam(apiRequest.getPath(), apiRequest.getPathParams()));
        // 生成随机数
        apiRequest.getHeaders().put(SdkConstant.AUTH_NONCE, UUID.randomUUID().toString());
        // 加入认证版本号
        apiRequest.getHeaders().put(SdkConstant.AUTH_VERSION, SdkConstant.AUTH_VERSION_DEFAULT_VALUE);
        // 加入时间戳
        apiRequest.getHeaders().put(SdkConstant.AUTH_TIMESTAMP, System.currentTimeMillis() + "");

        // Group id, user agent and SDK version are set as headers but are not among the values
        // signRequest passes to SignUtil.sign.
        apiRequest.getHeaders().put(SdkConstant.AUTH_GROUPID, apiRequest.getGroupId());
        apiRequest.getHeaders().put("User-Agent", SdkConstant.SDK_AGENT);
        apiRequest.getHeaders().put(SdkConstant.SDK_VERSION, getSdkVersion());
        // Content-MD5 is added only when there are no form params and the body has bytes, so form
        // posts and empty bodies are signed with a null MD5. If cryptRequest ran first, it has
        // already moved form params into the body, so the digest covers the encrypted bytes.
        if (Util.isEmptyMap(apiRequest.getFormParams())) {
            if (Util.isNotEmptyArray(apiRequest.getBody())) {
                //计算MD5
                String md5Str = SignUtil.md5ThenBase64(apiRequest.getBody());
                apiRequest.getHeaders().put(SdkConstant.CONTENT_MD5, md5Str);
            }
        }
        // Every signature input must be in the header map before signRequest, which reads nonce,
        // timestamp, Content-MD5 and random key back from it; the random key is present only if
        // cryptRequest ran earlier.
        apiRequest.getHeaders().put(SdkConstant.AUTH_STAGE, stage);
        apiRequest.getHeaders().put(SdkConstant.AUTH_APPID, appKey);
        //签名
        signRequest(apiRequest, appKey, appSecret);
        return apiRequest;
    }

    /**
     * Mutates apiRequest, since header values are rewritten in its own map, and stores tag on the
     * OkHttp request for later cancellation.
     */
    public static okhttp3.Request parseToOkRequest(ApiRequest apiRequest, Object tag) {
        RequestBody requestBody = null;
        String contentType = getContentType(apiRequest);
        String method = apiRequest.getMethod().getName();
        // Methods that require a body, such as POST or PUT, get an empty one by default because
        // OkHttp rejects a null body for them; GET and HEAD never get one since permitsRequestBody
        // is false for them.
        if (HttpMethod.requiresRequestBody(method)) {
            requestBody = RequestBody.create(MediaType.parse(contentType), "");
        }
        if (HttpMethod.permitsRequestBody(method)) {
            // Form params take precedence over a raw body, which takes precedence over multipart;
            // only the first non-empty source is sent.
            if (Util.isNotEmptyMap(apiRequest.getFormParams())) {
                String textBody = buildParamString(apiRequest.getFormParams());
                requestBody = RequestBody.create(MediaType.parse(contentType), textBody);
            } else if (Util.isNotEmptyArray(apiRequest.getBody())) {
                requestBody = RequestBody.create(MediaType.parse(contentType), apiRequest.getBody());
            } else if (Util.isNotEmptyMap(apiRequest.getMultiFormParams())) {
                requestBody = createMultipartBodyBuilder(apiRequest).build();
            }
        }
        // Null values are left unchanged; the caller's ApiRequest keeps the encoded values
        // afterwards.
        for (Map.Entry<String, String> entry : apiRequest.getHeaders().entrySet()) {
            if (entry.getValue() != null) {
                entry.setValue(encodeHeader(entry.getValue()));
            }
        }
        Headers headers = Headers.of(apiRequest.getHeaders());
        okhttp3.Request request = new Request.Builder().method(apiRequest.getMethod().getName(), requestBody)
                .url(buildUrl(apiRequest)).headers(headers).tag(tag).build();
        return request;
    }

    /**
     * byte[] values become plain fields typed as octet-stream, and MultipartFile values become
     * file parts with their file name and content type; any other value, including null, throws
     * SdkClientException.
     */
    private static MultipartBody.Builder createMultipartBodyBuilder(ApiRequest apiRequest) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, Object> map = apiRequest.getMultiFormParams();
        Set<String> key = map.keySet();
        for (String k : key) {
            Object value = map.get(k);
            if (value instanceof byte[]) {
                builder.addPart(Headers.of(MULTIPART_CONTENT_HEADER_KEY, String.format
                                (MULTIPART_CONTENT_HEADER_STRING_VALUE, k)),
                        RequestBody.create(MediaType.parse("application/octet-stream; charset=UTF-8"), (byte[]) value));
            } else if (value instanceof MultipartFile) {
                MultipartFile fb = (MultipartFile) value;
                builder.addPart(Headers.of(MULTIPART_CONTENT_HEADER_KEY, String
                                .format(MULTIPART_CONTENT_HEADER_VALUE, k,
                                        fb.getFileName())), RequestBody.create(MediaType.parse(fb.getContentType()),
                        fb.getFile()));
            } else {
                throw new SdkClientException("Assemble request body error.");
            }
        }
        return builder;
    }

    /**
     * For the random key header and the encrypted body to enter the signature and Content-MD5,
     * this must run before buildSdkRequest.
     */
    public static ApiRequest cryptRequest(ApiRequest apiRequest, String publicKey) {
        String secretKey;
        try {
            //加密body，然后放入request的body中，最后把加密key放入header中
            secretKey = RandomUtils.generateKeyRadom() + "";
            String randomKey = CryptoUtils.rsaEncode(publicKey, secretKey);
            apiRequest.getHeaders().put(SdkConstant.AUTH_RANDOMKEY, randomKey);
            // Form and multipart sources are cleared after encryption so later steps see only the
            // encrypted body.
            if (Util.isNotEmptyMap(apiRequest.getFormParams())) {
                String encryptBody = CryptoUtils.aesEncode(secretKey, buildParamString(apiRequest.getFormParams())
                        .getBytes("UTF-8"));
                apiRequest.setFormParams(null);
                apiRequest.setBody(encryptBody.getBytes("UTF-8"));
            } else if (Util.isNotEmptyArray(apiRequest.getBody())) {
                String encryptBody = CryptoUtils.aesEncode(secretKey, apiRequest.getBody());
                apiRequest.setBody(encryptBody.getBytes("UTF-8"));
            } else if (Util.isNotEmptyMap(apiRequest.getMultiFormParams())) {
                RequestBody requestBody = createMultipartBodyBuilder(apiRequest).build();
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                String encryptBody = CryptoUtils.aesEncode(secretKey, buffer.readByteArray());
                // The multipart boundary is fixed when the body is built, so the full Content-Type
                // including it is saved; getContentType later returns this header instead of its
                // defaults.
                apiRequest.getHeaders().put("Content-Type", requestBody.contentType().toString());
                apiRequest.setMultiFormParams(null);
                apiRequest.setBody(encryptBody.getBytes("UTF-8"));
            }
            return apiRequest;
        } catch (Exception e) {
            throw new SdkClientException("加密失败", e);
        }
    }

    /**
     * Replaces each [name] placeholder literally, so path "/user/[id]" with {id: "7"} becomes
     * "/user/7". Placeholders without a map entry stay in the path, and a null map value makes
     * String.replace throw NullPointerException.
     */
    private static String combinePathParam(String path, Map<String, String> pathParams) {
        if (pathParams == null) {
            return path;
        }
        for (String key : pathParams.keySet()) {
            path = path.replace("[" + key + "]", pathParams.get(key));
        }
        return path;
    }

    /**
     * Joins entries in the map's iteration order and URL-encodes values but not keys, so {a: "x
     * y", b: "1"} yields "a=x+y&b=1"; a null or empty map yields "".
     */
    private static String buildParamString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null && params.size() > 0) {
            try {
                boolean first = true;
                for (String key : params.keySet()) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append("&");
                    }
                    sb.append(key);
                    sb.append("=");
                    sb.append(URLEncoder.encode(params.get(key), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new SdkClientException(e);
            }
        }
        return sb.toString();
    }

    /**
     * Path params must already be substituted because the current path is signed. With path "/p"
     * and querys {q: "1"}, it signs "/p?q=1", the same text buildUrl appends.
     */
    private static void signRequest(ApiRequest apiRequest, String appKey, String appSecret) {
        // 将请求以签名规则转换成签名字符串
        String path = apiRequest.getPath();
        String params = buildParamString(apiRequest.getQuerys());
        String urlPath = Util.isNotEmptyString(params) ? (path + "?" + params) : path;
        String signature = SignUtil.sign(appSecret, urlPath, apiRequest.getHeaders().get(SdkConstant.AUTH_RANDOMKEY),
                apiRequest.getHeaders().get(SdkConstant.AUTH_NONCE), apiRequest.getHeaders().get(SdkConstant.AUTH_TIMESTAMP),
                appKey, apiRequest.getHeaders().get(SdkConstant.CONTENT_MD5));
        apiRequest.getHeaders().put(SdkConstant.AUTH_SIGNATURE, signature);
    }

    private static String buildUrl(ApiRequest apiRequest) {
        StringBuilder sb = new StringBuilder();
        sb.append(getUrlPrefix(apiRequest.getScheme()));
        sb.append(apiRequest.getHost());
        sb.append(":");
        sb.append(apiRequest.getPort());
        sb.append(apiRequest.getPath());
        String param = buildParamString(apiRequest.getQuerys());
        if (Util.isNotEmptyString(param)) {
            sb.append("?");
            sb.append(param);
        }
        return sb.toString();
    }

    private static String getUrlPrefix(String scheme) {
        String prefix;
        if ("HTTPS".equals(scheme)) {
            prefix = "https://";
        } else {
            prefix = "http://";
        }
        return prefix;
    }

    private static String getContentType(ApiRequest apiRequest) {
        // An explicit Content-Type header takes precedence. Otherwise a non-null body, even an
        // empty one, is checked before form params, so an encrypted body from cryptRequest goes
        // out as octet-stream.
        String contentType = apiRequest.getHeaders().get("Content-Type");
        if (contentType != null) {
            return contentType;
        }
        if (apiRequest.getBody() != null) {
            return "application/octet-stream; charset=UTF-8";
        }
        if (apiRequest.getFormParams() != null && apiRequest.getFormParams().size() > 0) {
            return "application/x-www-form-urlencoded; charset=UTF-8";
        }
        if (apiRequest.getMultiFormParams() != null && apiRequest.getMultiFormParams().size() > 0) {
            return "multipart/form-data";
        }
        // Default when there is no body source; it also types the empty body given to methods that
        // require one.
        return "application/json; charset=UTF-8";
    }

    private static String encodeHeader(String header) {
        return Native2AsciiUtils.native2Ascii(header);
    }

    private static String getSdkVersion() {
        return "1.0.6";
    }
}
