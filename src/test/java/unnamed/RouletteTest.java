package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RouletteTest {
    static int field(String name) throws Exception {
        return ((Integer) Emulator.field(Emulator.current(), name)).intValue();
    }

    @Test
    public void betWithKeysSpinAndBookTheSilver() throws Exception {
        Online.start();
        Online.enter("赌神", "1234");
        final String uid = GameData.focusText;
        RoomTest.backOnTheMap();
        Online.walkTo(24);
        Online.action("轮盘赌");
        Emulator.waitFor("the wheel is ready", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.current() instanceof GuessCanvas && field("phase") == 2;
            }
        });
        int cols = field("cols"), rows = field("rows");
        int[] bets = (int[]) Emulator.field(Emulator.current(), "bets");
        // RIGHT and FIRE stake on the second pan; LEFT past the first column wraps to the last, UP
        // past the first row to the last: FIRE stakes on the last pan.
        Emulator.action(Canvas.RIGHT);
        Emulator.action(Canvas.FIRE);
        assertEquals(1, bets[1]);
        Emulator.action(Canvas.LEFT);
        Emulator.action(Canvas.LEFT);
        Emulator.action(Canvas.UP);
        Emulator.action(Canvas.FIRE);
        assertEquals(1, bets[rows * cols - 1]);
        assertEquals("980", String.valueOf(field("score")));
        // 确定 spins the wheel; the result is booked with the server.
        Emulator.tap(190, 260);
        // While the ball travels, the keys stake nothing.
        Emulator.action(Canvas.FIRE);
        assertEquals(1, bets[rows * cols - 1]);
        Emulator.waitFor("the wheel stops", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((ScorePanel) Emulator.field(Emulator.current(), "overlay")).isOpen();
            }
        }, 30000);
        Emulator.waitFor("the server books the silver", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return String.valueOf(MiniGamesTest.serverGold(uid)).equals(GameData.gold);
            }
        });
        Emulator.action(Canvas.LEFT);
        Emulator.action(Canvas.FIRE);
        RoomTest.backOnTheMap();
    }
}
