// Stand-in for the app's JSON API hosts: an HTTP server on loopback that answers the routes a test
// puts (method-less, by path) with a status, a content type and a body, 404 for any other path,
// and keeps every request it got (method, path with query, headers, body) in order.
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiServer {
    public static final class Recorded {
        public final String method;
        public final String target;
        public final Map<String, String> headers;
        public final String body;

        Recorded(String method, String target, Map<String, String> headers, String body) {
            this.method = method;
            this.target = target;
            this.headers = headers;
            this.body = body;
        }

        /** A header by name, any case. */
        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }
    }

    private static final class Route {
        final int code;
        final String type;
        final byte[] body;

        Route(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            try (InputStream is = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = is.read(buf)) != -1; ) {
                    in.write(buf, 0, n);
                }
            }
            Map<String, String> headers = new TreeMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
            requests.add(new Recorded(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()),
                    headers, new String(in.toByteArray(), StandardCharsets.UTF_8)));
            Route route = routes.get(exchange.getRequestURI().getRawPath());
            if (route == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().add("Content-Type", route.type);
                exchange.sendResponseHeaders(route.code, route.body.length == 0 ? -1 : route.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(route.body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Answers path with code and a JSON body; returns the path's URL. */
    public String json(String path, int code, String body) {
        return route(path, code, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public String route(String path, int code, String type, byte[] body) {
        routes.put(path, new Route(code, type, body));
        return url(path);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public List<Recorded> requests() {
        return requests;
    }

    public Recorded last() {
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    public void stop() {
        server.stop(0);
    }
}
