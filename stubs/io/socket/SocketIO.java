// Stand-in for socket.io-java-client (the old socket.io client API, not served here): the app takes its WebSocket path (Constants.IS_AFTY_SERVER_ENABLE is false) and no socket.io server is there, so a connection reports just that.
package io.socket;

import com.google.gson.JsonElement;

import java.net.MalformedURLException;

import javax.net.ssl.SSLContext;

public class SocketIO {

    public static void setDefaultSSLSocketFactory(SSLContext sslContext) {
    }

    public void setQueryString(String queryString) {
    }

    /** Tells the callback that no socket.io server answers at host. */
    public void connect(String host, IOCallback callback) throws MalformedURLException {
        callback.onError(new SocketIOException("No socket.io server at " + host, null));
    }

    public void emit(String event, JsonElement... args) {
    }

    public boolean isConnected() {
        return false;
    }

    public void disconnect() {
    }
}
