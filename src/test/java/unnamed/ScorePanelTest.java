package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The result panel every mini-game ends in: its keys, its pointer buttons and what closing does. */
public class ScorePanelTest {
    static class Stage implements Resettable {
        int restarts, exits;

        public void onRestart() {
            restarts++;
        }

        public void onExit() {
            exits++;
        }
    }

    @Test
    public void buttonsKeysAndClosing() throws Exception {
        Emulator.start("dralazo.Dual");
        Graphics g = Image.createImage(240, 320).getGraphics();
        ScorePanel panel = new ScorePanel(2);
        Stage stage = new Stage();
        // Closed, the panel takes no key and closing does nothing.
        assertFalse(panel.handleKey(Canvas.FIRE));
        panel.open();
        panel.drawPanel(g, "得分", 10, 0, 0);
        // 再来 is preselected; FIRE and close restart the round and close the panel.
        assertTrue(panel.handleKey(Canvas.FIRE));
        panel.close(stage);
        assertEquals(1, stage.restarts);
        assertFalse(panel.isOpen());
        // LEFT from 退出 wraps to 排行榜; a key on 排行榜 switches to the list, which 返回 leaves.
        panel.open();
        panel.drawPanel(g, "得分", 10, 0, 0);
        panel.handleKey(Canvas.LEFT);
        panel.handleKey(Canvas.LEFT);
        panel.handleKey(Canvas.FIRE);
        panel.close(stage);
        assertTrue(panel.isOpen());
        assertTrue(((Boolean) Emulator.field(panel, "submitting")).booleanValue());
        panel.drawPanel(g, "得分", 10, 0, 0);
        panel.handleKey(Canvas.FIRE);
        panel.close(stage);
        assertFalse(((Boolean) Emulator.field(panel, "submitting")).booleanValue());
        // A tap on 退出 leaves the game.
        panel.drawPanel(g, "得分", 10, 0, 0);
        int x = ((Integer) Emulator.field(panel, "button0X")).intValue();
        int y = ((Integer) Emulator.field(panel, "button0Y")).intValue();
        assertTrue(panel.handlePointer(3 + x + 5, 50 + y + 5));
        panel.close(stage);
        assertEquals(1, stage.exits);
        assertEquals(1, stage.restarts);
        // With one button (mode 7 at score 1), a tap just beside it restarts nothing.
        ScorePanel one = new ScorePanel(7);
        one.open();
        one.drawPanel(g, "结果", 1, 0, 0);
        int[] layout = (int[]) Emulator.field(one, "layout");
        one.handlePointer(3 + layout[0] + layout[2] + 10, 50 + layout[1] + 5);
        one.close(stage);
        assertEquals(1, stage.restarts);
    }
}
