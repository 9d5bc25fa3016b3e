/*
 * Plays a short one-shot animation from a sheet three cells wide and two high. Once start() is
 * called, each draw advances elapsed, picks the column from it and the row from tilt, and removes
 * the sprite from the stage's object grid when elapsed reaches frameLimit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ClimbPlayer extends ImageSprite {

    private BarListener listener;
    private long elapsed;
    private int frameLimit;
    private GameScene stage;
    private int tilt;
    private boolean running = false;

    public ClimbPlayer(GameScene st) {
        super(ImageLoader.loadCachedImage("dig/hightile.png"));
        width = image.getWidth() / 3;
        height = image.getHeight() / 2;
        stage = st;
        frameLimit = 5;
        elapsed = 0;
        setOffset(0, 0);
        setTile(1, 1, 1);
        setListener(stage);
        tilt = 0;
    }

    public void setListener(BarListener l) {
        listener = l;
    }

    public void start() {
        running = true;
    }

    public void tiltUp() {
        tilt = 1;
    }

    public void draw(Graphics g) {
        if (running) {
            elapsed++;
        }
        if (elapsed < 0) {
            return;
        }
        g.setClip(x, y, width, height);
        // The image is shifted left by whole cells so the clip shows one cell. With frameLimit 5,
        // elapsed 0 shows column 0, 1 to 2 show column 1, and 3 and up show column 2.
        if (elapsed >= frameLimit - 2) {
            g.drawImage(image, x - 2 * width, y - tilt * height, Graphics.TOP | Graphics.LEFT);
        } else if (elapsed >= frameLimit - 4) {
            g.drawImage(image, x - width, y - tilt * height, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(image, x, y - tilt * height, Graphics.TOP | Graphics.LEFT);
        }
        if (elapsed >= frameLimit) {
            stage.getObjectGrid().removeObject(this);
        }
    }
}
