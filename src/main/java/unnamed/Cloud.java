/*
 * Drifting clouds for a scene panel: each cloud picks a random speed and start point, slides left
 * on every draw call, and adds a successor cloud to the owning panel, either part-way across or
 * once it leaves.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Cloud extends Sprite2 {

	private Image image;
	private Panel scene;
	
	private Random random;
	
	private float speed;
	
	/**
	 * 防止出现多余云朵
	 */
	private int spawnCount;
	
	private int frames;
	
	/**
	 * Keeps the fractional position so sub-pixel speeds add up over frames; x is its truncation.
	 */
	private float floatX;
	
	public Cloud(Random r, Panel s, int spawn) {
		super(0, 0);
		
		scene = s;
		random = r;
		image = ImageLoader.loadCachedImage("dig/yun.png");
		
		width = image.getWidth();
		height = image.getHeight();
		
		// The unsigned shift keeps the random value, and so the remainder, non-negative; speed
		// ends up 0.4 to 0.9, e.g. remainder 2 gives 0.6.
		speed = (r.nextInt() >>> 1) % 6 + 4;
		speed /= 10.0f;
		
		// Mode 0 starts anywhere in x 0 to 239, mode 1 in 240 to 389, mode 2 in 240 to 289; y is
		// -20 to 69.
		switch (spawn) {
			case 0:
				x = (r.nextInt() >>> 1) % 240;
				break;
			case 1:
				x = (r.nextInt() >>> 1) % 150 + 240;
				break;
			case 2:
				x = (r.nextInt() >>> 1) % 50 + 240;
				break;
		}
		
		y = (r.nextInt() >>> 1) % 90 - 20;
		
		floatX = x;
	}
	
	public void draw(Graphics g) {
		frames ++;
		g.setClip(x, y, width, height);
		g.drawImage (image, x, y, Graphics.LEFT | Graphics.TOP);
		
		floatX -= speed;
		x = (int)floatX;
		
		// Once fully past the left edge, the cloud leaves the scene. It replaces itself with a new
		// one from the right only if it never spawned one.
		if (x < -image.getWidth()) {
			if (spawnCount == 0) {
				scene.addChild(new Cloud(random, scene, 1));
			}
			scene.removeChild(this);
		}
		else if (x < 120) {
			// On every 15th frame left of x 120 there is a 10 percent chance of one early
			// successor.
			if (spawnCount == 0 && frames % 15 == 0 && (((random.nextInt() >>> 1) % 100) < 10)) {
				scene.addChild(new Cloud(random, scene, 2));
				
				spawnCount ++;
			}
		}
	}
}
