/*
 * Plays the bean betting MIDlet through its phases, polled from the scene: 0 while taking bets, 1
 * after the first FIRE, and 2 once the result panel is open. Each helper goes through the current
 * MainCanvas2's scene and reads private fields by reflection, so they fail if another screen is
 * current. The stake and the result are checked against the ScoreBar first, then against
 * GameData.gold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;

public class DualTest {
    static BetScene scene() {
        return (BetScene) ((MainCanvas2) Emulator.current()).getCurrentScreen();
    }

    static int phase() throws Exception {
        return ((Integer) Emulator.field(scene(), "phase")).intValue();
    }

    static ScorePanel panel() throws Exception {
        return (ScorePanel) Emulator.field(scene(), "scoreManager");
    }

    @Test
    public void stakeThrowSettlePlayAgainAndLeave() throws Exception {
        final MIDlet dual = Emulator.start("dralazo.Dual");
        Emulator.waitFor("the table is ready to bet", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.current() instanceof MainCanvas2 && phase() == 0;
            }
        });
        ScoreBar silver = (ScoreBar) Emulator.field(scene(), "stateManager");
        // Started alone, the player stakes from GameData's cash.
        assertEquals(Integer.parseInt(GameData.gold), silver.getScore());
        // The 100 chip raises the stake; the first option bets on odd.
        Emulator.tap(150, 290);
        int stake = silver.getStake();
        int cash = silver.getScore();
        // Only a lower bound is asserted. The exact stake and cash are kept for the settlement
        // check.
        assertEquals(true, stake >= 100);
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("the beans are thrown", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return phase() == 1;
            }
        });
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("the throw settles into the result panel", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return phase() == 2 && panel().isOpen();
            }
        });
        boolean won = ((Boolean) Emulator.field(scene(), "betSingle")).booleanValue();
        // The private betSingle flag is taken as the win. With cash 900 and stake 100, it expects
        // 1000 when true and 800 when false.
        assertEquals(cash + (won ? stake : -stake), silver.getScore());
        Emulator.waitFor("the panel books the cash", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // The ScoreBar is fetched again on each poll, and its score is compared as text
                // with GameData.gold.
                return GameData.gold.equals(String.valueOf(((ScoreBar) Emulator.field(scene(), "stateManager")).getScore()));
            }
        });
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("again: a new round takes bets", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return phase() == 0 && !panel().isOpen();
            }
        });
        // The two FIREs bet and throw without waiting for phase 1. The wait for the panel covers
        // both.
        Emulator.action(Canvas.FIRE);
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("the second throw settles", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return panel().isOpen();
            }
        });
        // LEFT moves off the preselected option before FIRE picks 退出.
        Emulator.action(Canvas.LEFT);
        Emulator.action(Canvas.FIRE);
        Emulator.waitFor("退出 ends the MIDlet", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.ended(dual);
            }
        });
    }
}
