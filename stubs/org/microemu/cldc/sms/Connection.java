package org.microemu.cldc.sms;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * STAND-IN for the phone's SMS, a device the emulator does not have. MicroEmulator looks up the
 * handler of the sms scheme under this class name; this one comes before microemu-jsr-120's empty
 * one on the classpath (that jar still gives the javax.wireless.messaging API).
 *
 * send hands a binary message from this phone's own number (setting sms.number) to the number it
 * is addressed to ("sms://NUMBER:PORT") over to the SMS gateway on this machine (setting
 * sms.gateway, host:port: the server stand-in's port). It goes as one frame: a 4-byte big-endian
 * length, then "SMS", the two numbers each followed by a space, and the payload. The tests' second
 * phone sends its own number's SMS through the static send.
 * Only what LoginCanvas calls is served; the rest of MessageConnection refuses.
 */
public class Connection implements MessageConnection, ConnectionImplementation {
    /** A binary message: the address and payload it was given. */
    static class Binary implements BinaryMessage {
        String address;
        byte[] payload = new byte[0];

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return null;
        }

        public byte[] getPayloadData() {
            return payload;
        }

        public void setPayloadData(byte[] data) {
            payload = data;
        }
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new Binary();
    }

    public void send(Message message) throws IOException {
        send(System.getProperty("sms.number"), System.getProperty("sms.gateway"), message.getAddress(),
            ((BinaryMessage) message).getPayloadData());
    }

    /** Hands one message from the phone number from, addressed as "sms://NUMBER[:PORT]", to the gateway. */
    public static void send(String from, String gateway, String address, byte[] payload) throws IOException {
        if (from == null || gateway == null)
            throw new IOException("set sms.number and sms.gateway to send an SMS");
        String to = address.substring("sms://".length());
        if (to.indexOf(':') >= 0)
            to = to.substring(0, to.indexOf(':'));
        byte[] head = ("SMS" + from + " " + to + " ").getBytes("UTF-8");
        int colon = gateway.lastIndexOf(':');
        Socket socket = new Socket(gateway.substring(0, colon), Integer.parseInt(gateway.substring(colon + 1)));
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(head.length + payload.length);
            out.write(head);
            out.write(payload);
            out.flush();
        } finally {
            socket.close();
        }
    }

    public void close() {
    }

    public Message newMessage(String type, String address) {
        throw new UnsupportedOperationException();
    }

    public int numberOfSegments(Message message) {
        throw new UnsupportedOperationException();
    }

    public Message receive() {
        throw new UnsupportedOperationException();
    }

    public void setMessageListener(MessageListener listener) {
        throw new UnsupportedOperationException();
    }
}
