/*
 * Stand-in for the file servers (part of LocalServer): the download server (GET
 * /qm-nllp-svc/<path>, with its length, so progress is real), the cloud storage that takes
 * uploads made with a token the gateway gave (POST /storage/upload, multipart: appKey, expires,
 * filePath, token, file), and the OSS bucket (PUT /hyapp-bucket/<key>, signed "OSS key:signature"
 * with HMAC-SHA1 as OSS signs). Uploaded files are stored and downloadable.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class FileStore {
    static final String BUCKET = "hyapp-bucket";
    private static final String OSS_KEY = "hyapp-oss-key";
    private static final String OSS_SECRET = "hyapp-oss-secret";
    private static final String STORAGE_APP_KEY = "hyapp-storage";

    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private volatile int chunkDelayMillis;

    void register(HttpServer server) {
        server.createContext("/qm-nllp-svc/", this::download);
        server.createContext("/storage/upload", this::upload);
        server.createContext("/" + BUCKET + "/", this::ossPut);
    }

    /** A file the download server holds, at a path such as "/papers/p1.rpk". */
    public synchronized void put(String path, byte[] content) {
        files.put(path, content);
    }

    public synchronized byte[] get(String path) {
        return files.get(path);
    }

    /** A slow network: each 8 KB of a download waits this long. */
    public void setChunkDelay(int millis) {
        chunkDelayMillis = millis;
    }

    /** A storage token for one file path: {url, token, appKey, filePath, expires}. */
    synchronized Map<String, Object> issueToken(String uploadUrl, String filePath) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, filePath);
        Map<String, Object> uploadToken = new HashMap<>();
        uploadToken.put("url", uploadUrl);
        uploadToken.put("token", token);
        uploadToken.put("appKey", STORAGE_APP_KEY);
        uploadToken.put("filePath", filePath);
        uploadToken.put("expires", String.valueOf(System.currentTimeMillis() + 3600 * 1000));
        return uploadToken;
    }

    private void download(HttpExchange exchange) throws IOException {
        // as web servers do, repeated slashes count as one
        byte[] content = get(exchange.getRequestURI().getPath().substring("/qm-nllp-svc".length()).replaceAll("/+", "/"));
        if (content == null) {
            LocalServer.reply(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int offset = 0; offset < content.length; offset += 8192) {
                out.write(content, offset, Math.min(8192, content.length - offset));
                out.flush();
                Thread.sleep(chunkDelayMillis);
            }
        } catch (InterruptedException ignored) {
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = Multipart.parse(exchange);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        String filePath = parts.containsKey("filePath") ? new String(parts.get("filePath"), StandardCharsets.UTF_8) : null;
        synchronized (this) {
            if (token == null || filePath == null || !filePath.equals(tokens.remove(token)) || !parts.containsKey("file")) {
                LocalServer.json(exchange, "{\"code\":\"-6\",\"message\":\"token invalid\"}");
                return;
            }
            files.put(filePath, parts.get("file"));
        }
        LocalServer.json(exchange, "{\"code\":\"0\",\"message\":\"成功\",\"returnValue\":{\"filePath\":\"" + filePath + "\"}}");
    }

    private void ossPut(HttpExchange exchange) throws IOException {
        byte[] body = LocalServer.body(exchange);
        // Only the path is signed in this stub, whereas OSS also signs subresources of the query,
        // such as acl.
        String resource = exchange.getRequestURI().getRawPath();
        try {
            StringBuilder text = new StringBuilder(exchange.getRequestMethod()).append('\n')
                    .append(header(exchange, "Content-MD5")).append('\n')
                    .append(header(exchange, "Content-Type")).append('\n')
                    .append(header(exchange, "Date")).append('\n');
            Map<String, String> ossHeaders = new TreeMap<>();
            for (String name : exchange.getRequestHeaders().keySet()) {
                if (name.toLowerCase().startsWith("x-oss-")) {
                    ossHeaders.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name).trim());
                }
            }
            for (Map.Entry<String, String> entry : ossHeaders.entrySet()) {
                text.append(entry.getKey()).append(':').append(entry.getValue()).append('\n');
            }
            text.append(resource);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(OSS_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = "OSS " + OSS_KEY + ":" + Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
            // This stub does not check how old the Date header is, unlike OSS, which refuses a
            // request whose time is too far from its own.
            if (!"PUT".equals(exchange.getRequestMethod()) || !expected.equals(header(exchange, "Authorization"))) {
                LocalServer.reply(exchange, 403, "application/xml", "<Error><Code>SignatureDoesNotMatch</Code></Error>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // The body is stored without being checked against Content-MD5, whereas OSS rejects a
            // body whose digest does not match that header.
            put(resource.substring(BUCKET.length() + 1), body);
            StringBuilder etag = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                etag.append(String.format("%02X", b));
            }
            exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
            exchange.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
            LocalServer.reply(exchange, 200, "application/xml", new byte[0]);
        } catch (Exception e) {
            LocalServer.reply(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }
}
