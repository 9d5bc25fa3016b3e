package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChatTest {
    static void say(String text) throws Exception {
        Emulator.tap(60, 285);
        Emulator.type(text, "确认");
        Emulator.waitFor("the chat is back", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof ChatCanvas;
            }
        });
        Emulator.tap(140, 287);
    }

    @Test
    public void publicAndPrivateChat() throws Exception {
        Online.start();
        Online.enter("小李", "1234");
        RoomTest.backOnTheMap();
        Peer peer = Peer.enter("老张", "4321", 30);
        Peer other = Peer.enter("老王", "8765", 30);
        other.bind("13900000002", "8765");
        Emulator.tap(46, 231);
        Emulator.waitFor("the chat opens", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof ChatCanvas;
            }
        });
        Emulator.waitFor("the screen paints", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.painted();
            }
        });
        // Public chat reaches the room.
        say("大家好");
        assertEquals("小李:大家好", Peer.tag(peer.next("CHATPUBLIC"), "content"));
        // A private message opens a channel; the answer on it goes back to the sender alone.
        peer.send(GameRequestBuilder.chatPrivate(GameData.defaultSeat, peer.uid, peer.uid, GameData.focusText, "30", "在吗"));
        Emulator.waitFor("the private message opens a channel", new Emulator.Condition() {
            public boolean holds() {
                return ChatCanvas.channelCount == 1 && "老张".equals(ChatCanvas.openChats[0][0]);
            }
        });
        Emulator.tap(80, 260);
        say("在");
        assertEquals("小李:在", Peer.tag(peer.next("CHATPRIVATE"), "content"));
        // Two taps on a player in the room list open a channel to the mobile the list gives; it reaches him.
        int row = 0;
        while (!GameData.npcTable[row][1].equals("老王"))
            row++;
        Emulator.tap(195, 58 + 20 * row);
        Emulator.tap(195, 58 + 20 * row);
        assertEquals("13900000002", ChatCanvas.openChats[1][1]);
        say("你好");
        assertEquals("小李:你好", Peer.tag(other.next("CHATPRIVATE"), "content"));
        // Nine in the room: the down arrow scrolls the list a row at a time, six rows at once.
        String[][] nine = new String[9][];
        for (int i = 0; i < 9; i++)
            nine[i] = GameData.npcTable[i % GameData.npcTable.length];
        GameData.npcTable = nine;
        Emulator.tap(232, 168);
        Emulator.tap(232, 168);
        Thread.sleep(200);
        assertEquals(2, ChatCanvas.scrollOffset);
        assertEquals(8, ChatCanvas.visibleCount);
        // The NPC tab shows six of nine too, and all of a refill that brings two.
        GameData.shopTable = new String[9][];
        for (int i = 0; i < 9; i++)
            GameData.shopTable[i] = new String[] {"9" + i, "路人" + i};
        Emulator.tap(200, 233);
        Thread.sleep(200);
        assertEquals(6, ChatCanvas.visibleCount);
        GameData.shopTable = new String[][] {{"90", "路人0"}, {"91", "路人1"}};
        Thread.sleep(200);
        assertEquals(2, ChatCanvas.visibleCount);
        // The exit icon goes back to the map.
        Emulator.tap(226, 8);
        RoomTest.backOnTheMap();
    }
}
