package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class NamedSprite extends Sprite {

	public String name;
	public SpriteMover controller;
	public GameView actor;
	public int offsetX;
	public int offsetY;
	public BarListener handler;
	public boolean active = false;
	
	public NamedSprite (String s, Image image, int i, int j) {
		super(image, i, j);
		controller = new SpriteMover(this);
		setName(s);
	}
	
	public void setActive (boolean b) {
		active = b;
	}
	
	public boolean isActive () {
		return active;
	}
	
	public void setActor (GameView actor) {
		this.actor = actor;
		// actor must also implement BarListener, or the cast throws.
		setHandler((BarListener)actor);
	}
	
	public void setHandler (BarListener handler) {
		this.handler = handler;
	}
	
	public void setName (String name) {
		this.name = name;
	}
	
	public String getName () {
		return name;
	}
	
	/**
	 * Scene type 1 uses the two-argument lookup and type 2 the three-argument one. Any other type
	 * yields null. The offset is added into the returned Point itself.
	 */
	public Point hitTest (int paramInt1, int paramInt2, int paramInt3) {
		Point localPoint = null;
		if (actor.getSceneType() == 1) {
			localPoint = actor.getScene().getMap().getTile(paramInt1, paramInt2);
		} else if (actor.getSceneType() == 2) {
			localPoint = actor.getScene().getMap().getTile(paramInt1, paramInt2, paramInt3);
		}
		if (localPoint != null) {
			localPoint.assign(localPoint.getX() + offsetX, localPoint.getY() + offsetY);
			return localPoint;
		}
		return null;
	}
	
	public void setOffsetX (int offsetX) {
		this.offsetX = offsetX;
	}
	
	public void setOffsetY (int offsetY) {
		this.offsetY = offsetY;
	}
	
	public SpriteMover getController () {
		return controller;
	}
	
	public boolean handleTouch (int paramInt1, int paramInt2, int paramInt3) {
		if (actor == null) {
			return false;
		}
		boolean flag = true;
		if (actor.getCamera() != null) {
			flag = actor.getCamera().check(paramInt1, paramInt2, paramInt3);
		}
		// A new target is refused while moving or when the camera vetoes it.
		if ((flag) && (!controller.isMoving())) {
			controller.setPathTarget(paramInt1, paramInt2, paramInt3);
			resetController();
			return true;
		}
		return false;
	}
	
	public void nextFrame () {
		controller.advanceFrame();
		// The sprite frame changes only every getInterval() ticks: with 3, it changes at indexes
		// 0, 3, 6.
		if (controller.getFrameIndex() % controller.getInterval() == 0) {
			super.nextFrame();
		}
	}
	
	public void update () {
		if ((controller.getPathTarget() != null) && (controller.isMoving())) {
			// A true result from updateMove ends the move and clears the target. Animation still
			// advances every tick.
			if (isReady()) {
				release();
			}
		}
		nextFrame();
	}
	
	public boolean isReady () {
		return controller.updateMove();
	}
	
	public void resetController () {
		controller.startMove();
	}
	
	public void release () {
		controller.setMoving(false);
		controller.clearPathTarget();
	}
	
	public void drawSprite (Graphics paramGraphics) {
		super.paint(paramGraphics);
	}
}
