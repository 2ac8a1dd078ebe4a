// Stand-in for the servers of the common services (com.meituan.android.common): the statistics
// collector and its quick-report config delivery, the one-id server, Horn (remote configs), the
// KiteFly log collector, the Holmes config/report server, the file store and the guard (DFP)
// server. An HTTP server on loopback that keeps what it is sent and serves the configs a test
// publishes.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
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
import java.util.concurrent.ConcurrentHashMap;

public class CommonServicesServer {
    private final HttpServer server;
    /** Statistics upload batches (JSON arrays), in arrival order. */
    public final List<String> statistics = Collections.synchronizedList(new ArrayList<String>());
    /** Query parameters of each quick-report config version request. */
    public final List<Map<String, String>> configRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Horn config requests: key, then its query parameters. */
    public final List<String> hornRequests = Collections.synchronizedList(new ArrayList<String>());
    /** KiteFly log uploads (JSON arrays). */
    public final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
    /** Holmes reports (JSON). */
    public final List<String> holmesReports = Collections.synchronizedList(new ArrayList<String>());
    /** Paths of the Holmes config requests. */
    public final List<String> holmesConfigRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Device fingerprint reports and other guard data reports. */
    public final List<String> dfpReports = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> guardReports = Collections.synchronizedList(new ArrayList<String>());
    /** The Holmes config every device gets (none: 404). */
    public volatile String holmesConfig;
    /** Files uploaded to the file store (FileUploader), by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> horn = new ConcurrentHashMap<>();
    private volatile String quickFileName;
    private volatile int quickVersion;
    private volatile String quickConfig;

    public CommonServicesServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/collect", posts(statistics));
        server.createContext("/delivery/api/configFile", exchange -> {
            configRequests.add(form(exchange.getRequestURI().getRawQuery()));
            String data = quickFileName == null ? "null" : "{\"configVersion\":" + quickVersion
                    + ",\"url\":\"" + url() + "/delivery/file/" + quickFileName + "\",\"fileName\":\"" + quickFileName + "\"}";
            answer(exchange, 200, "{\"lxOldVerSwitch\":false,\"data\":" + data + "}");
        });
        server.createContext("/delivery/file/", exchange -> {
            boolean found = quickFileName != null && exchange.getRequestURI().getPath().endsWith("/" + quickFileName);
            answer(exchange, found ? 200 : 404, found ? quickConfig : "");
        });
        server.createContext("/api/unionid", exchange -> {
            String uuid = form(exchange.getRequestURI().getRawQuery()).get("uuid");
            answer(exchange, uuid == null ? 400 : 200, uuid == null ? "{}" : "{\"unionId\":\"oneid-" + uuid + "\"}");
        });
        server.createContext("/horn/", exchange -> {
            String key = exchange.getRequestURI().getPath().substring("/horn/".length());
            String query = exchange.getRequestURI().getRawQuery();
            hornRequests.add(key + (query == null ? "" : "?" + query));
            String content = horn.get(key);
            answer(exchange, content == null ? 404 : 200, content == null ? "" : content);
        });
        server.createContext("/kitefly/log", posts(logs));
        server.createContext("/holmes/report", posts(holmesReports));
        server.createContext("/holmes/config/", exchange -> {
            holmesConfigRequests.add(exchange.getRequestURI().getPath());
            String config = holmesConfig;
            answer(exchange, config == null ? 404 : 200, config == null ? "" : config);
        });
        server.createContext("/v1/dfp", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(readAll(in), StandardCharsets.UTF_8);
            }
            dfpReports.add(body);
            // the device's id: a digest of the device data it sent
            answer(exchange, 200, "{\"code\":0,\"data\":{\"dfp\":\"dfp-" + Integer.toHexString(body.hashCode()) + "\"}}");
        });
        server.createContext("/v1/report", posts(guardReports));
        server.createContext("/moon/upload", exchange -> {
            String name = form(exchange.getRequestURI().getRawQuery()).get("name");
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = readAll(in);
            }
            String id = files.size() + "-" + name;
            files.put(id, body);
            answer(exchange, 200, "{\"link\":\"" + url() + "/moon/files/" + id + "\"}");
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes a quick-report config file under this name and version. */
    public void publishQuickConfig(String fileName, int version, String config) {
        quickConfig = config;
        quickVersion = version;
        quickFileName = fileName;
    }

    /** Sets the Horn config of a key. */
    public void putHorn(String key, String config) {
        horn.put(key, config);
    }

    private static HttpHandler posts(List<String> into) {
        return exchange -> {
            if (!"POST".equals(exchange.getRequestMethod())) {
                answer(exchange, 405, "");
                return;
            }
            try (InputStream in = exchange.getRequestBody()) {
                into.add(new String(readAll(in), StandardCharsets.UTF_8));
            }
            answer(exchange, 200, "{\"code\":0}");
        };
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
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
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
