// Stand-in for the push tunnel host of com.dianping.sharkpush.SharkPush: on loopback, keeps each
// client's subscribed commands ({"op":"sub"|"unsub","cmd":...} lines) and sends pushed messages
// ({"cmd":...,"data":base64}) and errors ({"cmd":...,"errCode":...,"errMsg":...}) to subscribers.
package servers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class SharkPushServer {
    private final ServerSocket server;
    private final Map<Socket, Set<String>> clients = new ConcurrentHashMap<>();

    public SharkPushServer() throws IOException {
        server = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    clients.put(client, new CopyOnWriteArraySet<>());
                    new Thread(() -> read(client), "sharkpush-server-client").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "sharkpush-server");
        accept.setDaemon(true);
        accept.start();
    }

    private void read(Socket client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject message = new JSONObject(line);
                Set<String> commands = clients.get(client);
                if ("sub".equals(message.optString("op"))) {
                    commands.add(message.getString("cmd"));
                } else {
                    commands.remove(message.getString("cmd"));
                }
            }
        } catch (Exception ignored) {
        }
        clients.remove(client);
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Whether some client is subscribed to the command. */
    public boolean subscribed(String command) {
        for (Set<String> commands : clients.values()) {
            if (commands.contains(command)) {
                return true;
            }
        }
        return false;
    }

    public void push(String command, byte[] data) throws Exception {
        send(command, new JSONObject().put("cmd", command).put("data", Base64.getEncoder().encodeToString(data)));
    }

    public void error(String command, int code, String message) throws Exception {
        send(command, new JSONObject().put("cmd", command).put("errCode", code).put("errMsg", message));
    }

    private void send(String command, JSONObject message) throws IOException {
        byte[] line = (message + "\n").getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<Socket, Set<String>> client : clients.entrySet()) {
            if (client.getValue().contains(command)) {
                OutputStream out = client.getKey().getOutputStream();
                out.write(line);
                out.flush();
            }
        }
    }

    public void stop() throws IOException {
        server.close();
        for (Socket client : clients.keySet()) {
            client.close();
        }
    }
}
