/*
 * The player's sprite on a tile grid. The constructor registers frame sequences for each facing
 * and controller state. move turns one pressed key into a facing and a touch of the adjacent cell.
 * release reports the finished move to the handler and drops back to the standing state.
 */
package unnamed;

import javax.microedition.lcdui.game.GameCanvas;

public class HeroSprite extends NamedSprite {

	public HeroSprite() {
		super("Hero", ImageLoader.getCachedImage("dig/man.png"), 32, 30);
		setActive(true);
		getController().setInterval(2);
		// This equals tileSize * 3, since tileSize * 6 is always even.
		getController().setSpeed(SpriteMover.tileSize * 6 / 2);
		// The first argument is the value move() passes to setDirection (DOWN 1, LEFT 3, RIGHT 7, UP
		// 5). The second is the value set by setState: 1 after release() and 2 after
		// resetController().
		getController().cacheSequence(1, 1, new int[]{3});
		getController().cacheSequence(1, 2, new int[]{3, 4, 3, 5});
		getController().cacheSequence(3, 1, new int[]{6});
		getController().cacheSequence(3, 2, new int[]{6, 7, 6, 8});
		getController().cacheSequence(7, 1, new int[]{9});
		getController().cacheSequence(7, 2, new int[]{9, 10, 9, 11});
		getController().cacheSequence(5, 1, new int[]{0});
		getController().cacheSequence(5, 2, new int[]{0, 1, 0, 2});
		getController().cacheSequence(9, 3, new int[]{19, 18, 19, 18, 19, 18, 18, 18, 19});
		getController().cacheSequence(9, 4, new int[]{12, 13, 14});
		getController().cacheSequence(9, 5, new int[]{15, 15, 15, 16, 15, 16});
		setStartPosition();
	}

	public void setStartPosition() {
		this.setOffsetX(-2);
		this.setOffsetY(-9);
	}
	
	public void resetController() {
		super.resetController();
		getController().setState(2);
	}
	
	public void release() {
		super.release();
		// The handler receives BarEvent(1, 1, this) before state 1 switches back to the single
		// standing frame.
		handler.onBarEvent(new BarEvent(1, 1, this));
		getController().setState(1);
	}

	public void move(final int arrowDirection) {
		// Keys are ignored while a move is in progress, so one press yields at most one cell of
		// movement.
		if (getController().isMoving()) {
			return;
		}
		int[] coord = getController().getTarget();
		// Only a single held key matches. The z coordinate is kept, and up decreases y.
		switch (arrowDirection)//按下某方向键时，游戏人物根据按键方向，向相对应的方向移动
		{
			case GameCanvas.UP_PRESSED:
				getController().setDirection(5);
				handleTouch(coord[0], coord[1] - 1, coord[2]);
				break;
			case GameCanvas.LEFT_PRESSED:
				getController().setDirection(3);
				handleTouch(coord[0] - 1, coord[1], coord[2]);
				break;
			case GameCanvas.RIGHT_PRESSED:
				getController().setDirection(7);
				handleTouch(coord[0] + 1, coord[1], coord[2]);
				break;
			case GameCanvas.DOWN_PRESSED:
				getController().setDirection(1);
				handleTouch(coord[0], coord[1] + 1, coord[2]);
				break;
			default:
				break;
		}
	}
	
}
