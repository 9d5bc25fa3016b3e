/*
 * Plays the climb MIDlet through the emulator: a jump, quitting to the result panel, playing
 * again, then quitting for good. scene and player reach into the current ClimbCanvas and its
 * private player field, so each call reads whatever scene and sprite are live at that moment. The
 * MIDlet returned by Emulator.start is kept to tell when it has ended.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class ClimbTest {
    static ClimbScene scene() {
        return (ClimbScene) ((ClimbCanvas) Emulator.current()).getCurrentScreen();
    }

    static Sprite2 player() throws Exception {
        return (Sprite2) Emulator.field(scene(), "player");
    }

    @Test
    public void jumpQuitPlayAgainAndLeave() throws Exception {
        final MIDlet climb = Emulator.start("climb.Climb");
        Emulator.waitFor("the climb canvas is current and paints", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof ClimbCanvas && Emulator.painted();
            }
        });
        // FIRE starts a jump, even a tap released before the next frame: the girl rises above the
        // floor she stood on.
        final int standing = player().getY();
        int fire = ((Canvas) Emulator.current()).getKeyCode(Canvas.FIRE);
        Emulator.display().keyPressed(fire);
        Emulator.display().keyReleased(fire);
        Emulator.waitFor("the jump rises", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return player().getY() < standing - 20;
            }
        });
        // The quit image ends the round with the failure text; 再来 is preselected.
        Emulator.tap(210, 305);
        Emulator.waitFor("the result panel opens", new Emulator.Condition() {
            public boolean holds() {
                return scene().getOverlay().isOpen();
            }
        });
        // The sprite object is kept so the restart can be told by identity: the new round must
        // hold a different player object.
        final Sprite2 first = player();
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("a new round starts", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return !scene().getOverlay().isOpen() && !((Boolean) Emulator.field(scene(), "gameOver"))
                    && player() != first;
            }
        });
        // 退出 ends the MIDlet that started the game.
        Emulator.tap(210, 305);
        Emulator.waitFor("the result panel opens again", new Emulator.Condition() {
            public boolean holds() {
                return scene().getOverlay().isOpen();
            }
        });
        // LEFT moves off the preselected 再来 before FIRE confirms.
        Emulator.action(Canvas.LEFT);
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("the MIDlet ends", new Emulator.Condition() {
            public boolean holds() {
                // Emulator.ended holds once the current MIDlet is no longer the one that was
                // started.
                return Emulator.ended(climb);
            }
        });
    }
}
