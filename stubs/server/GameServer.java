package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the online game's server, which can't be had here. A plain replacement that lets
 * altetro.AlteTro run on this machine: it listens on 127.0.0.1 only, speaks the client's protocol
 * (a 4-byte big-endian length, then "GWSJ" and the XML) and keeps its accounts and rooms in
 * memory. Every reply is computed from the request and this small state.
 *
 * Start: java stubs/server/GameServer.java PORT
 *
 * The client reads one packet per poll into a 1024-byte buffer, so each reply goes out in one
 * write, fits in 1024 bytes, and follows the previous one by at least REPLY_GAP ms.
 */
public class GameServer {
    static final int REPLY_GAP = 200;

    /** One player's stored state. */
    static class Account {
        String uid, name, pin, sex, mobile = "";
        int age = 16, gold = 1000, bank = 0, exp = 0, hp = 100, hpmax = 100, family = 0, master = 0;
        int uskill = 0, wskill = 0, uskilll = 0, wskilll = 0;
        String rank = "布衣", weapon = "无", armor = "无";
        int room = 303;
    }

    /** NPCs that stand in a room: room id to {npc id, name} pairs. */
    static final Map<Integer, String[][]> NPCS = new HashMap<Integer, String[][]>();
    static {
        NPCS.put(103, new String[][] {{"1030", "狼"}});
        NPCS.put(204, new String[][] {{"2040", "蛇"}});
        NPCS.put(302, new String[][] {{"3020", "狐"}});
    }

    final ServerSocket socket;
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Session> online = new HashMap<String, Session>();
    int nextUid = 10001;
    /** The number players send SMS to when they bind their mobile. */
    final String smsNumber;

    public GameServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        smsNumber = "1066" + socket.getLocalPort();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public static void main(String[] args) throws Exception {
        GameServer server = new GameServer(Integer.parseInt(args[0]));
        System.out.println("game server stand-in on 127.0.0.1:" + server.port());
        server.serve();
    }

    /** Starts accepting in a background thread. */
    public GameServer start() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                serve();
            }
        }, "game-server");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException {
        socket.close();
    }

    void serve() {
        try {
            while (true)
                new Session(socket.accept()).begin();
        } catch (IOException e) {
            // closed
        }
    }

    static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Builds "<a>1</a><b>2</b>..." from name, value pairs. */
    static String tags(Object... pairs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2)
            sb.append('<').append(pairs[i]).append('>').append(pairs[i + 1]).append("</").append(pairs[i]).append('>');
        return sb.toString();
    }

    /** One connected client: a reader on its own thread and a paced writer. */
    class Session {
        final Socket client;
        final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
        Account me;

        Session(Socket client) {
            this.client = client;
        }

        void begin() {
            Thread reader = new Thread(new Runnable() {
                public void run() {
                    read();
                }
            }, "session-reader");
            Thread writer = new Thread(new Runnable() {
                public void run() {
                    write();
                }
            }, "session-writer");
            reader.setDaemon(true);
            writer.setDaemon(true);
            reader.start();
            writer.start();
        }

        void read() {
            try {
                DataInputStream in = new DataInputStream(client.getInputStream());
                while (true) {
                    byte[] packet = new byte[in.readInt()];
                    in.readFully(packet);
                    String text = new String(packet, StandardCharsets.UTF_8);
                    if (text.startsWith("GWSJ"))
                        synchronized (GameServer.this) {
                            handle(text.substring(4));
                        }
                }
            } catch (IOException e) {
                synchronized (GameServer.this) {
                    if (me != null && online.get(me.uid) == this)
                        online.remove(me.uid);
                }
            }
        }

        void write() {
            try {
                OutputStream out = client.getOutputStream();
                while (true) {
                    out.write(replies.take());
                    out.flush();
                    Thread.sleep(REPLY_GAP);
                }
            } catch (Exception e) {
                // the client has gone
            }
        }

        void send(String xml) {
            byte[] body = ("GWSJ<xml>" + xml + "</xml>").getBytes(StandardCharsets.UTF_8);
            if (body.length + 4 > 1024)
                throw new IllegalStateException("reply longer than the client's buffer: " + xml);
            byte[] frame = new byte[body.length + 4];
            frame[0] = (byte) (body.length >> 24);
            frame[1] = (byte) (body.length >> 16);
            frame[2] = (byte) (body.length >> 8);
            frame[3] = (byte) body.length;
            System.arraycopy(body, 0, frame, 4, body.length);
            replies.add(frame);
        }

        void direct(String cmd, Object... pairs) {
            send(tags("cmd", cmd) + tags(pairs));
        }

        void transfer(String funid, Object... pairs) {
            send(tags("cmd", "transfer", "funid", funid) + tags(pairs));
        }

        void handle(String xml) {
            String cmd = tag(xml, "cmd");
            if (cmd.equals("register"))
                register(unescape(tag(xml, "name")), unescape(tag(xml, "password")), tag(xml, "sex"));
            else if (cmd.equals("login"))
                login(unescape(tag(xml, "uid")), unescape(tag(xml, "password")));
            else if (cmd.equals("logout")) {
                if (me != null)
                    online.remove(me.uid);
            } else if (cmd.equals("transfer") && me != null)
                transfer(tag(xml, "funid"), tag(xml, "data"));
        }

        void register(String name, String pin, String sex) {
            if (name.length() == 0) {
                direct("REGISTER_FAIL", "advise_nick", "", "error", "名字不能为空");
                return;
            }
            if (byName(name) != null) {
                int n = 1;
                while (byName(name + n) != null)
                    n++;
                direct("REGISTER_FAIL", "advise_nick", escape(name + n), "error", "名字已存在");
                return;
            }
            Account a = new Account();
            a.uid = String.valueOf(nextUid++);
            a.name = name;
            a.pin = pin;
            a.sex = sex;
            accounts.put(a.uid, a);
            direct("REGISTER_OK", "uid", a.uid);
        }

        void login(String uid, String pin) {
            Account a = accounts.containsKey(uid) ? accounts.get(uid) : byName(uid);
            if (a == null) {
                direct("LOGIN_FAIL", "error", "帐号不存在");
                return;
            }
            if (!a.pin.equals(pin)) {
                direct("LOGIN_FAIL", "error", "密码错误");
                return;
            }
            me = a;
            online.put(a.uid, this);
            direct("LOGIN_OK", "uid", a.uid, "usystemid", a.uid, "uname", escape(a.name), "uhp", a.hp,
                "ugender", a.sex, "umud_age", a.age, "ugold", a.gold, "ubalance", a.bank, "uexp", a.exp,
                "urank", a.rank, "ufamily", a.family, "uskill", a.uskill, "wskill", a.wskill, "uskilll", a.uskilll,
                "wskilll", a.wskilll, "sendto", smsNumber, "mobile", a.mobile, "weapon", a.weapon, "armor", a.armor,
                "uhpmax", a.hpmax, "masterid", a.master);
        }

        void transfer(String funid, String data) {
            if (funid.equals("jump"))
                me.room = Integer.parseInt(tag(data, "roomid"));
            else if (funid.equals("seekroom") || funid.equals("seekroomc"))
                seekRoom(funid.toUpperCase() + "_OK", Integer.parseInt(tag(data, "roomid")));
        }

        /** The room's NPCs and the other players in it. */
        void seekRoom(String reply, int room) {
            StringBuilder npcIds = new StringBuilder(), npcNames = new StringBuilder();
            String[][] npcs = NPCS.containsKey(room) ? NPCS.get(room) : new String[0][];
            for (String[] npc : npcs) {
                npcIds.append(npc[0]).append(';');
                npcNames.append(npc[1]).append(';');
            }
            StringBuilder ids = new StringBuilder(), names = new StringBuilder(), mobiles = new StringBuilder(),
                flags = new StringBuilder();
            int count = 0;
            for (Session s : online.values())
                if (s != this && s.me.room == room) {
                    ids.append(s.me.uid).append(';');
                    names.append(escape(s.me.name)).append(';');
                    mobiles.append(s.me.mobile).append(';');
                    flags.append("1;");
                    count++;
                }
            transfer(reply, "npcid", npcIds, "npcname", npcNames, "npcnumber", npcs.length, "playerid", ids,
                "playername", names, "playermobile", mobiles, "uiskjava", flags, "playernumber", count);
        }
    }

    public synchronized int accounts() {
        return accounts.size();
    }

    Account byName(String name) {
        for (Account a : accounts.values())
            if (a.name.equals(name))
                return a;
        return null;
    }
}
