/*
 * Plays a round of the feeding MIDlet. It waits until the runner is near the edge it faces, then
 * holds the opposite arrow key until the runner turns. It checks that FIRE during play keeps the
 * same counts array, and waits for food to be eaten and for falling food whose bounds sit at its
 * own y. The round is then ended, replayed (a new counts array marks the new round) and ended
 * again before leaving. MasterTest reuses endRound.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class FeedingTest {
    static FoodGameScreen scene() {
        return (FoodGameScreen) ((FoodGameCanvas) Emulator.current()).getCurrentScreen();
    }

    static int[] eaten() throws Exception {
        return (int[]) Emulator.field(scene(), "counts");
    }

    static Runner runner() throws Exception {
        return (Runner) Emulator.field(scene(), "player");
    }

    /** The quit button ends the round, unless eating the fourth kind already has. */
    static void endRound() throws Exception {
        // The tap at (210, 305) is the quit button. If the panel is already open, the wait still
        // ends at once.
        Emulator.tap(210, 305);
        Emulator.waitFor("the result panel opens", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return scene().getTextPanel().isOpen();
            }
        });
    }

    @Test
    public void catchFoodPlayAgainAndLeave() throws Exception {
        final MIDlet feeding = Emulator.start("feeding.Feeding");
        Emulator.waitFor("the feeding canvas shows", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof FoodGameCanvas;
            }
        });
        Emulator.waitFor("the runner heads for the near edge", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // Eating the fourth kind ends a round early: play again.
                if (scene().getTextPanel().isOpen())
                    Emulator.action(Canvas.FIRE);
                // A non-null counts array means play has begun. Direction 1 must be past x 140,
                // and any other direction below x 100; for example, direction -1 at x 90 holds.
                return eaten() != null && (runner().getDirection() == 1 ? runner().getX() > 140 : runner().getX() < 100);
            }
        });
        // LEFT or RIGHT turns the runner; FIRE during play leaves the round alone.
        final int[] round = eaten();
        final int heading = runner().getDirection();
        // The opposite of the heading is the key to hold: LEFT when the heading is 1. The key
        // stays down until the turn shows, because the frame loop only sees it while it is held.
        int turn = ((Canvas) Emulator.current()).getKeyCode(heading == 1 ? Canvas.LEFT : Canvas.RIGHT);
        Emulator.display().keyPressed(turn);
        Emulator.waitFor("the runner turns", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // For a heading of 1, the wait needs a direction of -1.
                return runner().getDirection() == -heading;
            }
        }, 1000);
        Emulator.display().keyReleased(turn);
        Emulator.action(Canvas.FIRE);
        assertFalse(scene().getTextPanel().isOpen());
        // Identity, not contents: a replay installs a new counts array, so the same reference
        // proves FIRE did not restart the round.
        assertSame(round, eaten());
        Emulator.waitFor("the runner catches food", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return eaten()[0] + eaten()[1] + eaten()[2] + eaten()[3] > 0;
            }
        });
        // Falling food keeps its bounds on it, far down the screen too.
        Emulator.waitFor("food far down with its bounds on it", new Emulator.Condition() {
            public boolean holds() throws Exception {
                for (FoodSprite food : (FoodSprite[]) Emulator.field(scene(), "items"))
                    if (food.getY() > 150 && food.getBounds().getY() == food.getY())
                        return true;
                return false;
            }
        });
        endRound();
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("again: a new round", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // The reference comparison against the array captured before the replay detects
                // the new round.
                return eaten() != round;
            }
        });
        endRound();
        // LEFT moves the result panel's choice to 吃饱了 before FIRE takes it.
        Emulator.action(Canvas.LEFT);
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("吃饱了 ends the MIDlet", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.ended(feeding);
            }
        });
    }
}
