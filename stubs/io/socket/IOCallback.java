// Stand-in for socket.io-java-client (the old socket.io client API, not served here): told of the socket's connection, messages, events and errors.
package io.socket;

import com.google.gson.JsonElement;

public interface IOCallback {

    void onDisconnect();

    void onConnect();

    void onMessage(String data, IOAcknowledge ack);

    void onMessage(JsonElement json, IOAcknowledge ack);

    void on(String event, IOAcknowledge ack, JsonElement... args);

    void onError(SocketIOException socketIOException);
}
