/*
 * Draws a countdown bar over a toolbar image and lowers its value by drain on each draw. consume
 * subtracts at other times, and isEmpty reports zero or below.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TimerBar extends Sprite2 {
    private Image image;
    private int remaining;
    private int capacity;
    private int drain;
    private int barInsetX = 11;
    private int barInsetY = 71;
    private int barWidth = 5;
    private int barHeight = 115;

    public TimerBar(int units) {
        super(0, 0);
        this.image = ImageLoader.getCachedImage("/followme/toolbar.png");
        this.x = 10;
        this.y = 70;
        this.width = this.image.getWidth();
        this.height = this.image.getHeight();
        // units must not be 0, or draw divides by zero.
        this.capacity = units * 5;
        this.remaining = this.capacity;
        this.drain = 0;
    }

    public int getRemaining() {
        return this.remaining;
    }

    public int getCapacity() {
        return this.capacity;
    }

    public void consume(int amount) {
        this.remaining -= amount;
    }

    public void setDrain(int value) {
        this.drain = value;
    }

    public boolean isEmpty() {
        return this.remaining <= 0;
    }

    public void draw(Graphics g) {
        g.drawImage(this.image, this.x, this.y, Graphics.LEFT | Graphics.TOP);
        // The clip stays set after draw returns, confining later drawing on this Graphics to the
        // toolbar's box.
        g.setClip(this.x, this.y, this.width, this.height);
        g.setColor(0, 0, 0);
        g.fillRect(this.x + 4, this.y + 7, this.barWidth, this.barHeight);
        // Capacity 100 with remaining 40 gives 115*40/100 = 46 pixels, filled from the top of the
        // track.
        int fillHeight = this.barHeight * this.remaining / this.capacity;
        g.setColor(214, 73, 24);
        g.fillRect(this.x + 4, this.y + 7, this.barWidth, fillHeight);
        this.remaining -= this.drain;
    }
}
