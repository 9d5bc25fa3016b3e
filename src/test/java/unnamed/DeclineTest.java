/*
 * Starts the AlteTro MIDlet, waits for its first screen to be a Form, fires the 不同意 command on it,
 * and waits until that MIDlet is no longer the current one.
 */
package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class DeclineTest {
    @Test
    public void declaringNotToAgreeEndsTheGame() throws Exception {
        final MIDlet game = Emulator.start("altetro.AlteTro");
        Emulator.waitFor("the declaration shows on a first start", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof Form;
            }
        });
        Emulator.command("不同意");
        Emulator.waitFor("the MIDlet ends", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.ended(game);
            }
        });
    }
}
