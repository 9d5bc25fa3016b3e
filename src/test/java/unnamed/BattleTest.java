/*
 * Fights a wolf through the emulator: gives it an item in its den, beats it with two skill taps,
 * then starts a second hunt and surrenders, checking the client statics and the server's gold.
 * waitForBattle polls the static BattleScreen.gameState, and useSlot polls the screen's private
 * energy field before tapping a slot. DuelTest reuses both helpers, so changes to their waits or
 * tap positions reach that test too.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BattleTest {
    static void waitForBattle() throws Exception {
        Emulator.waitFor("the battle starts", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof BattleScreen && BattleScreen.gameState == 12;
            }
        });
    }

    /** Taps skill slot i once the energy for it has built up. */
    static void useSlot(final int slot) throws Exception {
        // The screen is fetched once, before polling, so the wait keeps reading this BattleScreen
        // even if another screen becomes current.
        final BattleScreen battle = (BattleScreen) Emulator.current();
        Emulator.waitFor("energy for slot " + slot, new Emulator.Condition() {
            public boolean holds() throws Exception {
                // Slot i needs (i + 1) * 20 energy: slot 0 needs 20, slot 1 needs 40. The wait
                // allows 20 seconds, more than the default 15, for the energy to build.
                return ((Integer) Emulator.field(battle, "energy")).intValue() >= (slot + 1) * 20;
            }
        }, 20000);
        // Slots are 20 pixels apart going up from y = 205, tapped 10 pixels in: slot 0 at y = 195,
        // slot 1 at y = 175.
        Emulator.tap(190, 205 - slot * 20 - 10);
    }

    @Test
    public void giveTheWolfAnItemHuntItToTheEndThenSurrender() throws Exception {
        Online.start();
        MainCanvas3 map = Online.enter("猎户", "1234");
        RoomTest.backOnTheMap();
        Online.walkTo(103);
        // An item can be given to the wolf in the den: the server hears who receives it.
        Emulator.tap(46, 255);
        RoomTest.waitForState(1);
        Emulator.waitFor("the den's wolf is listed", new Emulator.Condition() {
            public boolean holds() {
                // Exactly one row must be in GameData.shopTable. With any other count the wait
                // runs to its timeout.
                return GameData.shopTable != null && GameData.shopTable.length == 1;
            }
        });
        Emulator.tap(170, 55);
        Emulator.tap(170, 236);
        RoomTest.waitForState(5);
        Emulator.tap(170, 65);
        Emulator.type("1", "确定");
        RoomTest.waitForState(5);
        Emulator.tap(50, 125);
        Emulator.tap(65, 297);
        Emulator.waitFor("the gift is taken", new Emulator.Condition() {
            public boolean holds() {
                // GameData.isPlaying is the sign that the gift was answered. The answer's text is
                // in GameData.sessionToken.
                return GameData.isPlaying;
            }
        });
        assertEquals("你把物品1给了它", GameData.sessionToken);
        RoomTest.tapReply();
        RoomTest.waitForState(5);
        Emulator.tap(175, 297);
        RoomTest.waitForState(1);
        Emulator.tap(170, 290);
        RoomTest.backOnTheMap();
        // The room's action menu lists 杀狼; it starts a fight with the wolf.
        assertEquals("杀狼", ((String[]) Emulator.field(map, "menuLabels"))[1]);
        Emulator.tap(190, 32);
        waitForBattle();
        assertEquals("狼", BattleScreen.opponentName);
        // Fleeing before the first blow fails; two blows of 拳脚 kill the wolf.
        useSlot(0);
        Emulator.waitFor("the flight fails", new Emulator.Condition() {
            public boolean holds() {
                return BattleScreen.statusMessage.contains("没能逃掉");
            }
        });
        useSlot(1);
        Emulator.waitFor("the blow lands", new Emulator.Condition() {
            public boolean holds() {
                return BattleScreen.opponentCurrentHp == 20;
            }
        });
        // After one blow the wolf is at 20 and the player at 94, so a change in the damage on
        // either side breaks these numbers.
        assertEquals(94, BattleScreen.currentHp);
        Emulator.waitFor("the screen paints", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.painted();
            }
        });
        useSlot(1);
        Emulator.waitFor("the wolf is beaten and its silver won", new Emulator.Condition() {
            public boolean holds() {
                return BattleScreen.gameState == 15 && BattleScreen.statusMessage.contains("打败了狼");
            }
        }, 20000);
        // The reward shows up at once as cash of 1030.
        assertEquals("1030", GameData.gold);
        // 离开 goes back to the map.
        Emulator.tap(38, 260);
        RoomTest.backOnTheMap();
        // Surrendering the next hunt costs all the cash, here and on the server.
        Online.action("杀狼");
        waitForBattle();
        Emulator.tap(38, 260);
        final BattleScreen battle = (BattleScreen) Emulator.current();
        Emulator.waitFor("the surrender dialog shows", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.field(battle, "dialogRect") != null;
            }
        });
        int[] at = (int[]) Emulator.field(battle, "dialogRect");
        // The tap lands at (20 + at[1] + at[3] / 2, 50 + at[2] + at[4] / 2). For example, at = {0,
        // 10, 100, 80, 40} gives (70, 170).
        Emulator.tap(20 + at[1] + at[3] / 2, 50 + at[2] + at[4] / 2);
        RoomTest.backOnTheMap();
        assertEquals("0", GameData.gold);
        // The uid is copied into a final local so the anonymous Condition can use it.
        final String uid = GameData.focusText;
        Emulator.waitFor("the server takes the cash", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // The client shows 0 at once. The server's total is polled separately until it
                // also reaches 0.
                return MiniGamesTest.serverGold(uid) == 0;
            }
        });
    }
}
