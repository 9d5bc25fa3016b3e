package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessagesTest {
    static void fill(int x, int y, String text) throws Exception {
        Emulator.tap(x, y);
        Emulator.type(text, "确定");
        Emulator.waitFor("the message form is back", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof MessageCanvas;
            }
        });
    }

    @Test
    public void rankingsThenMailToAnUnknownAndAKnownPlayerThenReadTheInbox() throws Exception {
        Online.start();
        Online.enter("小红", "1234");
        RoomTest.backOnTheMap();
        Peer friend = Peer.enter("老张", "4321", 30);
        Online.walkTo(26);
        // 排行榜: the 道行 table comes from the server's players; 返回 twice back to the map.
        Online.action("排行榜");
        Emulator.waitFor("the rankings open", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof RankCanvas && Emulator.painted();
            }
        });
        Emulator.tap(100, 50);
        Emulator.waitFor("the 道行 ranking arrives", new Emulator.Condition() {
            public boolean holds() {
                return GameData.isEnabled && GameData.lastSceneName.equals("0");
            }
        });
        assertTrue(GameData.sessionToken.contains("小红|0|无门无派;"));
        Emulator.tap(125, 300);
        Emulator.tap(125, 300);
        RoomTest.backOnTheMap();
        Online.action("发送信息");
        Emulator.waitFor("the message form opens", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof MessageCanvas && Emulator.painted();
            }
        });
        // Nobody of that name: the failure shows.
        fill(60, 62, "无名氏");
        fill(60, 120, "明天见");
        Emulator.tap(170, 270);
        Emulator.waitFor("the failure shows", new Emulator.Condition() {
            public boolean holds() {
                return GameData.isCancelled;
            }
        });
        final MessageCanvas form = (MessageCanvas) Emulator.current();
        Emulator.waitFor("the dialog shows", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.field(form, "dialogOkArea") != null;
            }
        });
        Bounds ok = (Bounds) Emulator.field(form, "dialogOkArea");
        Emulator.tap(ok.x + ok.width / 2, ok.y + ok.height / 2);
        // To 老张: it arrives in his inbox.
        fill(60, 62, "老张");
        Emulator.tap(170, 270);
        Emulator.waitFor("the message is sent", new Emulator.Condition() {
            public boolean holds() {
                return GameData.isMarked;
            }
        });
        friend.send(GameRequestBuilder.getUi(GameData.defaultSeat, friend.uid, "0"));
        assertTrue(Peer.tag(friend.next("GET_UI_OK"), "ilist").contains("|小红|明天见;"));
        ok = (Bounds) Emulator.field(form, "dialogOkArea");
        Emulator.tap(ok.x + ok.width / 2, ok.y + ok.height / 2);
        Emulator.tap(60, 270);
        RoomTest.backOnTheMap();
        // 老张 answers; 消息 lists it in the inbox.
        friend.send(GameRequestBuilder.postUi(friend.uid, "老张", "小红", "好的"));
        friend.next("POST_UI_OK");
        Online.action("消息");
        Emulator.waitFor("the inbox lists the answer", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof MessageCanvas2 && GameData.sessionToken.contains("|老张|好的;");
            }
        });
        // Its row opens the body.
        final MessageCanvas2 inbox = (MessageCanvas2) Emulator.current();
        Emulator.waitFor("the inbox lists its rows", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) Emulator.field(inbox, "itemCount")).intValue() == 1;
            }
        });
        Emulator.tap(100, 28);
        Emulator.waitFor("the body arrives", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return "好的".equals(((String[]) Emulator.field(inbox, "itemBodies"))[0]);
            }
        });
    }
}
