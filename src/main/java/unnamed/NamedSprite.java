/*
 * Sprite that pairs a name with a SpriteMover, which tracks movement toward a target and paces
 * animation frames. It also holds an actor view, which supplies the map and camera. A touch sets a
 * movement target only if the camera allows that spot and the sprite is not already moving. After
 * that, update releases the target once the mover reports that the move is finished. Animation
 * frames advance only once every interval ticks of the mover.
 */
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
	
	public NamedSprite (String name, Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
		controller = new SpriteMover(this);
		setName(name);
	}
	
	public void setActive (boolean active) {
		this.active = active;
	}
	
	public boolean isActive () {
		return active;
	}
	
	public void setActor (GameView actor) {
		this.actor = actor;
		// The actor also becomes the bar listener, replacing any handler set before.
		setHandler(actor);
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
	
	public Point hitTest (int x, int y, int z) {
		Point tile = null;
		// Scene type 1 looks up a 2D tile and type 2 a 3D tile; any other type returns null.
		if (actor.getSceneType() == 1) {
			tile = actor.getScene().getMap().getTile(x, y);
		} else if (actor.getSceneType() == 2) {
			tile = actor.getScene().getMap().getTile(x, y, z);
		}
		if (tile != null) {
			// Shifts the point returned by the map in place by this sprite's offsets before
			// returning it.
			tile.assign(tile.getX() + offsetX, tile.getY() + offsetY);
			return tile;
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
	
	public boolean handleTouch (int x, int y, int z) {
		if (actor == null) {
			return false;
		}
		boolean allowed = true;
		if (actor.getCamera() != null) {
			allowed = actor.getCamera().check(x, y, z);
		}
		// A touch made while a move is in progress is ignored and returns false; the current move
		// is not retargeted.
		if (allowed && !controller.isMoving()) {
			controller.setPathTarget(x, y, z);
			resetController();
			return true;
		}
		return false;
	}
	
	public void nextFrame () {
		controller.advanceFrame();
		// With an interval of 3, the sprite image changes only on mover frames 3, 6, 9 and so on.
		if (controller.getFrameIndex() % controller.getInterval() == 0) {
			super.nextFrame();
		}
	}
	
	public void update () {
		if ((controller.getPathTarget() != null) && (controller.isMoving())) {
			// When updateMove reports the move is finished, the moving flag and the target are
			// both cleared, so handleTouch will accept a new target.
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
	
	public void drawSprite (Graphics g) {
		super.paint(g);
	}
}
