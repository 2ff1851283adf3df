/*
 * Copies an OkHttp Response into an ApiResponse: status code, message, one value per header name,
 * and the body bytes.
 */
package com.iflytek.fsp.shield.android.sdk.util;

import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class ResponseUtil {

    /**
     * A response whose body has not been read yet: it is read here.
     */
    public static ApiResponse parseToApiResponse(Response response) throws IOException {
        // bytes() reads the whole body into memory; since an OkHttp body can be read only once,
        // this overload needs a response whose body is still unread.
        return parseToApiResponse(response, response.body() == null ? null : response.body().bytes());
    }

    public static ApiResponse parseToApiResponse(Response response, byte[] body) {
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.setStatusCode(response.code());
        apiResponse.setStatusReasonPhrase(response.message());
        Map<String, String> headers = new HashMap<>();
        for (String name : response.headers().names()) {
            // header(name) returns only the last value of a repeated header, so earlier values are
            // lost.
            headers.put(name, response.header(name));
        }
        apiResponse.setHeaders(headers);
        apiResponse.setBody(body);
        return apiResponse;
    }
}
