package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class MainMapTest {
    static int state(MainCanvas3 map) throws Exception {
        return ((Integer) Emulator.field(map, "state")).intValue();
    }

    @Test
    public void walkFlyAndQuit() throws Exception {
        final MIDlet game = Online.start();
        final MainCanvas3 map = Online.enter("小王", "1234");
        final String uid = GameData.focusText;
        // The map is painted: the room picture and the pad are on screen.
        Emulator.waitFor("the map paints", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.painted();
            }
        });
        assertEquals(30, GameData.timeoutSeconds);
        assertEquals("背阴巷", GameData.hintText);
        // Hidden and at once shown again, within one tick, the map keeps one frame loop.
        map.hideNotify();
        map.showNotify();
        Thread.sleep(500);
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals(MainCanvas3.class.getName()) && frame.getMethodName().equals("run"))
                    loops++;
        assertEquals(1, loops);
        // Up on the pad walks to the linked room 4; the server hears of it.
        Emulator.tap(33, 159);
        Emulator.waitFor("the player walks to room 4", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return GameData.timeoutSeconds == 4 && ((Integer) Emulator.field(Online.account(uid), "room")).intValue() == 4;
            }
        });
        assertEquals("白虎", GameData.hintText);
        // The top-right button hides and shows the room's action menu.
        boolean shown = ((Boolean) Emulator.field(map, "inBattle")).booleanValue();
        Emulator.tap(230, 10);
        assertEquals(!shown, ((Boolean) Emulator.field(map, "inBattle")).booleanValue());
        // The centre opens the map; a room that is not linked can't be flown to without experience.
        Emulator.tap(32, 180);
        Emulator.waitFor("the map opens", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return state(map) == 2;
            }
        });
        int offsetX = ((Integer) Emulator.field(map, "offsetX")).intValue();
        int offsetY = ((Integer) Emulator.field(map, "offsetY")).intValue();
        Emulator.tap(50 + 10 + offsetX, 235 + 6 + offsetY);
        Emulator.waitFor("the flight is refused", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return state(map) == -3;
            }
        });
        assertTrue(GameData.sessionToken.startsWith("你用力往天上跳了跳"));
        assertEquals(4, GameData.timeoutSeconds);
        // 退出 asks first; 确定 logs out and ends the MIDlet.
        Emulator.tap(120, 100);
        Emulator.waitFor("back on the map", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return state(map) == 1;
            }
        });
        Emulator.tap(46, 280);
        Emulator.waitFor("the quit dialog shows", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return state(map) == 8;
            }
        });
        int[] at = (int[]) Emulator.field(map, "dialogLayout");
        Emulator.tap(20 + at[1] + at[3] / 2, 50 + at[2] + at[4] / 2);
        Emulator.waitFor("the MIDlet ends", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.ended(game);
            }
        });
        assertFalse(((Map) Emulator.field(Online.server, "online")).containsKey(uid));
        // The logout request itself arrived before the connection closed.
        assertTrue(((Boolean) Emulator.field(Online.account(uid), "loggedOut")).booleanValue());
    }
}
