// Stand-in for socket.io-java-client (the old socket.io client API, not served here): an error of the socket connection.
package io.socket;

public class SocketIOException extends Exception {

    public SocketIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
