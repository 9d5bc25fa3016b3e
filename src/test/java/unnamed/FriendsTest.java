/*
 * Logs 小李 in and brings 老张 into the same room as a second client. The test then works the chat
 * canvas: befriend from the room tab, block, see him on the friends tab, be refused a second
 * befriending, delete, then befriend him again from the blacklist tab. Each step is checked
 * against the server's record of the player, through me() and list(), and against ChatCanvas's
 * static lists. Last, the peer's socket is closed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class FriendsTest {
    static Object me() throws Exception {
        // GameData.focusText holds the logged-in account's id, so me() returns the server's record
        // of this player.
        return Online.account(GameData.focusText);
    }

    static Map list(String name) throws Exception {
        // The record's field named "friends" or "blocked" is a Map keyed by player name.
        return (Map) Emulator.field(me(), name);
    }

    @Test
    public void befriendBlockAndDelete() throws Exception {
        Online.start();
        Online.enter("小李", "1234");
        RoomTest.backOnTheMap();
        Peer friend = Peer.enter("老张", "4321", 30);
        Emulator.tap(46, 231);
        Emulator.waitFor("the chat lists the room's players", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // Two table entries are the player and 老张. listLoaded must be true before the row
                // taps can pick anyone.
                return Emulator.current() instanceof ChatCanvas && GameData.npcTable != null && GameData.npcTable.length == 2
                    && ((Boolean) Emulator.field(Emulator.current(), "listLoaded")).booleanValue();
            }
        });
        // The room tab: pick 老张 (row 0 is the player), 加为好友.
        Emulator.tap(195, 78);
        Emulator.tap(200, 256);
        Emulator.waitFor("老张 is a friend", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return list("friends").containsKey("老张");
            }
        });
        // 屏蔽, with him still picked, puts him on the blacklist.
        Emulator.tap(200, 276);
        Emulator.waitFor("老张 is blocked", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return list("blocked").containsKey("老张");
            }
        });
        // The friends tab lists him; 删除 takes him off.
        Emulator.tap(200, 188);
        Emulator.waitFor("the friends list arrives", new Emulator.Condition() {
            public boolean holds() {
                // The friends tab fills ChatCanvas.blacklistEntries; one entry is expected, and
                // its text starts with "老张;".
                return ChatCanvas.blacklistEntries.size() == 1;
            }
        });
        assertTrue(ChatCanvas.blacklistEntries.elementAt(0).toString().startsWith("老张;"));
        // Back on the room tab, 加为好友 once more is refused: he is a friend already.
        Emulator.tap(200, 33);
        Emulator.tap(195, 78);
        Emulator.tap(200, 256);
        Emulator.waitFor("the refusal shows", new Emulator.Condition() {
            public boolean holds() {
                // Every line of every message in messageLines is scanned for the 添加失败 refusal.
                for (String[] lines : ChatCanvas.messageLines)
                    for (String line : lines)
                        if (line.startsWith("添加失败"))
                            return true;
                return false;
            }
        });
        Emulator.tap(200, 188);
        // On the friends tab, the row at y 79 picks 老张 and the button at (200, 296) is 删除.
        Emulator.tap(195, 79);
        Emulator.tap(200, 296);
        Emulator.waitFor("老张 is no longer a friend, on the server and in the list", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // Both the server's friends map and the client's list must be empty. The assertion
                // after the wait shows that deleting a friend leaves the block in place.
                return list("friends").isEmpty() && ChatCanvas.blacklistEntries.isEmpty();
            }
        });
        assertEquals(1, list("blocked").size());
        // The blacklist tab: its first entry, 加为好友, makes him a friend again.
        Emulator.tap(200, 210);
        Emulator.waitFor("the blacklist arrives", new Emulator.Condition() {
            public boolean holds() {
                // The blacklist tab fills ChatCanvas.friendEntries, with one entry expected.
                return ChatCanvas.friendEntries.size() == 1;
            }
        });
        // The row at y 99 is the tab's first entry.
        Emulator.tap(195, 99);
        Emulator.tap(200, 256);
        Emulator.waitFor("老张 is a friend again", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return list("friends").containsKey("老张");
            }
        });
        friend.socket.close();
    }
}
