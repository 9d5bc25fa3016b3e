/*
 * Plays two online mini-games end to end. On the tile board it uses reflection to read the grid,
 * its geometry and the board's private canConnect rule. It taps the first connectable pair, waits
 * for score 2, and quits. It then checks that both the server and the client hold 1002 silver
 * before leaving by LEFT and FIRE. On the mountain it starts a climb, taps to end it, and waits
 * for the server's reply flag and the result text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TileMatchTest {
    /**
     * Unlike the helpers in the other tests, this one reads from any object, so it can read the
     * board after the current screen changes.
     */
    static int field(Object owner, String name) throws Exception {
        return ((Integer) Emulator.field(owner, name)).intValue();
    }

    @Test
    public void matchAPairAndBookTheScoreThenClimbTheMountain() throws Exception {
        Online.start();
        Online.enter("连连", "1234");
        // Read right after entering and used as the uid for MiniGamesTest.serverGold.
        final String uid = GameData.focusText;
        RoomTest.backOnTheMap();
        Online.action("连连看");
        Emulator.waitFor("the board shows", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof TileMatchCanvas && Emulator.painted();
            }
        });
        // Kept final so the wait conditions below keep polling this board.
        final TileMatchCanvas board = (TileMatchCanvas) Emulator.current();
        int[][] tiles = (int[][]) Emulator.field(board, "pairGrid");
        int cols = field(board, "cols"), rows = field(board, "rows");
        int x0 = field(board, "boardX"), y0 = field(board, "boardY"), w = field(board, "cellWidth"), h = field(board, "cellHeight");
        // canConnect is private, so it is looked up and opened by reflection; the search then uses
        // the board's own rule.
        Method connects = TileMatchCanvas.class.getDeclaredMethod("canConnect", int.class, int.class, int.class, int.class);
        connects.setAccessible(true);
        // Taps the first pair of equal tiles the board's own rule connects: it scores 2.
        search:
        for (int a = 1; a <= cols * rows; a++)
            for (int b = a + 1; b <= cols * rows; b++) {
                // Maps the 1-based index a, taken row by row, to a 1-based column and row: with
                // cols 8, a=10 gives c1=9%8+1=2 and r1=9/8+1=2.
                int c1 = (a - 1) % cols + 1, r1 = (a - 1) / cols + 1, c2 = (b - 1) % cols + 1, r2 = (b - 1) / cols + 1;
                // Zero or less marks an empty cell, so only a real tile matched with an equal one
                // qualifies.
                if (tiles[c1][r1] > 0 && tiles[c1][r1] == tiles[c2][r2]
                    && ((Boolean) connects.invoke(board, c1, r1, c2, r2)).booleanValue()) {
                    // Taps the cell's centre, and column 1 begins one cell width right of boardX:
                    // with boardX 10, width 20 and c1 2 the tap lands at 10+40+10=60.
                    Emulator.tap(x0 + w * c1 + w / 2, y0 + h * r1 + h / 2);
                    Emulator.tap(x0 + w * c2 + w / 2, y0 + h * r2 + h / 2);
                    // The labelled break leaves both loops, so exactly one pair is tapped; if none
                    // connects, nothing is tapped and the score wait cannot succeed.
                    break search;
                }
            }
        Emulator.waitFor("the pair is cleared", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return field(board, "score") == 2;
            }
        });
        // The quit button ends the round; the score is booked as silver.
        Image quit = (Image) Emulator.field(board, "quitImage");
        // Taps the middle of the quit button's image, worked out from its top-left corner and
        // size.
        Emulator.tap(field(board, "quitX") + quit.getWidth() / 2, field(board, "quitY") + quit.getHeight() / 2);
        Emulator.waitFor("the server books the score", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // 1002 is the purse the test expects, 1000 before plus the 2 points.
                return MiniGamesTest.serverGold(uid) == 1002;
            }
        });
        assertEquals("1002", GameData.gold);
        // As ScorePanelTest shows, one LEFT from the preselected 再来 reaches 退出, and FIRE then
        // leaves the game.
        Emulator.action(javax.microedition.lcdui.Canvas.LEFT);
        Emulator.action(javax.microedition.lcdui.Canvas.FIRE);
        RoomTest.backOnTheMap();
        // 爬山 on the mountain: a fall ends the climb and the result is booked; 退出 back to the map.
        Online.walkTo(300);
        Online.action("爬山");
        Emulator.waitFor("the climb starts", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof ClimbCanvas;
            }
        });
        // Cleared first so the wait below can only be met by the climb's own reply, not by a value
        // left over from earlier.
        GameData.isFull = false;
        Emulator.tap(210, 305);
        Emulator.waitFor("the server answers the climb", new Emulator.Condition() {
            public boolean holds() {
                return GameData.isFull;
            }
        });
        // The client keeps the climb's result text in sessionToken.
        assertEquals("下次再来吧。", GameData.sessionToken);
        Emulator.action(javax.microedition.lcdui.Canvas.LEFT);
        Emulator.action(javax.microedition.lcdui.Canvas.FIRE);
        RoomTest.backOnTheMap();
    }
}
