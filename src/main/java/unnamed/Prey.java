package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Prey extends Sprite2
{
	private Image quarryImage;
	private int startX = 0;
	private int startY;
	private float velocityX;
	private int jumpSpeed = 40;
	private int gravity = 10;
	private float offsetY;
	private float offsetX;
	private int age;
	private int row;
	private GameScene listener;

	public Prey(int x, int y, int row, GameScene listener)
	{
		super(0, 0);
		this.quarryImage = ImageLoader.getCachedImage("hunt/quarry.png");
		// The sheet is 2 columns by 3 rows, and one cell is one frame.
		this.width = (this.quarryImage.getWidth() / 2);
		this.height = (this.quarryImage.getHeight() / 3);
		this.x = x;
		this.y = y;
		this.startX = x;
		this.startY = y;
		this.listener = listener;
		this.row = row;
		Panel game = (Panel) listener;
		// This speed reaches the screen's horizontal centre after 6 draws. For example, a width of
		// 240 and x = 60 gives 10 px per draw.
		this.velocityX = ((game.getGame().getWidth() / 2 - x) / 6.0F);
	}

	public void draw(Graphics g)
	{
		this.age += 1;
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();
		g.setClip(x - this.width / 2, y - this.height / 2, width, height);
		// Shifting the image up by row * height puts the chosen row inside the clip, and the clip
		// keeps only the left column. The caller's clip is restored after.
		g.drawImage(this.quarryImage, x - this.width / 2, y - this.height / 2 - this.row * this.height, 20);
		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		// Ballistic arc: upward launch speed minus gravity over elapsed frames
		this.offsetY = (this.jumpSpeed * this.age - (0.5F * this.gravity) * this.age * this.age);
		// With speed 40 and gravity 10, age 1 gives an offset of 35 and age 4 peaks at 80. At age
		// 8 the offset is back to 0.
		this.y = (this.startY - (int) this.offsetY);

		this.offsetX += this.velocityX;
		this.x = (this.startX + (int) this.offsetX);
		Panel game = (Panel) this.listener;
		// The prey is removed only once it falls below the screen's bottom edge.
		if (this.y > game.getGame().getHeight())
			this.listener.removeChild(this);
	}
}
