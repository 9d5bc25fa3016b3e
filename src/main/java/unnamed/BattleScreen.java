/*
 * Runs one battle on a 240×320 canvas. The constructor reads the player's stats from GameData,
 * loads the player's animation frames and starts renderThread, which every 200 ms adds energy,
 * calls drawFrame and repaints. drawFrame is a state machine on the static gameState: 13 shows a
 * loading screen until loadingDone lets loadBattleImages fill the opponent frames and switch to
 * 12, the battle view. A dead player leads to 14 and a dead opponent to 15, each a result view
 * that exits after 15 s, while 16 exits at once. Touch handlers spend energy to queue fight or
 * flee requests on AlteTro's writer thread, and the escape button opens a surrender dialog or
 * leaves a result view; exitToMenu resets the static fields for the next battle.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import altetro.AlteTro;

/**
 * pointerPressed and pointerReleased run on the platform's event thread while drawFrame runs on
 * renderThread, and both sides read and write the same state fields, frame indices, energy and
 * menuOpen.
 */
public class BattleScreen extends GameCanvas {
    //---------- 静态变量 ----------
    public static int readyFrame = 0;
    /**
     * Index into the opponent frame arrays, kept the same way as readyFrame; the player's attack
     * sets it to 0 when it puts the opponent into state 8.
     */
    public static int opponentFrame = 0;
    /**
     * Any other value makes loadBattleImages load no opponent frames.
     */
    public static int opponentType;              // 对手类型：703狐狸,209蛇,308狼,0~3玩家角色
    /**
     * Read by loadBattleImages only when opponentType is 0 to 3.
     */
    public static int loadVariant;               // 玩家角色外观：0=雪山，其他=月宫
    /**
     * Values used by drawFrame: 6 ready, 7 attacking, 8 being hit, 9 weak (looping while HP is
     * under a third of max), 10 dead.
     */
    public static int playerState;               // 己方当前状态
    /**
     * Same values as playerState, drawn from the opponent frame arrays; reaching 10 ends the
     * battle as a win (gameState 15).
     */
    public static int opponentState;             // 对手当前状态
    public static String lastMessage = "";
    /**
     * Divisor for the HP bar and for the one-third weak threshold, so it must be nonzero before
     * the battle view draws.
     */
    public static int playerMaxHp;
    /**
     * Same role and the same nonzero rule as playerMaxHp, for the opponent.
     */
    public static int opponentMaxHp;
    public static String statusText;
    /**
     * Drawn right-aligned, so its last character ends at x=148.
     */
    public static String opponentName;
    /**
     * Compared with 0 for death and with playerMaxHp / 3 for the weak pose; a negative value draws
     * an empty bar.
     */
    public static int currentHp;
    public static int opponentCurrentHp;
    /**
     * Damage shown above the player for 2 s once its hit animation ends; 0 means nothing to show,
     * and it is set back to 0 when the display times out.
     */
    public static int playerDamageDisplay;
    public static int opponentDamageDisplay;
    /**
     * Action labels drawn from the bottom up. Entry 0 is the flee action, and each later entry's
     * text is sent as the fight argument. The constructor assigns a new list and exitToMenu sets
     * it to null.
     */
    public static Vector damageLog = new Vector();
    /**
     * Wrapped into 9-character lines under the battle and result views; it must be non-null there
     * because its length is read every frame.
     */
    public static String statusMessage;
    /**
     * While gameState is 13, each frame checks this flag and, once it is true, loads the opponent
     * frames.
     */
    public static boolean loadingDone = false;
    /**
     * Chooses what the 30 s idle timeout does: false queues the sendFc request once, while true
     * ends the battle as a win and queues the sendFbi request.
     */
    public static boolean finalRound = false;
    /**
     * One-shot flag consumed by the battle view: it switches to the win view with the fixed
     * message and then clears itself.
     */
    public static boolean pendingResult=false;
    public static int resetCount=0;
    /**
     * Stays 0 until the battle view first records introStartTime, then becomes 1; exitToMenu sets
     * it back to 0.
     */
    public static int introStage=0;
    /**
     * When true, the win view leaves out the opponent's dead frame.
     */
    public static boolean hideDeadFrame=false;
    /**
     * The idle timer runs only while this is true; an accepted slot tap sets it and exitToMenu
     * clears it.
     */
    public static boolean gameActive=true;

    private Image avatarImage;
    private Image menuIcon;
    private Image backgroundImage;
    private Image dragonImage;
    private Image popupImage;
    private Image escapeImage;
    private Image loseImage;
    private Image winImage;

    private boolean pendingFlag = false;
    /**
     * Set while a press that began on the escape button is held. It swaps the button's image
     * region and decides what the release does.
     */
    private boolean pointerEscapeHeld = false;

    private final int indexZero = 0;
    private final int indexOne = 1;
    private final int indexTwo = 2;
    private final int indexThree = 3;
    private final int foxNpcId = 703;
    private final int snakeNpcId = 209;
    private final int wolfNpcId = 308;
    private final int flagOne = 1;
    private final int flagZero = 0;

    /**
     * 0 loads the xueshan_man player frames, 1 the partly mirrored yuegong ones.
     */
    private int genderCode = 0;
    private final int gapWidth = 8;
    private int attackPower;
    private String playerName;
    private String selectedItem = "";
    private final int slotBaseA = 19;
    private final int slotBaseB = 20;
    private final int slotBaseC = 21;
    private final int slotBaseD = 22;
    private int tickCount = 0;
    private int elapsedTicks = 0;
    private int hitCounter = 0;
    private int idleCounter = 0;
    private long attackStartTime = 0L;
    private long timerStart = 0L;
    private long pauseStart = 0L;
    private long frameStart = 0L;
    private int cursorRow = slotBaseA;
    private int lastRow = slotBaseA;

    private final int battleState = 12;
    private final int loadingState = 13;
    /**
     * Screen state: 12 battle, 13 loading, 14 loss, 15 win, 16 exit on the next frame. It is
     * public and static, so other classes can read or set it.
     */
    public static int gameState;

    /**
     * Player frames, drawn left-anchored at x=10 with their bottom on baseY. The array lengths 4,
     * 5, 4 and 4 decide when each animation ends.
     */
    private Image[] readyFrames = new Image[4];
    /**
     * Opponent frames with the same lengths, filled by loadBattleImages and drawn right-anchored
     * at x=140 in battle.
     */
    private Image[] readyFramesScaled = new Image[4];
    private Image[] attackFrames = new Image[5];
    private Image[] attackFramesScaled = new Image[5];
    private Image[] hitFrames = new Image[4];
    private Image[] hitFramesScaled = new Image[4];
    private Image[] weakFrames = new Image[4];
    private Image[] weakFramesScaled = new Image[4];
    /**
     * Drawn for player state 10 and again on the loss view.
     */
    private Image deadFrame;
    private Image deadFrameScaled;

    /**
     * Full length in pixels of each HP bar.
     */
    private int barWidth = 46;
    private int playerBarPx;
    private int opponentBarPx;
    /**
     * Characters per status line. The substrings are cut by character count, not by pixel width.
     */
    private int charsPerLine = 9;
    private int unusedCounter = 1;
    /**
     * Grows by 1 per 200 ms tick in battle up to 200, so it refills from 0 in 40 s. It is drawn as
     * a bar of the same height in pixels, and slot taps subtract from it.
     */
    private int energy = 0;
    /**
     * Set to energy / 20 on each tick that adds energy, so 0 to 10 rows are drawn in red.
     */
    private int unlockedSlots = 0;
    /**
     * Loop condition of renderThread; exitToMenu clears it, so the thread stops after its current
     * pass.
     */
    private boolean running = true;
    /**
     * Y coordinate that both fighters' bottoms are anchored to.
     */
    private int baseY = 160;
    /**
     * True while the surrender dialog is shown. Touches then go to its buttons instead of the
     * slots or the escape button.
     */
    private boolean menuOpen = false;
    private boolean dragging = false;
    private boolean touchHeld = false;

    /**
     * winTimestamp and winStage time the player's damage number, and loseTimestamp and loseStage
     * time the opponent's. Each stage is 0 until the first frame that handles a pending number.
     */
    private long winTimestamp = 0;
    private long loseTimestamp = 0;
    /**
     * Start of the 15 s countdown on the loss or win view. resultStage is 0 until that view's
     * first frame records the time.
     */
    private long resultTimestamp = 0;
    private int winStage = 0;
    private int loseStage = 0;
    private int resultStage = 0;
    /**
     * Set once the idle timeout has queued its request, so it goes out only once per idle period;
     * an accepted slot tap clears it.
     */
    private boolean resultSent = false;

    /**
     * Start of the current idle period, reset by each accepted slot tap.
     */
    private long introStartTime = 0L;

    private long unusedTime = 0L;

    public Font font = Font.getDefaultFont();
    public String[] buttonLabels = new String[]{"1", "取消", "2", "确定"};
    /**
     * Button geometry returned by PanelDrawer.drawPanel, relative to the panel origin (20, 50):
     * index 0 is the x that isNoHit tests, 1 the x that isYesHit tests, 2 the shared y, 3 the
     * width and 4 the height.
     */
    public int[] dialogRect;
    /**
     * -1 before any dialog press, 1 after a press on the button that confirms surrender, 0 after a
     * press on the one that closes the dialog. A release acts only if it lands on the button whose
     * value is stored, so the press and the release must both hit it.
     */
    public int dialogChoice = -1;
    /**
     * Graphics of the canvas's off-screen buffer. drawFrame draws everything into it and paint
     * pushes it to the display.
     */
    private Graphics screenGraphics = getGraphics();
    /**
     * These two flags are set when a hit animation finishes, so damage numbers appear only after
     * the hit is shown. Each is cleared when its 2 s display ends.
     */
    private boolean showHitDamage;
    private boolean showEnemyDamage;

    /**
     * Drives energy growth, drawing and repaint every 200 ms.
     */
    public Thread renderThread;

    //---------- 构造函数（初始化） ----------
    public BattleScreen() {
        // false keeps key events delivered to the canvas's key callbacks.
        super(false);
        setFullScreenMode(true);
        // Full screen gives the canvas a new buffer: draw into that one.
        screenGraphics = getGraphics();
        // The first character of GameData.messageText picks the player's look. An empty
        // messageText throws StringIndexOutOfBoundsException here.
        if (GameData.messageText.charAt(0) == '女') {
            genderCode = 1;
        }
        // Drops the menu screen's reference; exitToMenu creates a new one on the way back.
        if (AlteTro.instance.menuScreen != null) {
            AlteTro.instance.menuScreen = null;
        }
        // Set before the thread starts, so its first frames take the loading branch, which needs
        // no images or HP values.
        gameState = loadingState;
        // A new empty list for each battle, since exitToMenu sets the static field to null.
        damageLog = new Vector();

        // 创建渲染线程（处理逻辑和绘制）
        renderThread = new Thread() {
            public void run() {
                // Reads running through the static accessor on each pass; the loop ends once
                // exitToMenu clears it.
                while (BattleScreen.isRunning(BattleScreen.this)) {
                    try {
                        // Energy grows only in the battle view and stops at 200. unlockedSlots
                        // follows at energy / 20, so an energy of 59 gives 2 red rows.
                        if (BattleScreen.gameState == battleState && BattleScreen.getEnergy(BattleScreen.this) < 200) {
                            BattleScreen.addEnergy(BattleScreen.this, 1);
                            BattleScreen.setUnlockedSlots(BattleScreen.this, BattleScreen.getEnergy(BattleScreen.this) / 20);
                        }
                        // The sleep sets the animation speed at one frame per pass, so a 5-frame
                        // attack lasts about a second.
                        Thread.sleep(200L);
                        // Draws into the buffer, then requests paint and waits for it. Any
                        // exception in a pass is dropped and the next pass runs.
                        BattleScreen.this.drawFrame();
                        BattleScreen.this.repaint();
                        BattleScreen.this.serviceRepaints();
                    } catch (Exception ex) {}
                }
            }
        };

        // 从全局配置初始化数据
        renderThread.start();
        // Read after the thread has started; the loading branch does not use these values.
        playerMaxHp = GameData.maxHp;
        // currentHp and attackPower are parsed from strings. A non-numeric value throws
        // NumberFormatException and the constructor fails before any image loads.
        currentHp = Integer.parseInt(GameData.joinText);
        attackPower = Integer.parseInt(GameData.rawResponse);
        playerName = GameData.statusText;
        // Both sides start in the ready loop (state 6).
        playerState = 6;
        opponentState = 6;
        resultStage = flagZero;
        playerDamageDisplay = flagZero;
        opponentDamageDisplay = flagZero;

        // 加载图片资源
        try {
            // 通用图片
            avatarImage = Image.createImage("/pk/cao.png");
            menuIcon = Image.createImage("/pk/cao1.png");
            popupImage = Image.createImage("/pk/popup.png");

            // 根据场景ID加载背景
            if (GameData.timeoutSeconds < 100) {
                backgroundImage = Image.createImage("/pk/bg.png");
            } else if (GameData.timeoutSeconds < 200) {
                backgroundImage = Image.createImage("/pk/bg_fangcunshan.png");
            } else if (GameData.timeoutSeconds < 300) {
                backgroundImage = Image.createImage("/pk/bg_yuegong.png");
            } else if (GameData.timeoutSeconds < 400) {
                backgroundImage = Image.createImage("/pk/bg_xueshan.png");
            }

            // At 400 or more, no background branch above matches and backgroundImage stays null.
            dragonImage = Image.createImage("/pk/dragon.png");
            escapeImage = Image.createImage("/pk/esc.png");

            // 根据性别加载角色动画帧
            if (genderCode == flagZero) {
                // 男性角色资源
                readyFrames[indexZero] = Image.createImage("/pk/xueshan_man_ready0.png");
                readyFrames[indexOne] = Image.createImage("/pk/xueshan_man_ready1.png");
                readyFrames[indexTwo] = Image.createImage("/pk/xueshan_man_ready2.png");
                readyFrames[indexThree] = Image.createImage("/pk/xueshan_man_ready3.png");
                // Five attack frames: drawFrame uses this array's length to time when the opponent
                // is hit.
                attackFrames[indexZero] = Image.createImage("/pk/xueshan_man_attack0.png");
                attackFrames[indexOne] = Image.createImage("/pk/xueshan_man_attack1.png");
                attackFrames[indexTwo] = Image.createImage("/pk/xueshan_man_attack2.png");
                attackFrames[indexThree] = Image.createImage("/pk/xueshan_man_attack3.png");
                attackFrames[indexThree + 1] = Image.createImage("/pk/xueshan_man_attack4.png");
                hitFrames[indexZero] = Image.createImage("/pk/xueshan_man_beattacked0.png");
                hitFrames[indexOne] = Image.createImage("/pk/xueshan_man_beattacked1.png");
                hitFrames[indexTwo] = Image.createImage("/pk/xueshan_man_beattacked2.png");
                hitFrames[indexThree] = Image.createImage("/pk/xueshan_man_beattacked3.png");
                weakFrames[indexZero] = Image.createImage("/pk/xueshan_man_weak0.png");
                weakFrames[indexOne] = Image.createImage("/pk/xueshan_man_weak1.png");
                weakFrames[indexTwo] = Image.createImage("/pk/xueshan_man_weak2.png");
                weakFrames[indexThree] = Image.createImage("/pk/xueshan_man_weak3.png");
                deadFrame = Image.createImage("/pk/xueshan_man_dead.png");
            } else {
                // 女性角色资源
                readyFrames[indexZero] = Image.createImage("/pk/yuegong_ready0.png");
                readyFrames[indexOne] = Image.createImage("/pk/yuegong_ready1.png");
                readyFrames[indexTwo] = Image.createImage("/pk/yuegong_ready2.png");
                readyFrames[indexThree] = Image.createImage("/pk/yuegong_ready3.png");
                // 攻击帧（第0~4帧，镜像）
                Image tempImg = Image.createImage("/pk/yuegong_attack0.png");
                // Transform 2 is Sprite.TRANS_MIRROR, which flips the frame horizontally. The crop
                // rectangle must lie inside the source, or createImage throws
                // IllegalArgumentException and the catch at the end skips every remaining load.
                attackFrames[indexZero] = Image.createImage(tempImg, 0, 0, 44, 56, 2);
                tempImg = Image.createImage("/pk/yuegong_attack1.png");
                attackFrames[indexOne] = Image.createImage(tempImg, 0, 0, 47, 54, 2);
                tempImg = Image.createImage("/pk/yuegong_attack2.png");
                attackFrames[indexTwo] = Image.createImage(tempImg, 0, 0, 51, 50, 2);
                tempImg = Image.createImage("/pk/yuegong_attack3.png");
                attackFrames[indexThree] = Image.createImage(tempImg, 0, 0, 78, 50, 2);
                tempImg = Image.createImage("/pk/yuegong_attack4.png");
                attackFrames[indexThree + 1] = Image.createImage(tempImg, 0, 0, 86, 50, 2);
                // 被攻击帧
                hitFrames[indexZero] = Image.createImage("/pk/yuegong_beattacked0.png");
                hitFrames[indexOne] = Image.createImage("/pk/yuegong_beattacked1.png");
                hitFrames[indexTwo] = Image.createImage("/pk/yuegong_beattacked2.png");
                hitFrames[indexThree] = Image.createImage("/pk/yuegong_beattacked3.png");
                // 虚弱帧
                tempImg = Image.createImage("/pk/yuegong_weak0.png");
                weakFrames[indexZero] = Image.createImage(tempImg, 0, 0, 43, 47, 2);
                tempImg = Image.createImage("/pk/yuegong_weak1.png");
                weakFrames[indexOne] = Image.createImage(tempImg, 0, 0, 43, 45, 2);
                tempImg = Image.createImage("/pk/yuegong_weak2.png");
                weakFrames[indexTwo] = Image.createImage(tempImg, 0, 0, 43, 43, 2);
                tempImg = Image.createImage("/pk/yuegong_weak3.png");
                weakFrames[indexThree] = Image.createImage(tempImg, 0, 0, 43, 44, 2);
                // 死亡帧
                tempImg = Image.createImage("/pk/yuegong_dead.png");
                // The dead frame is wide and low (62×16), lying on baseY.
                deadFrame = Image.createImage(tempImg, 0, 0, 62, 16, 2);
            }
        } catch (Exception ex) {
            // 图片加载失败忽略
        }
    }

    //---------- 绘制方法 ----------
    public void paint(Graphics g) {
        // GameCanvas.paint draws the off-screen buffer that drawFrame fills; serviceRepaints in
        // renderThread waits for this.
        super.paint(g);
    }

    /**
     * Draws one frame for the current gameState and advances the animations and timers, so each
     * call moves the battle on by one 200 ms tick. The battle branch draws and steps both
     * fighters, then the damage numbers, status text and escape button, and finally checks the
     * idle timeout. The loss and win views are separate if blocks after the chain, so a switch to
     * 14 or 15 inside the battle branch already draws that view in the same call. The dialog is
     * drawn last, over everything.
     */
    public void drawFrame() {
        if (gameState == battleState) {  // 战斗状态
            // 检查生死，更新状态
            if (currentHp <= 0) {
                // Death is checked before drawing, so a fatal hit turns the pose to dead on this
                // frame, and the state switch below then moves on to the result view.
                playerState = 10;
            }
            if (opponentCurrentHp <= 0) {
                opponentState = 10;
            }
            // Bar length scales HP to 46 px by integer division: 150 of 300 HP gives 46*150/300 =
            // 23 px. Negative HP is clamped to an empty bar.
            playerBarPx = barWidth * currentHp / playerMaxHp;
            if (playerBarPx < 0) playerBarPx = 0;
            opponentBarPx = barWidth * opponentCurrentHp / opponentMaxHp;
            if (opponentBarPx < 0) opponentBarPx = 0;

            // 绘制背景色块（深棕色）
            screenGraphics.setColor(42, 27, 0);
            // Filled before the background image, so the brown shows only where that image does
            // not reach below y=215.
            screenGraphics.fillRect(0, 215, 240, 105);
            // 绘制背景图
            screenGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // 绘制龙图标
            screenGraphics.drawImage(dragonImage, 0, 215, Graphics.TOP | Graphics.LEFT);
            // 绘制菜单图标
            screenGraphics.drawImage(menuIcon, 227, 5, Graphics.TOP | Graphics.LEFT);
            // 绘制己方血槽
            screenGraphics.drawImage(avatarImage, 2, 10, Graphics.TOP | Graphics.LEFT);
            // 绘制对手血槽
            screenGraphics.drawImage(avatarImage, 82, 10, Graphics.TOP | Graphics.LEFT);
            // 绘制名字
            screenGraphics.drawString(GameData.statusText, 2, 20, Graphics.TOP | Graphics.LEFT);
            screenGraphics.drawString(opponentName, 148, 20, Graphics.TOP | Graphics.RIGHT);
            // 绘制HP条（红色）
            screenGraphics.setColor(255, 0, 0);
            screenGraphics.fillRect(15, 12, playerBarPx, 6);
            // The opponent bar is right-aligned: its right edge stays at 95+46 = 141, so a 23 px
            // bar starts at x=118.
            screenGraphics.fillRect(95 + barWidth - opponentBarPx, 12, opponentBarPx, 6);
            // 绘制能量条（红色）
            screenGraphics.fillRect(229, 204 - energy, 2, energy);
            // 绘制可选项列表（已解锁的为红色）
            for (int i = 0; i < damageLog.size(); i++) {
                // A row is red exactly when energy covers its cost: i < energy/20 is the same as
                // energy >= (i+1)*20, which is the test handleSlotTap applies.
                if (i < unlockedSlots) {
                    screenGraphics.setColor(255, 0, 0);
                } else {
                    screenGraphics.setColor(16777215);
                }
                screenGraphics.drawString(damageLog.elementAt(i).toString(), 162, 186 - i * 20, Graphics.TOP | Graphics.LEFT);
            }
            // 根据己方状态绘制角色帧
            switch (playerState) {
                case 6: // 待命（循环）
                    screenGraphics.drawImage(readyFrames[readyFrame], 10, baseY, Graphics.LEFT | Graphics.BOTTOM);
                    // Frame indices are static; exitToMenu zeroes them for the next battle. States 6
                    // and 9 loop over 4 frames.
                    readyFrame = (readyFrame + 1) % 4;
                    break;
                case 7: // 攻击状态，播放动画，完成后切换为对手受击并可能转为虚弱
                    screenGraphics.drawImage(attackFrames[readyFrame], 10, baseY, Graphics.LEFT | Graphics.BOTTOM);
                    readyFrame++;
                    // With 5 attack frames, the index reaches 4 right after the fourth frame is
                    // drawn. The opponent then starts its hit animation from frame 0 while the
                    // fifth attack frame still plays.
                    if (readyFrame == attackFrames.length - 1) {
                        opponentFrame = 0;
                        opponentState = 8;
                    }
                    // After the fifth frame, the pose returns to ready, or to weak when HP is
                    // under a third of max. With a max of 300, HP 99 is weak and 100 is not.
                    if (readyFrame == attackFrames.length) {
                        if (currentHp < playerMaxHp / 3) {
                            playerState = 9;
                        } else {
                            playerState = 6;
                        }
                        readyFrame = 0;
                    }
                    break;
                case 8: // 受击状态
                    screenGraphics.drawImage(hitFrames[readyFrame], 10, baseY, Graphics.LEFT | Graphics.BOTTOM);
                    readyFrame++;
                    // When all 4 hit frames have played, the player's damage number may show, and
                    // the pose settles to weak or ready by the same third-of-max test.
                    if (readyFrame == hitFrames.length) {
                        readyFrame = 0;
                        showHitDamage = true;
                        if (currentHp < playerMaxHp / 3) {
                            playerState = 9;
                        } else {
                            playerState = 6;
                        }
                    }
                    break;
                case 9: // 虚弱状态
                    screenGraphics.drawImage(weakFrames[readyFrame], 10, baseY, Graphics.LEFT | Graphics.BOTTOM);
                    readyFrame = (readyFrame + 1) % 4;
                    break;
                // Draws the dead frame once here; setting gameState to 14 hands later frames to
                // the loss view, which already starts in this same call.
                case 10: // 死亡
                    screenGraphics.drawImage(deadFrame, 10, baseY, Graphics.LEFT | Graphics.BOTTOM);
                    gameState = 14;
                    break;
            }
            // 根据对手状态绘制帧
            switch (opponentState) {
                // Each opponent state follows the same steps as the player's, using the opponent
                // frame arrays drawn right-anchored at x=140.
                case 6:
                    screenGraphics.drawImage(readyFramesScaled[opponentFrame], 140, baseY, Graphics.RIGHT | Graphics.BOTTOM);
                    opponentFrame = (opponentFrame + 1) % 4;
                    break;
                case 7: // 对手攻击
                    screenGraphics.drawImage(attackFramesScaled[opponentFrame], 140, baseY, Graphics.RIGHT | Graphics.BOTTOM);
                    opponentFrame++;
                    // The opponent's fourth attack frame starts the player's hit animation and
                    // resets readyFrame, so all 4 hit frames play.
                    if (opponentFrame == attackFramesScaled.length - 1) {
                        readyFrame = 0;
                        playerState = 8;
                    }
                    if (opponentFrame == attackFramesScaled.length) {
                        if (opponentCurrentHp < opponentMaxHp / 3) {
                            opponentState = 9;
                        } else {
                            opponentState = 6;
                        }
                        opponentFrame = 0;
                    }
                    break;
                case 8:
                    screenGraphics.drawImage(hitFramesScaled[opponentFrame], 140, baseY, Graphics.RIGHT | Graphics.BOTTOM);
                    opponentFrame++;
                    // When the hit animation is done, showEnemyDamage lets the opponent's damage
                    // number appear.
                    if (opponentFrame == hitFramesScaled.length) {
                        opponentFrame = 0;
                        showEnemyDamage = true;
                        if (opponentCurrentHp < opponentMaxHp / 3) {
                            opponentState = 9;
                        } else {
                            opponentState = 6;
                        }
                    }
                    break;
                case 9:
                    screenGraphics.drawImage(weakFramesScaled[opponentFrame], 140, baseY, Graphics.RIGHT | Graphics.BOTTOM);
                    opponentFrame = (opponentFrame + 1) % 4;
                    break;
                // A dead opponent switches to the win view. If the player also died this frame,
                // the 15 set here overrides the 14 set in the player's switch above.
                case 10:
                    screenGraphics.drawImage(deadFrameScaled, 140, baseY, Graphics.RIGHT | Graphics.BOTTOM);
                    gameState = 15;
                    break;
            }
            // 显示己方受到的伤害数字（红色，持续2秒）
            if (playerDamageDisplay > 0 && showHitDamage) {
                // The first frame with a pending number only records the time and draws nothing.
                // The number then shows until 2 s have passed, after which it is cleared and the
                // stage reset.
                if (winStage == 0) {
                    winTimestamp = System.currentTimeMillis();
                    winStage++;
                } else if (System.currentTimeMillis() - winTimestamp < 2000L) {
                    screenGraphics.setColor(255, 0, 0);
                    screenGraphics.drawString(String.valueOf(playerDamageDisplay), 30, 80, Graphics.TOP | Graphics.LEFT);
                } else {
                    playerDamageDisplay = 0;
                    winStage = 0;
                    showHitDamage = false;
                }
            }
            // 显示对手受到的伤害数字
            if (opponentDamageDisplay > 0 && showEnemyDamage) {
                // Here the time check below is not an else branch, so the opponent's number is
                // also drawn on the frame that records the time.
                if (loseStage == 0) {
                    loseTimestamp = System.currentTimeMillis();
                    loseStage++;
                }
                if (System.currentTimeMillis() - loseTimestamp < 2000L) {
                    screenGraphics.setColor(255, 0, 0);
                    screenGraphics.drawString(String.valueOf(opponentDamageDisplay), 110, 80, Graphics.TOP | Graphics.LEFT);
                } else {
                    loseStage = 0;
                    opponentDamageDisplay = 0;
                    showEnemyDamage = false;
                }
            }
            // 绘制状态文本（多行）
            screenGraphics.setColor(255, 0, 0);
            // Line count is length / 9 + 1, so 20 characters give 3 lines of 9, 9 and 2. A length
            // that is a multiple of 9, such as 18, ends with an empty line.
            int lines = statusMessage.length() / charsPerLine + 1;
            for (int i = 0; i < lines; i++) {
                if (i < lines - 1) {
                    screenGraphics.drawString(statusMessage.substring(0 + i * charsPerLine, charsPerLine + i * charsPerLine), 73, 233 + i * 15, Graphics.TOP | Graphics.LEFT);
                } else {
                    screenGraphics.drawString(statusMessage.substring(0 + i * charsPerLine, statusMessage.length()), 73, 233 + i * 15, Graphics.TOP | Graphics.LEFT);
                }
            }

            // 绘制逃跑按钮
            int escX = 17;
            int escY = 240;
            // The clip limits drawing to the 43×42 button. While the button is held, the image is
            // drawn 43 px further left (x=-26 instead of 17), so the clip shows the part of
            // escapeImage that lies 43 px to the right.
            screenGraphics.setClip(escX, escY, 43, 42);
            if (!pointerEscapeHeld) {
                screenGraphics.drawImage(escapeImage, escX, escY, Graphics.TOP | Graphics.LEFT);
            } else {
                screenGraphics.drawImage(escapeImage, -26, escY, Graphics.TOP | Graphics.LEFT);
            }
            // Restores the full-screen clip, so later drawing is not confined to the button.
            screenGraphics.setClip(0, 0, 240, 320);

            // 处理持续30秒无操作后的自动发送
            if (introStage == 0 && gameActive) {
                // The first battle frame after a reset starts the idle timer.
                introStage++;
                introStartTime = System.currentTimeMillis();
            } else if (gameActive && System.currentTimeMillis() - introStartTime > 30000L && !resultSent) {
                // After 30 s with no accepted slot tap, one sendFc request is queued, and
                // resultSent stops repeats until the next tap.
                if (!finalRound) {
                    byte[] data = GameRequestBuilder.sendFc(GameData.defaultSeat, GameData.focusText);
                    // setPendingData hands the bytes to the writer thread, and isSelected marks a
                    // request as outstanding; pointerReleased waits on that flag to clear.
                    AlteTro.instance.writerThread.setPendingData(data);
                    GameData.isSelected = true;
                    resultSent = true;
                } else {
                    // In the final round, the timeout instead ends the battle as a win. Because
                    // gameState leaves 12, this block does not run again.
                    gameState = 15; // 胜利状态
                    statusMessage = "对手眼见不敌，仓皇逃跑了，请点击离开退出";
                    byte[] data = GameRequestBuilder.sendFbi(GameData.defaultSeat, GameData.focusText);
                    AlteTro.instance.writerThread.setPendingData(data);
                    GameData.isSelected = true;
                }
            }

            // 处理其他结果标志
            if (pendingResult) {
                // pendingResult is set outside this class. Handling it here switches to the win
                // view, which the block for state 15 already draws in this same call.
                gameState = 15;
                statusMessage = "对手眼见不敌，仓皇逃跑了，请点击离开退出";
                pendingResult = false;
            }
        } // end if battleState

        else if (gameState == loadingState) {  // 加载中
            // White screen with a fixed text while waiting for loadingDone.
            screenGraphics.setColor(255, 255, 255);
            screenGraphics.fillRect(0, 0, 240, 320);
            screenGraphics.drawString("now loading", 10, 60, Graphics.TOP | Graphics.LEFT);
            // loadBattleImages switches to the battle view on success. If it throws, gameState
            // stays 13 and loading is retried on the next tick.
            if (loadingDone) {
                loadBattleImages();
            }
        } else if (gameState == 16) {
            // State 16 leaves for the menu on the next frame.
            exitToMenu();
        }

        // ========== 玩家失败界面（状态14）==========
        if (gameState == 14) {
            // The constructor picks the background by bands of this value, and 26 falls in the
            // band below 100.
            GameData.timeoutSeconds = 26;
            // resultStage is zeroed only by the constructor, so the 15 s countdown starts on the
            // first result frame of this battle.
            if (resultStage == 0) {
                resultTimestamp = System.currentTimeMillis();
                resultStage++;
            } else if (System.currentTimeMillis() - resultTimestamp > 15000L) {
                exitToMenu();
            }
            // Keeps the dialog closed, so releasing the escape button leaves this view instead of
            // opening the dialog.
            menuOpen = false;
            if (currentHp <= 0) {
                playerState = 10;
            }
            if (opponentCurrentHp <= 0) {
                opponentState = 10;
            }
            playerBarPx = barWidth * currentHp / playerMaxHp;
            if (playerBarPx < 0) playerBarPx = 0;
            opponentBarPx = barWidth * opponentCurrentHp / opponentMaxHp;
            if (opponentBarPx < 0) opponentBarPx = 0;

            // 绘制背景色块（深棕色）
            screenGraphics.setColor(42, 27, 0);
            screenGraphics.fillRect(0, 215, 240, 105);
            // 绘制背景图
            screenGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // 绘制菜单图标
            screenGraphics.drawImage(menuIcon, 227, 5, Graphics.TOP | Graphics.LEFT);
            // 绘制己方血槽
            screenGraphics.drawImage(avatarImage, 2, 10, Graphics.TOP | Graphics.LEFT);
            // 绘制对手血槽
            screenGraphics.drawImage(avatarImage, 82, 10, Graphics.TOP | Graphics.LEFT);
            // 绘制名字
            screenGraphics.drawString(GameData.statusText, 2, 20, Graphics.TOP | Graphics.LEFT);
            screenGraphics.drawString(opponentName, 148, 20, Graphics.TOP | Graphics.RIGHT);
            // 绘制HP条（红色）
            screenGraphics.setColor(255, 0, 0);
            screenGraphics.fillRect(15, 12, playerBarPx, 6);
            screenGraphics.fillRect(95 + barWidth - opponentBarPx, 12, opponentBarPx, 6);
            // 绘制能量条（红色）
            screenGraphics.fillRect(229, 204 - energy, 2, energy);
            // 绘制可选项列表（已解锁的为红色）
            for (int i = 0; i < damageLog.size(); i++) {
                if (i < unlockedSlots) {
                    screenGraphics.setColor(255, 0, 0);
                } else {
                    screenGraphics.setColor(16777215);
                }
                screenGraphics.drawString(damageLog.elementAt(i).toString(), 162, 186 - i * 20, Graphics.TOP | Graphics.LEFT);
            }
            // 绘制角色帧
            screenGraphics.drawImage(deadFrame, 10, baseY, Graphics.LEFT | Graphics.BOTTOM);
            // The opponent's first ready frame is anchored by its left edge at x=140 here, not by
            // its right edge as in battle.
            screenGraphics.drawImage(readyFramesScaled[0], 140, baseY, Graphics.LEFT | Graphics.BOTTOM);
            // 显示失败图片
            if (loseImage == null) {
                // The result image is loaded on first use and kept. If loading fails, loseImage
                // stays null and the load is tried again on the next frame.
                try {
                    loseImage = Image.createImage("/pk/lose.png");
                } catch (Exception ex) {}
            }
            screenGraphics.drawImage(loseImage, 40, 100, Graphics.TOP | Graphics.LEFT);
            // 绘制背景色块（深棕色）
            screenGraphics.setColor(42, 27, 0);
            // The panel and the dragon are drawn again after the result image, so they cover any
            // part of it below y=215; the escape button and the text then go on top.
            screenGraphics.fillRect(0, 215, 240, 105);
            // 绘制龙图标
            screenGraphics.drawImage(dragonImage, 0, 215, Graphics.TOP | Graphics.LEFT);
            // 绘制逃跑按钮
            int escX2 = 17;
            int escY2 = 240;
            screenGraphics.setClip(escX2, escY2, 43, 42);
            if (!pointerEscapeHeld) {
                screenGraphics.drawImage(escapeImage, escX2, escY2, Graphics.TOP | Graphics.LEFT);
            } else {
                screenGraphics.drawImage(escapeImage, -26, escY2, Graphics.TOP | Graphics.LEFT);
            }
            screenGraphics.setClip(0, 0, 240, 320);
            // 绘制状态文本
            screenGraphics.setColor(255, 0, 0);
            int lineCount = statusMessage.length() / charsPerLine + 1;
            for (int i = 0; i < lineCount; i++) {
                if (i < lineCount - 1) {
                    screenGraphics.drawString(statusMessage.substring(0 + i * charsPerLine, charsPerLine + i * charsPerLine), 73, 233 + i * 15, Graphics.TOP | Graphics.LEFT);
                } else {
                    screenGraphics.drawString(statusMessage.substring(0 + i * charsPerLine, statusMessage.length()), 73, 233 + i * 15, Graphics.TOP | Graphics.LEFT);
                }
            }
        } // end if gameState == 14

        // ========== 玩家胜利界面（状态15）==========
        if (gameState == 15) {
            // Same 15 s countdown as the loss view, sharing resultStage and resultTimestamp.
            if (resultStage == 0) {
                resultTimestamp = System.currentTimeMillis();
                resultStage++;
            } else if (System.currentTimeMillis() - resultTimestamp > 15000L) {
                exitToMenu();
            }
            menuOpen = false;
            // HP and bars are recomputed on each frame, so values that other code changes while
            // this view shows still appear.
            if (currentHp <= 0) {
                playerState = 10;
            }
            if (opponentCurrentHp <= 0) {
                opponentState = 10;
            }
            playerBarPx = barWidth * currentHp / playerMaxHp;
            if (playerBarPx < 0) playerBarPx = 0;
            opponentBarPx = barWidth * opponentCurrentHp / opponentMaxHp;
            if (opponentBarPx < 0) opponentBarPx = 0;

            // 绘制背景色块（深棕色）
            screenGraphics.setColor(42, 27, 0);
            screenGraphics.fillRect(0, 215, 240, 105);
            // 绘制背景图
            screenGraphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            // 绘制菜单图标
            screenGraphics.drawImage(menuIcon, 227, 5, Graphics.TOP | Graphics.LEFT);
            // 绘制己方血槽
            screenGraphics.drawImage(avatarImage, 2, 10, Graphics.TOP | Graphics.LEFT);
            // 绘制对手血槽
            screenGraphics.drawImage(avatarImage, 82, 10, Graphics.TOP | Graphics.LEFT);
            // 绘制名字
            screenGraphics.drawString(GameData.statusText, 2, 20, Graphics.TOP | Graphics.LEFT);
            screenGraphics.drawString(opponentName, 148, 20, Graphics.TOP | Graphics.RIGHT);
            // 绘制HP条（红色）
            screenGraphics.setColor(255, 0, 0);
            screenGraphics.fillRect(15, 12, playerBarPx, 6);
            screenGraphics.fillRect(95 + barWidth - opponentBarPx, 12, opponentBarPx, 6);
            // 绘制能量条（红色）
            screenGraphics.fillRect(229, 204 - energy, 2, energy);
            // 绘制可选项列表（已解锁的为红色）
            for (int i = 0; i < damageLog.size(); i++) {
                if (i < unlockedSlots) {
                    screenGraphics.setColor(255, 0, 0);
                } else {
                    screenGraphics.setColor(16777215);
                }
                screenGraphics.drawString(damageLog.elementAt(i).toString(), 162, 186 - i * 20, Graphics.TOP | Graphics.LEFT);
            }
            // 绘制角色帧
            if (!hideDeadFrame) {
                screenGraphics.drawImage(deadFrameScaled, 140, baseY, Graphics.RIGHT | Graphics.BOTTOM);
            }
            // The player stands in a still ready pose. % 4 keeps the index in range, since an
            // attack step in the same call can leave readyFrame at 4.
            screenGraphics.drawImage(readyFrames[readyFrame % 4], 10, baseY, Graphics.LEFT | Graphics.BOTTOM);
            // 显示胜利图片
            if (winImage == null) {
                try {
                    winImage = Image.createImage("/pk/win.png");
                } catch (Exception ex) {}
            }
            screenGraphics.drawImage(winImage, 40, 100, Graphics.TOP | Graphics.LEFT);
            // 绘制背景色块（深棕色）
            screenGraphics.setColor(42, 27, 0);
            screenGraphics.fillRect(0, 215, 240, 105);
            // 绘制龙图标
            screenGraphics.drawImage(dragonImage, 0, 215, Graphics.TOP | Graphics.LEFT);
            // 绘制逃跑按钮
            int escX3 = 17;
            int escY3 = 240;
            screenGraphics.setClip(escX3, escY3, 43, 42);
            if (!pointerEscapeHeld) {
                screenGraphics.drawImage(escapeImage, escX3, escY3, Graphics.TOP | Graphics.LEFT);
            } else {
                screenGraphics.drawImage(escapeImage, -26, escY3, Graphics.TOP | Graphics.LEFT);
            }
            screenGraphics.setClip(0, 0, 240, 320);
            // 绘制状态文本
            screenGraphics.setColor(255, 0, 0);
            int lineCount = statusMessage.length() / charsPerLine + 1;
            for (int i = 0; i < lineCount; i++) {
                if (i < lineCount - 1) {
                    screenGraphics.drawString(statusMessage.substring(0 + i * charsPerLine, charsPerLine + i * charsPerLine), 73, 233 + i * 15, Graphics.TOP | Graphics.LEFT);
                } else {
                    screenGraphics.drawString(statusMessage.substring(0 + i * charsPerLine, statusMessage.length()), 73, 233 + i * 15, Graphics.TOP | Graphics.LEFT);
                }
            }
        } // end if gameState == 15

        // ========== 菜单界面 ==========
        if (menuOpen) {
            // Drawn last so the dialog covers every view. It returns the button geometry that
            // isYesHit and isNoHit test, so taps on the dialog need at least one frame drawn with
            // menuOpen true.
            dialogRect = PanelDrawer.drawPanel(screenGraphics, "现在退出会丢失所有的钱，武器，防具,确定还要继续吗？", 20, 50, 10, 2, buttonLabels, font, dialogChoice);
        }
    }

    //---------- 触屏事件处理 ----------
    public void pointerPressed(int x, int y) {
        // While no dialog is open, a press chooses between the escape button and the slots;
        // otherwise it only records which dialog button was pressed, and the action happens on
        // release.
        if (!menuOpen) {
            if (isEscapeHit(x, y)) {
                pointerEscapeHeld = true;
            } else {
                handleSlotTap(x, y);
            }
        } else if (isYesHit(x, y)) {
            dialogChoice = 1;
        } else if (isNoHit(x, y)) {
            dialogChoice = 0;
        }
    }

    public void pointerReleased(int x, int y) {
        // A press that began on the escape button decides the release, wherever the finger is
        // lifted: in battle it opens the surrender dialog, and on a result view it leaves at once.
        if (pointerEscapeHeld) {
            if (gameState == battleState) {
                menuOpen = true;
            } else if (gameState == 15 || gameState == 14) {
                exitToMenu();
            }
        } else if (isYesHit(x, y) && dialogChoice == 1) {
            // Confirmed surrender: queues the request and applies its cost to the player's data
            // locally.
            menuOpen = false;
            byte[] data = GameRequestBuilder.surrender(GameData.defaultSeat, GameData.focusText);
            AlteTro.instance.writerThread.setPendingData(data);
            GameData.isSelected = true;
            GameData.gold = "0";
            // Experience loses 2 per mille, rounded down: 5000 drops by 10 to 4990, while any
            // value under 500 loses nothing.
            GameData.exp = String.valueOf(Integer.parseInt(GameData.exp) - Integer.parseInt(GameData.exp) * 2 / 1000);
            // HP becomes a fifth of max, truncated: a max of 303 gives 60. maxHp is the same
            // value the constructor reads as playerMaxHp.
            GameData.joinText = String.valueOf(GameData.maxHp * 1 / 5);
            GameData.versionText = "";
            GameData.titleText = "";
            // The writer holds one request: the surrender goes out before the map's jump replaces it.
            while (GameData.isSelected && GameData.isRunning) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                }
            }
            exitToMenu();
        } else if (isNoHit(x, y) && dialogChoice == 0) {
            // Closing the dialog leaves dialogChoice at 0 until the next press on a dialog button.
            menuOpen = false;
        }
        // 重置状态
        pointerEscapeHeld = false;
        // Every release clears the press flags, so the escape button draws unpressed again.
        dragging = false;
        touchHeld = false;
    }

    /**
     * 退出回到主菜单，释放所有资源
     */
    private void exitToMenu() {
        // Static fields outlive this instance, so they are reset here for the next battle, and the
        // instance's images and arrays are set to null.
        GameScreen.messageReady = false;
        MainCanvas3.debugMode = false;
        pendingResult = false;
        finalRound = false;
        introStartTime = 0L;
        introStage = 0;
        readyFrame = 0;
        opponentFrame = 0;
        resetCount = 0;
        loadingDone = false;
        // renderThread stops after its current pass; nothing here waits for it to end.
        running = false;
        hideDeadFrame = false;
        gameActive = false;
        // The next battle's constructor assigns a new list.
        damageLog = null;

        // 释放所有图片资源
        renderThread = null;
        avatarImage = null;
        menuIcon = null;
        backgroundImage = null;
        dragonImage = null;
        escapeImage = null;
        readyFrames = null;
        readyFramesScaled = null;
        attackFrames = null;
        attackFramesScaled = null;
        hitFrames = null;
        hitFramesScaled = null;
        weakFrames = null;
        weakFramesScaled = null;
        deadFrame = null;
        deadFrameScaled = null;

        // 回到菜单界面
        AlteTro.instance.menuScreen = new MainCanvas3();
        // A new full-screen menu canvas replaces this one through AlteTro.setScreen.
        AlteTro.instance.menuScreen.setFullScreenMode(true);
        AlteTro.instance.setScreen(this, AlteTro.instance.menuScreen);
    }

    /**
     * 处理触屏点击列表项（战斗状态下），每项消耗 (序号+1)*20 能量
     */
    private void handleSlotTap(int x, int y) {
        // Only taps in the battle view and in the column x = 160 to 218 count. Rows are tested
        // from the bottom row upward.
        if (gameState == battleState && x > 159 && x < 219) {
            for (int i = 0; i < damageLog.size(); i++) {
                // Row i spans y strictly between 205-(i+1)*20 and 205-i*20 and needs (i+1)*20
                // energy: a tap at y=160 is row 2 (145 to 165) and is accepted only with at least
                // 60 energy. A tap exactly on a boundary, such as y=185, hits no row.
                if (y < 205 - i * 20 && y > 205 - (i + 1) * 20 && energy >= (i + 1) * 20) {
                    // Any accepted tap restarts the 30 s idle timer and allows one more timeout
                    // request.
                    gameActive = true;
                    resultSent = false;
                    introStartTime = System.currentTimeMillis();
                    // Rows above the bottom one queue a fight request with their label and start
                    // the attack animation from frame 0, unless an attack is already playing.
                    if (i > 0) {
                        selectedItem = damageLog.elementAt(i).toString();
                        byte[] data = GameRequestBuilder.fight(GameData.defaultSeat, GameData.focusText, selectedItem);
                        AlteTro.instance.writerThread.setPendingData(data);
                        GameData.isSelected = true;
                        if (playerState != 7) {
                            readyFrame = 0;
                            playerState = 7;
                        }
                    } else if (i == 0) {
                        // The bottom row queues a flee request without changing the pose.
                        byte[] data = GameRequestBuilder.flee(GameData.defaultSeat, GameData.focusText);
                        AlteTro.instance.writerThread.setPendingData(data);
                        GameData.isSelected = true;
                    }
                    // The cost is charged after the request is queued; unlockedSlots catches up on
                    // the next render tick.
                    energy -= (i + 1) * 20;
                    // Only one row can match a tap.
                    return;
                }
            }
        }
    }

    //---------- 图片加载（根据对手类型） ----------
    private void loadBattleImages() {
        // Fills the opponent frame arrays for opponentType, then switches to the battle view. An
        // exception from any load skips the switch, so drawFrame calls this again on the next
        // loading frame.
        try {
            switch (opponentType) {
                case 0: case 1: case 2: case 3:   // 玩家角色
                    // loadVariant 0 uses the xueshan_man frames, every one mirrored. Other values
                    // use yuegong, where only the ready and hit frames are mirrored, the opposite
                    // of the player's yuegong set.
                    if (loadVariant == flagZero) {
                        // 雪山
                        Image src;
                        src = Image.createImage("/pk/xueshan_man_ready0.png");
                        // Each crop covers a whole frame at its own size, and transform 2
                        // (Sprite.TRANS_MIRROR) flips it. A size larger than the file throws and
                        // ends loading.
                        readyFramesScaled[indexZero] = Image.createImage(src, 0, 0, 51, 69, 2);
                        src = Image.createImage("/pk/xueshan_man_ready1.png");
                        readyFramesScaled[indexOne] = Image.createImage(src, 0, 0, 45, 68, 2);
                        src = Image.createImage("/pk/xueshan_man_ready2.png");
                        readyFramesScaled[indexTwo] = Image.createImage(src, 0, 0, 45, 67, 2);
                        src = Image.createImage("/pk/xueshan_man_ready3.png");
                        readyFramesScaled[indexThree] = Image.createImage(src, 0, 0, 45, 67, 2);

                        src = Image.createImage("/pk/xueshan_man_attack0.png");
                        attackFramesScaled[indexZero] = Image.createImage(src, 0, 0, 51, 69, 2);
                        src = Image.createImage("/pk/xueshan_man_attack1.png");
                        attackFramesScaled[indexOne] = Image.createImage(src, 0, 0, 54, 67, 2);
                        src = Image.createImage("/pk/xueshan_man_attack2.png");
                        attackFramesScaled[indexTwo] = Image.createImage(src, 0, 0, 57, 64, 2);
                        src = Image.createImage("/pk/xueshan_man_attack3.png");
                        attackFramesScaled[indexThree] = Image.createImage(src, 0, 0, 56, 61, 2);
                        src = Image.createImage("/pk/xueshan_man_attack4.png");
                        attackFramesScaled[indexThree + 1] = Image.createImage(src, 0, 0, 84, 62, 2);

                        src = Image.createImage("/pk/xueshan_man_beattacked0.png");
                        hitFramesScaled[indexZero] = Image.createImage(src, 0, 0, 50, 68, 2);
                        src = Image.createImage("/pk/xueshan_man_beattacked1.png");
                        hitFramesScaled[indexOne] = Image.createImage(src, 0, 0, 56, 62, 2);
                        src = Image.createImage("/pk/xueshan_man_beattacked2.png");
                        hitFramesScaled[indexTwo] = Image.createImage(src, 0, 0, 50, 65, 2);
                        src = Image.createImage("/pk/xueshan_man_beattacked3.png");
                        hitFramesScaled[indexThree] = Image.createImage(src, 0, 0, 50, 69, 2);

                        src = Image.createImage("/pk/xueshan_man_weak0.png");
                        weakFramesScaled[indexZero] = Image.createImage(src, 0, 0, 46, 60, 2);
                        src = Image.createImage("/pk/xueshan_man_weak1.png");
                        weakFramesScaled[indexOne] = Image.createImage(src, 0, 0, 47, 58, 2);
                        src = Image.createImage("/pk/xueshan_man_weak2.png");
                        weakFramesScaled[indexTwo] = Image.createImage(src, 0, 0, 47, 57, 2);
                        src = Image.createImage("/pk/xueshan_man_weak3.png");
                        weakFramesScaled[indexThree] = Image.createImage(src, 0, 0, 47, 58, 2);

                        src = Image.createImage("/pk/xueshan_man_dead.png");
                        deadFrameScaled = Image.createImage(src, 0, 0, 72, 12, 2);
                    } else {
                        // 月宫
                        Image src;
                        src = Image.createImage("/pk/yuegong_ready0.png");
                        readyFramesScaled[indexZero] = Image.createImage(src, 0, 0, 45, 56, 2);
                        src = Image.createImage("/pk/yuegong_ready1.png");
                        readyFramesScaled[indexOne] = Image.createImage(src, 0, 0, 45, 55, 2);
                        src = Image.createImage("/pk/yuegong_ready2.png");
                        readyFramesScaled[indexTwo] = Image.createImage(src, 0, 0, 45, 54, 2);
                        src = Image.createImage("/pk/yuegong_ready3.png");
                        readyFramesScaled[indexThree] = Image.createImage(src, 0, 0, 45, 56, 2);

                        attackFramesScaled[indexZero] = Image.createImage("/pk/yuegong_attack0.png");
                        attackFramesScaled[indexOne] = Image.createImage("/pk/yuegong_attack1.png");
                        attackFramesScaled[indexTwo] = Image.createImage("/pk/yuegong_attack2.png");
                        attackFramesScaled[indexThree] = Image.createImage("/pk/yuegong_attack3.png");
                        attackFramesScaled[indexThree + 1] = Image.createImage("/pk/yuegong_attack4.png");

                        src = Image.createImage("/pk/yuegong_beattacked0.png");
                        hitFramesScaled[indexZero] = Image.createImage(src, 0, 0, 46, 57, 2);
                        src = Image.createImage("/pk/yuegong_beattacked1.png");
                        hitFramesScaled[indexOne] = Image.createImage(src, 0, 0, 47, 51, 2);
                        src = Image.createImage("/pk/yuegong_beattacked2.png");
                        hitFramesScaled[indexTwo] = Image.createImage(src, 0, 0, 47, 51, 2);
                        src = Image.createImage("/pk/yuegong_beattacked3.png");
                        hitFramesScaled[indexThree] = Image.createImage(src, 0, 0, 45, 56, 2);

                        weakFramesScaled[indexZero] = Image.createImage("/pk/yuegong_weak0.png");
                        weakFramesScaled[indexOne] = Image.createImage("/pk/yuegong_weak1.png");
                        weakFramesScaled[indexTwo] = Image.createImage("/pk/yuegong_weak2.png");
                        weakFramesScaled[indexThree] = Image.createImage("/pk/yuegong_weak3.png");

                        deadFrameScaled = Image.createImage("/pk/yuegong_dead.png");
                    }
                    break;
                // NPC frames are used as stored, without mirroring.
                case snakeNpcId: // 209 蛇
                    readyFramesScaled[indexZero] = Image.createImage("/pk/npc_snake_ready0.png");
                    readyFramesScaled[indexOne] = Image.createImage("/pk/npc_snake_ready1.png");
                    readyFramesScaled[indexTwo] = Image.createImage("/pk/npc_snake_ready2.png");
                    readyFramesScaled[indexThree] = Image.createImage("/pk/npc_snake_ready3.png");
                    attackFramesScaled[indexZero] = Image.createImage("/pk/npc_snake_attack0.png");
                    attackFramesScaled[indexOne] = Image.createImage("/pk/npc_snake_attack1.png");
                    attackFramesScaled[indexTwo] = Image.createImage("/pk/npc_snake_attack2.png");
                    attackFramesScaled[indexThree] = Image.createImage("/pk/npc_snake_attack3.png");
                    attackFramesScaled[indexThree + 1] = Image.createImage("/pk/npc_snake_attack4.png");
                    hitFramesScaled[indexZero] = Image.createImage("/pk/npc_snake_beattacked0.png");
                    hitFramesScaled[indexOne] = Image.createImage("/pk/npc_snake_beattacked1.png");
                    hitFramesScaled[indexTwo] = Image.createImage("/pk/npc_snake_beattacked2.png");
                    hitFramesScaled[indexThree] = Image.createImage("/pk/npc_snake_beattacked3.png");
                    weakFramesScaled[indexZero] = Image.createImage("/pk/npc_snake_weak0.png");
                    weakFramesScaled[indexOne] = Image.createImage("/pk/npc_snake_weak1.png");
                    weakFramesScaled[indexTwo] = Image.createImage("/pk/npc_snake_weak2.png");
                    weakFramesScaled[indexThree] = Image.createImage("/pk/npc_snake_weak3.png");
                    deadFrameScaled = Image.createImage("/pk/npc_snake_dead.png");
                    break;
                case wolfNpcId: // 308 狼
                    readyFramesScaled[indexZero] = Image.createImage("/pk/npc_wolf_ready0.png");
                    readyFramesScaled[indexOne] = Image.createImage("/pk/npc_wolf_ready1.png");
                    readyFramesScaled[indexTwo] = Image.createImage("/pk/npc_wolf_ready2.png");
                    readyFramesScaled[indexThree] = Image.createImage("/pk/npc_wolf_ready3.png");
                    attackFramesScaled[indexZero] = Image.createImage("/pk/npc_wolf_attack0.png");
                    attackFramesScaled[indexOne] = Image.createImage("/pk/npc_wolf_attack1.png");
                    attackFramesScaled[indexTwo] = Image.createImage("/pk/npc_wolf_attack2.png");
                    attackFramesScaled[indexThree] = Image.createImage("/pk/npc_wolf_attack3.png");
                    attackFramesScaled[indexThree + 1] = Image.createImage("/pk/npc_wolf_attack4.png");
                    hitFramesScaled[indexZero] = Image.createImage("/pk/npc_wolf_beattacked0.png");
                    hitFramesScaled[indexOne] = Image.createImage("/pk/npc_wolf_beattacked1.png");
                    hitFramesScaled[indexTwo] = Image.createImage("/pk/npc_wolf_beattacked2.png");
                    hitFramesScaled[indexThree] = Image.createImage("/pk/npc_wolf_beattacked3.png");
                    weakFramesScaled[indexZero] = Image.createImage("/pk/npc_wolf_weak0.png");
                    weakFramesScaled[indexOne] = Image.createImage("/pk/npc_wolf_weak1.png");
                    weakFramesScaled[indexTwo] = Image.createImage("/pk/npc_wolf_weak2.png");
                    weakFramesScaled[indexThree] = Image.createImage("/pk/npc_wolf_weak3.png");
                    deadFrameScaled = Image.createImage("/pk/npc_wolf_dead.png");
                    break;
                case foxNpcId: // 703 狐狸
                    readyFramesScaled[indexZero] = Image.createImage("/pk/npc_fox_ready0.png");
                    readyFramesScaled[indexOne] = Image.createImage("/pk/npc_fox_ready1.png");
                    readyFramesScaled[indexTwo] = Image.createImage("/pk/npc_fox_ready2.png");
                    readyFramesScaled[indexThree] = Image.createImage("/pk/npc_fox_ready3.png");
                    attackFramesScaled[indexZero] = Image.createImage("/pk/npc_fox_attack0.png");
                    attackFramesScaled[indexOne] = Image.createImage("/pk/npc_fox_attack1.png");
                    attackFramesScaled[indexTwo] = Image.createImage("/pk/npc_fox_attack2.png");
                    attackFramesScaled[indexThree] = Image.createImage("/pk/npc_fox_attack3.png");
                    attackFramesScaled[indexThree + 1] = Image.createImage("/pk/npc_fox_attack4.png");
                    hitFramesScaled[indexZero] = Image.createImage("/pk/npc_fox_beattacked0.png");
                    hitFramesScaled[indexOne] = Image.createImage("/pk/npc_fox_beattacked1.png");
                    hitFramesScaled[indexTwo] = Image.createImage("/pk/npc_fox_beattacked2.png");
                    hitFramesScaled[indexThree] = Image.createImage("/pk/npc_fox_beattacked3.png");
                    weakFramesScaled[indexZero] = Image.createImage("/pk/npc_fox_weak0.png");
                    weakFramesScaled[indexOne] = Image.createImage("/pk/npc_fox_weak1.png");
                    weakFramesScaled[indexTwo] = Image.createImage("/pk/npc_fox_weak2.png");
                    weakFramesScaled[indexThree] = Image.createImage("/pk/npc_fox_weak3.png");
                    deadFrameScaled = Image.createImage("/pk/npc_fox_dead.png");
                    break;
                // Any other type leaves the opponent arrays without images, and the switch to
                // battle below still runs.
                default:
                    // 未知类型，不加载
                    break;
            }
            gameState = battleState; // 切换至战斗状态
        } catch (Exception ex) {
            // 加载失败，忽略
        }
    }

    //---------- 触屏区域判断辅助方法 ----------
    private boolean isEscapeHit(int x, int y) {
        // Matches the 43×42 button drawn at (17, 240), with the edges excluded.
        return x > 17 && x < 60 && y > 240 && y < 282;
    }

    /**
     * Tests the button that confirms surrender, using the geometry from the last drawPanel call
     * offset by the panel origin (20, 50). Whenever the dialog is closed it returns false.
     */
    private boolean isYesHit(int x, int y) {
        if (menuOpen) {
            return x > 20 + dialogRect[1] && x < 20 + dialogRect[1] + dialogRect[3]
                   && y > 50 + dialogRect[2] && y < 50 + dialogRect[2] + dialogRect[4];
        }
        return false;
    }

    /**
     * Same test for the button that closes the dialog, using index 0 for its x.
     */
    private boolean isNoHit(int x, int y) {
        if (menuOpen) {
            return x > 20 + dialogRect[0] && x < 20 + dialogRect[0] + dialogRect[3]
                   && y > 50 + dialogRect[2] && y < 50 + dialogRect[2] + dialogRect[4];
        }
        return false;
    }

    //---------- 静态/内部访问器 ----------
    public static boolean isRunning(BattleScreen self) { return self.running; }
    /**
     * Accessors through which the render thread's anonymous class reads and changes this
     * instance's fields; addEnergy returns the new total.
     */
    public static int getEnergy(BattleScreen self) { return self.energy; }
    public static int addEnergy(BattleScreen self, int delta) { return self.energy += delta; }
    public static int setUnlockedSlots(BattleScreen self, int slots) { self.unlockedSlots = slots; return slots; }
}
