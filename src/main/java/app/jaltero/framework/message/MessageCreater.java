package app.jaltero.framework.message;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the messages handed to a page: {statusCode, message, content}.
 */
public class MessageCreater {

    public static Map<String, Object> createInvokeMessage(String statusCode, String message, String content) {
        // A LinkedHashMap keeps statusCode, message and content in this order when serialized.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("statusCode", statusCode);
        map.put("message", message);
        map.put("content", content);
        return map;
    }

    /**
     * A single value as JSON text: {"result": value}.
     */
    public static String createNormalJson(String value) {
        return createContentJson("result", value);
    }

    public static String createContentJson(String key, String value) {
        JSONObject json = new JSONObject();
        // A null value drops the key: createNormalJson(null) gives "{}".
        json.put(key, value);
        return json.toJSONString();
    }
}
