/*
 * Walks one emulated player through the map's information screens while a socket peer shows in the
 * player's room list, and checks each answer the server sends. Help, self-information, the room's
 * player list, describing and searching for a player, and giving silver are each opened with a tap
 * on the map. Each is waited on through the GameScreen's gameState or GameData fields, then
 * closed. The static helpers serve the other tests as well: backOnTheMap() waits for the map in
 * state 1, and tapReply() finds the reply panel's button from the screen's layout fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoomTest {
    static GameScreen screen() {
        return (GameScreen) Emulator.current();
    }

    static int state() throws Exception {
        // Read by reflection; the cast fails while the map rather than a GameScreen is showing.
        return ((Integer) Emulator.field(screen(), "gameState")).intValue();
    }

    static void waitForState(final int state) throws Exception {
        Emulator.waitFor("the screen's state " + state, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.current() instanceof GameScreen && state() == state;
            }
        });
    }

    /** Taps the button of the reply panel the screen shows. */
    static void tapReply() throws Exception {
        Thread.sleep(300);
        int x = ((Integer) Emulator.field(screen(), "textX")).intValue();
        int y = ((Integer) Emulator.field(screen(), "textY")).intValue();
        int n = ((Integer) Emulator.field(screen(), "buttonCount")).intValue();
        // As read here, textLayout holds the buttons' x offsets, then at index n the y offset,
        // width and height; the tap lands at the first button's centre, measured from textX and
        // textY.
        int[] at = (int[]) Emulator.field(screen(), "textLayout");
        Emulator.tap(x + at[0] + at[n + 1] / 2, y + at[n] + at[n + 2] / 2);
    }

    static void backOnTheMap() throws Exception {
        Emulator.waitFor("back on the map", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // The map in state 1 is where these tests start their next taps, after any panel
                // has closed.
                return Emulator.current() instanceof MainCanvas3
                    && ((Integer) Emulator.field(Emulator.current(), "state")).intValue() == 1;
            }
        });
    }

    @Test
    public void helpSelfInfoAndTheRoomsPeopleWithAGift() throws Exception {
        Online.start();
        Online.enter("小李", "1234");
        backOnTheMap();
        Peer peer = Peer.enter("老张", "4321", 30);
        // 帮助: the help text with this room's paragraph; 离开 back to the map.
        Emulator.tap(23, 231);
        waitForState(0);
        String[] help = (String[]) Emulator.field(screen(), "infoLines");
        // More than 11 lines is taken as the room's paragraph having been added to the help.
        assertTrue(help.length > 11);
        Emulator.tap(130, 282);
        backOnTheMap();
        // 自身情报: the server's account of the player.
        GameData.gold = "";
        Emulator.tap(23, 255);
        waitForState(4);
        Emulator.waitFor("the server answers with the player's state", new Emulator.Condition() {
            public boolean holds() {
                return GameData.gold.equals("1000");
            }
        });
        assertEquals("小李", GameData.statusText);
        Emulator.tap(157, 302);
        backOnTheMap();
        // 查看房间: the other player is listed; 查看 describes him.
        Emulator.tap(46, 255);
        waitForState(1);
        Emulator.waitFor("the room's players are listed", new Emulator.Condition() {
            public boolean holds() {
                // Two rows, the player and 老张; row 1, column 1 holds his name.
                return GameData.npcTable != null && GameData.npcTable.length == 2;
            }
        });
        assertEquals("老张", GameData.npcTable[1][1]);
        // Selects his row so that 查看 describes him.
        Emulator.tap(50, 75);
        Emulator.tap(170, 153);
        Emulator.waitFor("the description arrives", new Emulator.Condition() {
            public boolean holds() {
                return GameData.sessionToken.contains("老张");
            }
        });
        tapReply();
        waitForState(1);
        // 查找 by name finds him too; a name nobody has finds nothing.
        Emulator.tap(170, 182);
        Emulator.type("老张", "确定");
        Emulator.waitFor("the search finds him", new Emulator.Condition() {
            public boolean holds() {
                return GameData.sessionToken.startsWith("布衣老张");
            }
        });
        tapReply();
        waitForState(1);
        Emulator.tap(170, 182);
        Emulator.type("无名氏", "确定");
        Emulator.waitFor("the search finds nobody", new Emulator.Condition() {
            public boolean holds() {
                // A search with no match is marked by isFailed, not by the text.
                return GameData.isFailed;
            }
        });
        tapReply();
        waitForState(1);
        // Selects 老张 again as the gift's recipient.
        Emulator.tap(50, 75);
        // 给予 silver: more than the cash is refused and the refusal shows; 100 goes through.
        Emulator.tap(170, 236);
        waitForState(5);
        // 5000 is more than the 1000 in hand, so the server refuses it.
        give("5000");
        assertTrue(GameData.sessionToken.contains("没有这么多"));
        tapReply();
        waitForState(5);
        give("100");
        assertEquals("900", GameData.gold);
        // The peer receives a BE_ENDOW push with its new gold, its own 1000 plus the 100 given.
        assertEquals("1100", Peer.tag(peer.next("BE_ENDOW"), "ugold"));
        tapReply();
        waitForState(5);
    }

    /**
     * Types the amount, taps the send button and waits until isPlaying or isMuted is set; callers
     * tell success from refusal by the gold and sessionToken.
     */
    static void give(String silver) throws Exception {
        Emulator.tap(170, 65);
        Emulator.type(silver, "确定");
        waitForState(5);
        Emulator.tap(65, 297);
        Emulator.waitFor("the gift's answer shows", new Emulator.Condition() {
            public boolean holds() {
                return GameData.isPlaying || GameData.isMuted;
            }
        });
    }
}
