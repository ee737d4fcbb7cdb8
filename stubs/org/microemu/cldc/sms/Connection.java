// Stand-in for the phone's SMS: MicroEmulator opens "sms://..." through this class; it accepts
// each message and logs its address and payload instead of sending it.
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new Sms();
    }

    /**
     * Counts 160 characters per segment for text and binary payloads alike, where JSR 120 makes
     * the count depend on the payload's encoding; an empty payload gives 1.
     */
    public int numberOfSegments(Message message) {
        return 1 + (((Sms) message).payload.length() - 1) / 160;
    }

    public void send(Message message) throws IOException {
        Sms sms = (Sms) message;
        System.out.println("SMS to " + sms.address + ": " + sms.payload);
    }

    public void close() {
    }

    static final class Sms implements TextMessage, BinaryMessage {
        String address;
        String payload = "";

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String text) {
            payload = text;
        }

        public void setPayloadData(byte[] data) {
            payload = new String(data);
        }
    }
}
