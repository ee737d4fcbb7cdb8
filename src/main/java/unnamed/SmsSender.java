package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender implements Runnable {
    private final RequestWaiter owner;

    /**
     * The byte argument is ignored; the package constructor below passes 0.
     */
    private SmsSender(RequestWaiter waiter, byte flag) {
        owner = waiter;
    }

    public final void run() {
        MessageConnection connection = null;
        String destination = "sms://" + RequestWaiter.getUrl(owner);

        try {
            connection = (MessageConnection) Connector.open(destination);

            if (RequestWaiter.isRunning(owner)) {
                // Text message
                TextMessage textMsg = (TextMessage) connection.newMessage("text");
                if (destination != null) {
                    textMsg.setAddress(destination);
                }
                textMsg.setPayloadText(RequestWaiter.getFile(owner));

                // When numberOfSegments returns 0, the message is neither sent nor marked as a
                // success.
                int segments = connection.numberOfSegments(textMsg);
                if (segments != 0) {
                    connection.send(textMsg);
                    RequestWaiter.markSucceeded(owner, true);
                }
            } else {
                // Binary message
                BinaryMessage binMsg = (BinaryMessage) connection.newMessage("binary");
                if (destination != null) {
                    binMsg.setAddress(destination);
                }
                // getBytes uses the platform's default character encoding.
                binMsg.setPayloadData(RequestWaiter.getFile(owner).getBytes());

                int segments = connection.numberOfSegments(binMsg);
                if (segments != 0) {
                    connection.send(binMsg);
                    RequestWaiter.markSucceeded(owner, true);
                }
            }
        } catch (Exception ex) {
            // Any failure is printed and leaves success unmarked.
            ex.printStackTrace();
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
            }
        }
    }

    SmsSender(RequestWaiter waiter) {
        this(waiter, (byte) 0);
    }
}
