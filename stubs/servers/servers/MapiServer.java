// Stand-in for the MAPI gateway (the app's API server): an HTTP server on loopback that answers
// each path with the status and archive body put under it (404 for any other path) and records
// the requests it got. Archive.object(...) writes the archive format the app's
// com.dianping.archive.Unarchiver reads.
package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapiServer {
    /** A request as received: method, path, query, headers (lower-case names) and body. */
    public static class Received {
        public String method;
        public String path;
        public String query;
        public final Map<String, String> headers = new ConcurrentHashMap<>();
        public byte[] body;
    }

    private final HttpServer server;
    private final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    public final List<Received> received = new CopyOnWriteArrayList<>();

    public MapiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Received r = new Received();
            r.method = exchange.getRequestMethod();
            r.path = exchange.getRequestURI().getPath();
            r.query = exchange.getRequestURI().getRawQuery();
            exchange.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            r.body = readAll(exchange.getRequestBody());
            received.add(r);
            Object[] answer = answers.get(r.path);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = (byte[]) answer[1];
                exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
                if (body.length > 0) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            }
            exchange.close();
        });
        server.start();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Answers path with the status and body. */
    public void answer(String path, int status, byte[] body) {
        answers.put(path, new Object[]{status, body});
    }

    /** scheme://host:port of this server. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Writes archive values: see com.dianping.archive.Unarchiver for the format. */
    public static class Archive {
        /**
         * An object of the type hash with fields given as key, value, key, value...; a key is an
         * Integer field key or a String field name (keyed by its hash16). Values: null, Boolean,
         * Integer, Long, Double, String, byte[] (an archive value written before), Object[].
         */
        public static byte[] object(int type, Object... fields) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeByte('O');
                out.writeShort(type);
                for (int i = 0; i + 1 < fields.length; i += 2) {
                    Object k = fields[i];
                    out.writeShort(k instanceof Integer ? (Integer) k : hash16((String) k));
                    value(out, fields[i + 1]);
                }
                out.writeShort(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        /** The same fold as com.dianping.archive.DPObject.hash16. */
        public static int hash16(String name) {
            int h = name.hashCode();
            int k = (h ^ (h >>> 16)) & 0xffff;
            return k == 0 ? 1 : k;
        }

        private static void value(DataOutputStream out, Object v) throws IOException {
            if (v == null) {
                out.writeByte('N');
            } else if (v instanceof Boolean) {
                out.writeByte('B');
                out.writeByte((Boolean) v ? 1 : 0);
            } else if (v instanceof Integer) {
                out.writeByte('I');
                out.writeInt((Integer) v);
            } else if (v instanceof Long) {
                out.writeByte('L');
                out.writeLong((Long) v);
            } else if (v instanceof Double) {
                out.writeByte('D');
                out.writeDouble((Double) v);
            } else if (v instanceof String) {
                byte[] s = ((String) v).getBytes(StandardCharsets.UTF_8);
                out.writeByte('S');
                out.writeInt(s.length);
                out.write(s);
            } else if (v instanceof byte[]) {
                out.write((byte[]) v);
            } else if (v instanceof Object[]) {
                Object[] a = (Object[]) v;
                out.writeByte('A');
                out.writeInt(a.length);
                for (Object e : a) {
                    value(out, e);
                }
            } else {
                throw new IllegalArgumentException("cannot archive " + v.getClass());
            }
        }
    }
}
