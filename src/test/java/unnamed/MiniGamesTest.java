package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MiniGamesTest {
    /**
     * Reads the gold field of the server's account record by reflection, so the test can compare
     * the server's book with GameData.gold as the client shows it; ProfilesTest uses it too.
     */
    static int serverGold(String uid) throws Exception {
        return ((Integer) Emulator.field(Online.account(uid), "gold")).intValue();
    }

    @Test
    public void digFromTheMenuThenOddOrEvenForSilver() throws Exception {
        Online.start();
        Online.enter("小赵", "1234");
        String uid = GameData.focusText;
        RoomTest.backOnTheMap();
        // 寻宝 starts Dig online; its result panel books the round with the server.
        Online.action("寻宝");
        Emulator.waitFor("the reveal ends and the hero appears", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.current() instanceof GameScreen2 && DigTest.hero().isVisible();
            }
        }, 60000);
        // Cleared before the round ends, so the wait below passes only on the flag set by this
        // round's reply and not on a stale one.
        GameData.isFull = false;
        DigTest.endRound();
        Emulator.waitFor("the server's gains arrive", new Emulator.Condition() {
            public boolean holds() {
                return GameData.isFull;
            }
        });
        // 排行榜 lists the best scores; 返回, then 退出 back to the map.
        Emulator.action(Canvas.RIGHT);
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("the ranking arrives", new Emulator.Condition() {
            public boolean holds() {
                return GameData.isLoaded;
            }
        });
        // The ranking text must begin with this player's name followed by 0.
        assertTrue(GameData.nameText.startsWith("小赵|0;"));
        Emulator.action(Canvas.FIRE);
        Emulator.action(Canvas.FIRE);
        RoomTest.backOnTheMap();
        // 猜单双 in the gambling house: the stake won or lost is booked with the server.
        Online.walkTo(24);
        Online.action("猜单双");
        Emulator.waitFor("the table is ready", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.current() instanceof MainCanvas2 && DualTest.phase() == 0;
            }
        });
        Emulator.action(Canvas.FIRE);
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("the throw settles", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return DualTest.panel().isOpen();
            }
        });
        // After one throw the client's gold is the starting 1000 plus or minus the stake of 10, so
        // 990 and 1010 are the only two results accepted.
        final int cash = Integer.parseInt(GameData.gold);
        assertTrue(cash == 990 || cash == 1010);
        // The server books the stake on its own schedule, so the test polls the account record
        // rather than asserting on it at once.
        Emulator.waitFor("the server books the stake", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return serverGold(uid) == cash;
            }
        });
        Emulator.action(Canvas.LEFT);
        Emulator.action(Canvas.FIRE);
        RoomTest.backOnTheMap();
        // Leaving the table must leave the client's gold equal to the amount the server booked.
        assertEquals(String.valueOf(cash), GameData.gold);
    }
}
