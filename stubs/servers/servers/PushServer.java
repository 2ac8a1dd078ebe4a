// Stand-in for the push server: on loopback, POST /api/push/register (form deviceid, imei, app)
// answers {"token": "token-" + deviceid}, and POST /api/push/report bodies are kept.
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServer {
    private final HttpServer server;
    public final List<String> reports = new CopyOnWriteArrayList<>();

    public PushServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/push/register", exchange -> {
            String form = new String(MapiServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String deviceId = "";
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals("deviceid")) {
                    deviceId = URLDecoder.decode(kv[1], "UTF-8");
                }
            }
            byte[] body = ("{\"token\":\"token-" + deviceId + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        server.createContext("/api/push/report", exchange -> {
            reports.add(new String(MapiServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
