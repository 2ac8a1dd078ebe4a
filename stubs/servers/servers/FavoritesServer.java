// Stand-in for the favorites API of com.sankuai.android.favorite on loopback:
// group/v1/user/{uid}/mergeCollections (list by type), addCollections and delCollections, each
// checked against the user's token; a locked user gets the user-locked error.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Favorites live in one list that add, count and the handler share under the instance lock, so the
 * handler's own add calls re-enter it. Each request is checked in order: a nonzero lockedCode
 * answers first, then the user id in the fifth path segment and the token query parameter, and
 * then the action name in the sixth segment picks list, add or delete. Every answer is HTTP 200,
 * with any error carried in the JSON.
 */
public class FavoritesServer {
    private final HttpServer server;
    private final List<JsonObject> favorites = new ArrayList<>();
    public volatile long userId;
    public volatile String token = "";
    /** Set by a test: answer every call with this user-locked code. */
    public volatile int lockedCode;

    public FavoritesServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/group/v1/user/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a favorite of type (deal, poi, article, album) with its model fields. */
    public synchronized void add(String type, long id, JsonObject model) {
        JsonObject f = new JsonObject();
        f.addProperty("id", id);
        f.addProperty("type", type);
        model.addProperty("id", id);
        f.add(type + "model", model);
        favorites.add(f);
    }

    public synchronized int count(String type) {
        int n = 0;
        for (JsonObject f : favorites) {
            n += f.get("type").getAsString().equals(type) ? 1 : 0;
        }
        return n;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = form(body(exchange));
        if (lockedCode != 0) {
            answer(exchange, "{\"error\":{\"code\":" + lockedCode + ",\"message\":\"account locked\"}}");
        } else if (path.length < 6 || !String.valueOf(userId).equals(path[4]) || !token.equals(query.get("token"))) {
            answer(exchange, "{\"error\":{\"code\":1,\"message\":\"not signed in\"}}");
        } else if ("mergeCollections".equals(path[5])) {
            JsonArray list = new JsonArray();
            for (JsonObject f : favorites) {
                if (f.get("type").getAsString().equals(query.get("type"))) {
                    list.add(f.deepCopy());
                }
            }
            answer(exchange, "{\"data\":{\"list\":" + list + ",\"total\":" + list.size() + ",\"display\":true}}");
        } else if ("addCollections".equals(path[5])) {
            for (String id : form.get("ids").split(",")) {
                add(form.get("type"), Long.parseLong(id), new JsonObject());
            }
            answer(exchange, "{\"data\":{}}");
        } else if ("delCollections".equals(path[5])) {
            for (String key : form.get("deleteIds").split(",")) {
                String[] idType = key.split("_");
                String type = "30".equals(idType[1]) ? "article" : "31".equals(idType[1]) ? "album" : idType[1];
                favorites.removeIf(f -> f.get("id").getAsString().equals(idType[0]) && f.get("type").getAsString().equals(type));
            }
            answer(exchange, "{\"data\":{}}");
        } else {
            answer(exchange, "{\"error\":{\"code\":404,\"message\":\"unknown\"}}");
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
