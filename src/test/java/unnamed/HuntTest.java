/*
 * Plays a round of the hunt MIDlet. Holding RIGHT walks the hunter until its target cell's x
 * grows, and the test then waits for it to stand. It then keeps placing a quarry one cell to the
 * hunter's right and shooting until the quarry's hp drops, and checks the time bar is not empty.
 * The round ends through the pause menu and is replayed, then ended again before leaving. endRound
 * and someGame are reused by MasterTest.
 */
package unnamed;

import static org.junit.Assert.assertFalse;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class HuntTest {
    static GameScene scene() {
        return (GameScene) ((MainGameCanvas) Emulator.current()).getCurrentScreen();
    }

    static ScorePanel panel() throws Exception {
        return (ScorePanel) Emulator.field(scene(), "bar");
    }

    static Quarry someGame() throws Exception {
        // The tile map's byId table holds its sprites. The first Quarry the enumeration yields is
        // returned, or null if there is none, and the first wait uses that null to tell the game
        // is not yet on the map.
        Hashtable sprites = (Hashtable) Emulator.field(scene().getView().getTileMap(), "byId");
        for (Enumeration e = sprites.elements(); e.hasMoreElements();) {
            Object sprite = e.nextElement();
            if (sprite instanceof Quarry)
                return (Quarry) sprite;
        }
        return null;
    }

    static void endRound() throws Exception {
        // The quit button opens the pause menu; its second entry ends the round. Each press lasts
        // until the game has taken it: the frame loop reads the pointer and keys only while down.
        Emulator.press(230, 310, "the pause menu shows", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return scene().isMenuOpen();
            }
        });
        // The exit button's bounds come from the menu, and its centre is pressed; for example, x
        // 40 with width 160 gives 120.
        Bounds end = ((MenuPanel) Emulator.field(scene(), "_menu")).getExitButton();
        Emulator.press(end.x + end.width / 2, end.y + end.height / 2, "the result panel opens", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return panel().isOpen();
            }
        });
    }

    @Test
    public void walkChargeShootHitPlayAgainAndLeave() throws Exception {
        final MIDlet hunt = Emulator.start("hunt.Hunt");
        Emulator.waitFor("the hunter stands among the game", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.current() instanceof MainGameCanvas && someGame() != null;
            }
        });
        final SpriteMover hunter = scene().getPlayer().getController();
        // Held, RIGHT turns the hunter that way, then walks.
        final int start = hunter.getTarget()[0];
        int right = ((Canvas) Emulator.current()).getKeyCode(Canvas.RIGHT);
        Emulator.display().keyPressed(right);
        Emulator.waitFor("the hunter walks right", new Emulator.Condition() {
            public boolean holds() {
                return hunter.getTarget()[0] > start;
            }
        });
        Emulator.display().keyReleased(right);
        Emulator.waitFor("the hunter stands", new Emulator.Condition() {
            public boolean holds() {
                return !hunter.isMoving();
            }
        });
        // A short charge shoots one cell ahead; the game standing there takes the arrow.
        final Quarry game = someGame();
        // A one-element array lets the anonymous condition read the starting hp.
        final int[] hp = {((Integer) Emulator.field(game, "hp")).intValue()};
        Emulator.waitFor("an arrow hits", new Emulator.Condition() {
            public boolean holds() throws Exception {
                if (((Integer) Emulator.field(game, "hp")).intValue() < hp[0])
                    return true;
                int[] at = hunter.getTarget();
                // Each try moves the quarry to the cell at x + 1 with the same other coordinates,
                // fires, and waits 400 ms for the arrow before rechecking. This repeats until hp
                // falls below the start.
                scene().getView().getTileMap().move(game, new int[] {at[0] + 1, at[1], at[2]}, true);
                Emulator.action(Canvas.FIRE);
                Thread.sleep(400);
                return ((Integer) Emulator.field(game, "hp")).intValue() < hp[0];
            }
        });
        // The round lasts: the time bar is far from empty after the walk and the shots.
        assertFalse(((ScoreBar2) Emulator.field(scene(), "prog")).isEmpty());
        endRound();
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("again: a new round", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // A closed panel and a non-empty time bar together show that the replay has begun.
                return !panel().isOpen() && !((ScoreBar2) Emulator.field(scene(), "prog")).isEmpty();
            }
        });
        endRound();
        // LEFT moves the result panel's choice to 退出 before FIRE takes it.
        Emulator.action(Canvas.LEFT);
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("退出 ends the MIDlet", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.ended(hunt);
            }
        });
    }
}
