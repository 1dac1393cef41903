package com.obvomex.ObvoMex.websocket;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.obvomex.ObvoMex.utils.logs.L;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URL;

/**
 * The live socket over a plain WebSocket (org.java-websocket).
 * The host URL http(s)://host:port/path becomes ws(s)://host:port/path?query (the query without its leading '&').
 * Every event, both ways, is one text frame holding a JSON object: {"event": "name", "data": {...}}.
 */
public class WebSocketObvoMex {
    private static final String TAG = "WebSocketObvoMex: %s";
    private static final String KEY_EVENT = "event";
    private static final String KEY_DATA = "data";

    private final WebSocketClient client;

    private WebSocketObvoMex(URI uri, final WebSocketCallback callback) {
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                callback.onOpen();
                callback.onConnect();
            }

            @Override
            public void onMessage(String message) {
                JsonObject frame = parseEvent(message);
                if (frame == null) {
                    callback.onMessage(message);
                } else {
                    JsonElement data = frame.get(KEY_DATA);
                    callback.on(frame.get(KEY_EVENT).getAsString(),
                            data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject());
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                L.d(TAG, "closed: " + code + " " + reason);
                callback.onDisconnect();
            }

            @Override
            public void onError(Exception ex) {
                L.w(TAG, ex);
                callback.onError();
            }
        };
    }

    /**
     * @param url      the socket host (Constants.API_SOCKET_HOST)
     * @param query    the query parameters, as "&name=value&..."
     * @param callback hears the connection and the server's events
     */
    public static WebSocketObvoMex create(URL url, String query, WebSocketCallback callback) {
        String scheme = "https".equals(url.getProtocol()) ? "wss" : "ws";
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        String path = url.getPath().length() == 0 ? "/" : url.getPath();
        String parameters = query == null ? "" : query.startsWith("&") ? query.substring(1) : query;
        URI uri = URI.create(scheme + "://" + url.getHost() + ":" + port + path
                + (parameters.length() == 0 ? "" : "?" + parameters));
        return new WebSocketObvoMex(uri, callback);
    }

    /** Opens the connection (on the socket's own thread); the callback hears when it is open. */
    public void connectWebSocket() {
        client.connect();
    }

    public void closeWebSocket() {
        client.close();
    }

    public boolean isConnected() {
        return client.isOpen();
    }

    /** Sends the event {"event": event, "data": data} when the socket is open. */
    public void emit(String event, JsonObject data) {
        if (!client.isOpen()) {
            L.w(TAG, "not connected, dropped " + event);
            return;
        }
        JsonObject frame = new JsonObject();
        frame.addProperty(KEY_EVENT, event);
        frame.add(KEY_DATA, data);
        client.send(frame.toString());
    }

    private static JsonObject parseEvent(String message) {
        try {
            JsonElement element = JsonParser.parseString(message);
            if (element.isJsonObject() && element.getAsJsonObject().has(KEY_EVENT)
                    && element.getAsJsonObject().get(KEY_EVENT).isJsonPrimitive()) {
                return element.getAsJsonObject();
            }
        } catch (JsonParseException e) {
            // not JSON: a plain message
        }
        return null;
    }
}
