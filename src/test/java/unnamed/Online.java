package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import server.GameServer;

/**
 * Starts the server stand-in on a free loopback port and altetro.AlteTro pointed at it by its
 * setting, and works the login screens with the pointer as a player does.
 */
public final class Online {
    public static GameServer server;
    /** This phone's own number, which the SMS stand-in sends from. */
    static final String PHONE = "13800000001";

    private Online() {
    }

    /** The stand-in's record of a player, by uid. */
    static Object account(String uid) throws Exception {
        return ((java.util.Map) Emulator.field(server, "accounts")).get(uid);
    }

    /** First start: the declaration form, then the splash, up to the login screen. */
    public static MIDlet start() throws Exception {
        server = new GameServer(0).start();
        System.setProperty("altetro.server", "socket://127.0.0.1:" + server.port());
        System.setProperty("sms.gateway", "127.0.0.1:" + server.port());
        System.setProperty("sms.number", PHONE);
        MIDlet game = Emulator.start("altetro.AlteTro");
        Emulator.waitFor("the declaration shows", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof Form;
            }
        });
        Emulator.command("同意");
        waitForLoginScreen(0);
        return game;
    }

    static LoginCanvas login() {
        return (LoginCanvas) Emulator.current();
    }

    static int state() throws Exception {
        return ((Integer) Emulator.field(login(), "screenState")).intValue();
    }

    static void waitForLoginScreen(final int state) throws Exception {
        Emulator.waitFor("login screen state " + state, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.current() instanceof LoginCanvas && state() == state;
            }
        });
    }

    /** The dialog's text once it reads as given. */
    static void waitForMessage(final String start) throws Exception {
        Emulator.waitFor("the dialog reads " + start, new Emulator.Condition() {
            public boolean holds() {
                return GameData.sessionToken.startsWith(start);
            }
        });
    }

    /** Taps button i of the dialog the login screen shows; a one-button dialog's button is both. */
    static void tapDialog(int i) throws Exception {
        Thread.sleep(300);
        int x = ((Integer) Emulator.field(login(), "panelX")).intValue();
        int y = ((Integer) Emulator.field(login(), "panelY")).intValue();
        int mode = ((Integer) Emulator.field(login(), "labelMode")).intValue();
        int[] at = (int[]) Emulator.field(login(), "layoutBounds");
        Emulator.tap(x + at[Math.min(i, mode - 1)] + at[mode + 1] / 2, y + at[mode] + at[mode + 2] / 2);
    }

    /** Fills in the register screen and confirms the welcome; returns when the server answered. */
    public static void register(String name, String pin, boolean female) throws Exception {
        if (state() == 0)
            Emulator.tap(80, 240);
        waitForLoginScreen(1);
        Emulator.tap(150, 167);
        Emulator.type(name, "确定");
        Emulator.tap(150, 192);
        Emulator.type(pin, "确定");
        Emulator.tap(female ? 160 : 110, 217);
        Emulator.tap(127, 240);
        waitForMessage("欢迎");
        tapDialog(1);
        Emulator.waitFor("the server answers the registration", new Emulator.Condition() {
            public boolean holds() {
                return GameData.sessionToken.startsWith("注册");
            }
        });
    }

    /** Fills in account and PIN and logs in; returns when the server answered. */
    public static void logIn(String account, String pin, boolean remember) throws Exception {
        waitForLoginScreen(0);
        Emulator.tap(150, 167);
        Emulator.type(account, "确定");
        Emulator.tap(150, 195);
        Emulator.type(pin, "确定");
        Emulator.tap(remember ? 130 : 165, 217);
        Emulator.tap(127, 240);
        Emulator.waitFor("the server answers the login", new Emulator.Condition() {
            public boolean holds() {
                return GameData.isRepeat || GameData.sessionToken.startsWith("为了");
            }
        });
    }

    /** The pad's tap points for right, down, left and up (link columns 2 to 5 of the room tables). */
    static final int[][] PAD = {{53, 181}, {33, 201}, {11, 181}, {33, 159}};

    /** Walks the map with the pad along the rooms' links (breadth first) to the room. */
    public static void walkTo(final int room) throws Exception {
        java.util.Map<Integer, int[]> links = new java.util.HashMap<Integer, int[]>();
        for (String[][] table : new String[][][] {GameData.sceneLinks, GameData.mapNodes, GameData.townLinks, GameData.cityLinks})
            for (String[] row : table)
                links.put(Integer.valueOf(row[0]), new int[] {Integer.parseInt(row[2]), Integer.parseInt(row[3]),
                    Integer.parseInt(row[4]), Integer.parseInt(row[5])});
        java.util.Map<Integer, Integer> cameFrom = new java.util.HashMap<Integer, Integer>();
        java.util.LinkedList<Integer> queue = new java.util.LinkedList<Integer>();
        queue.add(GameData.timeoutSeconds);
        cameFrom.put(GameData.timeoutSeconds, null);
        while (!queue.isEmpty() && !cameFrom.containsKey(room)) {
            int at = queue.removeFirst();
            if (links.containsKey(at))
                for (int next : links.get(at))
                    if (next != 0 && !cameFrom.containsKey(next)) {
                        cameFrom.put(next, at);
                        queue.add(next);
                    }
        }
        java.util.LinkedList<Integer> path = new java.util.LinkedList<Integer>();
        for (Integer at = room; at != null && at != GameData.timeoutSeconds; at = cameFrom.get(at))
            path.addFirst(at);
        for (final int next : path) {
            int[] way = links.get(GameData.timeoutSeconds);
            int direction = 0;
            while (way[direction] != next)
                direction++;
            Emulator.tap(PAD[direction][0], PAD[direction][1]);
            Emulator.waitFor("the player walks to room " + next, new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return GameData.timeoutSeconds == next
                        && ((Integer) Emulator.field(Emulator.current(), "state")).intValue() == 1;
                }
            });
        }
    }

    /** Taps the room's action with this label in the top-right menu. */
    public static void action(String label) throws Exception {
        MainCanvas3 map = (MainCanvas3) Emulator.current();
        String[] labels = (String[]) Emulator.field(map, "menuLabels");
        for (int i = 1; i < labels.length; i += 2)
            if (labels[i].equals(label)) {
                Emulator.tap(190, 32 + 24 * (i / 2));
                return;
            }
        throw new AssertionError("no action " + label + " in room " + GameData.timeoutSeconds);
    }

    /** A new player registered and logged in, past the SMS binding, on the main map. */
    public static MainCanvas3 enter(String name, String pin) throws Exception {
        register(name, pin, false);
        tapDialog(1);
        logIn(GameData.focusText, pin, false);
        tapDialog(1);
        Emulator.waitFor("the main map shows", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof MainCanvas3;
            }
        });
        return (MainCanvas3) Emulator.current();
    }
}
