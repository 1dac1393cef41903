// Stand-in for the app's live socket server (Constants.API_SOCKET_HOST): a WebSocket server on 127.0.0.1, next port.
package com.obvomex.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The live socket. The app connects to ws://127.0.0.1:P+1/?type=socket&device_id=D&... (SocketIOService's query);
 * the device id names the user. Every frame is a JSON text {"event": name, "data": {...}} both ways:
 * the app emits join_group / leave_group with {"group": {"_id", "name"}}; the server pushes "message" (a Message),
 * "direct" (a Directmessage), "like", "comment", "follow" (Interactions) and "silenced".
 */
final class LiveSocket extends WebSocketServer {

    private final Backend backend;
    private final Map<WebSocket, Session> sessions = Collections.synchronizedMap(new LinkedHashMap<WebSocket, Session>());
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    private static final class Session {
        final String deviceId;
        final Set<String> joined = Collections.synchronizedSet(new HashSet<String>());

        Session(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    LiveSocket(Backend backend, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.backend = backend;
        setReuseAddr(true);
        setDaemon(true);
    }

    void startAndWait() throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS) || startError != null) {
                throw new IOException("live socket did not start on port " + getPort(), startError);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Map<String, String> query = new HashMap<>();
        String resource = handshake.getResourceDescriptor();
        int q = resource.indexOf('?');
        Backend.parseQuery(q < 0 ? "" : resource.substring(q + 1), query);
        sessions.put(conn, new Session(query.get("device_id")));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        sessions.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Session s = sessions.get(conn);
        if (s == null) {
            return;
        }
        String event;
        String groupId;
        try {
            JsonObject o = JsonParser.parseString(text).getAsJsonObject();
            event = o.get("event").getAsString();
            groupId = Backend.str(o.getAsJsonObject("data").getAsJsonObject("group"), "_id");
        } catch (RuntimeException unreadable) {
            return;
        }
        if (groupId != null && event.equals("join_group")) {
            s.joined.add(groupId);
        } else if (groupId != null && event.equals("leave_group")) {
            s.joined.remove(groupId);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }

    // ----------------------------------------------------------------------------------------- pushes

    /** Sends the event to every socket of these users. */
    void pushToUsers(Collection<String> userIds, String event, JsonObject data) {
        String message = frame(event, data);
        for (Map.Entry<WebSocket, Session> en : snapshot().entrySet()) {
            String uid = backend.core.userIdForDevice(en.getValue().deviceId);
            if (uid != null && userIds.contains(uid)) {
                send(en.getKey(), message);
            }
        }
    }

    /** Sends the event to the sockets that joined the group and to the sockets of its members. */
    void pushToGroup(String groupId, Collection<String> memberIds, String event, JsonObject data) {
        String message = frame(event, data);
        for (Map.Entry<WebSocket, Session> en : snapshot().entrySet()) {
            String uid = backend.core.userIdForDevice(en.getValue().deviceId);
            if (en.getValue().joined.contains(groupId) || (uid != null && memberIds.contains(uid))) {
                send(en.getKey(), message);
            }
        }
    }

    /** Whether a socket of this user is open. */
    boolean isOnline(String userId) {
        for (Session s : snapshot().values()) {
            if (userId != null && userId.equals(backend.core.userIdForDevice(s.deviceId))) {
                return true;
            }
        }
        return false;
    }

    private Map<WebSocket, Session> snapshot() {
        synchronized (sessions) {
            return new LinkedHashMap<>(sessions);
        }
    }

    private static void send(WebSocket conn, String frame) {
        if (conn.isOpen()) {
            conn.send(frame);
        }
    }

    private static String frame(String event, JsonObject data) {
        return Backend.GSON.toJson(Backend.obj("event", event, "data", data));
    }
}
