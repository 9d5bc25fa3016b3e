/*
 * A message bar that, after show(), rises from below the screen to hiddenY, stays for holdTicks
 * frames, sinks back and then sends BarEvent(2, 2, this) to its listener. All motion happens
 * inside draw, so each movement step is tied to one draw call and the bar moves only while
 * something keeps drawing it. setHidden stops the painting but not the motion.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SlidingPanel extends Sprite2 {
	
	private BaseGameCanvas screen;
	private Image iconImage;
	private Image boxLeftImage;
	private Image boxRightImage;
	private Image boxMiddleImage;
	private String text = "";
	private final int slideSpeed = 15;
	private int holdTicks = 10;
	private int phase;
	private int hiddenY;
	private boolean sliding = false;
	private boolean hidden = false;
	/**
	 * The listener is called without a null check when the bar finishes sinking, so setListener
	 * must be called before show.
	 */
	private BarListener listener = null;
	
	public SlidingPanel(final BaseGameCanvas view) {
		super(0, 0);
		this.screen = view;
		iconImage = ImageLoader.getCachedImage("dig/manicon.png");
		boxLeftImage = ImageLoader.getCachedImage("dig/boxe.png");
		boxMiddleImage = ImageLoader.getCachedImage("dig/boxb.png");
		boxRightImage = Image.createImage(boxLeftImage, 0, 0, boxLeftImage.getWidth(), boxLeftImage.getHeight(), Sprite.TRANS_MIRROR);
		width = screen.getWidth();
		height = iconImage.getHeight();
		x = 0;
		y = screen.getHeight();
		// This is the top edge of the raised bar: the icon's height plus 2 pixels above the screen
		// bottom.
		hiddenY = screen.getHeight() - iconImage.getHeight() - 2;
		phase = 0;
		setText("");
	}
	
	public void setListener(final BarListener newListener) {
		listener = newListener;
	}
	
	public void setText(final String newText) {
		this.text = newText;
	}
	
	public void show() {
		sliding = true;
	}
	
	public void setHidden(final boolean status) {
		hidden = status;
	}
	
	public boolean isSliding() {
		return sliding;
	}
	
	public void setHoldTicks(final int ticks) {
		holdTicks = ticks;
	}
	
	public void draw(final Graphics screen) {
		if (sliding) {
			// phase 0 means rising, 1..holdTicks counts held frames, and above holdTicks the bar
			// sinks. With holdTicks 10, phase goes from 1 to 11 over ten draws before sinking
			// starts.
			if (phase == 0) {
				if (y > hiddenY) {
					y -= slideSpeed;
				}
				// The clamp stops the bar at hiddenY exactly. With a 320-high screen and hiddenY
				// 258, y runs 305, 290, 275, 260, 245 and then snaps to 258.
				if (y <= hiddenY) {
					y = hiddenY;
					phase++;
				}
			} else if (phase > holdTicks) {
				if (y < this.screen.getHeight()) {
					y += slideSpeed;
				} else {
					y = this.screen.getHeight();
					// Resetting phase and sliding lets a later show() replay the whole cycle.
					phase = 0;
					sliding = false;
					listener.onBarEvent(new BarEvent(2, 2, this));
				}
			} else {
				phase++;
			}
			if (!hidden) {
				// The box and its border lines start 9 pixels below the bar's top, so the icon
				// drawn at the top rises above them.
				screen.setClip(getX(), getY(), getWidth2(), getHeight2() + 2);
				screen.drawImage(boxLeftImage, getX(), getY() + 9, Graphics.LEFT | Graphics.TOP);
				screen.drawImage(boxRightImage, this.screen.getWidth(), getY() + 9, Graphics.TOP | Graphics.RIGHT);
				screen.drawImage(boxMiddleImage, getX() + boxLeftImage.getWidth(), getY() + 12, Graphics.LEFT | Graphics.TOP);
				screen.setColor(135, 109, 77);
				screen.drawLine(boxLeftImage.getWidth(), getY() + 9, this.screen.getWidth() - boxLeftImage.getWidth(), getY() + 9);
				screen.drawLine(boxLeftImage.getWidth(), getY() + 66, this.screen.getWidth() - boxLeftImage.getWidth(), getY() + 66);
				screen.setColor(255, 255, 218);
				screen.drawLine(boxLeftImage.getWidth(), getY() + 10, this.screen.getWidth() - boxLeftImage.getWidth(), getY() + 10);
				screen.drawLine(boxLeftImage.getWidth(), getY() + 65, this.screen.getWidth() - boxLeftImage.getWidth(), getY() + 65);
				screen.setColor(53, 32, 20);
				screen.drawLine(boxLeftImage.getWidth(), getY() + 11, this.screen.getWidth() - boxLeftImage.getWidth(), getY() + 11);
				screen.drawLine(boxLeftImage.getWidth(), getY() + 64, this.screen.getWidth() - boxLeftImage.getWidth(), getY() + 64);
				screen.drawImage(iconImage, this.screen.getWidth() - 13 - iconImage.getWidth(), getY(), Graphics.LEFT | Graphics.TOP);
				drawShadowedText(screen, text, 20, getY() + iconImage.getHeight() / 2 - 5);
			}
		}
	}
	
	private void drawShadowedText(final Graphics screen, final String target, final int x, final int y) {
		// The orange copy, one pixel down and right, is drawn first, so the black text sits over
		// it as a shadow.
		screen.setColor(255, 170, 20);
		screen.drawString(target, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
		screen.setColor(0, 0, 0);
		screen.drawString(target, x, y, Graphics.LEFT | Graphics.TOP);
	}
	
}
