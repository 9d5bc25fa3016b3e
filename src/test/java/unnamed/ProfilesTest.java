package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProfilesTest {
    @Test
    public void pageThroughMoreProfilesThanAScreenHolds() throws Exception {
        Online.start();
        Online.enter("红娘", "1234");
        RoomTest.backOnTheMap();
        // Fourteen men post their profiles, one more than the list shows at once.
        for (int i = 1; i <= 14; i++) {
            Peer man = Peer.enter("郎" + i, "1111", 30);
            man.send(GameRequestBuilder.postMmResume(GameData.defaultSeat, man.uid, "我是第" + i + "个"));
            man.next("MM_POST_OK");
        }
        Online.walkTo(27);
        Online.action("找帅哥");
        Emulator.waitFor("the list shows its first page", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.current() instanceof HnCanvas && GameData.itemTable != null
                    && GameData.itemTable.length == 14 && Emulator.painted();
            }
        });
        // The second page holds the fourteenth; its profile is fetched from the row tapped.
        Thread.sleep(500);
        Emulator.tap(80, 297);
        Emulator.waitFor("the list turns its page", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) Emulator.field(Emulator.current(), "visibleStart")).intValue() == 13;
            }
        });
        GameData.sessionToken = "";
        Emulator.tap(50, 35);
        Emulator.waitFor("the profile arrives", new Emulator.Condition() {
            public boolean holds() {
                return GameData.sessionToken.startsWith("我是");
            }
        });
        assertEquals("我是第14个", GameData.sessionToken);
    }
}
