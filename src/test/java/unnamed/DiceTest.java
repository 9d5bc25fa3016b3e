/*
 * Plays the dice table from the online map and checks that the stake is booked on both the client
 * and the server. Then it lowers the server's gold and checks that the table turns the player
 * away. field reads an int field of whatever screen is current, so it only works while the dice
 * canvas is shown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DiceTest {
    static int field(String name) throws Exception {
        return ((Integer) Emulator.field(Emulator.current(), name)).intValue();
    }

    @Test
    public void stakeOnBigRollAndBookTheSilverThenBeTurnedAwayWithoutSilver() throws Exception {
        Online.start();
        Online.enter("骰子王", "1234");
        final String uid = GameData.focusText;
        RoomTest.backOnTheMap();
        Online.walkTo(24);
        Online.action("一掷千金");
        Emulator.waitFor("the dice table opens", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof DiceGameCanvas && Emulator.painted();
            }
        });
        // Shown again after an interruption, the table keeps its one loop.
        ((DiceGameCanvas) Emulator.current()).showNotify();
        // The 100 chip, 大, 确定: the dice roll and the stake is settled with the server.
        Emulator.tap(170, 200);
        assertEquals(100, field("bet"));
        Emulator.tap(180, 90);
        Emulator.tap(193, 290);
        Emulator.waitFor("the dice settle", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((ScorePanel) Emulator.field(Emulator.current(), "popup")).isOpen();
            }
        }, 30000);
        final int cash = Integer.parseInt(GameData.gold);
        // Either outcome of the 100 stake is accepted, since the roll is not fixed: 1000 + 100 =
        // 1100 or 1000 - 100 = 900.
        assertTrue(cash == 900 || cash == 1100);
        Emulator.waitFor("the server books the stake", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // The client's cash is captured first. The server is then polled until it holds
                // the same amount.
                return MiniGamesTest.serverGold(uid) == cash;
            }
        });
        // 退出 on the result goes back to the map.
        ScorePanel popup = (ScorePanel) Emulator.field(Emulator.current(), "popup");
        int x = ((Integer) Emulator.field(popup, "button0X")).intValue();
        int y = ((Integer) Emulator.field(popup, "button0Y")).intValue();
        // The tap goes 8 right and 55 down from the popup's stored button0X and button0Y. For
        // example, (100, 200) is tapped at (108, 255).
        Emulator.tap(3 + x + 5, 50 + y + 5);
        RoomTest.backOnTheMap();
        // With less than 10 silver (as the server now says), the tables turn the player away.
        Object me = Online.account(uid);
        java.lang.reflect.Field gold = me.getClass().getDeclaredField("gold");
        gold.setAccessible(true);
        // The server-side account's private gold field is set to 5 by reflection, below the 10
        // that the refusal text names.
        gold.setInt(me, 5);
        Emulator.tap(23, 255);
        Emulator.waitFor("the server's account arrives", new Emulator.Condition() {
            public boolean holds() {
                // The test goes on only after the client shows 5, so the refusal is judged on the
                // new amount.
                return GameData.gold.equals("5");
            }
        });
        Emulator.tap(157, 302);
        RoomTest.backOnTheMap();
        Online.action("一掷千金");
        MasterTest.mapState(-3);
        assertEquals("最小赌注10两银子，先去赚点银子再来吧。", GameData.sessionToken);
    }
}
