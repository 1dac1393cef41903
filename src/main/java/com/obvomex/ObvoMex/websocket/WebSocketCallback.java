package com.obvomex.ObvoMex.websocket;

import com.google.gson.JsonObject;

/**
 * What a WebSocketObvoMex tells about its connection. It is called on the socket's own thread.
 */
public interface WebSocketCallback {

    /** The WebSocket handshake is done. */
    void onOpen();

    /** The connection is ready for events (comes right after onOpen). */
    void onConnect();

    /** The connection is closed (by either side, or after an error). */
    void onDisconnect();

    /** A text frame that is not an event. */
    void onMessage(String data);

    /** The connection failed or broke. */
    void onError();

    /** An event from the server: its name and its data. */
    void on(String event, JsonObject jsonObject);
}
