/*
 * Stand-in for the IM long-connection server, which can't be had here: a TCP server on
 * 127.0.0.1 that speaks the packets the SDK sends (each starts with its total length and its uri):
 * login (196719, answered 196720, refused with code 1 for a wrong token or password), timestamps
 * (196727), logout (196724), push-token registration (196721), settings (131093), messages
 * (26279937: stored with a message id, a rising server time and per-session seq id, pushed as
 * 26279939 to the receivers online, then acknowledged with 26279938; the others get it at login),
 * read receipts (26279940), read states (26279941, group readers acknowledged with 26279942) and
 * read syncs (26279944, passed to the user's other devices); dropPushes loses pushes on the
 * way. kick, notice and corpBind push 196725, 26279943 and 52494436/52494437. As the API
 * handler of an ImServerStub it answers the IM HTTP paths that need its data: history by time
 * range, pulls around a message, vCards, receipt counts, chat removal. Point the SDK at it with
 * NetworkSetting.setLvsAddress("127.0.0.1", port()).
 */
package com.sankuai.xm.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

public class ImSocketStub implements ImServerStub.ApiHandler {
    private final ServerSocket server;
    private final Map<Long, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> passports = new ConcurrentHashMap<>();
    private final Map<Long, List<Long>> groups = new ConcurrentHashMap<>();
    private final Map<String, String> vcards = new ConcurrentHashMap<>();
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final List<Stored> messages = new CopyOnWriteArrayList<>();
    private final Set<String> delivered = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Long> seqs = new HashMap<>();
    private final Map<Long, Set<Long>> readers = new ConcurrentHashMap<>();
    private final Map<Long, Integer> corps = new ConcurrentHashMap<>();
    private final AtomicLong nextMsgId = new AtomicLong(1000);
    private final AtomicLong lastSts = new AtomicLong();
    /**
     * What the server received: uris in order, push tokens, removed chats.
     */
    public final List<Integer> uris = new CopyOnWriteArrayList<>();
    public final List<String> pushTokens = new CopyOnWriteArrayList<>();
    public final List<String> removedChats = new CopyOnWriteArrayList<>();
    /**
     * While set, sent messages are stored but not acknowledged.
     */
    public volatile boolean holdAcks;
    /**
     * How many of the next pushes to receivers are lost on the way (they count as delivered).
     */
    public volatile int dropPushes;

    public ImSocketStub() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Conn conn = new Conn(server.accept());
                        conns.add(conn);
                        conn.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "im-stub-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void addUser(long uid, String token) {
        tokens.put(uid, token);
    }

    public void addPassport(String passport, String password, long uid) {
        passports.put(passport, new String[]{password, String.valueOf(uid)});
    }

    public void addGroup(long gid, Long... members) {
        groups.put(gid, new ArrayList<>(java.util.Arrays.asList(members)));
    }

    public void setVCard(long uid, int type, String name, String avatarUrl) {
        vcards.put(uid + "_" + type, name + "\n" + avatarUrl);
    }

    public boolean isOnline(long uid) {
        for (Conn conn : conns) {
            if (conn.uid == uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Messages stored, in the order they came.
     */
    public List<JSONObject> messages() {
        List<JSONObject> list = new ArrayList<>();
        for (Stored m : messages) {
            list.add(m.toJson());
        }
        return list;
    }

    public void kick(long uid, short reason) {
        for (Conn conn : conns) {
            if (conn.uid == uid) {
                conn.write(crc(196725, new Out().l(uid).s(reason)));
                conn.close();
            }
        }
    }

    /**
     * Binds (cid above 0) or unbinds (cid 0, the last cid given as was) the user's corp and tells
     * the user's clients; later logins carry {"cid":...} in their last-device data.
     */
    public void corpBind(long uid, int cid, String name, int was) {
        if (cid > 0) {
            corps.put(uid, cid);
            send(uid, null, shortPacket(52494436, new Out().i(cid).str(name).l(uid).l(System.currentTimeMillis())));
        } else {
            corps.remove(uid);
            send(uid, null, shortPacket(52494437, new Out().i(was).str(name).l(uid).l(System.currentTimeMillis())));
        }
    }

    public void notice(long uid, int type, String data, short channel) {
        send(uid, null, shortPacket(26279943, new Out().l(uid).i(type).str(data).l(System.currentTimeMillis()).s(channel)));
    }

    /**
     * Drops every connection without a word, as a network failure would.
     */
    public void dropConnections() {
        for (Conn conn : conns) {
            conn.close();
        }
    }

    public void stop() throws IOException {
        server.close();
        dropConnections();
    }

    // ---- packets ----

    static class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Out i(int v) {
            try {
                out.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out l(long v) {
            try {
                out.writeLong(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out s(int v) {
            try {
                out.writeShort(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out b(int v) {
            bytes.write(v);
            return this;
        }

        Out str(String v) {
            byte[] data = (v == null ? "" : v).getBytes(StandardCharsets.UTF_8);
            s(data.length);
            bytes.write(data, 0, data.length);
            return this;
        }

        Out raw(byte[] data) {
            i(data.length);
            bytes.write(data, 0, data.length);
            return this;
        }
    }

    private static byte[] shortPacket(int uri, Out body) {
        byte[] b = body.bytes.toByteArray();
        return ByteBuffer.allocate(10 + b.length).putInt(10 + b.length).putInt(uri).putShort((short) 0).put(b).array();
    }

    private static byte[] crc(int uri, Out body) {
        byte[] b = body.bytes.toByteArray();
        ByteBuffer buf = ByteBuffer.allocate(24 + b.length).putInt(24 + b.length).putInt(uri).putShort((short) 0)
                .putShort((short) 0).putInt(0).putInt(1).putInt(0).put(b);
        CRC32 crc = new CRC32();
        crc.update(buf.array());
        buf.putInt(12, (int) crc.getValue());
        return buf.array();
    }

    private static String str(ByteBuffer in) {
        byte[] b = new byte[in.getShort() & 0xffff];
        in.get(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    private class Stored {
        String uuid;
        long msgId;
        int category;
        int type;
        long fromUid;
        long toUid;
        short fromAppId;
        short toAppId;
        short channel;
        long peerUid;
        long cts;
        long sts;
        long seqid;
        boolean receipt;
        String fromName;
        String extension;
        String json;

        String key() {
            return ImSocketStub.key(category, fromUid, toUid, channel);
        }

        byte[] push() {
            return shortPacket(26279939, new Out().str(uuid).l(msgId).i(category).i(type).l(fromUid).l(toUid).s(fromAppId)
                    .s(toAppId).s(channel).l(peerUid).l(cts).l(sts).l(seqid).b(receipt ? 1 : 0).str(fromName).str(extension)
                    .raw(json.getBytes(StandardCharsets.UTF_8)));
        }

        JSONObject toJson() {
            try {
                JSONObject o = new JSONObject(json);
                o.put("msgUuid", uuid).put("msgId", msgId).put("category", category).put("msgType", type).put("fromUid", fromUid)
                        .put("toUid", toUid).put("fromAppId", fromAppId).put("toAppId", toAppId).put("channel", channel)
                        .put("peerUid", peerUid).put("cts", cts).put("sts", sts).put("seqid", seqid).put("receipt", receipt);
                return o;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        Set<Long> receivers() {
            Set<Long> set = new HashSet<>();
            if (category == 2) {
                List<Long> members = groups.get(toUid);
                if (members != null) {
                    set.addAll(members);
                }
            } else {
                set.add(toUid);
            }
            set.remove(fromUid);
            return set;
        }
    }

    private static String key(int category, long a, long b, short channel) {
        if (category == 2) {
            return "g" + b + "_" + channel;
        }
        return "p" + Math.min(a, b) + "_" + Math.max(a, b) + "_" + category + "_" + channel;
    }

    private void send(long uid, Conn except, byte[] packet) {
        for (Conn conn : conns) {
            if (conn.uid == uid && conn != except) {
                conn.write(packet);
            }
        }
    }

    private Stored find(long msgId) {
        for (Stored m : messages) {
            if (m.msgId == msgId) {
                return m;
            }
        }
        return null;
    }

    private class Conn extends Thread {
        private final Socket socket;
        private final OutputStream out;
        volatile long uid;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            setDaemon(true);
        }

        synchronized void write(byte[] packet) {
            try {
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int length = in.readInt();
                    byte[] packet = new byte[length];
                    ByteBuffer.wrap(packet).putInt(length);
                    in.readFully(packet, 4, length - 4);
                    onPacket(this, packet);
                }
            } catch (Exception e) {
                close();
            }
        }
    }

    private void onPacket(Conn conn, byte[] packet) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(packet);
        int uri = in.getInt(4);
        uris.add(uri);
        if (uri == 196719) {
            in.position(24);
            long uid = in.getLong();
            short type = in.getShort();
            in.getInt();
            String cookie = str(in);
            str(in);
            str(in);
            in.getShort();
            String passport = str(in);
            int res = 1;
            if (type == 1) {
                String[] account = passports.get(passport);
                if (account != null && account[0].equals(cookie)) {
                    uid = Long.parseLong(account[1]);
                    res = 0;
                }
            } else if (cookie != null && cookie.equals(tokens.get(uid))) {
                res = 0;
            }
            Integer cid = corps.get(uid);
            conn.write(crc(196720, new Out().i(res).l(uid).str("ck-" + uid).str(cid == null ? "{}" : "{\"cid\":" + cid + "}")
                    .str("at-" + uid).i(0)));
            if (res != 0) {
                conn.close();
                return;
            }
            conn.uid = uid;
            for (Stored m : messages) {
                if (m.receivers().contains(uid) && delivered.add(uid + "_" + m.msgId)) {
                    conn.write(m.push());
                }
            }
        } else if (uri == 196727) {
            conn.write(crc(196727, new Out().l(System.currentTimeMillis())));
        } else if (uri == 196724) {
            conn.close();
        } else if (uri == 196721) {
            in.position(24);
            pushTokens.add(str(in));
        } else if (uri == 26279937) {
            onMessage(conn, in);
        } else if (uri == 26279940) {
            in.position(10);
            long msgId = in.getLong();
            String uuid = str(in);
            long reader = in.getLong();
            int category = in.getInt();
            Stored m = find(msgId);
            if (m != null) {
                readers.computeIfAbsent(msgId, k -> Collections.synchronizedSet(new HashSet<Long>())).add(reader);
                byte[] receipt = shortPacket(26279940, new Out().l(msgId).str(uuid).l(reader).i(category));
                send(m.fromUid, null, receipt);
                send(reader, conn, receipt);
            }
        } else if (uri == 26279941) {
            onOpposite(conn, in);
        } else if (uri == 26279944) {
            send(conn.uid, conn, packet);
        }
    }

    private void onMessage(Conn conn, ByteBuffer in) {
        in.position(10);
        Stored m = new Stored();
        m.uuid = str(in);
        in.getLong();
        m.category = in.getInt();
        m.type = in.getInt();
        m.fromUid = in.getLong();
        m.toUid = in.getLong();
        m.fromAppId = in.getShort();
        m.toAppId = in.getShort();
        m.channel = in.getShort();
        m.peerUid = in.getLong();
        m.cts = in.getLong();
        in.getLong();
        in.getLong();
        m.receipt = in.get() == 1;
        m.fromName = str(in);
        m.extension = str(in);
        byte[] json = new byte[in.getInt()];
        in.get(json);
        m.json = new String(json, StandardCharsets.UTF_8);
        boolean known = m.category == 2 ? groups.containsKey(m.toUid) : tokens.containsKey(m.toUid);
        if (!known) {
            conn.write(shortPacket(26279938, new Out().i(404).str(m.uuid).l(0).l(0).b(0).l(0)));
            return;
        }
        for (Stored old : messages) {
            if (old.uuid.equals(m.uuid)) {
                m = old;
            }
        }
        if (m.msgId == 0) {
            synchronized (seqs) {
                Long seq = seqs.get(m.key());
                m.seqid = seq == null ? 1 : seq + 1;
                seqs.put(m.key(), m.seqid);
                m.msgId = nextMsgId.incrementAndGet();
                m.sts = Math.max(System.currentTimeMillis(), lastSts.get() + 1);
                lastSts.set(m.sts);
                messages.add(m);
            }
        }
        byte[] push = m.push();
        for (long uid : m.receivers()) {
            for (Conn c : conns) {
                if (c.uid == uid && delivered.add(uid + "_" + m.msgId)) {
                    if (dropPushes > 0) {
                        dropPushes--;
                    } else {
                        c.write(push);
                    }
                }
            }
        }
        send(m.fromUid, conn, push);
        if (!holdAcks) {
            conn.write(shortPacket(26279938, new Out().i(0).str(m.uuid).l(m.msgId).l(m.sts).b(1).l(m.seqid)));
        }
    }

    private void onOpposite(Conn conn, ByteBuffer in) {
        in.position(10);
        int category = in.getInt();
        long chatId = in.getLong();
        long peerUid = in.getLong();
        short channel = in.getShort();
        long sts = in.getLong();
        in.getLong();
        in.getInt();
        int count = in.getInt();
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = in.getLong();
            in.getInt();
            in.getInt();
        }
        if (category == 1) {
            Out body = new Out().i(1).l(conn.uid).l(0).s(channel).l(0).l(conn.uid).i(0).i(count);
            for (long id : ids) {
                body.l(id).i(1).i(0);
            }
            send(chatId, null, shortPacket(26279941, body));
        } else if (category == 2) {
            Out ack = new Out().i(2).l(chatId).l(0).s(channel).l(0).l(conn.uid).i(0).i(count);
            for (long id : ids) {
                ack.l(id).i(0).i(0);
                Stored m = find(id);
                if (m == null) {
                    continue;
                }
                Set<Long> read = readers.computeIfAbsent(id, k -> Collections.synchronizedSet(new HashSet<Long>()));
                read.add(conn.uid);
                int unread = m.receivers().size() - read.size();
                send(m.fromUid, null, shortPacket(26279941, new Out().i(2).l(chatId).l(0).s(channel).l(0).l(conn.uid).i(0).i(1)
                        .l(id).i(read.size()).i(Math.max(0, unread))));
            }
            conn.write(shortPacket(26279942, ack));
        } else {
            send(chatId, null, shortPacket(26279941, new Out().i(3).l(chatId).l(peerUid == 0 ? conn.uid : peerUid).s(channel)
                    .l(sts).l(conn.uid).i(0).i(0)));
        }
    }

    // ---- IM HTTP API ----

    @Override
    public String answer(String path, String body, String requestType) {
        try {
            JSONObject req = new JSONObject(body.isEmpty() ? "{}" : body);
            if (path.endsWith("/history/channel/byrange") || path.endsWith("/history/chat/channel/bytime")
                    || path.endsWith("/byrange/channel")) {
                return history(path, req, requestType);
            } else if (path.endsWith("/message/previous")) {
                return pull(req);
            } else if (path.startsWith("/uinfo/") || path.startsWith("/pubinfo/") || path.startsWith("/kefu/api/info/v1/getBizVCard")
                    || path.startsWith("/ginfo/api/v1/get")) {
                String card = vcards.get(req.getString("uid") + "_" + req.getString("type"));
                if (card == null) {
                    return "{\"rescode\":404,\"message\":\"no such account\"}";
                }
                String[] parts = card.split("\n", 2);
                return new JSONObject().put("rescode", 0).put("data", new JSONObject().put("name", parts[0])
                        .put("avatarUrl", parts[1])).toString();
            } else if (path.equals("/receipt/api/v1/count")) {
                Stored m = find(req.getLong("mid"));
                int total = m == null ? 0 : m.receivers().size();
                Set<Long> read = m == null ? null : readers.get(m.msgId);
                return new JSONObject().put("rescode", 0).put("data", new JSONObject().put("total_count", total)
                        .put("receipt_count", read == null ? 0 : read.size())).toString();
            } else if (path.endsWith("/remove/chatlist") || path.endsWith("/user/chat/remove")) {
                removedChats.add(req.getString("u") + ":" + req.getString("chatId"));
                return "{\"rescode\":0}";
            }
        } catch (Exception e) {
            return "{\"rescode\":500,\"message\":\"" + e + "\"}";
        }
        return null;
    }

    private String history(String path, JSONObject req, String requestType) throws Exception {
        long user = req.getLong("u");
        JSONObject range = req.has("bs") ? req.getJSONArray("bs").getJSONObject(0) : req;
        long chat = range.has("b") ? range.getLong("b") : range.getLong("kf");
        int category = path.contains("/pub/") ? 3 : path.contains("/kefu/") ? 4 : range.optInt("g") == 1 ? 2 : 1;
        String key = key(category, user, chat, (short) range.optInt("chid"));
        long st = range.optLong("st");
        long et = range.optLong("et", Long.MAX_VALUE);
        int limit = range.optInt("lm", 20);
        List<Stored> found = new ArrayList<>();
        for (Stored m : messages) {
            if (m.key().equals(key) && m.sts >= st && m.sts < et) {
                found.add(m);
            }
        }
        boolean desc = "3".equals(requestType);
        Collections.sort(found, (a, b) -> desc ? Long.compare(b.sts, a.sts) : Long.compare(a.sts, b.sts));
        JSONArray msgs = new JSONArray();
        for (int i = 0; i < found.size() && i < limit; i++) {
            msgs.put(found.get(i).toJson());
        }
        return new JSONObject().put("rescode", 0).put("data", new JSONObject().put("msgs", msgs).put("next", found.size() > limit))
                .toString();
    }

    private String pull(JSONObject req) throws Exception {
        Stored anchor = find(req.getLong("mid"));
        JSONArray msgs = new JSONArray();
        if (anchor != null) {
            boolean after = req.getInt("cmd") == 1;
            int count = req.getInt("count");
            List<Stored> found = new ArrayList<>();
            for (Stored m : messages) {
                if (m.key().equals(anchor.key()) && (after ? m.seqid > anchor.seqid : m.seqid < anchor.seqid)) {
                    found.add(m);
                }
            }
            Collections.sort(found, (a, b) -> after ? Long.compare(a.seqid, b.seqid) : Long.compare(b.seqid, a.seqid));
            for (int i = 0; i < found.size() && i < count; i++) {
                msgs.put(found.get(i).toJson());
            }
        }
        return new JSONObject().put("rescode", 0).put("data", new JSONObject().put("msgs", msgs)).toString();
    }
}
