/*
 * Stand-in for the iData log collector and its online-config server (part of LocalServer).
 * POST /log?product=..&appid=.. takes an upload in the collector's wire format (sections of
 * [type][length][bytes]: an AES key and IV, then the gzip JSON heartbeat and data, encrypted),
 * stores the message and answers {"code":"0"}; anything unreadable is refused. POST /logconfig
 * answers the online parameters stored for the request's type.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class LogCollector {
    private static final int TYPE_KEY = 1;
    private static final int TYPE_DATA = 2;
    private static final int TYPE_HEART = 3;

    private final Map<String, List<JSONObject>> messages = new HashMap<>();
    private final Map<String, JSONObject> configs = new HashMap<>();

    void register(HttpServer server) {
        server.createContext("/log", this::upload);
        server.createContext("/logconfig", this::config);
    }

    /** The messages stored for a product ("salog", "freelog", ...): {header, body[, heart]}. */
    public synchronized List<JSONObject> messages(String product) {
        List<JSONObject> list = messages.get(product);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Online parameters for a config type ("custom", "client_android"), answered from now on. */
    public synchronized void putConfig(String type, Map<String, String> params, long time) {
        JSONObject config = new JSONObject();
        config.put("status", "1");
        config.put("last_config_time", String.valueOf(time));
        config.put("params", JSON.toJSONString(params));
        configs.put(type, config);
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = LocalServer.query(exchange);
        JSONObject message;
        try {
            message = decode(LocalServer.body(exchange));
        } catch (Exception e) {
            LocalServer.json(exchange, "{\"code\":\"1\",\"msg\":\"unreadable upload\"}");
            return;
        }
        synchronized (this) {
            messages.computeIfAbsent(query.get("product"), k -> new ArrayList<>()).add(message);
        }
        LocalServer.json(exchange, "{\"code\":\"0\",\"msg\":\"success\"}");
    }

    private void config(HttpExchange exchange) throws IOException {
        String type = LocalServer.query(exchange).get("type");
        JSONObject config;
        synchronized (this) {
            config = configs.get(type);
        }
        LocalServer.json(exchange, config == null ? "{\"status\":\"0\"}" : config.toJSONString());
    }

    private static JSONObject decode(byte[] packet) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet));
        Cipher cipher = null;
        JSONObject message = null;
        JSONObject heart = null;
        while (in.available() > 0) {
            int type = in.readByte();
            byte[] bytes = new byte[in.readInt()];
            in.readFully(bytes);
            if (type == TYPE_KEY) {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(bytes, 0, 16, "AES"), new IvParameterSpec(bytes, 16, 16));
            } else if (type == TYPE_DATA || type == TYPE_HEART) {
                JSONObject json = JSON.parseObject(gunzip(cipher.doFinal(bytes)));
                if (type == TYPE_DATA) {
                    message = json;
                } else {
                    heart = json;
                }
            }
        }
        if (message == null) {
            throw new IOException("no data section");
        }
        if (heart != null) {
            message.put("heart", heart);
        }
        return message;
    }

    private static String gunzip(byte[] bytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
