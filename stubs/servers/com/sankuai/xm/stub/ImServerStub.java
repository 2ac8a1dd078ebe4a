/*
 * Stand-in for the IM servers, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers what the SDK sends.
 * - File server: PUT /xs/file/v1 stores the body (checked by the "au"/"ts"/"sign" headers, the
 *   HMAC-SHA256 of "path\nuid\nts" with the user's token) and answers {"code":0,"data":{url,
 *   token, name, md5, size}}; GET /xs/file/v1/<token> returns the file (Range supported).
 * - IM HTTP API: a POST of JSON to any other path answers what the API handler set with
 *   setApiHandler answers (the long-connection stand-in ImSocketStub answers the paths it keeps
 *   data for), else {"rescode":0,"data":<the JSON sent>}; /status/<code> answers with that status.
 * Point the SDK at it with NetworkSetting.setHosts(baseUrl(), baseUrl()).
 */
package com.sankuai.xm.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ImServerStub {
    private final HttpServer server;
    private final Map<Long, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> names = new ConcurrentHashMap<>();
    public final AtomicInteger requests = new AtomicInteger();
    /**
     * Names of the files uploaded, in order.
     */
    public final java.util.List<String> uploaded = new java.util.concurrent.CopyOnWriteArrayList<>();
    private volatile ApiHandler apiHandler;

    /**
     * Answers IM API requests: the JSON to send back, or null to leave the request to the echo.
     */
    public interface ApiHandler {
        String answer(String path, String body, String requestType);
    }

    public void setApiHandler(ApiHandler handler) {
        apiHandler = handler;
    }

    public ImServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void addUser(long uid, String token) {
        tokens.put(uid, token);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/status/")) {
                send(ex, Integer.parseInt(path.substring(8)), "{}");
            } else if (path.startsWith("/xs/file/v1")) {
                if (!authorized(ex, path)) {
                    send(ex, 401, "{\"code\":401,\"message\":\"auth failed\"}");
                } else if ("PUT".equals(ex.getRequestMethod())) {
                    upload(ex);
                } else {
                    download(ex, path.substring(path.lastIndexOf('/') + 1));
                }
            } else {
                String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
                ApiHandler handler = apiHandler;
                String answer = handler == null ? null : handler.answer(path, body, ex.getRequestHeaders().getFirst("rt"));
                send(ex, 200, answer != null ? answer : "{\"rescode\":0,\"data\":" + (body.isEmpty() ? "{}" : body) + "}");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"code\":500,\"message\":\"" + e + "\"}");
        }
    }

    private boolean authorized(HttpExchange ex, String path) throws Exception {
        String au = ex.getRequestHeaders().getFirst("au");
        String ts = ex.getRequestHeaders().getFirst("ts");
        String sign = ex.getRequestHeaders().getFirst("sign");
        String token = au == null ? null : tokens.get(Long.parseLong(au));
        if (token == null || ts == null || sign == null) {
            return false;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(token.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return hex(mac.doFinal((path + "\n" + au + "\n" + ts).getBytes(StandardCharsets.UTF_8))).equals(sign);
    }

    private void upload(HttpExchange ex) throws Exception {
        byte[] data = read(ex.getRequestBody());
        if (data.length == 0) {
            send(ex, 200, "{\"code\":11012,\"message\":\"empty file\"}");
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        String name = ex.getRequestHeaders().getFirst("name");
        files.put(id, data);
        names.put(id, name == null ? id : name);
        uploaded.add(names.get(id));
        String md5 = hex(MessageDigest.getInstance("MD5").digest(data));
        send(ex, 200, "{\"code\":0,\"message\":\"\",\"data\":{\"url\":\"" + baseUrl() + "/xs/file/v1/" + id
                + "\",\"token\":\"" + id + "\",\"name\":\"" + names.get(id) + "\",\"md5\":\"" + md5 + "\",\"size\":" + data.length + "}}");
    }

    private void download(HttpExchange ex, String id) throws IOException {
        byte[] data = files.get(id);
        if (data == null) {
            send(ex, 404, "{\"code\":404,\"message\":\"no such file\"}");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, data.length - from);
        }
    }

    public byte[] file(String token) {
        return files.get(token);
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
