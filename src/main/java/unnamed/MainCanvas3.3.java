package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import altetro.AlteTro;

/**
 * main game screen: a thread ticking every 50 ms advances animations, slides and network waits,
 * and a touch is resolved on press and acted on at release.
 */
public class MainCanvas3 extends GameCanvas implements Runnable,
		CommandListener {

	private Thread gameThread = null;
	private boolean running;
	private int state;
	private Graphics screenGraphics = this.getGraphics();
	private Image[] panelImages = null;
	private Image[] tabImg = null;
	private Image roomImage = null;
	private Image[] itemImages = null;
	private Image bgImage = null;
	private Image cursorImage = null;
	private boolean touchEnabled = true;
	private String errorMessage = "";
	private int lineIndex = 0;
	private boolean inBattle = false;
	private int currentScene = -1;
	private int lastScene = -1;
	private String[] menuLabels = null;
	private int menuIndex = -1;
	private int focusIndex = -1;
	private int menuSelection = -1;
	private int chapter = -1;
	private int gold;
	private int panelX = 0;
	private int panelY = 145;
	private int offsetX = 0;
	private int offsetY = 0;
	public int currentRoom;
	private int cursor = 0;
	public boolean exitRequested = false;
	public boolean loading;
	public int loadTimer;
	public int errorCount;
	public int direction;
	public int lives;
	public int animTick;
	public int mapHeight;
	public int cameraX;
	private Image overlayImage = null;
	private boolean closing;
	private boolean busy;
	private boolean gameOver;
	private boolean npcVisible;
	private String[] dialogLines = null;
	private String playerName;
	private int[] hitRegions;
	private String[] buttonLabels2;
	private int battleRound;
	private int dialogResult;
	private int dialogTimer;
	private int[] dialogLayout = new int[5];
	private int dialogX = 20;
	private int dialogY = 50;
	private int dialogChoice = -1;
	private boolean dialogDone = false;

	/**
	 * draws the talk panel in the lower 240 x 175 area, y 145 to 320; i == 2 adds the two buttons.
	 */
	private void drawTextPanel(Graphics g, int i) {
		g.setClip(0, 145, 240, 175);
		if (overlayImage == null)
			overlayImage = loadTalkBackImage(i);

		g.setColor(0x000000);
		// here lives is the slide offset: 0 puts the panel top at 320, off screen, and the cap of
		// 130 puts it at 190.
		g.fillRect(0, 320 - lives, 240, 175);
		g.drawImage(overlayImage, 0, 320 - lives, Graphics.LEFT | Graphics.TOP);

		g.setClip(0, 145, 240, 175);
		if (!busy) {
			// two-frame sprite strip, frame chosen from the animation tick
			int currentSprite = (animTick / 4) % 2;
			g.setClip(0, 145, 137, 175);
			g.drawImage(bgImage,
					0 - currentSprite * 137, 145,
					Graphics.LEFT | Graphics.TOP);
		}

		if (!busy && npcVisible) {
			dialogLines = PanelDrawer.wrapText(GameData.sessionToken,
					10 - 3);
			g.setClip(0, 145, 240, 175);
			g.setColor(0xEEEEAA);
			// lineIndex grows by one per frame drawn, and the buttons appear only once every line
			// is out; it goes back to 0 when the panel finishes closing.
			if (lineIndex < dialogLines.length) {
				// reveal one more line per frame
				for (int i1 = 0; i1 < lineIndex; i1++) {
					final int i1x = 100;
					g.drawString(dialogLines[i1], i1x,
							mapHeight + i1 * 18, Graphics.LEFT | Graphics.TOP);
				}
				lineIndex++;
			} else {
				for (int i1 = 0; i1 < dialogLines.length; i1++) {
					final int i1x = 100;
					g.drawString(dialogLines[i1], i1x,
							mapHeight + i1 * 18, Graphics.LEFT | Graphics.TOP);
				}
				// skipped while the last touch was the close action 90.
				if (i == 2 && !GameData.isHeld
						&& gold != 90) {
					if (focusIndex == 93) {
						// the 54 wide clip picks one frame of tabImg[5]: drawn at the clip x it
						// shows the highlighted frame, drawn 54 px left it shows the next one. The
						// label is centred: a 16 px font gives (25 - 16) / 2 = 4.
						g.setClip(115, 285, 54, 25);
						g.drawImage(tabImg[5], 115, 285, 0x14);
						g.setColor(0xFF0000);
					} else {
						g.setClip(115, 285, 54, 25);
						g.drawImage(tabImg[5], 61, 285, 0x14);
						g.setColor(0x000000);
					}
					g.drawString("取消", 125, 285
							+ (25 - Font.getDefaultFont().getHeight()) / 2,
							0x14);
					if (focusIndex == 92) {
						g.setClip(175, 285, 54, 25);
						g.drawImage(tabImg[5], 175, 285, 0x14);
						g.setColor(0xFF0000);
					} else {
						g.setClip(175, 285, 54, 25);
						g.drawImage(tabImg[5], 121, 285, 0x14);
						g.setColor(0x000000);
					}
					g.drawString("确定", 185, 285
							+ (25 - Font.getDefaultFont().getHeight()) / 2,
							0x14);
				}
			}
		}
	}

	private void drawInputField(Graphics g, int i) {
		switch (i) {
			case 2 :
				hitRegions = PanelDrawer.drawPanel(g,
						GameData.sessionToken, dialogResult, dialogTimer,
						10 + 1, battleRound, buttonLabels2, null, menuSelection);
				g.setColor(0x000000);
				g.fillRect(dialogResult + 20, dialogTimer + 110, 120, 20);
				g.setColor(0xffffff);
				g.drawRect(dialogResult + 20, dialogTimer + 110, 120, 20);
				// blinking text cursor
				if (lives % 2 == 0)
					g.drawString(playerName + "|", dialogResult + 20,
							dialogTimer + 110, 20);
				else
					g.drawString(playerName, dialogResult + 20, dialogTimer + 110,
							0x14);
				break;
		}
	}

	private void drawError(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0x0000FF);
		g.drawString("[ERROR] " + errorMessage, 10, 10, 0x14);
	}

	private void initQuitDialog(Graphics g) {
		buttonLabels2 = new String[4];
		buttonLabels2[0] = "1";
		buttonLabels2[3] = "确定";
		buttonLabels2[2] = "2";
		buttonLabels2[1] = "取消";
		dialogChoice = -1;
		// the button is preselected from the last quit touch: 81 selects 1, 82 selects 0, anything
		// else none.
		if (menuIndex == 81)
			dialogChoice = 1;
		if (menuIndex == 82)
			dialogChoice = 0;
		dialogLayout = PanelDrawer.drawPanel(g, "您确定要暂别江湖么？",
				dialogX, dialogY, 10, 2, buttonLabels2, g.getFont(),
				dialogChoice);
	}

	public void showNotify() {
		GameData.isDebug = false;
		setFullScreenMode(true);
		// showing the canvas clears any highlight left from before.
		if (menuIndex != -1)
			menuIndex = -1;
		if (focusIndex != -1)
			focusIndex = -1;
		if (menuSelection != -1)
			menuSelection = -1;
		if (chapter != -1)
			chapter = -1;

		if (chapter != -1)
			chapter = -1;

		running = true;
		// a thread is started only when none is recorded; hideNotify clears it so the next show
		// starts one.
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	public void hideNotify() {
		running = false;
		gameThread = null;
	}

	public void run() {
		Runtime.getRuntime();
		while (running) {
			try {
				Thread.sleep(50);

				// one-shot flag, cleared at once so state -3 is entered only once per trigger.
				if (GameData.soundEnabled) {
					GameData.soundEnabled = false;
					GameData.sessionToken = "无法保存您的帐号和密码。可能手机内存不够，请删除一些手机上的文件。";
					state = -3;
				}
				if (running) {
					renderFrame();
					repaint();
					serviceRepaints();
				}
				// exit needs both state 8, set by touch 10, and exitRequested, set by touch 81
				// once the logout is sent.
				if (state == 8)
					if (exitRequested) {
						running = false;
						AlteTro.instance.destroyApp(true);
					}
				if (GameData.isConfirmSent) {
					if (loading) {
						loadTimer--;
						// on timeout the jump request is resent and the wait restarts at 100
						// ticks, about 5 s; each resend adds 2, so the second one reaches 4 and
						// trips the give-up check below in the same tick.
						if (loadTimer < 0) {
							state = -2;
							byte btData[] = GameRequestBuilder.jumpRoom(
									GameData.defaultSeat, GameData.focusText,
									String.valueOf(GameData.timeoutSeconds));
							AlteTro.instance.saveSlot.send(btData);

							GameData.isSelected = true;
							loadTimer = 100;
							errorCount += 2;
						}
					}
					if (GameData.isVip) {
						currentRoom = GameData.timeoutSeconds;
						state = 0;
						loadRoomEntries(currentRoom);
						loadRoomImage(currentRoom);
						state = 1;
						touchEnabled = true;

						try {
							if (GameData.timeoutSeconds == 306 || GameData.timeoutSeconds == 210) {
								// rooms 306 and 210 share rm112.png; a failed load keeps the
								// previous roomImage.
								roomImage = Image.createImage("/main/rm112.png");
							} else {
								roomImage = Image.createImage("/main/rm"
										+ GameData.timeoutSeconds + ".png");
							}
						} catch (Exception e) {
						}

						GameData.isVip = false;
						loading = false;
						state = 1;
						GameData.npcTable = null;
						GameData.shopTable = null;
					}

					if (GameData.isReady) {
						currentRoom = GameData.timeoutSeconds;
						GameData.isReady = false;
						loading = false;
						state = -3;
					}
					if (errorCount > 3) {
						GameData.sessionToken = "道路施工,暂不可去,还是留在原地,等等看吧!";
						state = -3;
						errorCount = 0;
						loading = false;
					}
				}
				if (state == 190) {
					// post-increment makes lives cycle 0..11: at 11 the test sees 11 > 10 and
					// resets it, so the input cursor shows on even values.
					if (lives++ > 10)
						lives = 0;
				}
				if (state == 90 || state == 92) {
					if (!gameOver && npcVisible) {
						animTick++;
						// the sprite animates for 81 ticks, about 4 s, then gameOver stops it.
						if (animTick > 80) {
							animTick = 0;
							gameOver = true;
						}
					}
					// slide the panel in
					if (busy) {
						// slides 20 px per tick and stops at 130: 0, 20 ... 120, then 140 is
						// clamped, seven ticks; the text top is then fixed at y 195.
						lives += 20;
						if (lives > 130) {
							lives = 130;
							mapHeight = 195;
							busy = false;
							if (GameData.sessionToken != null)
								dialogLines = PanelDrawer.wrapText(
										GameData.sessionToken, 10);

						}
					}
					// after the slide-in, the text waits until cameraX passes 5; it restarts from
					// -1 for the next panel.
					if (!busy && !npcVisible) {
						cameraX++;
						if (cameraX > 5) {
							cameraX = -1;
							npcVisible = true;
						}
					}
					// slide the panel out
					if (closing) {
						// slides out 30 px per tick, so from 130 it takes five ticks to drop below
						// 0; then the panel state is cleared and the overlay is dropped so the
						// next panel loads it again.
						lives -= 30;
						if (lives < 0) {
							closing = false;
							busy = false;
							npcVisible = false;
							state = 1;
							lineIndex = 0;
							overlayImage = null;
						}
					}
				}
				if (GameData.turnCount != -1) {
					direction++;
					// waits 11 ticks; only turnCount 2 switches to scene 2, any other value just
					// restarts the count.
					if (direction > 10) {
						if (GameData.turnCount == 2) {
							GameData.turnCount = -1;
							direction = 0;
							menuIndex = 2;
							currentScene = 2;
							state = 0;
							roomImage = null;
							touchEnabled = true;

						} else {
							direction = 0;
						}
					}
				}
			} catch (Exception e) {
				// any exception is kept as text and the loop keeps running.
				errorMessage = "thread run error! " + e.getMessage();
			}
		}
	}

	public void pointerPressed(int i, int ii) {
		// the touch is stored in gold as an action code, -1 when nothing was hit; the action runs
		// on release.
		gold = -1;
		if (touchEnabled) {
			int touch = resolveTouch(i, ii);
			gold = touch;
			if (touch != -1) {
				touchEnabled = true;

			} else {
				touchEnabled = true;

			}
			return;
		}
	}

	public void pointerReleased(int i, int ii) {
		if (GameData.isDebug) {
			return;
		}
		dialogDone = false;

		if (gold == -1) {
			touchEnabled = true;

			return;
		}
		if (gold != 0)
			GameData.isDebug = false;

		switch (gold) {
			case 0 :
				// zero means no room that way, so the touch does nothing.
				if (GameData.damageValue != 0) {
					currentRoom = GameData.damageValue;
					loadRoom(currentRoom);
				}
				break;
			case 1 :
				if (GameData.defenseValue != 0) {
					currentRoom = GameData.defenseValue;
					loadRoom(currentRoom);
				}
				break;
			case 2 :
				if (GameData.speedValue != 0) {
					currentRoom = GameData.speedValue;
					loadRoom(currentRoom);
				}
				break;
			case 3 :
				if (GameData.rankValue != 0) {
					currentRoom = GameData.rankValue;
					loadRoom(currentRoom);
				}
				break;
			case 4 :
				state = 0;
				System.gc();
				loadJumpImages();
				switch (GameData.defaultMapIndex) {
					case 0 :
						// center the map on the current room
						for (int index = 0; index < GameData.sceneLayout.length; index++) {
							if (Integer.parseInt(GameData.sceneLayout[index][0]) == GameData.timeoutSeconds) {
								// offset is half the screen minus the room position: a room at x
								// 300 on a 240 wide screen gives -(300 - 120) = -180. There is no
								// break, so the last matching row wins.
								offsetX = 0
										- (Integer
												.parseInt(GameData.sceneLayout[index][1]) - (GameData.screenWidth >> 1));
								offsetY = 0
										- (Integer
												.parseInt(GameData.sceneLayout[index][2]) - (GameData.screenHeight >> 1));
							}
						}
						break;
					default :
						offsetX = 4;
						offsetY = 65;
				}
				panelX = 0;
				panelY = 255;
				state = 2;
				touchEnabled = true;

				break;
			case 5 :
				currentScene = 0;
				state = 0;
				// images are released and gc requested before the next screen is built, to leave
				// memory for it.
				tabImg = null;
				roomImage = null;
				System.gc();
				GameScreen gs;
				gs = new GameScreen(this, currentScene);
				gs.setFullScreenMode(true);
				AlteTro.instance.setScreen(this, gs);
				gs = null;
				touchEnabled = true;
				break;
			case 6 :
				currentScene = 1;
				state = 0;
				GameData.turnCount = -1;
				tabImg = null;
				roomImage = null;
				System.gc();
				GameScreen gs1;
				gs1 = new GameScreen(this, currentScene);
				gs1.setFullScreenMode(true);
				AlteTro.instance.setScreen(this, gs1);
				gs1 = null;
				touchEnabled = true;
				break;
			case 7 :
				currentScene = 2;
				state = 0;
				GameData.turnCount = -1;
				tabImg = null;
				roomImage = null;
				System.gc();
				GameScreen gs2;
				gs2 = new GameScreen(this, currentScene);
				gs2.setFullScreenMode(true);
				AlteTro.instance.setScreen(this, gs2);
				gs2 = null;
				touchEnabled = true;
				break;
			case 8 :
				state = 0;
				GameData.turnCount = -1;
				roomImage = null;
				tabImg = null;
				System.gc();

				AlteTro.instance.setScreen(this, new ChatCanvas());

				touchEnabled = true;
				break;
			case 9 :
				currentScene = 4;
				state = 0;
				roomImage = null;
				tabImg = null;
				System.gc();
				GameScreen gs3;
				gs3 = new GameScreen(this, currentScene);
				gs3.setFullScreenMode(true);
				AlteTro.instance.setScreen(this, gs3);
				gs3 = null;
				touchEnabled = true;
				break;

			case 10 :
				state = 8;
				touchEnabled = true;
				break;

			case 11 :
				// pages by 4, and only when the list holds more than 4; lineIndex stays within
				// 0..length.
				if (GameData.menuItems != null && GameData.menuItems.length > 4) {
					lineIndex -= 4;
					if (lineIndex < 0)
						lineIndex = 0;
				}
				touchEnabled = true;
				break;
			case 12 :
				if (GameData.menuItems != null && GameData.menuItems.length > 4) {
					lineIndex += 4;
					if (lineIndex > GameData.menuItems.length)
						lineIndex = GameData.menuItems.length;
				}
				touchEnabled = true;
				break;
			case 13 :
				inBattle = !inBattle;
				touchEnabled = true;
				break;
			case 20 :
				offsetX -= 50;
				// panning keeps offsetX between screenWidth - 580 and 100; a 240 wide screen
				// allows -340 to 100.
				if (offsetX < GameData.screenWidth - 580)
					offsetX = GameData.screenWidth - 580;
				touchEnabled = true;
				break;
			case 21 :
				offsetY -= 60;
				// offsetY stays between screenHeight - 456 and 120; a 320 high screen allows -136
				// to 120.
				if (offsetY < GameData.screenHeight - 456)
					offsetY = GameData.screenHeight - 456;
				touchEnabled = true;
				break;
			case 22 :
				offsetX += 50;
				if (offsetX > 100)
					offsetX = 100;
				touchEnabled = true;
				break;
			case 23 :
				offsetY += 60;
				if (offsetY > 120)
					offsetY = 120;
				touchEnabled = true;
				break;
			case 24 :
				state = 0;
				itemImages = null;
				System.gc();
				GameData.focusIndex = GameData.defaultMapIndex;
				state = 1;
				panelX = 0;
				panelY = 145;
				touchEnabled = true;
				break;
			case 25 :
				if (GameData.focusIndex == 0) {
					if (currentRoom == 201) {
						GameData.focusIndex = 2;
						// shift binds looser than minus, so this is (screenWidth - 232) / 2; a 240
						// wide screen gives 4, and a 320 high one gives (320 - 150) >> 1 = 85.
						offsetX = GameData.screenWidth - 232 >> 1;
						offsetY = GameData.screenHeight - 150 >> 1;
					} else if (currentRoom == 101) {
						GameData.focusIndex = 1;
						offsetX = GameData.screenWidth - 232 >> 1;
						offsetY = GameData.screenHeight - 150 >> 1;
					} else if (currentRoom == 300) {
						GameData.focusIndex = 3;
						offsetX = GameData.screenWidth - 232 >> 1;
						offsetY = GameData.screenHeight - 150 >> 1;
					} else {
						state = 0;
						itemImages = null;
						System.gc();
						loadBasicImages();
						if (currentRoom == GameData.timeoutSeconds) {
							state = 1;
						} else {
							try {
								if (GameData.timeoutSeconds == 306 || GameData.timeoutSeconds == 210) {
									roomImage = Image.createImage("/main/rm112.png");
								} else {
									roomImage = Image.createImage("/main/rm"
											+ GameData.timeoutSeconds + ".png");
								}
							} catch (Exception e) {
								// a missing room picture falls back to rm1.png; if that fails too,
								// only errorMessage is set.
								try {
									roomImage = Image.createImage("/main/rm1.png");
								} catch (Exception e3) {
									errorMessage = "do jump map to center load the roomImage error "
											+ e3.getMessage();
								}
							}
							loadRoom(currentRoom);
						}
					}
				} else if ((GameData.focusIndex == 1 && currentRoom == 25)
						|| (GameData.focusIndex == 2 && currentRoom == 20)
						|| (GameData.focusIndex == 3 && currentRoom == 20)) {
					GameData.focusIndex = 0;
					offsetX = offsetY = 0;
				} else {
					state = 0;
					itemImages = null;
					System.gc();
					loadBasicImages();
					if (currentRoom == GameData.timeoutSeconds) {
						state = 1;
					} else {
						try {
							if (GameData.timeoutSeconds == 306 || GameData.timeoutSeconds == 210) {
								roomImage = Image.createImage("/main/rm112.png");
							} else {
								roomImage = Image.createImage("/main/rm"
										+ GameData.timeoutSeconds + ".png");
							}
						} catch (Exception e) {
							try {
								roomImage = Image.createImage("/main/rm1.png");
							} catch (Exception e3) {
								errorMessage = "do jump map to center load the roomImage error "
										+ e3.getMessage();
							}
						}
						loadRoom(currentRoom);
					}
				}
				touchEnabled = true;
				break;
			case 81 :
				byte btData[] = GameRequestBuilder.logout(
						GameData.defaultSeat, GameData.focusText);
				AlteTro.instance.saveSlot.send(btData);

				GameData.isSelected = true;
				exitRequested = true;
				break;
			case 82 :
				menuIndex = 82;
				state = 0;
				panelImages = null;
				System.gc();
				state = 1;
				touchEnabled = true;
				break;
			case 90 :
				GameData.sessionToken = "";
				dialogLines = PanelDrawer.wrapText(GameData.sessionToken, 10);
				busy = false;
				closing = true;
				gameOver = false;
				GameData.isRefreshing = false;
				GameData.isConnecting = false;
				GameData.isPlayable = false;
				GameData.isHeld = false;
				break;
			case 92 :
				byte panShiData[] = GameRequestBuilder.panShi(
						GameData.defaultSeat, GameData.focusText,
						String.valueOf(GameData.timeoutSeconds));
				AlteTro.instance.saveSlot.send(panShiData);

				GameData.isSelected = true;
				break;
			case 99 :
				// menuLabels holds pairs with the action code at the even index: lastScene 3 reads
				// index 6.
				handleMenuAction(Integer.parseInt(menuLabels[lastScene << 1]));
				touchEnabled = true;
				break;
			case 1920 :
				state = -3;
				byte btData2[] = GameRequestBuilder.rename(
						GameData.defaultSeat, GameData.focusText, playerName);
				AlteTro.instance.saveSlot.send(btData2);

				GameData.isSelected = true;
				break;
			case 1921 :
				state = 1;
				AlteTro.instance.setScreen(this, this);
				break;
			case 2301 :
				state = 1;
				break;
			case 2300 :
				state = 0;
				tabImg = null;
				roomImage = null;
				System.gc();
				QuestionCanvas qc = new QuestionCanvas(0);
				qc.setFullScreenMode(true);
				AlteTro.instance.setScreen(this, qc);
				qc = null;
				break;
		}
		// highlight markers clear after every release, then the frame is redrawn at once instead
		// of on the next tick.
		if (menuIndex != -1)
			menuIndex = -1;
		if (focusIndex != -1)
			focusIndex = -1;
		if (menuSelection != -1)
			menuSelection = -1;
		if (chapter != -1)
			chapter = -1;

		if (running) {
			renderFrame();
			repaint();
			serviceRepaints();
		}
	}

}
