/*
 * Holds one gateway request as mutable state that is filled in stages. The constructor sets
 * scheme, method, path, auth type and group, and addParam sorts parameters into headers, query,
 * path, form or body. BaseApp later sets host and port before signing. The getters hand out the
 * maps themselves, so callers change the request through them. Query and form parameters keep
 * insertion order; header and path parameters do not.
 */
package com.iflytek.fsp.shield.android.sdk.http;

import com.iflytek.fsp.shield.android.sdk.enums.Method;
import com.iflytek.fsp.shield.android.sdk.enums.ParamPosition;
import com.iflytek.fsp.shield.android.sdk.exception.SdkClientException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One gateway request: scheme ("HTTP" or "HTTPS"), method, path, auth type (SdkConstant
 * AUTH_TYPE_DEFAULT or AUTH_TYPE_ENCRYPT) and API group, with its parameters by position. The
 * gateway app fills host and port.
 */
public class ApiRequest {
    private final String scheme;
    private final Method method;
    private String path;
    private final int authType;
    private final String groupId;
    private String host;
    private int port;
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Linked, so queries come out in the order they were added.
     */
    private final Map<String, String> querys = new LinkedHashMap<>();
    private final Map<String, String> pathParams = new HashMap<>();
    /**
     * Not final: setFormParams may replace the whole map.
     */
    private Map<String, String> formParams = new LinkedHashMap<>();
    /**
     * Values are Objects; addParam never writes here, and only setMultiFormParams replaces the
     * map.
     */
    private Map<String, Object> multiFormParams = new LinkedHashMap<>();
    /**
     * Raw body bytes; a BODY parameter or setBody replaces any earlier body.
     */
    private byte[] body;

    public ApiRequest(String scheme, Method method, String path, int authType, String groupId) {
        this.scheme = scheme;
        this.method = method;
        this.path = path;
        this.authType = authType;
        this.groupId = groupId;
    }

    /**
     * A missing value is left out, unless the parameter is required.
     */
    public void addParam(String name, String value, ParamPosition position, boolean required) {
        // Example: addParam("id", null, QUERY, false) returns without effect, while the same call
        // with required true throws SdkClientException.
        if (value == null) {
            if (required) {
                throw new SdkClientException("parameter " + name + " is required");
            }
            return;
        }
        switch (position) {
            case HEAD:
                // For the map positions, adding a name again overwrites its earlier value.
                headers.put(name, value);
                break;
            case QUERY:
                querys.put(name, value);
                break;
            case PATH:
                pathParams.put(name, value);
                break;
            case FORM:
                formParams.put(name, value);
                break;
            case BODY:
                // The value is UTF-8 encoded, and each BODY call replaces the previous body rather
                // than appending to it.
                body = value.getBytes(StandardCharsets.UTF_8);
                break;
        }
    }

    public String getScheme() {
        return scheme;
    }

    public Method getMethod() {
        return method;
    }

    public String getPath() {
        return path;
    }

    /**
     * Lets later steps rewrite the path after construction.
     */
    public void setPath(String path) {
        this.path = path;
    }

    public int getAuthType() {
        return authType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getQuerys() {
        return querys;
    }

    public Map<String, String> getPathParams() {
        return pathParams;
    }

    public Map<String, String> getFormParams() {
        return formParams;
    }

    public void setFormParams(Map<String, String> formParams) {
        this.formParams = formParams;
    }

    public Map<String, Object> getMultiFormParams() {
        return multiFormParams;
    }

    public void setMultiFormParams(Map<String, Object> multiFormParams) {
        this.multiFormParams = multiFormParams;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
