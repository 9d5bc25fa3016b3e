/*
 * Animates an icicle at a random column near the top of the screen. Each draw call advances a
 * frame counter and shows six images for 30 calls each. After that it moves the sprite down by a
 * growing step. The hitbox is rebuilt from the new position on every draw.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IceDrop extends Sprite2 {
    private Image[] frames = null;
    /**
     * Offset 3 pixels right of the sprite and replaced on every draw, so getHitbox gives the box
     * for the position last drawn.
     */
    private Bounds hitbox;
    private int frameCounter;
    private Random random;
    private boolean falling;

    public void setFalling(boolean value) {
        this.falling = value;
    }

    public Bounds getHitbox() {
        return this.hitbox;
    }

    public IceDrop() {
        super(7, 27);
        this.frames = new Image[6];
        this.frames[0] = ImageLoader.getCachedImage("/climb/ice_dropping1.png");
        this.frames[1] = ImageLoader.getCachedImage("/climb/ice_dropping2.png");
        this.frames[2] = ImageLoader.getCachedImage("/climb/ice_dropping3.png");
        this.frames[3] = ImageLoader.getCachedImage("/climb/ice_dropping4.png");
        this.frames[4] = ImageLoader.getCachedImage("/climb/ice_dropping5.png");
        this.frames[5] = ImageLoader.getCachedImage("/climb/ice_dropping6.png");
        this.frameCounter = 0;
        this.random = new Random();
        // nextInt() % 180 lies in -179..179 and abs maps it to 0..179, so x ends in 20..199.
        this.setPosition(20 + Math.abs(this.random.nextInt() % 180), 20);
        this.setFalling(false);
        this.hitbox = new Bounds(this.getX() + 3, this.getY(), this.getWidth2(), this.getHeight2());
    }

    public void draw(Graphics g) {
        // Resetting before the increment restarts the count at 1, which replays the images from
        // the first without moving the sprite back up.
        if (this.frameCounter == Integer.MAX_VALUE) {
            this.frameCounter = 0;
        }
        ++this.frameCounter;
        if (this.frameCounter < 30) {
            g.drawImage(this.frames[0], this.getX(), this.getY(), 20);
        } else if (this.frameCounter < 60) {
            g.drawImage(this.frames[1], this.getX(), this.getY(), 20);
        } else if (this.frameCounter < 90) {
            g.drawImage(this.frames[2], this.getX(), this.getY(), 20);
        } else if (this.frameCounter < 120) {
            g.drawImage(this.frames[3], this.getX(), this.getY(), 20);
        } else if (this.frameCounter < 150) {
            g.drawImage(this.frames[4], this.getX(), this.getY(), 20);
        } else if (this.frameCounter < 180) {
            g.drawImage(this.frames[5], this.getX(), this.getY(), 20);
        } else {
            // after the last frame the drop falls with increasing speed
            this.translate(0, 5 * (this.frameCounter - 180) / 10 + 1);
            // Drawn after the move, using the last image. The step uses integer division: count
            // 181 gives 5*1/10+1 = 1 pixel and count 200 gives 11.
            g.drawImage(this.frames[5], this.getX(), this.getY(), 20);
        }
        this.hitbox = new Bounds(this.getX() + 3, this.getY(), this.getWidth2(), this.getHeight2());
    }
}
