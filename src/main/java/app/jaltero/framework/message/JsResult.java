package app.jaltero.framework.message;

import com.alibaba.fastjson.JSONObject;

/**
 * A recorder or player result for a page: code, message and state (or percent).
 */
public class JsResult {

    private final int code;
    private final String message;
    private final int status;

    public JsResult(int code, String message, int status) {
        this.code = code;
        this.message = message;
        this.status = status;
    }

    /**
     * The three keys are always set, but fastjson leaves out a null message by default.
     */
    public String toJSONStr() {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("message", message);
        json.put("status", status);
        return json.toJSONString();
    }
}
