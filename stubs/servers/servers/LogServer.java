// Stand-in for the log collectors the app posts to (crash log broker, metric and monitor collectors,
// push statistics): an HTTP server on loopback that keeps every request body by path and answers
// each with the status set for its path (200 by default).
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServer {
    private final HttpServer server;
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private final Map<String, List<byte[]>> bodies = new ConcurrentHashMap<>();

    public LogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            bodies.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(MapiServer.readAll(exchange.getRequestBody()));
            exchange.sendResponseHeaders(statuses.getOrDefault(path, 200), -1);
            exchange.close();
        });
        server.start();
    }

    public void status(String path, int status) {
        statuses.put(path, status);
    }

    /** The bodies posted to path so far, oldest first. */
    public List<byte[]> bodies(String path) {
        return bodies.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
