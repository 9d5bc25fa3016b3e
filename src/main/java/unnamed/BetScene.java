/*
 * Runs an odd-or-even betting table. In phase 0 the player picks odd or even on the bet menu and
 * sizes the stake with chip buttons, and a tap on the table or a fire press calls roll, which
 * scatters 20 to 53 falling beans and starts the shared score bar draining. A second tap, or the
 * bar's level-2 event, calls settle, which decides win or loss, adjusts the score and opens the
 * result panel. render polls keys and the pointer once per frame and dispatches by phase, while
 * drawChildren overlays the result text, the notice for a player short of silver, or the exit
 * icon.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 押单双的赌场场景：台面上撒下一把豆子，玩家押单或双，按豆子数的奇偶结算。
 */
public class BetScene extends Panel {
	/**
	 * 玩家在赌博中绑定的分数条。
	 * Inner Score Bar
	 */
	private ScoreBar stateManager = null;
	/**
	 * 开局后显示结果的面板。
	 */
	private ScorePanel scoreManager = null;
	/**
	 * One generator drives the bean count, the loss override in settle and the bean positions.
	 */
	private Random random = new Random();
	/**
	 * 台面上豆子的数量。
	 */
	private int coinCount;
	/**
	 * Counts level-1 events from the score bar; init and restart reset it to zero.
	 */
	private int singleCount;
	/**
	 * 本局玩家是否赢了。
	 */
	private boolean betSingle;
	/**
	 * 结果文本的内容。
	 */
	private String resultText;
	/**
	 * 用来记录加注按钮的位置，用于检测碰撞检测。
	 */
	private Bounds[] chipButtons;
	/**
	 * 将赌注重置为十两的按钮的位置，用于检测碰撞检测。
	 */
	private Bounds backButton;
	/**
	 * 台面，点击它撒豆子或开局。
	 */
	private FlipCard table;
	/**
	 * 押单或押双的选项。
	 */
	private ChoiceMenu bettingPanel = new ChoiceMenu();
	/**
	 * 当前阶段。
	 * -1：没钱、-2：不足十两、
	 * 0：下注阶段、1：已撒豆子，等待开局、2：已开局。
	 */
	private int phase;
	/**
	 * 没钱时在本界面停留的帧数。
	 */
	private long phaseTicks;
	/**
	 * 右下角“退出”按钮的图片
	 */
	private Image exitImage;
	/**
	 * 退出按钮的区域
	 */
	private Bounds exitButton;

	/**
	 * The result panel gets a signed amount, +stake on a win and -stake on a loss, so a lost stake
	 * of 100 passes -100.
	 */
	public void drawChildren(Graphics g) {
		super.drawChildren(g);
		if (scoreManager.isOpen()) {
			scoreManager.drawPanel(g, "开啦!台面上豆子一共是" + coinCount + "个。"
					+ "你押的是" + (bettingPanel.getSelected() == 1 ? "单" : "双") + "!         "
					+ resultText, (betSingle ? 1 : -1) * stateManager.getStake(), 0, -100);
		}
		if (phase <= -1) {
			g.setColor(114, 46, 32);
			g.fillRect(10, 120, 220, 70);
			g.setColor(179, 133, 124);
			g.drawRect(10, 120, 220, 70);
			g.drawRect(11, 121, 218, 68);
			g.setColor(255, 255, 255);
			if (phase == -1) {
				// Anchor 0x11 is TOP|HCENTER, so both lines are centred on x 120 inside the
				// 220-wide box.
				g.drawString("哪来的穷鬼,没钱来凑热闹。", 120, 135, 0x11);
				g.drawString("来人阿,给我轰出去!", 120, 155, 0x11);
			} else if (phase == -2) {
				g.drawString("穷鬼,这里最小赌注是十两!", 120, 135, 0x11);
				g.drawString("去打工赚点钱再来吧。", 120, 155, 0x11);
			}
		}
		if (phase == 0) {
			// Anchor 24 is TOP|RIGHT, so the icon's right edge sits on the screen edge, matching
			// exitButton's area.
			g.drawImage(exitImage, game.getWidth(), 220, 24);
		}
	}

	/**
	 * Runs on entry and again from restart, resetting the bean count, phase and buttons and
	 * re-adding the table, menu and score bar as children.
	 */
	public void init() {
		coinCount = 0;
		singleCount = 0;
		phase = 0;

		setImage(ImageLoader.getCachedImage("dual/bg.png"), 0, 0);

		chipButtons = new Bounds[] { new Bounds(120, 284, 24, 28),
				new Bounds(147, 284, 24, 28), new Bounds(172, 284, 24, 28),
				new Bounds(198, 284, 24, 28) };
		backButton = new Bounds(9, 280, 16, 32);

		table = new FlipCard();
		addChild(table);
		addChild(bettingPanel);

		stateManager = (ScoreBar) BaseGameCanvas.getRegistry().get("state_mgr");
		stateManager.setBarListener(this);
		// Drain rate 0 keeps the bar still while betting; roll switches it to 1.
		stateManager.setMaxValue(120);
		stateManager.setReduceBloodRate(0);
		// A stake carried over from before may exceed the current score, so it is cut down to the
		// score.
		if (stateManager.getStake() > stateManager.getScore()) {
			stateManager.setStake(stateManager.getScore());
		}
		addChild(stateManager);

		scoreManager = (ScorePanel) BaseGameCanvas.getRegistry().get(
				"score_mgr");

		// Score 0 gives phase -1 and a score of 1 to 9 gives -2; both freeze the menu and table
		// and restart phaseTicks so exiting needs more than five frames.
		if (stateManager.getScore() == 0) {
			phaseTicks = 0;
			phase = -1;
			bettingPanel.setMode(phase);
			table.setState(phase);
		} else if (stateManager.getScore() < 10) {
			phaseTicks = 0;
			phase = -2;
			bettingPanel.setMode(phase);
			table.setState(phase);
		}

		exitImage = ImageLoader.getCachedImage("dual/exit.png");
		exitButton = new Bounds(game.getWidth() - exitImage.getWidth(), 220,
				exitImage.getWidth(), exitImage.getHeight());

	}

	public void roll() {
		if (phase != 0)
			return;

		phase = 1;

		// The four terms span 0..19, 0..9, 0..4 and 0..1, so with the base of 20 the count runs
		// from 20 to 53.
		coinCount = Math.abs((int) (random.nextLong() % 20))
				+ Math.abs(random.nextInt() % 10)
				+ Math.abs(random.nextInt(1000) % 5)
				+ Math.abs(random.nextInt(10) / 5) + 20;
		spawnCoins(coinCount);

		stateManager.setReduceBloodRate(1);
		table.setState(phase);
		bettingPanel.setMode(phase);
	}

	public void settle() {
		if (phase != 1)
			return;

		phase = 2;

		// Empties the bar, so a settle triggered by a tap also leaves the bar drained.
		stateManager.decreaseValue(stateManager.getValue());

		table.setState(phase);
		bettingPanel.setMode(phase);

		// Selection 1 is odd and 0 is even, so for example 33 beans (33 % 2 = 1) win for a player
		// who chose odd.
		if (bettingPanel.getSelected() == coinCount % 2) {
			betSingle = true;
		} else {
			betSingle = false;
		}
		// 猜中时仍有四成概率多加一颗豆子，改判为输
		if (betSingle && (random.nextInt() >>> 1) % 10 < 4) {
			betSingle = false;
			coinCount++;
		}

		if (betSingle) {
			stateManager.adjustScore(true);
			resultText = "恭喜阿,你赢了" + stateManager.getStake() + "两银子!   给,这是你的银子。";
		} else {
			stateManager.adjustScore(false);
			resultText = "你运气不好,输掉了" + stateManager.getStake() + "两银子! 我可不客气咯。";
		}

		scoreManager.open();

	}

	public void restart() {
		// Removes the table, menu, score bar and every bean so init can add fresh ones.
		clearChildren();
		init();
	}

	public void spawnCoins(int number) {
		for (int i = 0; i < number; i++) {
			// The unsigned shift keeps the roll non-negative, so x falls in a 60-pixel strip
			// centred on the screen.
			int x = (random.nextInt() >>> 1) % 60
					+ (game.getWidth() - 60) / 2;
			int y = (random.nextInt() >>> 1) % 60;

			// Each bean starts up to 50 pixels above the top and lands at 130 plus the same y
			// offset.
			addChild(new FallingBean2(x, -50 + y, 130 + y, random, this));
		}
	}

	public void render(Graphics g) {
		if (phase <= -1) {
			// Frames are counted only in the broke phases, and input there exits only once more
			// than five frames have passed.
			phaseTicks++;
		}

		if (game.getKeyStates() > 0) {
			// After the result is shown, any key is consumed and does nothing.
			if (phase == 2) {
				game.saveKeyState();
			} else {
				// 256 即 GameCanvas.FIRE_PRESSED
				if (game.getKeyStates() == 256) {
					game.saveKeyState();

					if (phase == 0) {
						roll();
					} else if (phase == 1) {
						settle();
					} else if (phase <= -1 && phaseTicks > 5) {
						((MainCanvas2) game).onExit();
					}
				}
			}
		}

		Point input = game.getPointer();
		if (input != null) {
			boolean handled = false;

			// Exit is only reachable during betting.
			if (phase == 0 && exitButton.fitsWithin(input)) {
				((MainCanvas2) game).onExit();
			}

			// Marking the tap handled in phase 2 skips every button below, so the tap is only
			// cleared.
			if (phase == 2) {
				handled = true;
			}

			if (phase > -1) {
				// Checks run in a fixed order: chips, table, bet options, back button. The first
				// hit sets handled, so one tap does only one thing.
				if (!handled && phase < 2) {
					for (int i = 0; i < chipButtons.length; i++) {
						if (chipButtons[i].fitsWithin(input)) {
							switch (i) {
							case 0:
								stateManager.increaseStake(10);
								break;
							case 1:
								stateManager.increaseStake(100);
								break;
							case 2:
								stateManager.increaseStake(1000);
								break;
							case 3:
								stateManager.increaseStake(10000);
								break;
							}

							// The stake is clamped first to the score, then to 10000; with score
							// 250 and stake 10, the 1000 chip gives 1010, clamped to 250.
							if (stateManager.getStake() > stateManager.getScore()) {
								stateManager.setStake(stateManager.getScore());
							}
							if (stateManager.getStake() > 10000) {
								stateManager.setStake(10000);
							}

							handled = true;
							break;
						}
					}
				}

				if (!handled && table.getHitArea().fitsWithin(input)) {
					if (phase == 0) {
						roll();
					} else if (phase == 1) {
						settle();
					}
					handled = true;
				}

				if (!handled) {
					if (bettingPanel.getButtonBounds()[0].fitsWithin(input)) {
						bettingPanel.setSelected(1);
						handled = true;
					} else if (bettingPanel.getButtonBounds()[1]
							.fitsWithin(input)) {
						bettingPanel.setSelected(0);
						handled = true;
					}
				}

				// The back button resets the stake to 10, or to the whole score when less than 10
				// remains.
				if (!handled && backButton.fitsWithin(input)) {
					if (stateManager.getScore() < 10) {
						stateManager.setStake(stateManager.getScore());
					} else {
						stateManager.setStake(10);
					}
					handled = true;
				}
			} else {
				// In the broke phases, any tap after five frames leaves the scene.
				if (phaseTicks > 5) {
					((MainCanvas2) game).onExit();
				}
			}

			// Clearing the pointer stops the same tap from being processed again next frame.
			game.clearPointer();
		}
	}

	public void dispose() {
	}

	public void handle(Result r) {
	}

	/**
	 * A level-2 event settles the bet; settle's phase check makes this a no-op unless beans have
	 * been rolled.
	 */
	public void onBarEvent(BarEvent e) {
		if (e.getLevel() == 1) {
			singleCount++;
		}

		if (e.getLevel() == 2) {
			settle();
		}

		if (e.getLevel() == 3) {

		}
	}

}
