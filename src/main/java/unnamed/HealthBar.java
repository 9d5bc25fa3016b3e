/*
 * Draws a toolbar image over a bar filled in proportion to the remaining value out of five times
 * the constructor argument. Damage given to setPendingDamage is subtracted again on every draw, so
 * the bar drains frame by frame until the pending amount is reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HealthBar extends Sprite2
{

    private Image image;
    private int remaining;
    private int maxValue;
    private int pendingDamage;
    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;

	public HealthBar(int i) {
		super(0, 0);
		barX = 137;
		barY = 5;
		barWidth = 77;
		barHeight = 4;
		image = ImageLoader.getCachedImage("/jf/toolbar.png");
		x = 10;
		y = 10;
		width = image.getWidth();
		height = image.getHeight();
		maxValue = i * 5;
		remaining = maxValue;
		pendingDamage = 0;
	}

	public void applyDamage(int i) {
		remaining -= i;
	}


	public void setPendingDamage(int i) {
		pendingDamage = i;
	}

	public boolean isEmpty() {
		return remaining <= 0;
	}

	public void draw(Graphics g) {
		g.setClip(x, y, width, height);
		g.setColor(255, 202, 184);
		g.fillRect(x + barX, y + barY, barWidth, barHeight);
		// With maxValue 50 and remaining 25, the fill is 77 × 25 / 50 = 38 pixels.
		int lift = (barWidth * remaining) / maxValue;
		g.setColor(214, 73, 24);
		g.fillRect(x + barX, y + barY, lift, barHeight);
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		// Runs after drawing, so the drop shows on the next frame.
		remaining -= pendingDamage;
	}
}
