/*
 * Two-button choice overlay that draws halves of one image over fixed left and right button areas,
 * with the highlight driven by mode and selection. A mode of -1 or below hides it, mode 0 clears
 * both highlights until a choice is made, and mode 1 flashes both buttons on frame-count timers.
 * Mode 2, or any selection, shows the chosen side steadily. A selected value of -1 means no
 * choice, and getSelected turns that into 1, so reading it defaults to the left button.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceMenu extends Sprite2 {
	private Bounds[] buttonBounds;
	private Image choiceImage;
	private int selected;
	private boolean highlightLeft;
	private boolean highlightRight;
	private long frameCount;
	private long lastToggleFrame;
	private int mode;

	public ChoiceMenu() {
		super(0, 0);
		// Index 0 is the left button and goes with selected value 1; index 1 goes with any other
		// value.
		this.buttonBounds = new Bounds[]{new Bounds(20, 64, 59, 43), new Bounds(162, 64, 59, 43)};
		this.choiceImage = ImageLoader.getCachedImage("dual/choice.png");
		// The image holds two frames side by side, so one frame is half its width.
		this.width = (this.choiceImage.getWidth() / 2);
		this.height = this.choiceImage.getHeight();
		this.selected = -1;
		this.mode = 0;
		this.highlightLeft = false;
		this.highlightRight = false;
	}

	public Bounds[] getButtonBounds() {
		return this.buttonBounds;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public int getSelected() {
		// Reading an unset selection stores 1, so from then on draw treats the menu as chosen.
		if (this.selected == -1)
			this.selected = 1;
		return this.selected;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void draw(Graphics g) {
		if (this.mode <= -1)
			return;
		this.frameCount += 1L;
		if ((this.mode == 0) && (this.selected == -1)) {
			this.highlightLeft = false;
			this.highlightRight = false;
		}
		if ((this.mode == 1) && (this.selected == -1)) {
			// In mode 1 the left button lights on frames divisible by 5 and stays lit for at least
			// 15 frames; the right button toggles every 10 frames. Example: lit at frame 5, off at
			// frame 20, lit again at frame 25.
			if ((this.highlightLeft) && (this.frameCount - this.lastToggleFrame >= 15L))
				this.highlightLeft = false;
			else if ((!this.highlightLeft) && (this.frameCount % 5L == 0L)) {
				this.highlightLeft = true;
				this.lastToggleFrame = this.frameCount;
			}
			if (this.frameCount % 10L == 0L)
				this.highlightRight = (!this.highlightRight);
		}
		if ((this.mode == 2) || (this.selected != -1))
			if (getSelected() == 1) {
				this.highlightLeft = true;
				this.highlightRight = false;
			} else {
				this.highlightLeft = false;
				this.highlightRight = true;
			}
		if (this.highlightLeft) {
			g.setClip(this.buttonBounds[0].x, this.buttonBounds[0].y, this.buttonBounds[0].width, this.buttonBounds[0].height);
			g.drawImage(this.choiceImage, this.buttonBounds[0].x, this.buttonBounds[0].y, 20);
		}
		if (this.highlightRight) {
			g.setClip(this.buttonBounds[1].x, this.buttonBounds[1].y, this.buttonBounds[1].width, this.buttonBounds[1].height);
			// Shifting the image left by one frame width puts its right half inside the clip.
			g.drawImage(this.choiceImage, this.buttonBounds[1].x - this.width, this.buttonBounds[1].y, 20);
		}
	}
}
