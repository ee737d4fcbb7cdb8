// Stand-in for the Wireless Messaging API (JSR 120), which no registry serves: only the members the game calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    int numberOfSegments(Message message);

    void send(Message message) throws IOException;
}
