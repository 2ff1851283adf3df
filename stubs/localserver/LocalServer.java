/*
 * Stand-in for the servers the app talks to, which can't be had here: one small HTTP server on
 * 127.0.0.1 doing their work on what it is sent. Runs and tests start it and point the app's
 * settings at url(...). Each server's part is a handler of its own in this package.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class LocalServer {
    private final HttpServer server;
    public final LogCollector logCollector = new LogCollector();
    public final FileStore files = new FileStore();
    public final Gateway gateway = new Gateway(this);
    public final SyncService sync = new SyncService();
    public final ReleaseServer releases = new ReleaseServer();

    /** The port the app's settings (string resources) name for its servers. */
    public static final int PORT = 18765;

    public LocalServer() throws IOException {
        this(PORT);
    }

    public LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        logCollector.register(server);
        gateway.register(server);
        sync.register(gateway);
        files.register(server);
        releases.register(server);
        // WeChat's sign-in service (api.weixin.qq.com, routed here by a run): nobody is signed in.
        server.createContext("/sns/", exchange -> json(exchange, "{\"errcode\":40029,\"errmsg\":\"invalid code\"}"));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    /** An OkHttp client that sends every request to this server, as a run's setting routes the hosts the code names. */
    public okhttp3.OkHttpClient routingClient() {
        return new okhttp3.OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port()).build()).build())).build();
    }

    public void stop() {
        server.stop(0);
    }

    static byte[] body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        return out.toByteArray();
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }
        return params;
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void json(HttpExchange exchange, String json) throws IOException {
        reply(exchange, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
