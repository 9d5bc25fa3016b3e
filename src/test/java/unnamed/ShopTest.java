/*
 * Drives the shop end to end on a live online session: log in, walk to room 14, open the shop
 * through its map action, then buy with pointer taps at fixed screen positions. A first purchase
 * must bring a reward dialog, put the item's name in GameData.versionText and leave 990 in the
 * purse. A second, dearer one must bring the error dialog and leave the purse as it was. Leaving
 * must stop the shop's polling thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShopTest {
    /**
     * Reads a boolean field of whatever screen is current by reflection; the cast fails if that
     * field is not a Boolean.
     */
    static boolean flag(String name) throws Exception {
        return ((Boolean) Emulator.field(Emulator.current(), name)).booleanValue();
    }

    @Test
    public void buyASwordAndFailToAffordTheBest() throws Exception {
        Online.start();
        Online.enter("阿武", "1234");
        RoomTest.backOnTheMap();
        Online.walkTo(14);
        Online.action("买装备");
        Emulator.waitFor("the shop opens", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof ShopCanvas;
            }
        });
        // The sword tab, its first row, 买: the price leaves the purse.
        Emulator.tap(70, 10);
        Emulator.tap(40, 37);
        Emulator.tap(200, 255);
        // showReward is set by the shop's own thread when the reply arrives, so it is polled
        // rather than checked at once.
        Emulator.waitFor("the purchase is answered", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return flag("showReward");
            }
        });
        // The client puts the bought item's name in versionText, and the purse as a string in
        // gold.
        assertEquals("长剑", GameData.versionText);
        assertEquals("990", GameData.gold);
        // The best sword costs more than is left: the refusal shows.
        Emulator.tap(120, 150);
        Emulator.tap(40, 130);
        Emulator.tap(200, 255);
        Emulator.waitFor("the refusal shows", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return flag("showError");
            }
        });
        // A refused purchase must not touch the purse.
        assertEquals("990", GameData.gold);
        Emulator.tap(120, 150);
        // Taken before leaving, because afterwards Emulator.current() is another screen and the
        // field can no longer be reached.
        final Thread poll = (Thread) Emulator.field(Emulator.current(), "thread");
        Emulator.tap(180, 290);
        RoomTest.backOnTheMap();
        // Leaving ends the shop's polling, which would take the next screens' replies.
        Emulator.waitFor("the shop stops polling", new Emulator.Condition() {
            public boolean holds() {
                return !poll.isAlive();
            }
        });
    }
}
