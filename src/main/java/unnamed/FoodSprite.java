/*
 * A food item placed at y 20 with a random kind and x position; its point value comes from its
 * kind. While drawn it alternates two images, and getBounds and isBelowScreen let the caller test
 * it against the catcher and the screen bottom.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FoodSprite extends Sprite2 {
	
	private Bounds bounds = null;
	private byte kind;
	private int value;
	private Image[] frames = null;
	private int animTick = 0;
	
	public FoodSprite() {
		super(20, 30);
		int kindNumber;
		int fcx = randomX();
		setKind(randomKind());
		// Kinds 0..3 are worth 3, 5, 7 and 9.
		setValue(2 * (getKind() + 1) + 1);
		kindNumber = getKind();
		kindNumber++;
		frames = new Image[2];
		frames[0] = ImageLoader.getCachedImage(new StringBuffer().append("/jf/food").append(kindNumber).append("_1.png").toString());
		frames[1] = ImageLoader.getCachedImage(new StringBuffer().append("/jf/food").append(kindNumber).append("_2.png").toString());
		setPosition(fcx, 20);
		// The 20-wide box starts 10 pixels left of x, which centres it on the anchor point draw
		// uses.
		bounds = new Bounds(getX() - 10, getY(), 20, 20);
	}
	
	public Bounds getBounds() {
		// The box follows the sprite, placed as in the constructor.
		bounds.moveTo(getX() - 10, getY());
		return bounds;
	}
	
	private int randomX() {
        // With a width of 20, abs(n % 220) is 0..219, plus 10 gives 10..229, keeping the sprite
        // inside 240 pixels.
        int temp = Math.abs(new Random().nextInt() % (240 - getWidth2())) + getWidth2()/2;
        return temp;
	}
	
	private byte randomKind() {
		byte result = 0;
		// Weights out of 16: kind 0 has 8, kind 1 has 5, kind 2 has 2 and kind 3 has 1.
		int rand = Math.abs(new Random().nextInt() % 16);
		if (rand >= 0 && rand < 8) {
			result = 0;
		} else if (rand >= 8 && rand < 13) {
			result = 1;
		} else if (rand >= 13 && rand < 15) {
			result = 2;
		} else if (rand == 15) { 
			result = 3;
		}
		return result;
	}
	
	public void setValue(final int foodValue) {
		value = foodValue;
	}
	
	public int getValue() {
		return value;
	}
	
	public void setKind(final byte foodKind) {
		kind = foodKind;
	}
	
	public byte getKind() {
		return kind;
	}
	
	public void draw(final Graphics screen) {
		// Each image shows for 4 draws: ticks 0-3 draw frames[1] and ticks 4-7 draw frames[0].
		// Anchor 17 is TOP | HCENTER.
		if (animTick % 8 >= 4) {
			screen.drawImage(frames[0], getX(), getY(), 17);
		} else {
			screen.drawImage(frames[1], getX(), getY(), 17);
		}
		animTick++;
	}
	
	public boolean isBelowScreen() {
		return ((getY() >= 250) ? true : false);
	}
	
}
