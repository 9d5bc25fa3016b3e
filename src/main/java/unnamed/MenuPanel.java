/*
 * A two-entry menu box centred on the screen, half the screen wide and as tall as the box edge
 * image. moveSelection keeps the highlight at entry 0 or 1. draw paints the box, the menu image
 * and an orange frame around the selected entry, and getStartButton and getExitButton expose the
 * same rectangles for pointer tests.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class MenuPanel extends Sprite2 {
	
	private BaseGameCanvas screen;
	private Image menuImage;
	private Image boxLeftImage;
	private Image boxRightImage;
	private Image boxMiddleImage;
	private int selectedIndex = 0;
	private Bounds startButtonArea;
	private Bounds exitButtonArea;
	
	public MenuPanel(final BaseGameCanvas view) {
		super(0, 0);
		menuImage = ImageLoader.getCachedImage("dig/menu.png");
		boxLeftImage = ImageLoader.getCachedImage("dig/boxe.png");
		boxMiddleImage = ImageLoader.getCachedImage("dig/boxb.png");
		boxRightImage = Image.createImage(boxLeftImage, 0, 0, boxLeftImage.getWidth(), boxLeftImage.getHeight(), Sprite.TRANS_MIRROR);
		this.screen = view;
		// A quarter-width x with a half-width box centres it; for example, a 240-wide screen gives
		// x 60 and width 120.
		width = screen.getWidth() / 2;
		height = boxLeftImage.getHeight();
		x = screen.getWidth() / 4;
		y = (screen.getHeight() - height) / 2;
		startButtonArea = new Bounds(x + 18, y + 5, 84, 19);
		// Entries are 28 pixels apart, the same spacing draw uses for the highlight, so
		// selectedIndex 0 frames the start area and 1 frames the exit area.
		exitButtonArea = new Bounds(x + 18, y + 5 + 28, 84, 19);
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public void moveSelection(final int newIndex) {
		// The argument is a step, not an index: from 1, +1 stays at 1 and -5 drops to 0.
		selectedIndex += newIndex;
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
		if (selectedIndex > 1) {
			selectedIndex = 1;
		}
	}
	
	public Bounds getStartButton() {
		return startButtonArea;
	}
	
	public Bounds getExitButton() {
		return exitButtonArea;
	}
	
	public void draw(final Graphics screen) {
		screen.setClip(getX(), getY(), getWidth2(), getHeight2());
		// The middle image goes down first so the edge images cover its ends. The right edge is a
		// mirror of the left, anchored at the box's right edge.
		screen.drawImage(boxMiddleImage, getX() + boxLeftImage.getWidth(), getY() + 3, Graphics.LEFT | Graphics.TOP);
		screen.drawImage(boxLeftImage, getX(), getY(), Graphics.LEFT | Graphics.TOP);
		screen.drawImage(boxRightImage, x + width, getY(), Graphics.TOP | Graphics.RIGHT);
		screen.drawImage(menuImage, getX() + 46, getY() + 8, Graphics.LEFT | Graphics.TOP);
		// Three coloured line pairs at rows 0..2 and 55..57 form the top and bottom borders
		// between the edge images.
		screen.setColor(135, 109, 77);
		screen.drawLine(x + boxLeftImage.getWidth(), getY(), x + width - boxLeftImage.getWidth(), getY());
		screen.drawLine(x + boxLeftImage.getWidth(), getY() + 57, x + width - boxLeftImage.getWidth(), getY() + 57);
		screen.setColor(255, 255, 218);
		screen.drawLine(x + boxLeftImage.getWidth(), getY() + 1, x + width - boxLeftImage.getWidth(), getY() + 1);
		screen.drawLine(x + boxLeftImage.getWidth(), getY() + 56, x + width - boxLeftImage.getWidth(), getY() + 56);
		screen.setColor(53, 32, 20);
		screen.drawLine(x + boxLeftImage.getWidth(), getY() + 2, x + width - boxLeftImage.getWidth(), getY() + 2);
		screen.drawLine(x + boxLeftImage.getWidth(), getY() + 55, x + width - boxLeftImage.getWidth(), getY() + 55);
		screen.setColor(255, 70, 0);
		screen.drawRect(x + 18, y + 5 + selectedIndex * 28, 84, 19);
		screen.drawRect(x + 19, y + 6 + selectedIndex * 28, 82, 17);
	}
	
}
