/*
 * Base for full-screen panels: it holds the canvas, an optional background image and a layer list
 * of child sprites painted at the panel offset, while subclasses supply init, render and dispose.
 * setGame must be called before any drawing, since draw, applyClip and drawChildren read the
 * canvas size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 容器类.
 */
public abstract class Panel implements BarListener, Handler {
	
	/**
	 * 游戏对象.
	 */
	public BaseGameCanvas game;
	
	/**
	 * 背景图片.
	 */
	public Image image = null;
	
	/**
	 * 子节点容器.
	 */
	public LayerList children = new LayerList();
	
	public int offsetX = 0;
	public int offsetY = 0;
	
	public int x;
	public int y;
	
	/**
	 * 事件监听器.
	 */
	public EffectManager keyListener = null;
	
	public void setGame(BaseGameCanvas g) {
		game = g;
		
		// Registers this panel as the listener of the canvas's scene object.
		keyListener = game.getScene();
		keyListener.setListener(this);
	}
	
	public BaseGameCanvas getGame() {
		return game;
	}
	
	public void setImage(Image v, int x, int y) {
		image = v;
		
		this.x = x;
		this.y = y;
	}
	
	public void draw(Graphics g) {
		applyClip(g);
		
		if (image != null) {
			g.drawImage (image, x + offsetX, y + offsetY, Graphics.LEFT | Graphics.TOP);
		}
		else {
			// Without an image the whole canvas is filled black from 0,0, ignoring the offset.
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, game.getWidth(), game.getHeight());
		}
	}
	
	/**
	 * 添加一个子元素.
	 * @param v
	 */
	public final void addChild(Sprite2 v) {
		children.add(v);
	}
	
	/**
	 * 移除一个子元素.
	 * @param v
	 */
	public final void removeChild(Sprite2 v) {
		children.remove(v);
	}
	
	public final void clearChildren() {
		children.clear();
	}
	
	public final void addChildAt(Sprite2 v, int i) {
		children.insert(v, i);
	}
	
	/**
	 * The clip is a canvas-sized rectangle shifted by the panel offset.
	 */
	public void applyClip(Graphics g) {
		g.setClip(offsetX, offsetY, game.getWidth(), game.getHeight());
	}
	
	/**
	 * 绘制子元素.
	 * @param g
	 */
	public void drawChildren(Graphics g) {
		applyClip(g);
		
		children.paint(g, offsetX, offsetY);
	}

	public abstract void init();

	public abstract void render(Graphics g);

	public abstract void dispose();
}
