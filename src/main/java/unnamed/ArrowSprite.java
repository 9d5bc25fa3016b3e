/*
 * A projectile on the tile map that moves one cell per step, in the direction the player's
 * controller faced when the arrow was built, for whichArrow steps. Each release() either takes the
 * next step or, once no steps are left, deals travel as damage to every Quarry in its final cell.
 * It then removes itself from the map and calls start() on the ClimbPlayer that created it.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

public class ArrowSprite extends NamedSprite {

	private GameScene shooter;
	private int direction;
	private int initialSteps;
	private int stepsLeft;
	private ClimbPlayer pool;
	private int dx;
	private int dy;
	private int travel;
	private boolean piercing = false;

	public ArrowSprite(final int whichArrow, final ClimbPlayer creator, final Random random, final GameScene gameInfo) {
		super("arrow" + gameInfo.getScore(), ImageLoader.loadCachedImage("hunt/arrow.png"), 22, 20);
		int base = 0;
		int max = 0;
		// The unsigned shift keeps p in 0..99. Rolls 91..99 (9 of 100) make a piercing arrow with
		// travel 200..349, rolls 51..90 give 50..149, and the rest give 0..149.
		int p = (random.nextInt() >>> 1) % 100;
		if (p > 90) {
			max = 150;
			base = 200;
			piercing = true;
		} else if (p > 50) {
			max = 100;
			base = 50;
		} else {
			max = 150;
			base = 0;
		}
		// Each step adds 10, so a 3-step arrow in the middle band gets 80..179.
		travel = (random.nextInt() >>> 1) % max + base + whichArrow * 10;
		shooter = gameInfo;
		stepsLeft = whichArrow;
		initialSteps = whichArrow;
		pool = creator;
		this.setOffsetX(3);
		this.setOffsetY(-6);
		direction = gameInfo.getPlayer().getController().getDirection();
		getController().cacheSequence(5, 2, new int[]{6});
		getController().cacheSequence(1, 2, new int[]{9});
		getController().cacheSequence(3, 2, new int[]{0});
		getController().cacheSequence(7, 2, new int[]{3});
		getController().setInterval(10);
		getController().setSpeed(SpriteMover.tileSize * 14);
		// Any other direction leaves dx and dy at 0, so the arrow touches its own cell on every
		// step.
		switch (direction) {
			case 1:
				dx = 0;
				dy = 1;
				break;
			case 3:
				dx = -1;
				dy = 0;
				break;
			case 5:
				dx = 0;
				dy = -1;
				break;
			case 7:
				dx = 1;
				dy = 0;
				break;
			default:
				break;
		}
	}

	public void updateFrame() {
		int base = 0;
		switch (direction) {
			case 1:
				base = 9;
				break;
			case 3:
				base = 0;
				break;
			case 5:
				base = 6;
				break;
			case 7:
				base = 3;
				break;
			default:
				break;
		}
		// step() runs this before decrementing, so stepsLeft still counts the current step. With 4
		// steps, stepsLeft 4 and 3 show base, 2 shows base+1 and 1 shows base+2; a single-step
		// arrow shows base+1.
		if (initialSteps >= 3) {
			if (stepsLeft >= initialSteps - 1) {
				getController().setFrameSequence(new int[]{base});
			} else if (stepsLeft == 1) {
				getController().setFrameSequence(new int[]{base + 2});
			} else {
				getController().setFrameSequence(new int[]{base + 1});
			}
		} else if (initialSteps == 2) {
			if (initialSteps == stepsLeft) {
				getController().setFrameSequence(new int[]{base});
			} else {
				getController().setFrameSequence(new int[]{base + 2});
			}
		} else {
			getController().setFrameSequence(new int[]{base + 1});
		}
	}

	public void step() {
		updateFrame();
		final int[] coord = getController().getTarget();
		this.handleTouch(coord[0] + this.dx, coord[1] + this.dy, coord[2]);
		stepsLeft--;
	}

	public void release() {
		super.release();
		// The damage branch runs only after step() has brought stepsLeft down to 0, or at once if
		// whichArrow was 0.
		if (stepsLeft > 0) { 
			step();
		} else { 
			int[] coord = getController().getTarget();
			Vector value = shooter.getView().getTileMap().cellAt(coord[0], coord[1], coord[2]);
			if (value != null && value.size() > 0) {
				for (int i = 0; i < value.size(); i++) {
					if (value.elementAt(i) instanceof Quarry) {
						((Quarry)value.elementAt(i)).takeDamage(travel, piercing);
					}
				}
			}
			shooter.getView().getTileMap().remove(this);
			pool.start();
		}
	}

}
