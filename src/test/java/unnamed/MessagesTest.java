/*
 * Logs 小红 in, with 老张 joining as a second client, and walks to 26. There the test opens each of
 * the five rankings, then mails a name nobody has and sees the failure. It mails 老张, who finds the
 * letter in his own inbox. 老张 then posts twenty-one letters back; the test reads the first page of
 * twenty, pages on to the last letter and finally past the end. Each step waits on the fields of
 * the canvas showing at the time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class MessagesTest {
    static void fill(int x, int y, String text) throws Exception {
        Emulator.tap(x, y);
        // Typing shows the text entry in place of the form, so fill waits for MessageCanvas to be
        // current before the next tap.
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
        // 排行榜: each of the five tables comes from the server's players; 返回 back to the menu, then to the map.
        Online.action("排行榜");
        Emulator.waitFor("the rankings open", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof RankCanvas;
            }
        });
        final RankCanvas ranks = (RankCanvas) Emulator.current();
        // Menu rows sit 40 pixels apart from y 50: i = 0 taps y 50 and i = 4 taps y 210. State
        // kind + 1 with rankingId equal to kind shows that the matching table arrived.
        for (int i = 0; i < 5; i++) {
            Emulator.waitFor("the rankings' menu shows", new Emulator.Condition() {
                public boolean holds() throws Exception {
                    // State 0 together with a finished paint keeps the tap from landing before the
                    // menu is drawn.
                    return ((Integer) Emulator.field(ranks, "currentState")).intValue() == 0 && Emulator.painted();
                }
            });
            Emulator.tap(100, 50 + 40 * i);
            final int kind = i;
            Emulator.waitFor("ranking " + i + " arrives", new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return ((Integer) Emulator.field(ranks, "currentState")).intValue() == kind + 1
                        && Emulator.field(ranks, "rankingData") != null
                        && ((Integer) Emulator.field(ranks, "rankingId")).intValue() == kind;
                }
            });
            // (125, 300) goes back from a table to the menu; after the loop, one more tap there
            // leaves the menu.
            Emulator.tap(125, 300);
        }
        Emulator.tap(125, 300);
        RoomTest.backOnTheMap();
        Online.action("发送信息");
        Emulator.waitFor("the message form opens", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof MessageCanvas && Emulator.painted();
            }
        });
        // Nobody of that name (all five characters of it): the failure shows.
        fill(60, 62, "无名氏甲乙");
        // The five characters must come back whole, so the failure is for the full name, not a
        // shortened one.
        assertEquals("无名氏甲乙", Emulator.field(Emulator.current(), "recipientName"));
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
                // The OK area stays null until the dialog is laid out; only then is its centre
                // tapped.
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
        // 老张 fetches his inbox himself. The reply tagged ilist must hold the entry "|小红|明天见;",
        // with sender and body.
        friend.send(GameRequestBuilder.getUi(GameData.defaultSeat, friend.uid, "0"));
        assertTrue(Peer.tag(friend.next("GET_UI_OK"), "ilist").contains("|小红|明天见;"));
        // The OK area is read again for the dialog that reports the send.
        ok = (Bounds) Emulator.field(form, "dialogOkArea");
        Emulator.tap(ok.x + ok.width / 2, ok.y + ok.height / 2);
        Emulator.tap(60, 270);
        RoomTest.backOnTheMap();
        // 老张 answers, then writes twenty more: 消息 lists the first twenty in the inbox.
        friend.send(GameRequestBuilder.postUi(friend.uid, "老张", "小红", "好的"));
        friend.next("POST_UI_OK");
        for (int i = 1; i <= 20; i++) {
            friend.send(GameRequestBuilder.postUi(friend.uid, "老张", "小红", "第" + i + "封"));
            friend.next("POST_UI_OK");
        }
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
                return ((Integer) Emulator.field(inbox, "itemCount")).intValue() == 20;
            }
        });
        // The row at y 28 is the first row, the answer from 老张.
        Emulator.tap(100, 28);
        Emulator.waitFor("the body arrives", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return "好的".equals(((String[]) Emulator.field(inbox, "itemBodies"))[0]);
            }
        });
        // 下一页: the read one is deleted on the server and the last letter is listed.
        Emulator.tap(164, 300);
        Emulator.waitFor("the next page lists the last letter", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) Emulator.field(inbox, "itemCount")).intValue() == 1
                    && "第20封".equals(((String[]) Emulator.field(inbox, "itemTitles"))[0]);
            }
        });
        // The new page has no row read yet: the row at the place last read opens too.
        Emulator.tap(100, 28);
        Emulator.waitFor("the last letter's body arrives", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return "第20封".equals(((String[]) Emulator.field(inbox, "itemBodies"))[0]);
            }
        });
        // The count is taken from the server's record of the player, found by the account id in
        // focusText.
        assertEquals(20, ((List) Emulator.field(Online.account(GameData.focusText), "inbox")).size());
        // Past the last page the server has no more: 下一页 stays on the last one.
        Emulator.tap(164, 300);
        Emulator.waitFor("no more pages", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // msgEmpty turns true once the server answers a page request with no letters.
                return ((Boolean) Emulator.field(inbox, "msgEmpty")).booleanValue();
            }
        });
    }
}
