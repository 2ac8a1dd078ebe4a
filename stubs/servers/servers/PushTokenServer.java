// Stand-in for the push-token backend (service.api.PushTokenApi): an HTTP server on loopback that
// hands out a device access token and records the push-token uploads it accepts.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushTokenServer {
    private final HttpServer server;
    /** The accepted uploads, each as its form fields. */
    public final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public PushTokenServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/push/accesstoken", exchange -> {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String uuid = query.get("uuid");
            if (uuid == null || uuid.isEmpty()) {
                answer(exchange, 400, "{\"error\":\"uuid\"}");
            } else {
                answer(exchange, 200, "{\"access_token\":\"device-" + uuid + "\"}");
            }
        });
        server.createContext("/api/push/token", exchange -> {
            Map<String, String> fields;
            try (InputStream in = exchange.getRequestBody()) {
                fields = form(new String(readAll(in), StandardCharsets.UTF_8));
            }
            String token = fields.get("access_token");
            if (!"POST".equals(exchange.getRequestMethod()) || token == null || token.isEmpty()) {
                answer(exchange, 401, "{\"error\":\"access_token\"}");
            } else {
                uploads.add(fields);
                answer(exchange, 200, "{\"code\":0}");
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
