/*
 * Models a huntable animal on the tile map: type 0, 1 or 2 selects rabbit, fox or deer stats and
 * animations. update decides once per idle frame whether and where to step, takeDamage and die
 * handle hits and the kill reward, and drawSprite shows a short-lived health bar after each hit.
 * Every fifth tick a percentage roll against moveChance decides a step; hunter proximity and a
 * post-hit flee bonus raise that chance and switch between a random walk and a step away from the
 * hunter. Damage text, prey drops and removal all go through the shared GameScene.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * 狩猎生物
 * 
 */
public class Quarry extends NamedSprite {
	private GameScene scene;

	private int type; // 怪物的类型。

	private Random random;
	private long tick;

	// 血量、奖励、视野范围
	private int hp;
	private int lastHp;
	private int maxHp;
	private int reward;
	private int sightRange;
	/**
	 * Percentage chance of stepping on each fifth-tick check; base 10, 8 or 5 for types 0, 1, 2.
	 */
	private int moveChance;
	/**
	 * Added to moveChance after a hit for fleeTimer checks.
	 */
	private int fleeBonus;
	private int fleeTimer;
	// 发现猎人后的移动概率。
	private int alertThreshold = 70;

	// 血条相对底部的位移、受击后血条剩余的显示帧数及总帧数
	private int shadowOffset;
	/**
	 * Frames the health bar stays visible; counted down in drawSprite.
	 */
	private int hitFlashTicks;
	private int hitFlashDuration = 50;

	/**
	 * The name suffix is the scene's current count for this type, and speed is tileSize times 2, 3
	 * or 4 by type.
	 */
	public Quarry(int type, Random r, GameScene s) {
		super(null, ImageLoader.loadCachedImage("hunt/quarry.png"), 25, 40);
		this.scene = s;
		this.random = r;
		this.type = type;

		switch (type) {
		case 0:
			setName("rabbit" + scene.getMonsterCounts()[type]);
			sightRange = 3;
			maxHp = 100;
			hp = 100;
			reward = 10;
			shadowOffset = -20;
			getController().setSpeed(SpriteMover.tileSize * 4 / 2);
			// Directions 1, 3, 5 and 7 in states 1 and 2 all share one frame list per type.
			getController().cacheSequence(5, 1,
					new int[] { 0, 1, 1 });
			getController().cacheSequence(1, 1,
					new int[] { 0, 1, 1 });
			getController().cacheSequence(3, 1,
					new int[] { 0, 1, 1 });
			getController().cacheSequence(7, 1,
					new int[] { 0, 1, 1 });

			getController().cacheSequence(5, 2,
					new int[] { 0, 1, 1 });
			getController().cacheSequence(1, 2,
					new int[] { 0, 1, 1 });
			getController().cacheSequence(3, 2,
					new int[] { 0, 1, 1 });
			getController().cacheSequence(7, 2,
					new int[] { 0, 1, 1 });
			break;
		case 1:
			setName("fox" + scene.getMonsterCounts()[type]);
			sightRange = 4;
			maxHp = 200;
			hp = 200;
			reward = 30;
			shadowOffset = -25;
			getController().setSpeed(SpriteMover.tileSize * 6 / 2);
			getController().cacheSequence(5, 1,
					new int[] { 2, 2, 2, 3 });
			getController().cacheSequence(1, 1,
					new int[] { 2, 2, 2, 3 });
			getController().cacheSequence(3, 1,
					new int[] { 2, 2, 2, 3 });
			getController().cacheSequence(7, 1,
					new int[] { 2, 2, 2, 3 });

			getController().cacheSequence(5, 2,
					new int[] { 2, 2, 2, 3 });
			getController().cacheSequence(1, 2,
					new int[] { 2, 2, 2, 3 });
			getController().cacheSequence(3, 2,
					new int[] { 2, 2, 2, 3 });
			getController().cacheSequence(7, 2,
					new int[] { 2, 2, 2, 3 });
			break;
		case 2:
			setName("deer" + scene.getMonsterCounts()[type]);
			sightRange = 5;
			maxHp = 400;
			hp = 400;
			reward = 80;
			shadowOffset = -42;
			getController().setSpeed(SpriteMover.tileSize * 8 / 2);
			getController().cacheSequence(5, 1,
					new int[] { 4, 4, 4, 5 });
			getController().cacheSequence(1, 1,
					new int[] { 4, 4, 4, 5 });
			getController().cacheSequence(3, 1,
					new int[] { 4, 4, 4, 5 });
			getController().cacheSequence(7, 1,
					new int[] { 4, 4, 4, 5 });

			getController().cacheSequence(5, 2,
					new int[] { 4, 4, 4, 5 });
			getController().cacheSequence(1, 2,
					new int[] { 4, 4, 4, 5 });
			getController().cacheSequence(3, 2,
					new int[] { 4, 4, 4, 5 });
			getController().cacheSequence(7, 2,
					new int[] { 4, 4, 4, 5 });
			break;
		}
		getController().setInterval(4);
		setChanceForType(type);

		setup();
	}

	/**
	 * A hit sets a flee bonus of 50 for five checks, which is 25 ticks, and keeps the old hp for
	 * the bar's first frames.
	 */
	public void takeDamage(int damage, boolean hasSuperEffect) {
		fleeBonus = 50;
		fleeTimer = 5;

		lastHp = hp;
		hp -= damage;
		flashHit();

		// Damage text is raised 15, 10 or 5 pixels for types 0, 1, 2.
		scene.addChild(new DamageText(getX(), getY() + (3 - type) * 5, damage,
				hasSuperEffect, scene));

		if (hp <= 0) {
			die();
		}
	}

	/**
	 * Lowers the scene's monster count, leaves the tile map, pays the reward and drops prey offset
	 * by 12, 20.
	 */
	public void die() {
		scene.addMonsters(-1);
		scene.getView().getTileMap().remove(this);
		scene.getRound().addScore(reward);
		scene.addChild(new Prey(getX() + 12, getY() + 20, type, scene));
	}

	public void setup() {
		getController().setState(2);
		setOffsetY(-19);
	}

	public void setChanceForType(int type) {
		switch (type) {
		case 0:
			moveChance = 10;
			break;
		case 1:
			moveChance = 8;
			break;
		case 2:
			moveChance = 5;
			break;
		}
	}

	public void resetController() {
		super.resetController();

		getController().setState(2);
	}

	public void release() {
		super.release();

		getController().setState(1);
	}

	public void update() {
		if (scene.isMenuOpen()) {
			return;
		}

		// Ticks advance only while the menu is closed, so the five-tick cadence pauses with it.
		tick++;

		super.update();

		// Decisions are made only at rest, between steps.
		if (controller.isMoving())
			return;
		int[] hunter = scene.getPlayer().getController().getTarget();
		int[] self = getController().getTarget();

		// Squared tile distance between target tiles; rabbit sight 3 alerts at offset (2,2) = 8 ≤
		// 9 but not at (3,1) = 10.
		int distance = (hunter[0] - self[0]) * (hunter[0] - self[0])
				+ (hunter[1] - self[1]) * (hunter[1] - self[1]);
		if (distance <= sightRange * sightRange) {
			moveChance = alertThreshold;
		} else {
			setChanceForType(type);
		}

		boolean doMove = false;

		if (tick % 5 == 0) {
			if (fleeBonus > 0) {
				// moveChance is reset each frame above, so the bonus never stacks: a hit fox rolls
				// 8 + 50 = 58, an alerted one 70 + 50 = 120 and always moves.
				moveChance += fleeBonus;
				fleeTimer--;
				if (fleeTimer <= 0) {
					fleeBonus = 0;
				}
			}

			if ((random.nextInt() >>> 1) % 100 < moveChance) {
				doMove = true;
			}
		}

		if (doMove) {
			int direction = -1;

			int[] nextTile = new int[3];

			int[] biasPerDirection = new int[4];
			// 未受惊时随机走动，否则选择离猎人最远的方向
			if (moveChance < alertThreshold || fleeBonus != 0) {
				int attempt = 0;

				do {
					// Codes 1, 3, 5, 7 mean +y, -x, -y, +x, so a difference of 4 from the current
					// direction is a reversal and is retried.
					direction = (random.nextInt() >>> 1) % 4 * 2 + 1;
					nextTile[0] = self[0];
					nextTile[1] = self[1];
					nextTile[2] = self[2];

					switch (direction) {
					case 1:
						nextTile[1]++;
						break;
					case 3:
						nextTile[0]--;
						break;
					case 5:
						nextTile[1]--;
						break;
					case 7:
						nextTile[0]++;
						break;
					default:
						break;
					}

					attempt++;

					// After 21 failed tries direction becomes -1, leaving dx and dy at zero below.
					if (attempt > 20) {
						direction = -1;
						break;
					}
				} while (Math
						.abs(direction - getController().getDirection()) == 4
						|| !this.actor.getCamera().check(nextTile[0],
								nextTile[1], nextTile[2])
						|| isBlocked(nextTile[0], nextTile[1], nextTile[2]));
			} else {
				int mostPreferred = 0;
				int bestPreference = 0;
				for (int i = 0; i < 4; i++) {
					nextTile[0] = self[0];
					nextTile[1] = self[1];
					nextTile[2] = self[2];

					int theDir = i * 2 + 1;

					switch (theDir) {
					case 1:
						nextTile[1]++;
						break;
					case 3:
						nextTile[0]--;
						break;
					case 5:
						nextTile[1]--;
						break;
					case 7:
						nextTile[0]++;
						break;
					default:
						break;
					}

					// Score is the neighbour's squared distance from the hunter, negated when the
					// camera rejects the tile or it is occupied.
					biasPerDirection[i] = (hunter[0] - nextTile[0])
							* (hunter[0] - nextTile[0])
							+ (hunter[1] - nextTile[1])
							* (hunter[1] - nextTile[1]);

					if (!this.actor.getCamera().check(nextTile[0],
							nextTile[1], nextTile[2])) {
						biasPerDirection[i] *= -1;
					} else if (isBlocked(nextTile[0], nextTile[1], nextTile[2])) {
						biasPerDirection[i] *= -1;
					}

					// Only positive scores win outright; if none is positive, index 0 (direction
					// 1) stands unless a zero-scored tie replaced it.
					if (biasPerDirection[i] > bestPreference) {
						bestPreference = biasPerDirection[i];
						mostPreferred = i;
					} else if (biasPerDirection[i] == bestPreference) {
						// A tie replaces the current pick when nextInt is positive, roughly half
						// the time.
						if (random.nextInt() > 0) {
							mostPreferred = i;
						}
					}
				}
				direction = mostPreferred * 2 + 1;
			}

			int dx = 0;
			int dy = 0;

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

			// 前方被挡住时不移动。
			if (!isBlocked(self[0] + dx, self[1] + dy, self[2])) {
				handleTouch(self[0] + dx, self[1] + dy, self[2]);
			}
		}
	}

	/**
	 * A cell holding any occupant counts as blocked; a null or empty cell is free.
	 */
	private boolean isBlocked(int x, int y, int z) {
		if (scene.getView().getTileMap().cellAt(x, y, z) != null
				&& scene.getView().getTileMap().cellAt(x, y, z)
						.size() != 0) {
			return true;
		}
		return false;
	}

	public void flashHit() {
		hitFlashTicks = hitFlashDuration;
	}

	public void drawSprite(Graphics g) {
		super.drawSprite(g);

		if (hitFlashTicks > 0) {
			scene.applyClip(g);

			// 绘制血条边框
			g.setColor(230, 230, 230);
			g.drawLine(getX(), getY() + getHeight() + shadowOffset, getX() + 25,
					getY() + getHeight() + shadowOffset);
			g.drawLine(getX(), getY() + getHeight() + shadowOffset + 1, getX()
					+ 25, getY() + getHeight() + shadowOffset + 1);

			g.setColor(30, 50, 28);
			g.drawLine(getX(), getY() + getHeight() + shadowOffset + 2, getX()
					+ 25, getY() + getHeight() + shadowOffset + 2);
			g.drawLine(getX() + 25, getY() + getHeight() + shadowOffset + 1,
					getX() + 25, getY() + getHeight() + shadowOffset + 1);

			g.setColor(255, 210, 180);
			g.drawLine(getX(), getY() + getHeight() + shadowOffset + 1, getX()
					+ 25, getY() + getHeight() + shadowOffset + 1);

			// 绘制血量
			g.setColor(255, 0, 0);

			int hpBar = 0;
			// For the first two frames (ticks 50 and 49) the bar shows the pre-hit hp, then drops;
			// a fox going from 200 to 150 shrinks from 25 to 18 pixels.
			if (hitFlashTicks >= hitFlashDuration - 2) {
				hpBar = lastHp * 25 / maxHp;
			} else {
				hpBar = hp * 25 / maxHp;
			}
			g.drawLine(getX(), getY() + getHeight() + shadowOffset + 1,
					getX() + hpBar, getY() + getHeight() + shadowOffset + 1);

			hitFlashTicks--;
		}
	}

}
