// Stand-in for the gears location server: an HTTP server on loopback that answers POST
// /locate/v2/sdk/loc with the position of the first Wi-Fi access point (by BSSID) or cell
// ("mcc#mnc#lac#cid") of the request that a test put into it, code 0; with code 5 and no coords
// when it knows none. It reads gzipped-and-encoded bodies (header gzipped: 1) and plain JSON,
// and keeps every request body (as JSON text) it got.
package servers;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class GearsLocateServer {
    private final HttpServer server;
    private final Map<String, double[]> places = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public GearsLocateServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/locate/v2/sdk/loc", exchange -> {
            byte[] body = readAll(exchange.getRequestBody());
            if ("1".equals(exchange.getRequestHeaders().getFirst("gzipped"))) {
                body = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
                for (int i = 0; i < body.length; i++) {
                    body[i] = (byte) ~(body[i] ^ 0x7f);
                }
            }
            String text = new String(body, StandardCharsets.UTF_8);
            requests.add(text);
            byte[] out = answer(text).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    /** Puts the position of an access point (BSSID) or a cell ("mcc#mnc#lac#cid"). */
    public void put(String key, double lat, double lng, double accuracy) {
        places.put(key, new double[]{lat, lng, accuracy});
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String text) {
        try {
            JSONObject req = new JSONObject(text);
            double[] place = null;
            JSONArray wifis = req.optJSONArray("wifi_towers");
            for (int i = 0; wifis != null && place == null && i < wifis.length(); i++) {
                place = places.get(wifis.getJSONObject(i).getString("mac_address"));
            }
            JSONArray cells = req.optJSONArray("cell_towers");
            for (int i = 0; cells != null && place == null && i < cells.length(); i++) {
                JSONObject c = cells.getJSONObject(i);
                place = places.get(c.optLong("mcc") + "#" + c.optLong("mnc") + "#" + c.optLong("lac") + "#" + c.optLong("cid"));
            }
            if (place == null) {
                return new JSONObject().put("code", 5).toString();
            }
            JSONObject coords = new JSONObject().put("lat", place[0]).put("lng", place[1])
                    .put("accuracy", place[2]).put("gpslat", place[0]).put("gpslng", place[1]);
            JSONObject data = new JSONObject().put("coords", coords).put("locationID", "r" + requests.size());
            return new JSONObject().put("code", 0).put("data", data).toString();
        } catch (Exception e) {
            return "{\"error\":{\"code\":400}}";
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
