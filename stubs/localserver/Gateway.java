/*
 * Stand-in for the API gateway and the services behind it (part of LocalServer). It checks what a
 * gateway checks: the app id, the content MD5 and the HMAC-SHA256 signature of each request
 * (401 otherwise), and decrypts an encrypted body (the AES key comes RSA-encrypted in
 * S-Auth-RandomKey; the private key below pairs with the public key in the app's settings). Then
 * the service of the path answers {"code","message","returnValue"}; an unknown path gives 404.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Gateway {
    static final String APP_ID = "hyapp";
    static final String APP_SECRET = "hyapp-gateway-secret";
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAOvlgPfRCDtLJMGn4ACijV8wwU4s30wfjBK2/duwWNuRCF25u95469AIVVLuHRJDNg7qzdzdfn4TYRGKAyoidzi8gIQeYCWrqnJ2PkazCXtrAR7nh+5TuFdy+v83qzxNzDgntxwU/KrT2I4DC99iWQKCGO2hUe/36C7QZJWhWZadAgMBAAECgYBJR++LjKU4/jv56PO+XsD6LEQwy+HGXRp/iddM0viXpPNrYlKJZxkidCRFcfEYBkcZ1TmEfk5YTh7eevhGs5RDNBMvnmpr19p027I1mSF5+4An3nOZwFhanXOOsHrkJcrLN83DA4cNPgODmK516vkUUofBuBsR3DBwIFvi80tDAQJBAP1YEHV3ikrFl75DOHu5GCDEWoO03mPNiHm3XdCHbEecmJJvI6pQ5/iPUGoSxG2kNdmuBdAIPbWlAAZytt7QkMECQQDuXpz1cqTudtID7bXj1RU6pL1D5655eoh8Eoaumthz8qAXVlhXofTDXDuSFOZG13Aael5oS5IApWJO6vNN1KDdAkEAvGyOOT/CfGA/vwOx89szhdNkWsbgDKymT5jAzsKaFxzyIR9GEHuCPE0jCvGQZNeYMaGLszEd7Iae4SzatBe9QQJAWjShz1zoP3nltijh+Wss0nl/SlBFvaD6P4G/SBo/KXm6zboWSmt2teuUe46/KjXjLZH7YhqfEPGFR3owQtbhXQJBAL5MVaBwbgSYCXTXpTyKDqZgvAF20cKZWrEym1XHCvARWBrJ3D3Sm9D4JzLq4Z3WLsxBH9HLzH1H2rsdzMx2xOI=";

    private final Map<String, Function<JSONObject, Object>> services = new HashMap<>();
    private final Map<Integer, JSONArray> sourceData = new HashMap<>();
    private final LocalServer server;
    private volatile long delayMillis;

    Gateway(LocalServer server) {
        this.server = server;
    }

    void register(HttpServer server) {
        server.createContext("/prod/", this::handle);
        services.put("/prod/child/source/getDataByType", this::getDataByType);
        services.put("/prod/child/common/getCyStorageUploadToken", this::uploadToken);
    }

    void service(String path, Function<JSONObject, Object> service) {
        services.put(path, service);
    }

    /** Records the pull service answers for a data type, as the server holds them. */
    public synchronized void putSourceData(int type, JSONArray records) {
        sourceData.put(type, records);
    }

    /** Answers only after this long: a slow network. */
    public void setDelay(long millis) {
        delayMillis = millis;
    }

    /** {params: {type, maxModifyTime}}: the records of the type modified after maxModifyTime. */
    private synchronized Object getDataByType(JSONObject request) {
        JSONObject params = request.getJSONObject("params");
        JSONArray result = new JSONArray();
        String max = params.getString("maxModifyTime");
        for (Object record : sourceData.getOrDefault(params.getInteger("type"), new JSONArray())) {
            String modified = ((JSONObject) record).getString("modifyTime");
            if (max == null || (modified != null && modified.compareTo(max) > 0)) {
                result.add(record);
            }
        }
        return result;
    }

    /** {params: {uploadType, userId, fileName, fileExt}}: {uploadToken} for the cloud storage. */
    private Object uploadToken(JSONObject request) {
        JSONObject params = request.getJSONObject("params");
        String name = params.getString("fileName") + (params.getString("fileExt") == null ? "" : "." + params.getString("fileExt"));
        String path = "/" + params.getString("uploadType") + "/" + params.getString("userId") + "/" + name;
        JSONObject answer = new JSONObject();
        answer.put("uploadToken", server.files.issueToken(server.url("/storage/upload"), path));
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = LocalServer.body(exchange);
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException ignored) {
        }
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String md5 = exchange.getRequestHeaders().getFirst("S-Content-MD5");
        String randomKey = exchange.getRequestHeaders().getFirst("S-Auth-RandomKey");
        try {
            String expected = sign(query == null ? path : path + "?" + query, randomKey,
                    exchange.getRequestHeaders().getFirst("S-Auth-Nonce"), exchange.getRequestHeaders().getFirst("S-Auth-Timestamp"),
                    exchange.getRequestHeaders().getFirst("S-Auth-AppId"), md5);
            if (!APP_ID.equals(exchange.getRequestHeaders().getFirst("S-Auth-AppId"))
                    || !expected.equals(exchange.getRequestHeaders().getFirst("S-Auth-Signature"))
                    || (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body))))) {
                reply(exchange, 401, "-999", "参数校验失败！", null);
                return;
            }
            if (randomKey != null) {
                body = decrypt(randomKey, body);
            }
        } catch (Exception e) {
            reply(exchange, 401, "-999", "参数校验失败！", null);
            return;
        }
        Function<JSONObject, Object> service = services.get(path);
        if (service == null) {
            reply(exchange, 404, "-1", "操作失败", null);
            return;
        }
        JSONObject request = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        reply(exchange, 200, "0", "成功", service.apply(request));
    }

    private static String sign(String urlPath, String randomKey, String nonce, String timestamp, String appKey, String md5) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(APP_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String text = urlPath + "\n" + nvl(randomKey) + "\n" + nvl(nonce) + "\n" + nvl(timestamp) + "\n" + nvl(appKey) + "\n" + nvl(md5);
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String nvl(String value) {
        return value == null ? "" : value;
    }

    private static byte[] decrypt(String randomKey, byte[] body) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        byte[] key = rsa.doFinal(Base64.getDecoder().decode(randomKey));
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return aes.doFinal(Base64.getDecoder().decode(new String(body, StandardCharsets.UTF_8)));
    }

    private static void reply(HttpExchange exchange, int status, String code, String message, Object returnValue) throws IOException {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("message", message);
        answer.put("returnValue", returnValue);
        LocalServer.reply(exchange, status, "application/json;charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }
}
