/*
 * Serves the game client's framed XML requests on a loopback socket. serve accepts each connection
 * and starts a Session whose reader thread decodes length-prefixed packets, and whose writer
 * thread drains a queue of reply frames, pausing REPLY_GAP ms after each. Packets beginning with
 * GWSJ go to handle, then to transfer, which dispatch on cmd and funid to methods that read and
 * change the shared accounts, online sessions, mail counter and best scores; packets beginning
 * with SMS go to sms, which can set an account's mobile. Both kinds run while holding the
 * GameServer's lock, so requests from different sessions never interleave, and replies meant for
 * another player are queued on that player's own Session. A session must log in before transfer
 * requests are acted on, because handle ignores them while it has no account. When the reader
 * fails, the uid is dropped from online only if that entry still points at this session, so a
 * newer login for the same account keeps its place.
 */
package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ArrayList;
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
 * It is also the SMS gateway of the SMS stand-in (stubs/org/microemu/cldc/sms): a frame that starts
 * with "SMS" is a message to the game's number.
 *
 * The client reads one packet per poll into a 1024-byte buffer, and its screens take a reply's
 * flags on their own ticks, so each reply fits in 1024 bytes and follows the previous one by at
 * least REPLY_GAP ms.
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
        /** Friends (type 1) and blacklist (type 2): name to account, whose mobile the lists give. */
        final Map<String, Account> friends = new LinkedHashMap<String, Account>(), blocked = new LinkedHashMap<String, Account>();
        /** Item ids the player holds (GameData's monsterTable ids on the client). */
        final List<String> goods = new ArrayList<String>(Arrays.asList("1", "2", "3", "4", "5"));
        Fight fight;
        /** The profile posted for the match-making board, or null. */
        String resume;
        /** Mail: {id, sender, content}. */
        final List<String[]> inbox = new ArrayList<String[]>();
        /** Id of the last mail on the inbox page sent before; the next page starts after it. */
        int lastShown;
        int question;
        /** Set by a logout request, cleared by a login. */
        boolean loggedOut;

        String skills() {
            return family == 0 ? "逃跑;拳脚;" : "逃跑;拳脚;" + SCHOOL_SKILLS[family] + ";";
        }
    }

    static final String[] SCHOOL_SKILLS = {"", "剑法", "仙法", "冰法"};

    /** A hunting NPC: id, name, hp, the damage it strikes back with, and the silver it carries. */
    static final Object[][] GAME = {{"703", "狼", 40, 6, 30}, {"209", "蛇", 60, 8, 50}, {"308", "狐", 80, 10, 80}};
    /** Rooms where nobody may fight. */
    static final List<String> SAFE_ROOMS = Arrays.asList("30", "306", "210", "112", "23", "16", "7", "27", "19", "26", "14", "29", "24");

    /** The shop's goods: item id to {name, price}; armour ids start with A, weapons with W. */
    static final Map<String, Object[]> ITEMS = new HashMap<String, Object[]>();
    static {
        String[][] names = {{"W101", "长剑", "W102", "青锋剑", "W103", "鱼肠剑", "W104", "巨阙剑"},
            {"W105", "弯刀", "W111", "波斯弯刀", "W112", "圆月刀", "W113", "屠龙刀"},
            {"W114", "木棒", "W115", "竹棒", "W116", "翠玉棒", "W117", "如意棒"},
            {"A101", "布衣", "A102", "皮甲", "A103", "铠甲", "A104", "龙鳞甲"}};
        for (String[] group : names)
            for (int i = 0, price = 10; i < group.length; i += 2, price *= 10)
                ITEMS.put(group[i], new Object[] {group[i + 1], price});
    }

    /** The master of each school's rooms: room id to master id (as the client maps master ids). */
    static final Map<String, Integer> MASTERS = new HashMap<String, Integer>();
    static {
        String[] rooms = {"110", "105", "113", "102", "117", "101", "201", "206", "207", "203", "211", "201", "301", "305",
            "304", "302", "308", "301"};
        for (int i = 0; i < rooms.length; i += 2)
            MASTERS.put(rooms[i], Integer.valueOf(rooms[i + 1]));
    }
    static final String[] SCHOOLS = {"无门无派", "方寸山", "月宫", "雪山派"};
    static final String[] JOKES = {"书生问路，路人答：往前走，走到尽头就是。书生走到河边，问：尽头在哪？答：河对岸。",
        "店小二端汤，客官说汤里有只苍蝇。小二说：客官小声点，别人都要了。", "一人夜行怕鬼，唱歌壮胆，鬼说：别唱了，我怕。"};
    static final String[][] QUIZ = {{"长安城东边的城门叫什么？", "春明门"}, {"一年有几个节气？", "二十四"},
        {"银庄叫什么名字？", "和记银庄"}};
    int nextMail = 1;

    /** Best score per player for each mini-game kind. */
    final Map<String, Map<String, Integer>> bestScores = new HashMap<String, Map<String, Integer>>();

    /** A fight between a player and another player or a hunting NPC. */
    static class Fight {
        Account a, b;
        Object[] npc;
        int npcHp, rounds;

        Account other(Account me) {
            return me == a ? b : a;
        }
    }

    /** NPCs that stand in a room: room id to {npc id, name} pairs. */
    static final Map<Integer, String[][]> NPCS = new HashMap<Integer, String[][]>();
    static {
        NPCS.put(103, new String[][] {{"703", "狼"}});
        NPCS.put(204, new String[][] {{"209", "蛇"}});
        NPCS.put(302, new String[][] {{"308", "狐"}});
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
                    else if (text.startsWith("SMS"))
                        synchronized (GameServer.this) {
                            sms(text.substring(3).split(" ", 3));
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
                if (me != null) {
                    online.remove(me.uid);
                    me.loggedOut = true;
                }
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
            a.loggedOut = false;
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
            else if (funid.equals("seekme"))
                transfer("SEEKME_OK", "uid", me.uid, "myrank", me.rank, "myname", escape(me.name), "mymud_age", me.age,
                    "mygender", me.sex, "myhp", me.hp, "myexp", me.exp, "mygold", me.gold, "mybalance", me.bank);
            else if (funid.equals("seekother") || funid.equals("search_player"))
                describe(funid.toUpperCase(), unescape(tag(data, "myid")));
            else if (funid.equals("endow"))
                endow(tag(data, "receiveid"), tag(data, "endowmoney"));
            else if (funid.equals("endowgoods"))
                endowGoods(tag(data, "receiveid"), tag(data, "goodsid"));
            else if (funid.equals("dropgoods")) {
                String goods = tag(data, "goodsid");
                if (me.goods.remove(goods))
                    transfer("DROPGOODS_SCUESS", "resultdes", "你丢掉了物品" + goods);
                else
                    transfer("DROPGOODS_FAIL", "resultdes", "你没有这件物品");
            } else if (funid.equals("chatpublic")) {
                for (Session s : online.values())
                    if (s != this && s.me.room == me.room && !s.me.blocked.containsKey(me.name))
                        s.transfer("CHATPUBLIC", "content", tag(data, "content"));
            } else if (funid.equals("chatprivate")) {
                // Addressed by uid, or by a bound mobile.
                String receiver = tag(data, "receiveid");
                Session to = online.get(receiver);
                for (Session s : online.values())
                    if (to == null && receiver.length() > 0 && receiver.equals(s.me.mobile))
                        to = s;
                if (to != null && !to.me.blocked.containsKey(me.name))
                    to.transfer("CHATPRIVATE", "content", tag(data, "content"), "name",
                        escape(me.name), "sendid", me.uid);
            } else if (funid.equals("getnamelist"))
                nameList(tag(data, "type"));
            else if (funid.equals("addtonamelist") || funid.equals("deletefromnamelist")) {
                Map<String, Account> list = tag(data, "htype").equals("2") ? me.blocked : me.friends;
                String name = unescape(tag(data, "hname"));
                boolean add = funid.startsWith("add");
                boolean ok = add ? byName(name) != null && !list.containsKey(name) : list.containsKey(name);
                if (ok && add)
                    list.put(name, byName(name));
                else if (ok)
                    list.remove(name);
                transfer("NAME_LIST_" + (add ? "ADD" : "DELETE") + (ok ? "_OK" : "_FAIL"));
            } else if (funid.equals("defy"))
                defy(tag(data, "attackid"), tag(data, "roomid"));
            else if (funid.equals("defyb"))
                defied(tag(data, "of").equals("ok"));
            else if (funid.equals("fighting"))
                fighting(unescape(tag(data, "skill")));
            else if (funid.equals("flee"))
                flee();
            else if (funid.equals("surrender"))
                surrender();
            else if (funid.equals("item_buy"))
                buy(tag(data, "itemid"));
            else if (funid.equals("savemoney") || funid.equals("fetchmoney"))
                bank(funid.equals("savemoney"), tag(data, "money"));
            else if (funid.equals("suanming"))
                fortune(tag(data, "birthday"));
            else if (funid.equals("play_end"))
                playEnd(Integer.parseInt(tag(data, "kind")), Integer.parseInt(tag(data, "score")));
            else if (funid.equals("get_sc_list"))
                scores(tag(data, "kind"));
            else if (funid.equals("baishi"))
                baishi(tag(data, "roomid"));
            else if (funid.equals("panshi")) {
                if (me.family == 0)
                    transfer("PANSHI_FAIL", "resultdes", "你本无师门，何来叛师？");
                else {
                    // Leaving the school costs its skills.
                    me.family = me.master = me.uskill = me.wskill = me.uskilll = me.wskilll = 0;
                    me.rank = "布衣";
                    me.weapon = "赤手空拳";
                    transfer("PANSHI_OK", "resultdes", "你叛出了师门。", "rank", me.rank);
                }
            } else if (funid.equals("rename"))
                rename(unescape(tag(data, "fnewname")));
            else if (funid.equals("getjoke")) {
                if (me.gold < 10)
                    transfer("GETJOKE_FAIL", "resultdes", "您身上没有足够的银两");
                else {
                    me.gold -= 10;
                    transfer("GETJOKE_SCUESS", "resultdes", JOKES[me.gold / 10 % JOKES.length], "gold", me.gold);
                }
            } else if (funid.equals("questions"))
                quiz(unescape(tag(data, "up")));
            else if (funid.equals("mm_post")) {
                if (me.gold < 50)
                    transfer("MM_POST_FAIL");
                else {
                    me.gold -= 50;
                    me.resume = unescape(tag(data, "resume"));
                    transfer("MM_POST_OK");
                }
            } else if (funid.equals("mm_receive"))
                profiles(tag(data, "gender"));
            else if (funid.equals("mm_detail")) {
                Account a = byName(unescape(tag(data, "name")));
                if (a == null || a.resume == null)
                    transfer("MM_DETAIL_FAIL");
                else
                    transfer("MM_DETAIL_OK", "resume", escape(a.resume));
            } else if (funid.equals("post_ui"))
                mail(unescape(tag(data, "receiver")), unescape(tag(data, "content")));
            else if (funid.equals("get_ui"))
                inbox(Integer.parseInt(tag(data, "page")));
            else if (funid.equals("get_uid")) {
                for (String[] m : me.inbox)
                    if (m[0].equals(tag(data, "sysid")))
                        transfer("GET_UID_OK", "content", escape(m[2]));
            } else if (funid.equals("del_ul")) {
                List<String> ids = Arrays.asList(tag(data, "idlist").split(";"));
                for (int i = me.inbox.size() - 1; i >= 0; i--)
                    if (ids.contains(me.inbox.get(i)[0]))
                        me.inbox.remove(i);
            } else if (funid.equals("get_ol"))
                ranking(Integer.parseInt(tag(data, "kind")));
            else if (funid.equals("fc") || funid.equals("fbi")) {
                if (me.fight != null)
                    end(me.fight);
                transfer(funid.toUpperCase() + "_OK");
            }
        }

        void baishi(String room) {
            Integer master = MASTERS.get(room);
            int school = Integer.parseInt(room) / 100;
            if (master == null)
                transfer("BAISHI_FAIL", "resultdes", "这里没有师父");
            else if (me.family != 0 && me.family != school)
                transfer("BAISHI_FAIL", "resultdes", "你已是" + SCHOOLS[me.family] + "的弟子，岂可另投他门？");
            else {
                me.family = school;
                me.master = master;
                me.rank = SCHOOLS[school] + "弟子";
                transfer("BAISHI_OK", "resultdes", "好，从今日起你便是" + SCHOOLS[school] + "的弟子了。", "family", me.family,
                    "rank", me.rank, "masterid", me.master);
            }
        }

        void rename(String name) {
            if (name.length() == 0 || byName(name) != null)
                transfer("RENAME_FAIL");
            else if (me.gold < 5000 || me.exp < 10000)
                transfer("RENAME_FAIL");
            else {
                me.gold -= 5000;
                me.exp -= 10000;
                me.name = name;
                transfer("RENAME_OK", "fnewname", escape(name), "fgold", me.gold, "fexp", me.exp);
            }
        }

        /** wan: the next question; da + answer: right (Q_OK) or try again (Q_ELSE); wen: the answer. */
        void quiz(String up) {
            String[] q = QUIZ[me.question % QUIZ.length];
            if (up.equals("wan")) {
                me.question++;
                transfer("Q_ELSE", "result", QUIZ[me.question % QUIZ.length][0]);
            } else if (up.equals("wen"))
                transfer("Q_ANSWER", "result", "答案是：" + q[1]);
            else if (up.startsWith("da") && up.substring(2).equals(q[1]))
                transfer("Q_OK", "result", "答对了！");
            else if (up.startsWith("da"))
                transfer("Q_ELSE", "result", "答错了，再想想：" + q[0]);
            else
                transfer("Q_FAIL");
        }

        void profiles(String gender) {
            StringBuilder names = new StringBuilder(), families = new StringBuilder(), ranks = new StringBuilder();
            int count = 0;
            for (Account a : accounts.values())
                if (a.resume != null && a.sex.equals(gender.equals("1") ? "女" : "男") && names.length() < 200) {
                    names.append(escape(a.name)).append(';');
                    families.append(a.family).append(';');
                    ranks.append(a.uid).append(';');
                    count++;
                }
            transfer("MM_RECEIVE_OK", "namelist", names, "familylist", families, "ranklist", ranks, "number", count,
                "gender", gender);
        }

        void mail(String receiver, String content) {
            Account to = accounts.containsKey(receiver) ? accounts.get(receiver) : byName(receiver);
            if (to == null)
                transfer("POST_UI_FAIL");
            else {
                to.inbox.add(new String[] {String.valueOf(nextMail++), me.name, content});
                transfer("POST_UI_OK");
            }
        }

        /**
         * Page 0 is the first 20 mails; each later page the 20 after the last one sent (read ones are
         * deleted in between), as id|sender|title; ... then (count); empty past the last page.
         */
        void inbox(int page) {
            StringBuilder list = new StringBuilder();
            int count = 0;
            for (int i = 0; i < me.inbox.size() && count < 20; i++) {
                String[] m = me.inbox.get(i);
                int id = Integer.parseInt(m[0]);
                if (page > 0 && id <= me.lastShown)
                    continue;
                me.lastShown = id;
                count++;
                String title = m[2].length() > 6 ? m[2].substring(0, 6) : m[2];
                list.append(m[0]).append('|').append(escape(m[1])).append('|').append(escape(title)).append(';');
            }
            if (count > 0)
                list.append('(').append(count).append(')');
            transfer("GET_UI_OK", "ilist", list);
        }

        /** Kinds 0 to 3 rank players by experience, weapon skill, hand skill and wealth; 4 counts each school's members. */
        void ranking(int kind) {
            StringBuilder list = new StringBuilder();
            if (kind == 4) {
                int[] members = new int[SCHOOLS.length];
                for (Account a : accounts.values())
                    members[a.family]++;
                for (int i = 1; i < SCHOOLS.length; i++)
                    list.append(i).append('|').append(members[i]).append(';');
            } else {
                List<Account> players = new ArrayList<Account>(accounts.values());
                final int k = kind;
                players.sort((x, y) -> value(y, k) - value(x, k));
                for (int i = 0; i < players.size() && i < 10; i++)
                    list.append(escape(players.get(i).name)).append('|').append(value(players.get(i), kind)).append('|')
                        .append(players.get(i).family).append(';');
            }
            transfer("GET_OL_OK", "olist", list, "kind", kind);
        }

        void buy(String id) {
            Object[] item = ITEMS.get(id);
            if (item == null)
                transfer("ITEM_BUY_FAIL", "cause", "本店没有这件货物");
            else if ((Integer) item[1] > me.gold)
                transfer("ITEM_BUY_FAIL", "cause", "你身上的银子不够");
            else {
                me.gold -= (Integer) item[1];
                boolean armour = id.startsWith("A");
                if (armour)
                    me.armor = (String) item[0];
                else
                    me.weapon = (String) item[0];
                transfer("ITEM_BUY_OK", "buyok", item[0] + ";" + me.gold + ";" + (armour ? 1 : 0));
            }
        }

        void bank(boolean save, String money) {
            int amount = silver(money);
            String reply = save ? "SAVEMONEY" : "FETCHMONEY";
            if (amount <= 0 || amount > (save ? me.gold : me.bank)) {
                transfer(reply + "_FAIL", "udes", save ? "你身上没有这么多银子" : "你的存款不够");
                return;
            }
            me.gold += save ? -amount : amount;
            me.bank += save ? amount : -amount;
            transfer(reply + "_OK", "ugold", me.gold, "ubalance", me.bank, "udes",
                (save ? "存入" : "取出") + amount + "两，存款余额" + me.bank + "两");
        }

        /** Reads the stars from a birthday yyyymmdd. */
        void fortune(String birthday) {
            String[] signs = {"摩羯", "水瓶", "双鱼", "白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手"};
            int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
            if (!birthday.matches("[0-9]{8}")) {
                transfer("SUANMING_FAIL", "birthdaydes", "生辰八字不对");
                return;
            }
            int month = Integer.parseInt(birthday.substring(4, 6)), day = Integer.parseInt(birthday.substring(6));
            if (month < 1 || month > 12 || day < 1 || day > 31) {
                transfer("SUANMING_FAIL", "birthdaydes", "生辰八字不对");
                return;
            }
            int sign = day < starts[month - 1] ? month - 1 : month % 12;
            int luck = Integer.parseInt(birthday) % 9 + 1;
            transfer("SUANMING_OK", "birthdaydes", "你是" + signs[sign] + "座，幸运数字是" + luck + "。");
        }

        /**
         * The gains of a mini-game: silver for tile match and dig, max hp for feeding, experience for
         * hunting and climbing, skill for the lessons; the gambling kinds bring the signed silver the
         * client has already counted.
         */
        void playEnd(int kind, int score) {
            String text = "";
            if (kind == 1 || kind == 2)
                me.gold += score;
            else if (kind == 3)
                me.hpmax += score / 10;
            else if (kind == 4 || kind == 7)
                me.exp += kind == 7 ? score * 100 : score;
            else if (kind == 5 || kind == 6) {
                if (kind == 5)
                    me.wskill += score / 10;
                else
                    me.uskill += score / 10;
                me.wskilll = me.wskill / 10;
                me.uskilll = me.uskill / 10;
            } else if (kind >= 253 && kind <= 255)
                me.gold = Math.max(0, me.gold + score);
            if (kind == 7)
                text = score == 1 ? "你登上了山顶，道行大进。" : "下次再来吧。";
            Map<String, Integer> best = bestScores.get(String.valueOf(kind));
            if (best == null)
                bestScores.put(String.valueOf(kind), best = new HashMap<String, Integer>());
            if (kind < 253 && (!best.containsKey(me.name) || best.get(me.name) < score))
                best.put(me.name, score);
            transfer("PLAY_END_OK", "hp", me.hpmax, "exp", me.exp, "uskill", me.uskill, "wskill", me.wskill, "uskilll",
                me.uskilll, "wskilll", me.wskilll, "gold", me.gold, "result", text);
        }

        void scores(String kind) {
            List<Map.Entry<String, Integer>> best = new ArrayList<Map.Entry<String, Integer>>(
                bestScores.containsKey(kind) ? bestScores.get(kind).entrySet() : new HashMap<String, Integer>().entrySet());
            best.sort((x, y) -> y.getValue() - x.getValue());
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < best.size() && i < 10; i++)
                list.append(escape(best.get(i).getKey())).append('|').append(best.get(i).getValue()).append(';');
            transfer("GET_SC_OK", "namescore", list);
        }

        void describe(String reply, String who) {
            Account a = reply.equals("SEEKOTHER") ? accounts.get(who) : byName(who);
            if (a == null)
                for (String[][] npcs : NPCS.values())
                    for (String[] npc : npcs)
                        if (npc[0].equals(who))
                            transfer(reply + "_OK", "otherdes", npc[1] + "：在此出没的野兽。");
            if (a == null)
                transfer(reply + "_FAIL");
            else
                transfer(reply + "_OK", "otherdes", escape(a.rank + a.name + "，" + a.sex + "，" + a.age + "岁，气血" + a.hp
                    + "/" + a.hpmax + "，" + (online.containsKey(a.uid) ? "在线" : "不在线")));
        }

        void endow(String receiver, String money) {
            Account to = accounts.get(receiver);
            int amount = silver(money);
            if (to == null || to == me)
                transfer("ENDOW_FAIL", "resultdes", "找不到给予的对象");
            else if (amount <= 0 || amount > me.gold)
                transfer("ENDOW_FAIL", "resultdes", "你身上没有这么多银子");
            else {
                me.gold -= amount;
                to.gold += amount;
                transfer("ENDOW_OK", "ugold", me.gold, "resultdes", "你给了" + escape(to.name) + amount + "两银子");
                if (online.containsKey(to.uid))
                    online.get(to.uid).transfer("BE_ENDOW", "ugold", to.gold, "resultdes",
                        escape(me.name) + "给了你" + amount + "两银子");
            }
        }

        void endowGoods(String receiver, String goods) {
            boolean npcHere = false;
            String[][] npcs = npcsIn(me.room);
            for (String[] npc : npcs)
                npcHere |= npc[0].equals(receiver);
            if (!npcHere)
                transfer("ENDOWGOODS_FAIL", "resultdes", "物品只能给这里的npc");
            else if (!me.goods.remove(goods))
                transfer("ENDOWGOODS_FAIL", "resultdes", "你没有这件物品");
            else
                transfer("ENDOWGOODS_OK", "resultdes", "你把物品" + goods + "给了它");
        }

        void nameList(String type) {
            Map<String, Account> list = type.equals("2") ? me.blocked : me.friends;
            StringBuilder names = new StringBuilder(), mobiles = new StringBuilder();
            for (Map.Entry<String, Account> e : list.entrySet()) {
                names.append(escape(e.getKey())).append(';');
                mobiles.append(e.getValue().mobile.length() == 0 ? "-" : e.getValue().mobile).append(';');
            }
            transfer(type.equals("2") ? "GETBLACKLIST_OK" : "GETFRIENDLIST_OK", "playername", names, "playermobile",
                mobiles, "number", list.size());
        }

        /** The stats of the other side, as DEFY_OK and BE_DEFIED carry them. */
        Object[] sideOf(Account a) {
            return new Object[] {"othername", escape(a.name), "otherid", a.uid, "otherhp", a.hp, "otherhpmax", a.hpmax,
                "othergender", a.sex.equals("女") ? 1 : 0, "otherfamily", a.family};
        }

        void defy(String target, String room) {
            if (SAFE_ROOMS.contains(room) || me.fight != null || me.hp <= 0) {
                transfer("DEFY_FAIL", "resultdes", me.hp <= 0 ? "你的气血尚未恢复" : "这里不能打斗");
                return;
            }
            for (Object[] npc : GAME)
                if (npc[0].equals(target)) {
                    Fight f = new Fight();
                    f.a = me;
                    f.npc = npc;
                    f.npcHp = (Integer) npc[2];
                    me.fight = f;
                    transfer("DEFY_OK", "othername", npc[1], "otherid", npc[0], "otherhp", npc[2], "otherhpmax", npc[2],
                        "othergender", 0, "otherfamily", 0, "resultdes", "一只" + npc[1] + "扑了上来", "skillslist", me.skills());
                    return;
                }
            Session other = online.get(target);
            if (other == null || other.me.room != me.room || other.me.fight != null)
                transfer("DEFY_FAIL", "resultdes", "对方不在这里");
            else {
                Fight f = new Fight();
                f.a = me;
                f.b = other.me;
                me.fight = other.me.fight = f;
                Object[] side = sideOf(me);
                other.transfer("BE_DEFIED", side[0], side[1], side[2], side[3], side[4], side[5], side[6], side[7], side[8],
                    side[9], side[10], side[11], "resultdes", escape(me.name) + "向你挑战", "skillslist", other.me.skills(),
                    "roomid", room);
            }
        }

        /** The defied player's answer. */
        void defied(boolean accept) {
            Fight f = me.fight;
            if (f == null || f.b != me)
                return;
            Session challenger = online.get(f.a.uid);
            if (!accept) {
                f.a.fight = me.fight = null;
                if (challenger != null)
                    challenger.transfer("DEFY_FAIL", "resultdes", escape(me.name) + "拒绝了你的挑战");
                return;
            }
            if (challenger != null) {
                Object[] side = sideOf(me);
                challenger.transfer("DEFY_OK", side[0], side[1], side[2], side[3], side[4], side[5], side[6], side[7], side[8],
                    side[9], side[10], side[11], "resultdes", escape(me.name) + "接受了你的挑战", "skillslist", f.a.skills());
            }
        }

        /** A skill's damage grows with its place in the player's list and the player's skill levels. */
        int damage(String skill) {
            int place = Arrays.asList(me.skills().split(";")).indexOf(skill);
            return 10 + 10 * Math.max(place, 1) + me.uskill + me.wskill;
        }

        void fighting(String skill) {
            Fight f = me.fight;
            if (f == null) {
                transfer("START_FAIL");
                return;
            }
            f.rounds++;
            int damage = damage(skill);
            if (f.npc != null) {
                f.npcHp = Math.max(0, f.npcHp - damage);
                if (f.npcHp > 0)
                    me.hp = Math.max(0, me.hp - (Integer) f.npc[3]);
                transfer("FIGHTING_ATTACK_OK", "hp", me.hp, "otherhp", f.npcHp, "resultdes",
                    "你用" + skill + "打中" + f.npc[1] + "，造成" + damage + "点伤害");
                if (f.npcHp == 0)
                    win(me, f, (Integer) f.npc[4], "你打败了" + f.npc[1]);
                else if (me.hp == 0)
                    lose(me, f, f.npc[1] + "打败了你");
                return;
            }
            Account other = f.other(me);
            other.hp = Math.max(0, other.hp - damage);
            transfer("FIGHTING_ATTACK_OK", "hp", me.hp, "otherhp", other.hp, "resultdes", "你用" + skill + "造成" + damage + "点伤害");
            if (online.containsKey(other.uid))
                online.get(other.uid).transfer("FIGHTING_BE_ATTACKED", "hp", other.hp, "otherhp", me.hp, "resultdes",
                    escape(me.name) + "用" + skill + "造成" + damage + "点伤害");
            if (other.hp == 0) {
                int prize = other.gold / 10;
                other.gold -= prize;
                win(me, f, prize, "你打败了" + escape(other.name));
                lose(other, f, escape(me.name) + "打败了你");
            }
        }

        void flee() {
            Fight f = me.fight;
            if (f == null)
                return;
            // Nobody gets away before a blow has been struck.
            if (f.rounds == 0) {
                transfer("FLEE_FAIL", "resultdes", "你没能逃掉");
                return;
            }
            end(f);
            result("RUNNER", me, "你逃跑了");
            if (f.b != null && online.containsKey(f.other(me).uid))
                online.get(f.other(me).uid).transfer("FC_OK");
        }

        void surrender() {
            Fight f = me.fight;
            if (f == null)
                return;
            end(f);
            me.gold = 0;
            me.exp -= me.exp * 2 / 1000;
            me.hp = me.hpmax / 5;
            if (f.b != null)
                win(f.other(me), null, 0, escape(me.name) + "认输了");
        }

        void win(Account a, Fight f, int prize, String text) {
            if (f != null)
                end(f);
            a.gold += prize;
            a.exp += 10;
            if (online.containsKey(a.uid))
                online.get(a.uid).result("WINNER", a, text + "，得到" + prize + "两银子和十天道行");
        }

        void lose(Account a, Fight f, String text) {
            end(f);
            a.hp = a.hpmax / 5;
            if (online.containsKey(a.uid))
                online.get(a.uid).result("LOSER", a, text);
        }

        void result(String funid, Account a, String text) {
            transfer(funid, "ugold", a.gold, "uexp", a.exp, "uhp", a.hp, "uweapon", a.weapon, "uarmor", a.armor,
                "resultdes", text);
        }

        /** The room's NPCs and the players in it. */
        void seekRoom(String reply, int room) {
            StringBuilder npcIds = new StringBuilder(), npcNames = new StringBuilder();
            String[][] npcs = npcsIn(room);
            for (String[] npc : npcs) {
                npcIds.append(npc[0]).append(';');
                npcNames.append(npc[1]).append(';');
            }
            StringBuilder ids = new StringBuilder(), names = new StringBuilder(), mobiles = new StringBuilder(),
                flags = new StringBuilder();
            int count = 0;
            // The asking player comes first: the client's lists leave row 0 out of add, block and chat.
            List<Session> here = new ArrayList<Session>();
            here.add(this);
            for (Session s : online.values())
                if (s != this && s.me.room == room)
                    here.add(s);
            for (Session s : here) {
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

    /** An amount of silver as sent; anything not a number counts as none. */
    static int silver(String money) {
        try {
            return Integer.parseInt(money);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String[][] npcsIn(int room) {
        return NPCS.containsKey(room) ? NPCS.get(room) : new String[0][];
    }

    static int value(Account a, int kind) {
        return kind == 0 ? a.exp : kind == 1 ? a.wskill : kind == 2 ? a.uskill : a.gold + a.bank;
    }

    static void end(Fight f) {
        f.a.fight = null;
        if (f.b != null)
            f.b.fight = null;
    }

    /**
     * An SMS from the SMS stand-in: {from, to, text}. The binding SMS, K3+uid+PIN sent to the game's
     * number, binds the sender's number to the account as its mobile.
     */
    void sms(String[] message) {
        String[] k = message[2].split("\\+", 3);
        Account a = message[1].equals(smsNumber) && k.length == 3 && k[0].equals("K3") ? accounts.get(k[1]) : null;
        if (a != null && a.pin.equals(k[2]))
            a.mobile = message[0];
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
