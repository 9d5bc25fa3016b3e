/*
 * Toolbar that draws a bar for the remaining value out of its starting value, plus the score in
 * digits from a strip font. Pending damage is subtracted once per draw, but only while the game's
 * menu is closed, so opening the menu stops the drain.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScoreBar2 extends Sprite2 {

	private Image image;
	private int remaining;
	private int maxValue;
	private int pendingDamage;
	private int barX;
	private int barY;
	private int barWidth;
	private int barHeight;
	private char digitChars[];
	private int digitOffsets[];
	private DigitFont scoreFont;
	private int score;
	private GameScene game;

	public ScoreBar2(int i, GameScene game_) {
		super(0, 0);
		barX = 137;
		barY = 6;
		barWidth = 77;
		barHeight = 4;
		digitChars = (new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' });
		// Glyph start positions in the score strip, in the same order as the digit characters
		// above; '0' is the last glyph and runs to the image's right edge.
		digitOffsets = (new int[] { 0, 8, 17, 26, 35, 43, 52, 60, 69, 77 });
		image = ImageLoader.getCachedImage("dig/toolbar.png");
		x = 10;
		y = 10;
		score = 0;
		game = game_;
		width = image.getWidth();
		height = image.getHeight();
		// Unlike HealthBar, the argument is used as the maximum directly, with no multiplier.
		maxValue = i;
		remaining = i;
		pendingDamage = 0;
		scoreFont = new DigitFont(ImageLoader.loadCachedImage("dig/score.png"), digitChars, digitOffsets);
	}

	public void applyDamage(int i) {
		remaining -= i;
	}

	public int getRemaining() {
		return remaining;
	}

	public int getPendingDamage() {
		return pendingDamage;
	}

	public void setPendingDamage(int i) {
		pendingDamage = i;
	}

	public boolean isEmpty() {
		return remaining <= 0;
	}

	public int getScore() {
		return score;
	}

	public void addScore(int i) {
		score += i;
	}

	public void draw(Graphics g) {
		g.setClip(x, y, width, height);
		g.setColor(255, 202, 184);
		g.fillRect(x + barX, y + barY, barWidth, barHeight);
		// With maxValue 100 and remaining 40, the fill is 77 × 40 / 100 = 30 pixels.
		int lift = (barWidth * remaining) / maxValue;
		g.setColor(214, 73, 24);
		g.fillRect(x + barX, y + barY, lift, barHeight);
		// The clip set above stays on the Graphics after this returns.
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		// Drawn at fixed screen coordinates rather than relative to x and y, and limited by the
		// clip set above.
		scoreFont.drawString(String.valueOf(score), g, 42, 13);
		if (!game.isMenuOpen())
			remaining -= pendingDamage;
	}
}
