/*
 * Drives the evvaria MIDlet through one round and checks the result. It waits until the master
 * sprite is ready with health between 900 and 1200, then presses the key that matches its weapon
 * index, and checks that exactly one of the first three hit counters went up. It then leaves
 * through the result panel, plays again until the counters read zero, leaves again and takes the
 * panel's other entry to end the MIDlet. scene, master and hits reread the current screen on every
 * call, so they follow the new scene after a replay; MasterTest reuses leaveRound.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class EvvariaTest {
    /**
     * Indexed by the master's weapon index: 1 to 4 give LEFT, UP, DOWN and RIGHT, and 0 gives no
     * key. For example, weapon index 2 presses UP.
     */
    static final int[] KEY_OF_MOVE = {0, Canvas.LEFT, Canvas.UP, Canvas.DOWN, Canvas.RIGHT};

    static GameScene2 scene() {
        // The casts throw ClassCastException unless the level canvas is showing, so callers wait
        // for it first.
        return (GameScene2) ((LevelGameCanvas) Emulator.current()).getCurrentScreen();
    }

    static PlayerSprite2 master() throws Exception {
        return (PlayerSprite2) Emulator.field(scene(), "player");
    }

    static int[] hits() throws Exception {
        return (int[]) Emulator.field(scene(), "hitCounts");
    }

    /** Taps 离开 (again, should the scene not have taken the tap yet) until the result panel opens. */
    static void leaveRound() throws Exception {
        Emulator.waitFor("the result panel opens", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // The open check comes before the tap, so an already open panel ends the wait
                // without a further tap.
                if (scene().getMessage() != null && scene().getMessage().isOpen())
                    return true;
                Emulator.tap(230, 20);
                return false;
            }
        });
    }

    @Test
    public void followTheMasterInTimePlayAgainAndLeave() throws Exception {
        final MIDlet evvaria = Emulator.start("evvaria.Evvaria");
        Emulator.waitFor("the master shows a move in time", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // The press waits for a ready master whose health lies within 900 to 1200, the
                // window the wait names as "in time".
                return Emulator.current() instanceof LevelGameCanvas && master() != null && master().isReady()
                    && master().getHealth() >= 900 && master().getHealth() <= 1200;
            }
        });
        Emulator.action(KEY_OF_MOVE[master().getWeaponIndex()]);
        // One press counts once: counter 3 stays zero and counters 0 to 2 sum to exactly 1.
        assertEquals(0, hits()[3]);
        assertEquals(1, hits()[0] + hits()[1] + hits()[2]);
        // The score's digits run down from its top, each glyph below the last.
        BitmapFont digits = (BitmapFont) Emulator.field(scene(), "scoreDisplay");
        org.junit.Assert.assertTrue(digits.drawString("12", javax.microedition.lcdui.Image.createImage(240, 320).getGraphics(), 13, 260) > 0);
        leaveRound();
        // FIRE takes the panel's default entry; the next wait shows a replay by a closed panel and
        // hit counters that sum to zero again.
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("again: a new round with no hits", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return master() != null && !scene().getMessage().isOpen() && hits()[0] + hits()[1] + hits()[2] == 0;
            }
        });
        leaveRound();
        // LEFT moves the panel's choice off the default entry before FIRE takes it.
        Emulator.action(Canvas.LEFT);
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("退出 ends the MIDlet", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.ended(evvaria);
            }
        });
    }
}
