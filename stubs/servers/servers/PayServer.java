// Stand-in for the pay backends of com.sankuai.pay on loopback: the RPC endpoint (/rpc, form field
// json=[{method,v,params}]), the signed hotel booking / prepay REST API and the seat API. A billing
// service is not rebuilt: every order stays unpaid and gets a cashier url, unless a test sets payed.
package servers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PayServer {
    private final HttpServer server;
    /** Each RPC call received: {method, v, params}. */
    public final List<JsonObject> calls = Collections.synchronizedList(new ArrayList<JsonObject>());
    /** Each REST path received (with the query). */
    public final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    /** Set by a test only: report orders as paid. */
    public volatile boolean payed;
    /** Set by a test only: answer every RPC call with this user-locked code. */
    public volatile int lockedCode;
    /** The token the signed API accepts, and its signing code. */
    public volatile String token = "";
    public volatile String signingCode = "";
    /** Bank list and seat map the server answers with (JSON). */
    public volatile String banklist = "{\"credit\":[],\"debit\":[]}";
    public volatile String seatMap = "{\"section\":[]}";

    public PayServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/rpc", this::rpc);
        server.createContext("/", this::rest);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String cashier(String id) {
        return url() + "/cashier?order=" + id;
    }

    private void rpc(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(body(exchange));
        JsonArray answers = new JsonArray();
        for (JsonElement e : new JsonParser().parse(form.get("json")).getAsJsonArray()) {
            JsonObject call = e.getAsJsonObject();
            calls.add(call);
            JsonObject params = call.getAsJsonObject("params");
            JsonObject answer = new JsonObject();
            if (lockedCode != 0) {
                answer.addProperty("code", lockedCode);
                answer.addProperty("msg", "account locked");
            } else {
                answer.addProperty("success", 0);
                String method = call.get("method").getAsString();
                if ("buynow".equals(method)) {
                    answer.addProperty("isPayed", payed ? 1 : 0);
                    answer.addProperty("url", payed ? "" : cashier(String.valueOf(params.get("orderid"))));
                } else if ("banklist".equals(method)) {
                    answer.add("banklist", new JsonParser().parse(banklist));
                } else if ("createorder".equals(method)) {
                    answer.addProperty("orderid", 1000 + calls.size());
                }
            }
            answers.add(answer);
        }
        answer(exchange, 200, answers.toString());
    }

    private void rest(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        paths.add(exchange.getRequestURI().toString());
        Map<String, String> form = form(body(exchange));
        String answer;
        if (path.startsWith("/maoyan/v5/show/seats.json")) {
            answer = "{\"data\":" + seatMap + "}";
        } else if (path.startsWith("/noapi/seat/pay.do")) {
            answer = "{\"url\":\"" + cashier(form.get("order_id")) + "\"}";
        } else if (!signed(exchange, form)) {
            answer(exchange, 403, "{\"error\":{\"code\":403,\"message\":\"bad signature\"}}");
            return;
        } else if (path.endsWith("/cancel")) {
            answer = "{\"status\":\"ok\"}";
        } else if (path.endsWith("/pay") || path.contains("/yf/payOrder/")) {
            answer = "{\"data\":{\"isPayOver\":" + payed + ",\"url\":\"" + (payed ? "" : cashier(path)) + "\"}}";
        } else if (path.endsWith("/order/create")) {
            answer = "{\"data\":{\"id\":" + (2000 + paths.size()) + "}}";
        } else {
            answer = "{\"error\":{\"code\":404,\"message\":\"unknown " + path + "\"}}";
        }
        answer(exchange, 200, answer);
    }

    /** Authorization = md5(UPPER(key + k=v&... + code + token + code + method + code + date + key)). */
    private boolean signed(HttpExchange exchange, Map<String, String> form) {
        String key = exchange.getRequestHeaders().getFirst("Key");
        String date = exchange.getRequestHeaders().getFirst("Date");
        String tok = exchange.getRequestHeaders().getFirst("Token");
        String method = exchange.getRequestMethod();
        if (key == null || date == null || !token.equals(tok)) {
            return false;
        }
        StringBuilder kv = new StringBuilder();
        if (!"GET".equals(method)) {
            for (Map.Entry<String, String> e : new TreeMap<>(form).entrySet()) {
                if (!e.getValue().isEmpty()) {
                    kv.append(kv.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
                }
            }
        }
        String plain = (key + kv + signingCode + tok + signingCode + method + signingCode + date + key).toUpperCase();
        return md5(plain).equals(exchange.getRequestHeaders().getFirst("Authorization"));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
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

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new TreeMap<>();
        if (body != null && !body.isEmpty()) {
            for (String pair : body.split("&")) {
                int i = pair.indexOf('=');
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
