// Stand-in for the Picasso script service (queryjs.bin behind the MAPI gateway, and the script
// CDN): an HTTP server on loopback that keeps scripts and groups put by a test, answers each
// queryjs.bin request with the scripts whose version the client lacks (archive body, CDN urls on
// this server), the groups asked for and the scripts to delete, and serves each script on
// /cdn/<name> with a "//SIGN:" header line signed by this server's own RSA key.
package servers;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PicassoBundleServer {
    private final HttpServer server;
    private final KeyPair keys;
    private final Map<String, String[]> scripts = new ConcurrentHashMap<>();   // name -> {hash, content, timestamp}
    private final Map<String, String[]> groups = new ConcurrentHashMap<>();
    private final Map<String, String> deleted = new ConcurrentHashMap<>();     // name -> hash
    /** The picassolist form values of the queryjs.bin requests received. */
    public final List<String> queries = new CopyOnWriteArrayList<>();
    /** The script names fetched from the CDN. */
    public final List<String> downloads = new CopyOnWriteArrayList<>();

    public PicassoBundleServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mapi/picasso/queryjs.bin", exchange -> {
            String form = new String(MapiServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            byte[] body;
            try {
                body = query(form);
            } catch (Exception e) {
                body = null;
            }
            send(exchange, body == null ? 400 : 200, body == null ? new byte[0] : body);
        });
        server.createContext("/cdn/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/cdn/".length());
            String[] script = scripts.get(name);
            downloads.add(name);
            send(exchange, script == null ? 404 : 200, script == null ? new byte[0] : signed(script[1]));
        });
        server.start();
    }

    /** Serves a script under name with its version hash and version time stamp. */
    public void putScript(String name, String hash, String content, String timestamp) {
        scripts.put(name, new String[]{hash, content, timestamp});
    }

    public void putGroup(String name, String... scriptNames) {
        groups.put(name, scriptNames);
    }

    /** Tells clients that hold this version of the script to delete it. */
    public void deleteScript(String name, String hash) {
        deleted.put(name, hash);
    }

    /** scheme://host:port of this server. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private byte[] query(String form) throws Exception {
        String list = null;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("picassolist")) {
                list = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        queries.add(String.valueOf(list));
        JSONArray requests = new JSONArray(list);
        Set<String> names = new LinkedHashSet<>();
        Map<String, String> versions = new ConcurrentHashMap<>();
        List<Object> groupObjects = new ArrayList<>();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            String group = request.optString("group");
            if (!group.isEmpty() && groups.containsKey(group)) {
                String[] members = groups.get(group);
                names.addAll(java.util.Arrays.asList(members));
                groupObjects.add(MapiServer.Archive.object(0, "name", group, "jsNames", (Object[]) members));
            }
            JSONArray jslist = request.optJSONArray("jslist");
            for (int j = 0; jslist != null && j < jslist.length(); j++) {
                JSONObject js = jslist.getJSONObject(j);
                names.add(js.getString("name"));
                versions.put(js.getString("name"), js.optString("version"));
            }
        }
        List<Object> jsObjects = new ArrayList<>();
        List<Object> deletedObjects = new ArrayList<>();
        for (String name : names) {
            if (deleted.containsKey(name) && deleted.get(name).equals(versions.get(name))) {
                deletedObjects.add(MapiServer.Archive.object(0, "key", name, "value", deleted.get(name)));
            }
            String[] script = scripts.get(name);
            if (script != null && !script[0].equals(versions.get(name))) {
                jsObjects.add(MapiServer.Archive.object(0, "name", name, "hash", script[0], "url", base() + "/cdn/" + name,
                        "needDownload", true, "timestamp", script[2]));
            }
        }
        return MapiServer.Archive.object(0, "jsList", jsObjects.toArray(), "deletedJs", deletedObjects.toArray(),
                "groups", groupObjects.toArray(), "lastUpdateTime", String.valueOf(System.currentTimeMillis()));
    }

    private byte[] signed(String content) {
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(keys.getPrivate());
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return ("//SIGN:" + Base64.getEncoder().encodeToString(signature.sign()) + "\n" + content).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
