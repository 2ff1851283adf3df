/*
 * Stand-in for the app release server (part of LocalServer): the releases it holds for each
 * environment (the path segment after /appRelease/). A check answers the newest release of the
 * asked channel ("" for any) newer than the "version" sent, or {} when there is none.
 */
package localserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReleaseServer {
    private final Map<String, List<JSONObject>> releases = new ConcurrentHashMap<>();

    public void add(String environment, String channelNo, String versionName, String downloadUrl) {
        JSONObject release = new JSONObject();
        release.put("channelNo", channelNo);
        release.put("versionName", versionName);
        release.put("downloadUrl", downloadUrl);
        releases.computeIfAbsent(environment, e -> new CopyOnWriteArrayList<>()).add(release);
    }

    void register(HttpServer server) {
        server.createContext("/appRelease/", this::check);
    }

    private void check(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JSONObject asked = JSONObject.parseObject(new String(LocalServer.body(exchange), StandardCharsets.UTF_8));
        String channel = asked.getString("channelNo");
        String version = asked.getString("version");
        JSONObject newest = new JSONObject();
        for (JSONObject release : releases.getOrDefault(path.length > 2 ? path[2] : "", new CopyOnWriteArrayList<>())) {
            String name = release.getString("versionName");
            if ((channel == null || channel.isEmpty() || channel.equals(release.getString("channelNo")))
                    && (version == null || compare(name, version) > 0)
                    && (newest.isEmpty() || compare(name, newest.getString("versionName")) > 0)) {
                newest = release;
            }
        }
        LocalServer.json(exchange, newest.toJSONString());
    }

    /** Compares dotted versions part by part as numbers: 1.2.10 is after 1.2.9. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int difference = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }
}
