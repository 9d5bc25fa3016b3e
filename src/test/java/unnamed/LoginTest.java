package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest {
    @Test
    public void registerThenLogInAgainstTheServer() throws Exception {
        Online.start();
        // The suite's descriptor gives the version.
        assertEquals("版本 1.0", Emulator.field(Online.login(), "versionText"));
        Online.register("阿飞", "1234", true);
        Online.waitForMessage("注册成功");
        String account = GameData.focusText;
        assertTrue(account.matches("[0-9]+"));
        Online.tapDialog(1);
        Online.waitForLoginScreen(0);
        // A taken name: the message suggests another, and the player can try again under it.
        Online.register("阿飞", "5678", false);
        Online.waitForMessage("注册失败");
        assertTrue(GameData.sessionToken.contains("阿飞1"));
        // The refusal is an answer: nothing is sent again while the player reads it.
        Thread.sleep(11000);
        assertEquals(1, Online.server.accounts());
        assertTrue(Emulator.current() instanceof LoginCanvas);
        Online.tapDialog(1);
        Online.register("阿飞1", "5678", false);
        Online.waitForMessage("注册成功");
        assertEquals(2, Online.server.accounts());
        Online.tapDialog(1);
        // A wrong PIN is refused; the right one logs in with the stored state.
        Online.logIn(account, "9999", false);
        assertTrue(GameData.isRepeat);
        Online.tapDialog(0);
        Online.logIn(account, "1234", true);
        assertEquals("阿飞", GameData.statusText);
        assertEquals("女", GameData.messageText);
        assertEquals("1000", GameData.gold);
        // No mobile yet: the dialog offers the SMS that binds this phone's number; 确定 sends it.
        assertTrue(GameData.sessionToken.startsWith("为了"));
        Online.tapDialog(1);
        Emulator.waitFor("the main map shows", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof MainCanvas3;
            }
        });
        final Object stored = Online.account(account);
        Emulator.waitFor("the SMS binds the phone's number", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Online.PHONE.equals(Emulator.field(stored, "mobile"));
            }
        });
        // Remembered: the record store gives account and PIN back on the next start.
        GameData.focusText = GameData.keyText = "";
        new RmsStore();
        assertEquals(account, GameData.focusText);
        assertEquals("1234", GameData.keyText);
        assertFalse(GameData.isLoggedIn);
    }
}
