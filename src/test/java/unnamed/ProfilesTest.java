/*
 * Exercises the matchmaking notice board with one emulated player and fifteen socket peers who
 * enter through room 30. The player posts a profile in room 27 for 50 of its 1000 silver. Fourteen
 * peer men then post theirs, so the men's list holds 15 entries and spills onto a second page, and
 * the fourteenth man's profile is fetched from that page. The women's list is checked while it is
 * empty and again after one peer woman posts. Buttons are found through the board's layout fields,
 * and each tap waits until the board is painted or in the expected mode.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProfilesTest {
    /**
     * Casts the current screen, so it is only valid while the notice board is showing.
     */
    static HnCanvas board() {
        return (HnCanvas) Emulator.current();
    }

    /** Taps the button of the notice the board shows. */
    static void tapNotice() throws Exception {
        // Gives the board time to lay out the notice before its bounds are read.
        Thread.sleep(300);
        // As read here, itemBounds holds the x offsets of the labelCount buttons, then at index n
        // the y offset, width and height; the tap lands at the first button's centre, measured
        // from menuX and menuY.
        int[] at = (int[]) Emulator.field(board(), "itemBounds");
        int n = ((Integer) Emulator.field(board(), "labelCount")).intValue();
        int x = ((Integer) Emulator.field(board(), "menuX")).intValue(), y = ((Integer) Emulator.field(board(), "menuY")).intValue();
        Emulator.tap(x + at[0] + at[n + 1] / 2, y + at[n] + at[n + 2] / 2);
        // Lets the tap be handled before the caller's next step.
        Thread.sleep(300);
    }

    @Test
    public void postAProfileThenPageThroughMoreThanAScreenHoldsThenTheWomensList() throws Exception {
        Online.start();
        Online.enter("红娘", "1234");
        final String uid = GameData.focusText;
        RoomTest.backOnTheMap();
        // 发布信息: the player's own profile costs 50 silver.
        Online.walkTo(27);
        Online.action("发布信息");
        Emulator.waitFor("the notice board opens", new Emulator.Condition() {
            public boolean holds() {
                // Waits for a painted frame, so the taps below land on a board that has been
                // drawn.
                return Emulator.current() instanceof HnCanvas && Emulator.painted();
            }
        });
        // Opens the profile's text field; type() enters the text and confirms with 确定, which
        // returns to the board.
        Emulator.tap(120, 100);
        Emulator.type("喜欢爬山", "确定");
        Emulator.waitFor("the board is back", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof HnCanvas;
            }
        });
        Emulator.tap(175, 272);
        Emulator.waitFor("the profile is posted", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // 950 is the starting 1000 silver less the 50 the post costs.
                return MiniGamesTest.serverGold(uid) == 950;
            }
        });
        // The notice's button back to the board, then 退出.
        final HnCanvas board = (HnCanvas) Emulator.current();
        Emulator.waitFor("the notice's button is drawn", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // The notice counts as shown only once its bounds are set and mode is 4; tapNotice
                // would fail on null bounds before that.
                return Emulator.field(board, "itemBounds") != null && ((Integer) Emulator.field(board, "mode")).intValue() == 4;
            }
        });
        tapNotice();
        Emulator.tap(110, 272);
        RoomTest.backOnTheMap();
        // Fourteen men post theirs: with the player's, two more than the list shows at once.
        for (int i = 1; i <= 14; i++) {
            Peer man = Peer.enter("郎" + i, "1111", 30);
            man.send(GameRequestBuilder.postMmResume(GameData.defaultSeat, man.uid, "我是第" + i + "个"));
            // Waiting for each MM_POST_OK puts all fourteen posts on the server, in order, before
            // the list is requested.
            man.next("MM_POST_OK");
        }
        Online.action("找帅哥");
        Emulator.waitFor("the list shows its first page", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // 15 entries: the player's post plus the fourteen men's.
                return Emulator.current() instanceof HnCanvas && GameData.itemTable != null
                    && GameData.itemTable.length == 15 && Emulator.painted();
            }
        });
        // The second page holds the last two; the fourteenth man's profile is fetched from its row.
        Thread.sleep(500);
        // Taps the page-turn control; visibleStart 13 means the page now begins at the fourteenth
        // entry.
        Emulator.tap(80, 297);
        Emulator.waitFor("the list turns its page", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) Emulator.field(Emulator.current(), "visibleStart")).intValue() == 13;
            }
        });
        // Cleared so the wait passes only on the profile text this tap fetches.
        GameData.sessionToken = "";
        // y 55 is the page's second row (the women's list taps its first row at y 35), which is
        // entry 14 counting the player's post as 0, and so the fourteenth man.
        Emulator.tap(50, 55);
        Emulator.waitFor("the profile arrives", new Emulator.Condition() {
            public boolean holds() {
                return GameData.sessionToken.startsWith("我是");
            }
        });
        assertEquals("我是第14个", GameData.sessionToken);
        // The profile's button back to the list, then 返回 to the map.
        Emulator.waitFor("the profile's button is drawn", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // mode 3 marks the profile being shown with its button drawn.
                return ((Integer) Emulator.field(board(), "mode")).intValue() == 3;
            }
        });
        tapNotice();
        Emulator.tap(170, 297);
        RoomTest.backOnTheMap();
        // 找美女 while no woman has posted: the list stays empty.
        Online.action("找美女");
        Emulator.waitFor("the server's empty list arrives", new Emulator.Condition() {
            public boolean holds() {
                // isCaptured marks the server's reply as arrived, so a null itemTable then means
                // an empty list and not one still loading.
                return Emulator.current() instanceof HnCanvas && GameData.isCaptured && GameData.itemTable == null;
            }
        });
        Emulator.tap(170, 297);
        RoomTest.backOnTheMap();
        // A woman posts hers: 找美女 lists her, and her row fetches it.
        Peer woman = Peer.enter("月娥", "2222", 30, "女");
        woman.send(GameRequestBuilder.postMmResume(GameData.defaultSeat, woman.uid, "喜欢赏月"));
        woman.next("MM_POST_OK");
        Online.action("找美女");
        Emulator.waitFor("the women's list shows", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.current() instanceof HnCanvas && GameData.itemTable != null
                    && GameData.itemTable.length == 1 && Emulator.painted();
            }
        });
        Thread.sleep(500);
        // The list's first row, which holds her only entry.
        Emulator.tap(50, 35);
        Emulator.waitFor("her profile arrives", new Emulator.Condition() {
            public boolean holds() {
                return GameData.sessionToken.equals("喜欢赏月");
            }
        });
    }
}
