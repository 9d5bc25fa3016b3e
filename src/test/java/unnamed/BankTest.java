/*
 * Drives the bank and the fortune teller through the emulator as a player would, then checks the
 * game's shared statics (GameData.gold, GameData.balance, GameData.sessionToken) for the outcome.
 * The helper amount taps to open a text box, types a sum and waits until a FortuneCanvas is
 * current again. waitForCash polls until cash and deposit both match. Each step starts from the
 * screen the step before left, so the taps must stay in this order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BankTest {
    /**
     * amount only enters the sum. The tap that follows, at (140, 132) or at (140, 167), decides
     * what is done with it.
     */
    static void amount(String silver) throws Exception {
        Emulator.tap(130, 57);
        Emulator.type(silver, "确定");
        Emulator.waitFor("the bank is back", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof FortuneCanvas;
            }
        });
    }

    /**
     * Both values are compared as text, so the wait ends only when the two statics match exactly
     * at the same poll. The default wait gives up after 15 seconds.
     */
    static void waitForCash(final String cash, final String bank) throws Exception {
        Emulator.waitFor("cash " + cash + " and deposit " + bank, new Emulator.Condition() {
            public boolean holds() {
                return GameData.gold.equals(cash) && GameData.balance.equals(bank);
            }
        });
    }

    @Test
    public void depositWithdrawAndHaveTheFortuneRead() throws Exception {
        Online.start();
        Online.enter("钱多多", "1234");
        RoomTest.backOnTheMap();
        Online.walkTo(29);
        Online.action("取/存钱");
        Emulator.waitFor("the bank opens and paints", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof FortuneCanvas && Emulator.painted();
            }
        });
        amount("300");
        Emulator.tap(140, 132);
        // 300 moves from cash into the deposit. The expected 700 and 300 add up to 1000, with
        // nothing deposited before.
        waitForCash("700", "300");
        // More than the deposit is refused at the counter; 100 comes back out.
        amount("5000");
        Emulator.tap(140, 167);
        // A refused amount changes nothing to wait on, so a fixed half-second pause comes before
        // checking that the balance is still 300.
        Thread.sleep(500);
        assertEquals("300", GameData.balance);
        amount("100");
        Emulator.tap(140, 167);
        // 100 taken out gives 700 + 100 = 800 cash and 300 - 100 = 200 deposit.
        waitForCash("800", "200");
        // A negative amount is refused at the counter like none at all.
        amount("-100");
        Emulator.tap(140, 132);
        // Emulator.field reads the private message field by reflection, searching up the class
        // chain.
        assertTrue(Emulator.field(Emulator.current(), "message").toString().startsWith("客官,你别老拿我们开心了"));
        Emulator.tap(165, 205);
        RoomTest.backOnTheMap();
        // The fortune teller reads a birthday.
        Online.walkTo(16);
        Online.action("占卜");
        Emulator.waitFor("the fortune teller receives", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof FortuneCanvas;
            }
        });
        Emulator.tap(160, 230);
        Emulator.type("19790512", "确定");
        Emulator.waitFor("back at the fortune teller", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof FortuneCanvas;
            }
        });
        Emulator.tap(165, 280);
        Emulator.waitFor("the fortune is read", new Emulator.Condition() {
            public boolean holds() {
                // GameData.isRecording is the sign that the reading has arrived. The reading's
                // text is then in GameData.sessionToken.
                return GameData.isRecording;
            }
        });
        assertTrue(GameData.sessionToken.startsWith("你是金牛座"));
        Emulator.tap(100, 100);
        Emulator.tap(90, 280);
        RoomTest.backOnTheMap();
    }
}
