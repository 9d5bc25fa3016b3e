/*
 * Base drawable element with public position, size and visibility; subclasses implement draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 可绘制的元素.
 */
public abstract class Sprite2 {
	
	public int x;
	public int y;
	
	public int width;
	public int height;
	
	public boolean visible = true;
	
	/**
	 * The two arguments set width and height, not position, which starts at 0,0; a negative value
	 * throws IllegalArgumentException.
	 */
	public Sprite2(int x, int y) {
		setWidth(x);
		setHeight(y);
	}
	
	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	public void translate(int x, int y) {
        this.x+= x;
        this.y+= y;
    }
	
	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}
	
	/**
	 * Returns the width field directly.
	 */
	public final int getWidth2() {
		return width;
	}
	
	public final int getHeight2() {
		return height;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public final boolean isVisible() {
		return visible;
	}
	
	public abstract void draw(Graphics g);
	
	public void setWidth(int width) {
		if( width < 0 ) {
			throw new IllegalArgumentException();
		}
		this.width = width;
	}
	
	public void setHeight(int height) {
		if( height < 0 ) {
			throw new IllegalArgumentException();
		}
		this.height = height;
	}
}
