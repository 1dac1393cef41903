// Stand-in for socket.io-java-client (the old socket.io client API, not served here): a socket.io 0.9 connection (HTTP handshake, then packets over a WebSocket), carried by the served Java-WebSocket client.
package io.socket;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SocketIO {

    private static SSLContext defaultSslContext;

    private String queryString = "";
    private WebSocketClient client;
    private volatile boolean connected;

    public static synchronized void setDefaultSSLSocketFactory(SSLContext sslContext) {
        defaultSslContext = sslContext;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString == null ? "" : queryString;
    }

    /**
     * Shakes hands with the socket.io server at host (GET /socket.io/1/), then opens the session's WebSocket.
     * The callback hears of the connection (the server's connect packet), events, messages, errors and the end.
     */
    public void connect(String host, final IOCallback callback) throws MalformedURLException {
        URL url = new URL(host);
        String query = queryString.isEmpty() || queryString.startsWith("&") ? queryString : "&" + queryString;
        String sessionId;
        try {
            URL handshakeUrl = new URL(url, "/socket.io/1/?t=" + System.currentTimeMillis() + query);
            String response = get(handshakeUrl);
            String[] handshake = response == null ? new String[0] : response.split(":");
            if (handshake.length < 4 || !handshake[3].contains("websocket")) {
                throw new IOException("The server offers no websocket transport: " + response);
            }
            sessionId = handshake[0];
        } catch (IOException e) {
            callback.onError(new SocketIOException("Handshake failed", e));
            return;
        }

        String scheme = "https".equals(url.getProtocol()) ? "wss" : "ws";
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        URI uri = URI.create(scheme + "://" + url.getHost() + ":" + port + "/socket.io/1/websocket/" + sessionId
                + (query.isEmpty() ? "" : "?" + query.substring(1)));
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
            }

            @Override
            public void onMessage(String packet) {
                onPacket(packet, callback);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                connected = false;
                callback.onDisconnect();
            }

            @Override
            public void onError(Exception ex) {
                callback.onError(new SocketIOException("Socket error", ex));
            }
        };
        if (defaultSslContext != null && "wss".equals(scheme)) {
            client.setSocketFactory(defaultSslContext.getSocketFactory());
        }
        client.connect();
    }

    /** Packets are "type:id:endpoint:data"; acknowledgements are not asked for, so the callback gets none. */
    private void onPacket(String packet, IOCallback callback) {
        String[] parts = packet.split(":", 4);
        String data = parts.length > 3 ? parts[3] : "";
        switch (parts[0]) {
            case "0":
                client.close();
                break;
            case "1":
                connected = true;
                callback.onConnect();
                break;
            case "2":
                client.send("2::");
                break;
            case "3":
                callback.onMessage(data, null);
                break;
            case "4":
                callback.onMessage(JsonParser.parseString(data), null);
                break;
            case "5":
                JsonObject event = JsonParser.parseString(data).getAsJsonObject();
                JsonArray args = event.has("args") ? event.getAsJsonArray("args") : new JsonArray();
                JsonElement[] argArray = new JsonElement[args.size()];
                for (int i = 0; i < argArray.length; i++) {
                    argArray[i] = args.get(i);
                }
                callback.on(event.get("name").getAsString(), null, argArray);
                break;
            case "7":
                callback.onError(new SocketIOException(data, null));
                break;
            default:
                break;
        }
    }

    private static String get(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (defaultSslContext != null && connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setSSLSocketFactory(defaultSslContext.getSocketFactory());
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            return reader.readLine();
        } finally {
            connection.disconnect();
        }
    }

    public void emit(String event, JsonElement... args) {
        JsonObject packet = new JsonObject();
        packet.addProperty("name", event);
        JsonArray array = new JsonArray();
        for (JsonElement arg : args) {
            array.add(arg);
        }
        packet.add("args", array);
        if (client != null && client.isOpen()) {
            client.send("5:::" + packet);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        if (client != null) {
            if (client.isOpen()) {
                client.send("0::");
            }
            client.close();
        }
        connected = false;
    }
}
