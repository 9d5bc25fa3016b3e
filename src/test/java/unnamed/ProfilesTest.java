package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProfilesTest {
    @Test
    public void postAProfileThenPageThroughMoreThanAScreenHolds() throws Exception {
        Online.start();
        Online.enter("红娘", "1234");
        final String uid = GameData.focusText;
        RoomTest.backOnTheMap();
        // 发布信息: the player's own profile costs 50 silver.
        Online.walkTo(27);
        Online.action("发布信息");
        Emulator.waitFor("the notice board opens", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof HnCanvas && Emulator.painted();
            }
        });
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
                return MiniGamesTest.serverGold(uid) == 950;
            }
        });
        // The notice's button back to the board, then 退出.
        final HnCanvas board = (HnCanvas) Emulator.current();
        Emulator.waitFor("the notice's button is drawn", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.field(board, "itemBounds") != null && ((Integer) Emulator.field(board, "mode")).intValue() == 4;
            }
        });
        Thread.sleep(300);
        int[] at = (int[]) Emulator.field(board, "itemBounds");
        int n = ((Integer) Emulator.field(board, "labelCount")).intValue();
        int x = ((Integer) Emulator.field(board, "menuX")).intValue(), y = ((Integer) Emulator.field(board, "menuY")).intValue();
        Emulator.tap(x + at[0] + at[n + 1] / 2, y + at[n] + at[n + 2] / 2);
        Thread.sleep(300);
        Emulator.tap(110, 272);
        RoomTest.backOnTheMap();
        // Fourteen men post theirs: with the player's, two more than the list shows at once.
        for (int i = 1; i <= 14; i++) {
            Peer man = Peer.enter("郎" + i, "1111", 30);
            man.send(GameRequestBuilder.postMmResume(GameData.defaultSeat, man.uid, "我是第" + i + "个"));
            man.next("MM_POST_OK");
        }
        Online.action("找帅哥");
        Emulator.waitFor("the list shows its first page", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.current() instanceof HnCanvas && GameData.itemTable != null
                    && GameData.itemTable.length == 15 && Emulator.painted();
            }
        });
        // The second page holds the last two; the fourteenth man's profile is fetched from its row.
        Thread.sleep(500);
        Emulator.tap(80, 297);
        Emulator.waitFor("the list turns its page", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) Emulator.field(Emulator.current(), "visibleStart")).intValue() == 13;
            }
        });
        GameData.sessionToken = "";
        Emulator.tap(50, 55);
        Emulator.waitFor("the profile arrives", new Emulator.Condition() {
            public boolean holds() {
                return GameData.sessionToken.startsWith("我是");
            }
        });
        assertEquals("我是第14个", GameData.sessionToken);
    }
}
