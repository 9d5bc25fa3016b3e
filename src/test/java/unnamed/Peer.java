package unnamed;

import java.io.DataInputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/** A second player: a plain socket client that sends the game's own requests (GameRequestBuilder). */
public final class Peer {
    final Socket socket;
    final DataInputStream in;
    String uid, sendto;

    Peer(int port) throws Exception {
        socket = new Socket("127.0.0.1", port);
        socket.setSoTimeout(200);
        in = new DataInputStream(socket.getInputStream());
    }

    /** Registers a man, logs in and walks into the room. */
    public static Peer enter(String name, String pin, int room) throws Exception {
        return enter(name, pin, room, "男");
    }

    public static Peer enter(String name, String pin, int room, String sex) throws Exception {
        Peer peer = new Peer(Online.server.port());
        peer.send(GameRequestBuilder.register(GameData.defaultSeat, name, pin, sex));
        peer.uid = tag(peer.next("REGISTER_OK"), "uid");
        peer.send(GameRequestBuilder.login(GameData.defaultSeat, peer.uid, pin));
        peer.sendto = tag(peer.next("LOGIN_OK"), "sendto");
        peer.send(GameRequestBuilder.jumpRoom(GameData.defaultSeat, peer.uid, String.valueOf(room)));
        // The server answers in order: once the room's list comes back, the player stands in it.
        peer.send(GameRequestBuilder.seekRoom(GameData.defaultSeat, peer.uid, String.valueOf(room)));
        peer.next("SEEKROOM_OK");
        return peer;
    }

    /** The binding SMS, K3+uid+PIN, from this player's own phone to the game's number, through the SMS stand-in. */
    public void bind(final String number, String pin) throws Exception {
        org.microemu.cldc.sms.Connection.send(number, "127.0.0.1:" + Online.server.port(), "sms://" + sendto,
            ("K3+" + uid + "+" + pin).getBytes("UTF-8"));
        Emulator.waitFor("the server binds " + number, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return number.equals(Emulator.field(Online.account(uid), "mobile"));
            }
        });
    }

    public void send(byte[] packet) throws Exception {
        socket.getOutputStream().write(packet);
        socket.getOutputStream().flush();
    }

    /** Reads replies until one whose cmd or funid is the one asked for; fails after 10 s. */
    public String next(String name) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            try {
                byte[] frame = new byte[in.readInt()];
                in.readFully(frame);
                String xml = new String(frame, "UTF-8");
                if (tag(xml, "cmd").equals(name) || tag(xml, "funid").equals(name))
                    return xml;
            } catch (SocketTimeoutException e) {
                // keep waiting
            }
        }
        throw new AssertionError("no " + name + " reached the second player");
    }

    static String tag(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        return start < 0 ? "" : xml.substring(start + name.length() + 2, xml.indexOf("</" + name + ">"));
    }
}
