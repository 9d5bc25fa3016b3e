/*
 * Bean sprite that falls with growing speed, advancing once per draw call. When it reaches its
 * landing row, it removes itself from the dig scene and adds a HighTile at the same column.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FallingBean extends Sprite2
{
	private Image beanImage = ImageLoader.loadCachedImage("dig/bean.png");
	private float velocity;
	private int column;
	private int landY;
	private Random random;
	private DigGameScene field;

	public FallingBean(int column, int landY, int offsetY, Random random, DigGameScene field) {
		super(0, 0);
		this.width = this.beanImage.getWidth();
		this.height = this.beanImage.getHeight();
		this.column = column;
		this.landY = landY;
		this.field = field;
		this.random = random;
		// Centres the bean in a 28-pixel-wide column whose left edge is column.
		this.x = (column + (28 - this.beanImage.getWidth()) / 2);
		this.y = (landY - offsetY);
		// The >>> 1 clears the sign bit so the modulo is non-negative, giving a starting speed of
		// 5 to 12.
		this.velocity = ((random.nextInt() >>> 1) % 8 + 5);
	}

	public void draw(Graphics g)
	{
		g.setClip(this.x, this.y, this.width, this.height);
		g.drawImage(this.beanImage, this.x, this.y, 20);
		this.velocity += 0.2F;
		this.y = (int) (this.y + this.velocity);
		if (this.y >= this.landY) {
			this.field.removeChild(this);
			this.field.addChild(new HighTile(this.column, this.landY, 0, this.random, this.field));
		}
	}
}
