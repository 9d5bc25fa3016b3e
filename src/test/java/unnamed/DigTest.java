/*
 * Plays the dig MIDlet: waits out the reveal, plants a gem and a mine in the scene's private grid,
 * and checks the score, the hud and the tile layer, then plays again and quits. The helpers look
 * up the current GameScreen2's scene on every call, so after a new round they see the new scene's
 * fields. waitIdle comes after each move because the later checks only hold once the hero has
 * stopped, busy is false and the message box is not sliding.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class DigTest {
    static DigGameScene scene() {
        return (DigGameScene) ((GameScreen2) Emulator.current()).getCurrentScreen();
    }

    static Object get(String name) throws Exception {
        return Emulator.field(scene(), name);
    }

    static HeroSprite hero() throws Exception {
        return (HeroSprite) get("hero");
    }

    static int[] heroCell() throws Exception {
        // The target is cloned, so later moves cannot change the cell the test holds.
        return (int[]) hero().getController().getTarget().clone();
    }

    static void waitIdle() throws Exception {
        Emulator.waitFor("the hero stands and the dig settles", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return !hero().getController().isMoving() && !((Boolean) get("busy"))
                    && !((SlidingPanel) get("messageBox")).isSliding();
            }
        });
    }

    static void endRound() throws Exception {
        // The quit button opens the pause menu; its second entry ends the round. Each press lasts
        // until the game has taken it: the frame loop reads the pointer and keys only while down.
        Emulator.press(230, 310, "the pause menu shows", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return scene().isPaused();
            }
        });
        Bounds end = ((MenuPanel) get("menu")).getExitButton();
        // The press goes to the centre of the exit button's bounds. For example, x = 60 and width
        // = 120 give x = 120.
        Emulator.press(end.x + end.width / 2, end.y + end.height / 2, "the result panel opens", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((ScorePanel) get("scoreBoard")).isOpen();
            }
        });
    }

    @Test
    public void revealDigAGemStepOnAMinePlayAgainAndLeave() throws Exception {
        final MIDlet dig = Emulator.start("dig.Dig");
        Emulator.waitFor("the reveal ends and the hero appears", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.current() instanceof GameScreen2 && hero().isVisible();
            }
        }, 60000);
        waitIdle();
        int[][] grid = (int[][]) get("grid");
        ScoreHud hud = (ScoreHud) get("hud");
        // A gem under the hero: digging it scores 10.
        int[] cell = heroCell();
        // grid is indexed [cell[0]][cell[1]], the same order as the hero's target.
        grid[cell[0]][cell[1]] = 1;
        Emulator.action(Canvas.FIRE);
        waitIdle();
        assertEquals(10, hud.getScore());
        // Stepping onto a mine: the message slides in and out and the hud loses a fifth.
        cell = heroCell();
        // cell[0] + 1 is the neighbour that RIGHT moves onto, so the first index grows to the
        // right.
        grid[cell[0] + 1][cell[1]] = 4;
        int before = hud.getRemaining();
        Emulator.action(Canvas.RIGHT);
        Emulator.waitFor("the mine's message slides", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((SlidingPanel) get("messageBox")).isSliding();
            }
        });
        waitIdle();
        // The hud must drop by at least a fifth of its maximum. With a maximum of 100, remaining
        // 100 must fall to 80 or below.
        assertTrue(hud.getRemaining() <= before - hud.getMaxValue() / 5);
        // The tile layer, read at the mine's cell with 0 as the third argument, must then give 3.
        assertEquals(3, ((TileMapLayer) get("tileLayer")).getCell(cell[0] + 1, cell[1], 0));
        // Playing again starts a new reveal; 退出 ends the MIDlet.
        endRound();
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("a new round reveals the field", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // A new round hides the hero during its reveal, so an invisible hero with the
                // panel closed shows that the restart has begun.
                return !((ScorePanel) get("scoreBoard")).isOpen() && !hero().isVisible();
            }
        });
        endRound();
        // LEFT moves off the preselected option before FIRE confirms.
        Emulator.action(Canvas.LEFT);
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("the MIDlet ends", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.ended(dig);
            }
        });
    }
}
