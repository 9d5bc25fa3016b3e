/*
 * Checks challenges between the player and a rival from Peer.enter; Peer sends requests built by
 * GameRequestBuilder and reads the messages that reach it. challenge opens the fight list, waits
 * for two listed players and taps the first. refusedWith waits for the refusal message, dismisses
 * it and returns to the map. The fight itself uses BattleTest's waitForBattle and useSlot.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DuelTest {
    /** From the 战斗 list, challenges the first player listed; returns once the server answered. */
    static void challenge() throws Exception {
        Emulator.tap(23, 279);
        RoomTest.waitForState(2);
        Emulator.waitFor("the room's players are listed", new Emulator.Condition() {
            public boolean holds() {
                // Exactly two rows must be listed before the tap. With any other count the wait
                // runs to its timeout.
                return GameData.npcTable != null && GameData.npcTable.length == 2;
            }
        });
        Emulator.tap(50, 75);
        Emulator.tap(170, 263);
    }

    static void refusedWith(final String text) throws Exception {
        Emulator.waitFor("the refusal shows", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // All three must hold at the same poll: a GameScreen is current, the text is in
                // sessionToken, and the message is visible.
                return Emulator.current() instanceof GameScreen && GameData.sessionToken.contains(text)
                    && ((Boolean) Emulator.field(Emulator.current(), "messageVisible")).booleanValue();
            }
        });
        RoomTest.tapReply();
        Emulator.tap(170, 290);
        RoomTest.backOnTheMap();
    }

    @Test
    public void challengesRefusedAcceptedAndTheRivalFlees() throws Exception {
        Online.start();
        Online.enter("小李", "1234");
        RoomTest.backOnTheMap();
        Peer rival = Peer.enter("老张", "4321", 30);
        // No fighting in a safe room.
        challenge();
        refusedWith("不能打斗");
        // In room 4 the rival is asked and says no, then yes.
        Online.walkTo(4);
        // The rival moves to room 4 too, so both are in the same room.
        rival.send(GameRequestBuilder.jumpRoom(GameData.defaultSeat, rival.uid, "4"));
        challenge();
        // rival.next is given the expected message type, and its othername tag must name the
        // challenger.
        assertEquals("小李", Peer.tag(rival.next("BE_DEFIED"), "othername"));
        rival.send(GameRequestBuilder.defyBy(GameData.defaultSeat, rival.uid, "nook"));
        refusedWith("拒绝");
        challenge();
        rival.next("BE_DEFIED");
        rival.send(GameRequestBuilder.defyBy(GameData.defaultSeat, rival.uid, "ok"));
        BattleTest.waitForBattle();
        assertEquals("老张", BattleScreen.opponentName);
        // A blow reaches the rival, who then runs: the player wins.
        BattleTest.useSlot(1);
        // One blow from slot 1 leaves the rival at 80 hit points.
        assertEquals("80", Peer.tag(rival.next("FIGHTING_BE_ATTACKED"), "hp"));
        rival.send(GameRequestBuilder.flee(GameData.defaultSeat, rival.uid));
        assertTrue(Peer.tag(rival.next("RUNNER"), "resultdes").length() > 0);
        Emulator.waitFor("the rival has fled", new Emulator.Condition() {
            public boolean holds() {
                return BattleScreen.gameState == 15 && BattleScreen.statusMessage.contains("逃跑");
            }
        });
        Emulator.tap(38, 260);
        RoomTest.backOnTheMap();
    }
}
