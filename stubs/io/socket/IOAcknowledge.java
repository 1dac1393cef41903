// Stand-in for socket.io-java-client (the old socket.io client API, not served here): the acknowledgement handed with a received message (none is asked for here).
package io.socket;

public interface IOAcknowledge {
}
