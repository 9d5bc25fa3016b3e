/*
 * A timed round in which the player presses the direction matching the sprite's weapon index and
 * is graded by the sprite's health at that moment. render does the whole frame: on its first call
 * after init it creates the sprites, and each frame it turns grades into a score and a pulsing
 * heart. Once the timer bar is empty it removes the sprites and shows a summary panel. init must
 * run before render, since render uses the timer, exit area and counters that init creates. reset
 * and onRestart clear the children and rerun init, which also makes the next render rebuild the
 * sprites.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScene2 extends Panel implements Resettable {
	
	private PlayerSprite2 player;//人物角色
	private PlayerSprite feedback;//人物反馈
	private Image[] heartImages = null;
	private Image background = null;
	private int heartFrame;
	private TimerBar timer = null;
	private ScorePanel message;//对话框
	private int score;
	private boolean resultsShown;
	private int resultStep;
	private int tickCounter;
	private int scrollX;
	private BitmapFont scoreDisplay;
	private int frameCounter;
	private Image scoreImage;
    private Image tempImage;
    private char[] digitChars = {'0', '9', '8', '7', '6', '5', '4', '3', '2', '1'};
    private int[]digitOffsets = {0, 10, 20, 30, 40, 51, 61, 71, 81, 91};
    private boolean initialized;
    private Image exitImage;
    private Bounds exitArea;
    private int[]hitCounts;
	
	/**
	 * 绘制退出按钮及子元素
	 */
	public void drawChildren(Graphics screen) {
		// Both counters wrap before overflow. scrollX steps 300, 298, and so on down to -50 (175
		// steps), then restarts at 300.
		if (tickCounter == Integer.MAX_VALUE) {
			tickCounter = 0;
		}
		tickCounter++;
		if (scrollX == -50) {
			scrollX = 300;
		}
		scrollX -= 2;
		// This is drawn at the same 223,5 that init uses for exitArea, so the tap area matches the
		// image.
		screen.drawImage(exitImage, 223, 5, Graphics.TOP | Graphics.LEFT);
		super.drawChildren(screen);
	}
	
	/**
	 * 初始化
	 */
	public void init() {
		// Indexes 0..2 count the three graded hits, worth 10, 5 and 3 points; index 3 counts
		// misses, which score nothing.
		hitCounts = new int[4];
        for (int i = 0;i < hitCounts.length;i++) {
            hitCounts[i] = 0;
        }
		heartImages = new Image[3];
		heartImages[0] = ImageLoader.getCachedImage("/followme/heart1.png");
		heartImages[1] = ImageLoader.getCachedImage("/followme/heart2.png");
		heartImages[2] = ImageLoader.getCachedImage("/followme/heart3.png");
		exitImage = ImageLoader.getCachedImage("/followme/leave.png");
		exitArea = new Bounds(223, 5, exitImage.getWidth(), exitImage.getHeight());
		timer = new TimerBar(1000);
		timer.setDrain(4);
		addChild(timer);
		// heartFrame 4 matches no branch in render, so no heart shows until the first graded
		// press.
		heartFrame = 4;
		score = 0;
		background = ImageLoader.getCachedImage("/followme/bg.png");
		scrollX = 300;
		frameCounter = 0;
		// This is cleared here so that the render after a reset creates fresh player, feedback and
		// message objects.
		initialized = false;
		this.setImage(background, 0, 0);
		resultsShown = false;
		resultStep = 0;
		scoreImage = ImageLoader.getCachedImage("/followme/score.png");
        scoreDisplay = new BitmapFont(scoreImage, digitChars, digitOffsets);
	}
	
	/**
	 * 渲染游戏
	 */
	public void render(final Graphics screen) {
		if (!initialized) {
			player = new PlayerSprite2();
			addChild(player);
			feedback = new PlayerSprite();
			addChild(feedback);
			message = new ScorePanel(LevelGameCanvas.level);
			initialized = true;
		}
		screen.drawRect(exitArea.getX(), exitArea.getY(), exitArea.getWidth(), exitArea.getHeight());
		// A pointer inside the exit area drains 10000 from the timer, moving the round toward its
		// results branch.
		if( game.getPointer() != null && exitArea.fitsWithin(game.getPointer()))
		{
			timer.consume(10000);
		}
		// The score is recomputed every frame from the counters. For example, 3 best, 2 good and 1
		// fair hit give 30 + 10 + 3 = 43.
		score =  
                hitCounts[0] * 10 + 
                hitCounts[1] * 5 +
                hitCounts[2] * 3;
    	scoreDisplay.drawString(new StringBuffer().append(score).append("").toString(), screen, 13, 260);
		if (frameCounter == Integer.MAX_VALUE) {
			frameCounter = 0;
		}
		frameCounter++;
		// A smaller heartFrame means a better grade and a faster pulse. 0 alternates images every
		// frame, 1 every 3 frames and 2 every 6 frames; 3 shows the third image still, and 4 draws
		// nothing.
		if (heartFrame == 0) {
			if (frameCounter % 2 == 0) {
				screen.drawImage(heartImages[0], 100, 72, Graphics.TOP | Graphics.HCENTER);
			} else {
				screen.drawImage(heartImages[1], 100, 72, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (heartFrame == 1) {
			if (frameCounter % 6 < 3) {
				screen.drawImage(heartImages[0], 100, 72, Graphics.TOP | Graphics.HCENTER);
			} else {
				screen.drawImage(heartImages[1], 100, 72, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (heartFrame == 2) {
			if (frameCounter % 12 < 6) {
				screen.drawImage(heartImages[0], 100, 72, Graphics.TOP | Graphics.HCENTER);
			} else {
				screen.drawImage(heartImages[1], 100, 72, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (heartFrame == 3) {
			screen.drawImage(heartImages[2], 100, 72, Graphics.TOP | Graphics.HCENTER);
		}
		// The whole key state is compared, so a case matches only when that one key is held; two
		// keys at once match none. Each case sets its own feedback direction (UP 2, LEFT 1, RIGHT
		// 4, DOWN 3, or 0 while the player is hurt). It counts a hit only if getWeaponIndex equals
		// that same number.
		switch (game.getKeyStates()) {
			case GameCanvas.UP_PRESSED:
				if (player.isReady()) {
					feedback.setFinished(false);
					if (!player.isHurt()) {
						feedback.setDirection(2);
					} else {
						feedback.setDirection(0);
					}
					if (player.getWeaponIndex() == 2) {
						// In every case, health bands set the grade: 840..1200 is best, 720..839
						// good and 480..719 fair, and anything else, including above 1200, is a
						// miss. setReady(false) then stops further presses from counting until the
						// player reports ready again.
						if (player.getHealth() >= 840 && player.getHealth() <= 1200) {
							hitCounts[0]++;
							heartFrame = 0;
						} else if (player.getHealth() >= 720 && player.getHealth() < 840) {
							hitCounts[1]++;
							heartFrame = 1;
						} else if (player.getHealth() >= 480 && player.getHealth() < 720) {
							hitCounts[2]++;
							heartFrame = 2;
						} else {
							hitCounts[3]++;
							heartFrame = 3;
						}
						player.setReady(false);
					} else {
						hitCounts[3]++;
						heartFrame = 3;
						player.setReady(false);
					}
				}
				break;
			case GameCanvas.LEFT_PRESSED:
				if (player.isReady()) {
					feedback.setFinished(false);
					if (!player.isHurt()) {
						feedback.setDirection(1);
					} else {
						feedback.setDirection(0);
					}
					if (player.getWeaponIndex() == 1) {
						if (player.getHealth() >= 840 && player.getHealth() <= 1200) {
							hitCounts[0]++;
							heartFrame = 0;
						} else if (player.getHealth() >= 720 && player.getHealth() < 840) {
							hitCounts[1]++;
							heartFrame = 1;
						} else if (player.getHealth() >= 480 && player.getHealth() < 720) {
							hitCounts[2]++;
							heartFrame = 2;
						} else {
							hitCounts[3]++;
							heartFrame = 3;
						}
						player.setReady(false);
					} else {
						hitCounts[3]++;
						heartFrame = 3;
						player.setReady(false);
					}
				}
				break;
			case GameCanvas.RIGHT_PRESSED:
				if (player.isReady()) {
					feedback.setFinished(false);
					if (!player.isHurt()) {
						feedback.setDirection(4);
					} else {
						feedback.setDirection(0);
					}
					if (player.getWeaponIndex() == 4) {
						if (player.getHealth() >= 840 && player.getHealth() <= 1200) {
							hitCounts[0]++;
							heartFrame = 0;
						} else if (player.getHealth() >= 720 && player.getHealth() < 840) {
							hitCounts[1]++;
							heartFrame = 1;
						} else if (player.getHealth() >= 480 && player.getHealth() < 720) {
							hitCounts[2]++;
							heartFrame = 2;
						} else {
							hitCounts[3]++;
							heartFrame = 3;
						}
						player.setReady(false);
					} else {
						hitCounts[3]++;
						heartFrame = 3;
						player.setReady(false);
					}
				}
				break;
			case GameCanvas.DOWN_PRESSED:
				if (player.isReady()) {
					feedback.setFinished(false);
					if (!player.isHurt()) {
						feedback.setDirection(3);
					} else {
						feedback.setDirection(0);
					}
					if (player.getWeaponIndex() == 3) {
						if (player.getHealth() >= 840 && player.getHealth() <= 1200) {
							hitCounts[0]++;
							heartFrame = 0;
						} else if (player.getHealth() >= 720 && player.getHealth() < 840) {
							hitCounts[1]++;
							heartFrame = 1;
						} else if (player.getHealth() >= 480 && player.getHealth() < 720) {
							hitCounts[2]++;
							heartFrame = 2;
						} else {
							hitCounts[3]++;
							heartFrame = 3;
						}
						player.setReady(false);
					} else {
						hitCounts[3]++;
						heartFrame = 3;
						player.setReady(false);
					}
				}
				break;
		}
		if (player.isDead()) {
			feedback.setFrameTick(0);
		}
		// These are exact equality tests. Damage per tick becomes 30 on the frame where the
		// remaining amount equals 70% of capacity, and 35 at 30%.
		if (timer.getRemaining() == timer.getCapacity() * 7 / 10) {
			player.setDamagePerTick(30);
		}
		if (timer.getRemaining() == timer.getCapacity() * 3 / 10) {
			player.setDamagePerTick(35);
		}
		if (!timer.isEmpty() && !resultsShown) {
			if (player.isHurt()) {
				feedback.setDirection(0);
			}
			if (player.isDead()) {
				heartFrame = 4;
			}
		} else {
			// resultStep makes the removal run once; later frames still enter this branch because
			// resultsShown stays true.
			if (resultStep == 0) {
				this.removeChild(feedback);
				this.removeChild(player);
				resultStep++;
				resultsShown = true;
			}
		}
		// The summary reports all four counters and the score; open() is called only on the first
		// such frame.
		if (timer.isEmpty() && resultsShown) {
			if (!message.isOpen()) {
				message.open();
			}
			message.drawPanel(screen, new StringBuffer().append("您有").append(hitCounts[0]).append("个真棒、").append(hitCounts[1]).append("个正好、").append(hitCounts[2]).append("个马马虎虎和").append(hitCounts[3]).append("个失误|").append("您得了").append(score).append("分").toString(), score, -30, -10);
		}
	}
	
	/**
	 * 重置
	 */
	public void reset() {
		// Children are cleared first because init adds a new timer bar as a child.
		clearChildren();
		init();
	}
	
	/**
	 * 销毁
	 */
	public void dispose() {
		player = null;
		feedback = null;
		heartImages = null;
		timer = null;
		message = null;
		scoreDisplay = null;
		scoreImage = null;
		tempImage = null;
		digitChars = null;
		digitChars = null;
		digitOffsets = null;
		digitOffsets = null;
		exitImage = null;
		hitCounts = null;
		background = null;
		clearChildren();
		// Besides dropping its own references, this clears the shared registry of BaseGameCanvas.
		BaseGameCanvas.getRegistry().clear();
	}
	
	public void onBarEvent(final BarEvent event) {
		
	}
	
	public void handle(Result result) {

    }
	
	/**
	 * 恢复
	 */
	public void onRestart() {
		clearChildren();
		init();
	}
	
	/**
	 * 暂停
	 */
	public void onExit() {
		
	}
	
	public ScorePanel getMessage() {
		return message;
	}
	
}
