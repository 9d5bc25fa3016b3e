/*
 * Drives a full-screen touch page whose content depends on funcId: scrolling help text for 0, a
 * two-list page with action buttons for 1 and 2, a status page for 4, and a give screen with wait
 * and reply panels. The constructor loads images and sends the opening request. showNotify starts
 * a thread that applies flags from GameData, re-requests the list and repaints about every 50 ms.
 * A press runs handleTouch, which hit-tests by gameState, sets highlights and stores an action
 * code; the release carries that code out and clears the highlights. Lists, texts and reply flags
 * are shared through static GameData fields.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;

import altetro.AlteTro;

/**
 * The canvas is built with super(false), so key events still reach keyPressed and keyReleased. All
 * drawing goes to the off-screen buffer from getGraphics and is flushed by super.paint.
 */
public class GameScreen extends GameCanvas implements Runnable, CommandListener {
  /**
   * Holds the ChatCanvas only while it is being made current for the 聊天 action.
   */
  public ChatCanvas subCanvas = null;

  private Thread gameThread = null;
  private boolean running = false;
  /**
   * Chooses what paint draws and which hit tests handleTouch runs. It starts equal to funcId; 5 is
   * the give screen, and 50, 54, 110, 111, 131 and 521 are panels drawn over the give or list
   * screen.
   */
  private int gameState = -1;
  /**
   * Fixed by the constructor; chooses the image set, page sizes, panel height and which buttons of
   * the list page exist.
   */
  private int funcId = -1;

  /**
   * When false, pointerPressed leaves pendingAction at -1, so the release does nothing.
   */
  private boolean inputEnabled = true;
  /**
   * Action code passed from a press to its release: handleTouch or keyPressed sets it and
   * pointerReleased carries it out; -1 matches no case.
   */
  private int pendingAction;

  /**
   * Counts 50 ms loop passes on the list pages; once it passes 400, at least about every 20
   * seconds, run sends a new seekRoom request.
   */
  private int tickCounter;

  private TextBox nameInput;

  private Command okCommand = new Command("确定", Command.OK, 0);
  private Command backCommand = new Command("返回", Command.CANCEL, 1);

  /**
   * Kept between name prompts, so the TextBox reopens with the last name typed.
   */
  private String searchName = "";

  /**
   * Help text wrapped by PanelDrawer.wrapText; drawInfoScreen shows 11 entries starting at
   * scrollOffset.
   */
  private String[] infoLines;

  private String[] detailLines;

  /**
   * Index of the first help line shown; it moves in steps of 11, one full page.
   */
  private int scrollOffset = 0;

  /**
   * 0 while the help page's 离开 button is pressed, which draws it in its pressed half and in red;
   * pointerReleased sets it back to -1.
   */
  private int leaveHovered = -1;

  /**
   * Highlight code of the pressed control: 0 and 1 for the scroll arrows, 10 to 15 for the list
   * page buttons, 51 and 53 for the give screen buttons. Drawing code compares against it to show
   * the pressed look, and pointerReleased resets it to -1.
   */
  private int selectedButton = -1;

  /**
   * 0 while the status page's 离开 button is pressed; reset on release.
   */
  private int leaveButtonState = -1;

  /**
   * Selection index handed to PanelDrawer.drawPanel; handleTouch sets it to 0 when a panel button
   * is hit and pointerReleased resets it to -1.
   */
  private int textSelection = -1;

  /**
   * 0 means money is being given. 1 and up is a 1-based row of GameData.monsterTable, whose
   * column 0 is the id, column 1 the name and column 2 the description.
   */
  private int itemIndex = -1;

  /**
   * Panel origin for drawPanel and for the button hit tests; initTextButtons sets it to x 0, y 50.
   */
  private int textX;

  private int textY;

  /**
   * Returned by PanelDrawer.drawPanel. With buttonCount 1, the hit tests read [0] and [1] as the
   * button's offset from textX and textY, and [2] and [3] as its width and height.
   */
  private int[] textLayout;

  /**
   * Holds buttonCount << 1 entries, two per button, passed unchanged to drawPanel; initTextButtons
   * fills the only pair.
   */
  private String[] textButtons;

  /**
   * Number of panel buttons, also used as the base index into textLayout by the hit tests.
   */
  private int buttonCount;

  /**
   * Cycles 0 to 10 in run; drawGiftScreen shows a " | " cursor after the money amount on even
   * values while money is being given.
   */
  private int animTick;

  /**
   * Column 1 of the chosen row, shown on the give screen; giveTargetId holds column 0 of the same
   * row and goes into the endow requests.
   */
  private String giveTarget = "";

  private String giveTargetId;

  /**
   * Slot layout depends on funcId; loadResources and loadImages fill the same slots, some slots
   * stay null, and hideNotify drops the array.
   */
  private Image[] images = null;

  /**
   * listStart and listEnd bound the visible window of GameData.npcTable, start inclusive and end
   * exclusive; npcListStart and npcListEnd do the same for GameData.shopTable.
   */
  private int listStart;

  private int npcListStart;

  private int listEnd;

  private int npcListEnd;

  /**
   * Rows per page: 12 for the left list, and for the right list 5 on funcId 1 and 9 on funcId 2.
   */
  private int listPageSize;

  private int npcPageSize;

  /**
   * Row of the left list relative to listStart, or -1 for none; selectedNpc is the same for the
   * right list relative to npcListStart.
   */
  private int selectedPlayer = -1;

  private int selectedNpc = -1;

  /**
   * Numeric TextBox for the amount; commandAction matches the displayable against it.
   */
  private TextBox moneyInput;

  /**
   * Amount typed in moneyInput, kept as text; while it is empty the 给予 button returns no action.
   */
  private String moneyAmount = "";

  /**
   * Text waiting to be shown in the message panel; run copies it into GameData.sessionToken once
   * messageReady is true.
   */
  public static String pendingMessage;

  /**
   * When true, the next run pass shows pendingMessage and clears this flag; hideNotify also clears
   * it.
   */
  public static boolean messageReady = false;

  private boolean actionPending;

  /**
   * 1 when the last valid tap was in the left list, 2 when in the right list; 查看 looks up the row
   * from that list.
   */
  private int listSource = 0;

  /**
   * 0 once a tap lands on an existing row, else -1; while -1, 查看, 给予 and 战斗 are drawn gray and
   * their taps return no action.
   */
  private int actionEnabled = -1;

  /**
   * Height of the right list box: 90 for funcId 1, 171 for funcId 2, 0 otherwise. The right-list
   * tap area and the 查看 button position are measured from it.
   */
  private int panelHeight = 0;

  /**
   * While true, paint draws the message panel on top, handleTouch tests only its button and
   * pointerReleased does nothing.
   */
  private static boolean messageVisible = false;

  /**
   * Set when 离开 is tapped on the list page, so hideNotify clears GameData.shopTable and
   * GameData.npcTable.
   */
  private boolean leaveRequested = false;

  /**
   * Give wait timer in whole seconds plus one; 0 means no wait is running. startTime is the
   * millisecond clock value when the wait began.
   */
  private static int elapsedSeconds = 0;

  private static long startTime;

  /**
   * funcId is stored before loadResources, which branches on it; loadFuncData then sends the
   * opening request for the same id.
   */
  public GameScreen(Canvas parent, int funcId) {
    super(false);
    setFullScreenMode(true);
    this.funcId = funcId;
    this.gameState = funcId;
    loadResources();
    loadFuncData(funcId);
    if (funcId == 1)
      panelHeight = 90;
    if (funcId == 2)
      panelHeight = 171;
  }

  /**
   * Rebuilds only the image array for funcId, with the same slots as loadResources, without
   * touching text or lists. The list and give draw methods call it from their catch blocks, so a
   * paint that finds images null fails once and the next frame can draw. A failed load prints the
   * message and leaves the remaining slots null.
   */
  private void loadImages() {
    try {
      if (funcId == 0) {
        images = new Image[5];
        images[0] = Image.createImage("/common/imgBack.png");
        images[1] = Image.createImage("/common/imgConner.png");
        images[3] = Image.createImage("/common/panel_E_O.png");
        images[4] = Image.createImage("/spFunc/imgDragArrow.png");
      } else if (funcId == 4) {
        images = new Image[7];
        images[0] = Image.createImage("/spFunc/imgZtStr.png");
        images[1] = Image.createImage("/common/imgBack.png");
        images[2] = Image.createImage("/spFunc/imgZtSBack.png");
        images[3] = Image.createImage("/common/imgConner.png");
        images[4] = Image.createImage("/common/panel_E_O.png");
        images[5] = Image.createImage("/spFunc/imgPanel1.png");
      } else if (funcId == 1 || funcId == 2) {
        images = new Image[8];
        images[0] = Image.createImage("/spFunc/imgCkStr.png");
        images[1] = Image.createImage("/common/imgBack.png");
        images[2] = Image.createImage("/spFunc/imgZtSBack.png");
        images[3] = Image.createImage("/common/imgConner.png");
        images[4] = Image.createImage("/spFunc/imgPanel1.png");
        images[5] = Image.createImage("/spFunc/imgPanel2.png");
        images[6] = Image.createImage("/spFunc/imgDragArrow.png");
        images[7] = Image.createImage("/ygdf/yuanbao3.png");
      }
    } catch (Exception e) {
      System.out.println("initImage error : " + e.getMessage());
    }
  }

  /**
   * Resets selections and the message flag, then builds the content for funcId: help text and
   * images for 0, images for 4, and for 1 and 2 images, list windows and the panel button. Any
   * exception, such as a missing image, is printed and leaves the rest of the setup undone.
   */
  private void loadResources() {
    inputEnabled = true;
    messageVisible = false;
    selectedPlayer = -1;
    selectedNpc = -1;
    try {
      if (funcId == 0) {
        String storyText = "古代的长安城热闹繁华，游戏中三大门派鼎立，互相对峙，你可以选择加入其中的一个门派，拜师学艺，也可以打工挣钱，或者各个场景内四处溜达，玩玩各种小游戏；又或者是逛逛娱乐场所、聊聊天……一切全由自己掌握!|基本操作：|1．移动：点击屏幕左下方十字方向键的蓝色箭头可以进行相应方向的移动，灰色箭头不能移动。点击十字方向键中间的地图按钮查看整个游戏地图，道行够高的话，直接点击地名就可以飞行过去。|2．系统指令：屏幕的左下角有六个系统按钮，从左到右分别是：帮助、聊天、自身情报、查看房间、战斗和退出游戏。|3．特殊指令：点击屏幕右上角的选项可以进行特殊操作，这些选项与所在的房间有密切关系。更为详细的帮助请查阅用户手册。|最后，请您务必文明游戏。|客服电话：|000-00000000";
        String hintText = "";
        // The hint paragraph is picked by GameData.timeoutSeconds; several values share one text,
        // for example 113 and 304 both give the sect text, and any other value leaves the hint
        // empty.
        switch (GameData.timeoutSeconds) {
          case 24:
            hintText = "如果口袋里有银子，您可以在这里试试手气，这里只认钱不认人，赊欠免谈。|一掷千金：压色子的大小，干脆利落，压一赔一。|操作方法：点击表示银两数目的按钮下注，点击台面的“大”、“小”选择，然后点击确定掷色子。|猜单双：如果你眼力够好，可以选择这个赌法，只要你猜出桌面的金豆子的单双就可赢钱。压一赔一。|操作方法：点击屏幕右下的银两数目下注，然后点击“开局”，在规定时间内选择“单”、“双”。|轮盘赌：最简单、最难也最容易以小博大的赌法。根据花色决定赔率。|操作方法：点击屏幕下方不同的花色下注，每种最高40两，下注完毕点击确定。|";
            break;
          case 30:
            hintText = "您可以在这儿通过玩《连连看》、《挖金子》两个小游戏打工挣钱。|《连连看》：在规定时间内消去相同花色的牌就可获得银两。|操作方法：用触笔点击相应区域即可。|《挖金子》：挖出埋在地里的财宝，获得相应银两奖励，但要小心陷阱。|操作方法：上、下、左、右方向键控制移动，确定键挖掘财宝。|";
            break;
          case 110:
          case 113:
          case 117:
          case 201:
          case 207:
          case 211:
          case 301:
          case 304:
          case 308:
            hintText = "您可以选择您喜欢的门派拜师学艺，但是不能同时加入两个门派，如果希望加入其他门派的话，您需要首先去现在的师傅那儿“叛师”才可以，不过这种行为会受到严重的惩罚，请谨慎选择。学习武艺也是通过小游戏完成，你要迅速按照师傅的动作重复一遍，错了慢了武功都没长进。|操作方法：上、下、左、右方向键对应师傅的四个动作。|";
            break;
          case 112:
          case 210:
          case 306:
            hintText = "您在这儿可以通过《接饭》游戏增加气血上限，在游戏中接到的食物越多气血也增加较多，您的角色始终在左右移动，小心碰到不该吃的东西。|操作方法：左、右方向键控制角色左右快速跑动。|";
            break;
          case 114:
          case 209:
          case 307:
            hintText = "这里您可以通过《打猎》游戏锻炼身体，增加道行，只有道行高了，您才能成为一个高手。|操作方法：上、下、左、右方向键控制移动，按下确定键瞄准，松开确定键将箭射出。|";
            break;
          case 300:
            hintText = "在这儿您可以通过《爬山》游戏爬到山顶，找到稀有的雪莲大幅增加道行。|操作方法：左、右键控制角色移动，确定键跳跃。|";
            break;
          default:
            break;
        }
        // The separator is added only after a non-empty hint, so an unmatched value yields the
        // general text alone.
        if (hintText.length() > 0)
          hintText = new StringBuffer().append(hintText).append("|").toString();
        // Hint first, then the general text, wrapped with 12 as wrapText's width argument.
        this.infoLines = PanelDrawer.wrapText(new StringBuffer()
            .append(hintText).append(storyText).toString(), 12);
        images = new Image[5];
        images[0] = Image.createImage("/common/imgBack.png");
        images[1] = Image.createImage("/common/imgConner.png");
        images[3] = Image.createImage("/common/panel_E_O.png");
        images[4] = Image.createImage("/spFunc/imgDragArrow.png");
      } else if (funcId == 4) {
        images = new Image[7];
        images[0] = Image.createImage("/spFunc/imgZtStr.png");
        images[1] = Image.createImage("/common/imgBack.png");
        images[2] = Image.createImage("/spFunc/imgZtSBack.png");
        images[3] = Image.createImage("/common/imgConner.png");
        images[4] = Image.createImage("/common/panel_E_O.png");
        images[5] = Image.createImage("/spFunc/imgPanel1.png");
      } else if (funcId == 1 || funcId == 2) {
        images = new Image[8];
        images[0] = Image.createImage("/spFunc/imgCkStr.png");
        images[1] = Image.createImage("/common/imgBack.png");
        images[2] = Image.createImage("/spFunc/imgZtSBack.png");
        images[3] = Image.createImage("/common/imgConner.png");
        images[4] = Image.createImage("/spFunc/imgPanel1.png");
        images[5] = Image.createImage("/spFunc/imgPanel2.png");
        images[6] = Image.createImage("/spFunc/imgDragArrow.png");
        images[7] = Image.createImage("/ygdf/yuanbao3.png");
        if (GameData.npcTable != null && GameData.npcTable.length > 0)
          if (GameData.npcTable.length <= listPageSize) {
            listStart = 0;
            listEnd = GameData.npcTable.length;
          } else {
            listStart = 0;
            listEnd = listPageSize;
          }
        // Resets both windows to the first page: 12 rows on the left, and on the right 5 for
        // funcId 1 and 9 for funcId 2, which matches how many 20-pixel rows the tap test allows
        // inside panelHeight 90 or 171.
        if (funcId == 1) {
          setListPageSize(12);
          setNpcPageSize(5);
        } else if (funcId == 2) {
          setListPageSize(12);
          setNpcPageSize(9);
        }
        initTextButtons();
      }
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("load fun image error")
          .append(e.getMessage()).toString());
    }
  }

  /**
   * One 确定 button, with the panel placed at x 0, y 50.
   */
  private void initTextButtons() {
    textX = 0;
    textY = 50;
    buttonCount = 1;
    textButtons = new String[buttonCount << 1];
    textButtons[0] = "1";
    textButtons[1] = "确定";
  }

  /**
   * Goes back to the first page with the given size, ending at the table length when it is
   * shorter: 30 rows with size 12 give 0 to 12, and 7 rows give 0 to 7. With no table the old size
   * and window stay.
   */
  private void setListPageSize(int pageSize) {
    if (GameData.npcTable != null) {
      listPageSize = pageSize;
      this.listStart = 0;
      this.listEnd = this.listStart + listPageSize > GameData.npcTable.length ? GameData.npcTable.length
          : this.listStart + listPageSize;
    }
  }

  /**
   * Same as setListPageSize, for GameData.shopTable and the right-list window.
   */
  private void setNpcPageSize(int pageSize) {
    if (GameData.shopTable != null) {
      npcPageSize = pageSize;
      this.npcListStart = 0;
      this.npcListEnd = this.npcListStart + npcPageSize > GameData.shopTable.length ? GameData.shopTable.length
          : this.npcListStart + npcPageSize;
    }
  }

  /**
   * Sends the opening request for funcId. Every send in this class is followed by setting
   * GameData.isSelected.
   */
  private void loadFuncData(int id) {
    byte[] data = null;
    // funcId 1 and 2 send the same seekRoom request, 4 sends seekMe, and other values send
    // nothing.
    switch (id) {
      case 1: {
        byte[] data1 = GameRequestBuilder.seekRoom(GameData.defaultSeat,
            GameData.focusText, String.valueOf(GameData.timeoutSeconds));
        AlteTro.instance.writerThread.setPendingData(data1);
        GameData.isSelected = true;
        break;
      }
      case 2: {
        byte[] data1 = GameRequestBuilder.seekRoom(GameData.defaultSeat,
            GameData.focusText, String.valueOf(GameData.timeoutSeconds));
        AlteTro.instance.writerThread.setPendingData(data1);
        GameData.isSelected = true;
        break;
      }
      case 4:
        data = GameRequestBuilder.seekMe(GameData.defaultSeat, GameData.focusText);
        AlteTro.instance.writerThread.setPendingData(data);
        GameData.isSelected = true;
        break;
      default:
        break;
    }
  }

  public void showNotify() {
    // running is set before the thread starts so its loop runs; hideNotify drops the thread, so
    // each showing starts a fresh one.
    this.running = true;
    if (this.gameThread == null) {
      this.gameThread = new Thread(this);
      this.gameThread.start();
    }
  }

  /**
   * This also runs when a TextBox or ChatCanvas is shown over this canvas, so the tables are
   * cleared only after 离开 was pressed. Dropping images here is what the loadImages fallback in the
   * draw methods later restores.
   */
  public void hideNotify() {
    // Ends the run loop at its next check.
    this.running = false;
    messageReady = false;
    messageVisible = false;
    this.images = null;
    this.gameThread = null;
    if (this.leaveRequested) {
      GameData.shopTable = (String[][]) null;
      GameData.npcTable = (String[][]) null;
    }
    System.gc();
  }

  /**
   * Each screen draws into the off-screen buffer from getGraphics; super.paint then copies that
   * buffer onto the given Graphics. The message panel is drawn last so it sits over every screen.
   */
  public void paint(Graphics graphics) {
    if (AlteTro.instance.menuScreen != null)
      AlteTro.instance.menuScreen = null;
    // Cases 110, 111, 131, 54 and 521 draw their base screen first and the panel over it; case 3
    // draws nothing.
    switch (this.gameState) {
      case 0:
        drawInfoScreen(getGraphics());
        break;
      case 1:
      case 2:
        drawFuncScreen(getGraphics());
        break;
      case 3:
        drawEmpty(getGraphics());
        break;
      case 4:
        drawStatusScreen(getGraphics());
        break;
      case 5:
        drawGiftScreen(getGraphics());
        break;
      // Waiting for a give result. Once a reply flag is set, the reply is shown with its
      // button. Otherwise the wait text counts seconds 1 to 29. At 30 seconds, or when no wait was
      // started (elapsedSeconds 0), it returns to the gift screen.
      case 50:
        drawGiftScreen(getGraphics());
        if (GameData.isCharged || GameData.isPlaying || GameData.isMuted || GameData.isTaskRunning) {
          drawOverlayText(getGraphics());
        } else if (elapsedSeconds > 0 && elapsedSeconds < 30) {
          this.textLayout = PanelDrawer.drawPanel(getGraphics(),
              new StringBuffer().append(GameData.sessionToken).append("...")
                  .append(elapsedSeconds).toString(), this.textX,
              this.textY, 12, 0, this.textButtons, null,
              this.textSelection);
        } else {
          elapsedSeconds = 0;
          startTime = 0L;
          this.gameState = 5;
        }
        break;
      case 54:
      case 521:
        drawGiftScreen(getGraphics());
        drawOverlayText(getGraphics());
        break;
      case 110:
        drawFuncScreen(getGraphics());
        drawTextBox(getGraphics());
        break;
      case 111:
        drawFuncScreen(getGraphics());
        drawTextBox(getGraphics());
        break;
      case 131:
        drawFuncScreen(getGraphics());
        drawMessage(getGraphics());
        break;
    }
    if (messageVisible)
      drawTextBox(getGraphics());
    super.paint(graphics);
  }

  /**
   * Draws GameData.sessionToken as a one-button panel and keeps the returned layout, so the
   * state-131 hit test matches what is on screen.
   */
  private void drawMessage(Graphics graphics) {
    this.textLayout = PanelDrawer.drawPanel(graphics, GameData.sessionToken,
        this.textX, this.textY, 12, this.buttonCount, this.textButtons, null,
        this.textSelection);
  }

  /**
   * Help page: images[0] is tiled 40 by 40 over the 240 by 320 screen, then edges, corners, the 离开
   * button, the scroll arrows and up to 11 text lines are drawn on top.
   */
  private void drawInfoScreen(Graphics graphics) {
    int tileX = 0;
    int tileY = 0;
    for (int column = 0; column < 6; column++) {
      for (int tile = 0; tile < 8; tile++) {
        graphics.setClip(tileX, tileY, 40, 40);
        graphics.drawImage(this.images[0], tileX, tileY, 20);
        tileY += 40;
      }
      tileX += 40;
      tileY = 0;
    }
    // Edge strips draw the same tile shifted by 40 into 5-pixel clips, so the 40 to 45 pixel band
    // of images[0] lines the top, bottom and both sides.
    for (int offset = 0; offset < 240; offset += 40) {
      graphics.setClip(offset, 0, 40, 5);
      graphics.drawImage(this.images[0], offset, -40, 20);
      graphics.setClip(offset, 315, 40, 5);
      graphics.drawImage(this.images[0], offset, 275, 20);
    }
    for (int offset = 0; offset < 320; offset += 40) {
      graphics.setClip(0, offset, 5, 40);
      graphics.drawImage(this.images[0], -40, offset, 20);
      graphics.setClip(235, offset, 5, 40);
      graphics.drawImage(this.images[0], 195, offset, 20);
    }
    // images[1] holds four 56-pixel corner pieces stacked; each corner shows one by shifting the
    // image under a 58 by 56 clip, for example the top-left draws at y -112 to show rows 112 to
    // 168.
    graphics.setClip(184, 0, 58, 56);
    graphics.drawImage(this.images[1], 184, 0, 20);
    graphics.setClip(184, 264, 58, 56);
    graphics.drawImage(this.images[1], 184, 208, 20);
    graphics.setClip(0, 264, 58, 56);
    graphics.drawImage(this.images[1], 0, 96, 20);
    graphics.setClip(0, 0, 58, 56);
    graphics.drawImage(this.images[1], 0, -112, 20);
    // images[3] holds two 54-pixel button halves side by side: drawn at x 105 the left half shows
    // under the clip, drawn at x 51 the right half. The label is red while pressed.
    if (this.leaveHovered == 0) {
      graphics.setClip(105, 270, 54, 25);
      graphics.drawImage(this.images[3], 105, 270, 20);
      graphics.setColor(16711680);
    } else {
      graphics.setClip(105, 270, 54, 25);
      graphics.drawImage(this.images[3], 51, 270, 20);
      graphics.setColor(0);
    }
    // Centers the label in the 25-pixel button: with a 15-pixel font it starts at y 275.
    graphics.drawString("离开", 115, 270 + (25 - Font.getDefaultFont().getHeight())
        / 2, 20);
    // images[4] holds the up arrow in rows 0 to 15 and the down arrow in rows 15 to 30, with
    // pressed versions 14 pixels to the right; the down arrow draws at y 235 so its rows fall in
    // the clip at 250.
    graphics.setClip(220, 50, 14, 15);
    if (this.selectedButton == 0) {
      graphics.drawImage(this.images[4], 206, 50, 20);
    } else {
      graphics.drawImage(this.images[4], 220, 50, 20);
    }
    graphics.setClip(220, 250, 14, 15);
    if (this.selectedButton == 1) {
      graphics.drawImage(this.images[4], 206, 235, 20);
    } else {
      graphics.drawImage(this.images[4], 220, 235, 20);
    }
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(255, 255, 255);
    // Skips lines past the end: with 25 lines and scrollOffset 22 only three are drawn.
    for (int line = 0; line < 11; line++) {
      if (line < this.infoLines.length - this.scrollOffset)
        graphics.drawString(this.infoLines[line + this.scrollOffset], 14,
            30 + line * 20, 20);
    }
  }

  /**
   * List page for funcId 1 and 2. The first block draws the frame and tabs, the second the left
   * list, selection bars and, for funcId 1, the right list, and the third the funcId 2 right list
   * and the buttons. Each block catches its own exceptions, so one failure does not stop the
   * others.
   */
  private void drawFuncScreen(Graphics graphics) {
    try {
      for (int tileX = 0; tileX < 240; tileX += 40) {
        for (int tileY = 0; tileY < 320; tileY += 40) {
          graphics.setClip(tileX, tileY, 40, 40);
          graphics.drawImage(this.images[1], tileX, tileY, 20);
          graphics.setClip(0, tileY, 5, 40);
          graphics.drawImage(this.images[1], -40, tileY, 20);
          graphics.setClip(235, tileY, 5, 40);
          graphics.drawImage(this.images[1], 195, tileY, 20);
        }
        graphics.setClip(tileX, 0, 40, 5);
        graphics.drawImage(this.images[1], tileX, -40, 20);
        graphics.setClip(tileX, 315, 40, 5);
        graphics.drawImage(this.images[1], tileX, 275, 20);
      }
      graphics.setClip(184, 0, 58, 56);
      graphics.drawImage(this.images[3], 184, 0, 20);
      graphics.setClip(184, 264, 58, 56);
      graphics.drawImage(this.images[3], 184, 208, 20);
      graphics.setClip(0, 264, 58, 56);
      graphics.drawImage(this.images[3], 0, 96, 20);
      graphics.setClip(0, 0, 58, 56);
      graphics.drawImage(this.images[3], 0, -112, 20);
      graphics.setClip(0, 0, 240, 320);
      // The tab backgrounds come from images[4]; images[0] holds two stacked labels, and the
      // second tab draws it at y 5 so rows 17 to 36 fall in its clip.
      graphics.drawImage(this.images[4], 15, 20, 20);
      graphics.setClip(15, 20, 110, 19);
      graphics.drawImage(this.images[0], 30, 22, 20);
      graphics.setClip(0, 0, 240, 320);
      graphics.drawImage(this.images[4], 125, 20, 20);
      graphics.setClip(125, 22, 110, 19);
      graphics.drawImage(this.images[0], 140, 5, 20);
      graphics.setClip(0, 0, 240, 320);
      // funcId 1 boxes the left list with a separate 18-pixel column for the scroll arrows; funcId
      // 2 draws the left box without that divider.
      if (this.funcId == 1) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(17, 45, 99, 256);
        graphics.fillRect(125, 45, 99, this.panelHeight);
        graphics.setColor(6576456);
        graphics.drawRect(17, 45, 81, 256);
        graphics.drawRect(98, 45, 18, 256);
        graphics.drawRect(125, 45, 99, this.panelHeight);
      } else if (this.funcId == 2) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(17, 45, 99, 256);
        graphics.fillRect(125, 45, 99, this.panelHeight);
        graphics.setColor(6576456);
        graphics.drawRect(17, 45, 81, 256);
        graphics.drawRect(125, 45, 99, this.panelHeight);
      }
    } catch (Exception e) {
      // A failure here, such as images being null after hideNotify, prints the state and reloads
      // the images for the next frame.
      System.out.println(new StringBuffer().append(" &&& ")
          .append(e.getMessage()).append(" gameState ").append(this.gameState)
          .append(" funcId ").append(this.funcId).toString());
      loadImages();
    }
    try {
      // Drops a selection whose index is not below the length of its table.
      if (GameData.npcTable != null
          && this.selectedPlayer >= GameData.npcTable.length)
        this.selectedPlayer = -1;
      if (GameData.shopTable != null
          && this.selectedNpc >= GameData.shopTable.length)
        this.selectedNpc = -1;
      // The bar is drawn even with no selection: at -1 it covers y 25 to 43, outside the clip that
      // starts at 45, so nothing shows.
      graphics.setClip(17, 45, 99, 256);
      graphics.setColor(16711680);
      graphics.fillRect(19, 45 + this.selectedPlayer * 20, 78, 18);
      graphics.setClip(0, 0, 240, 320);
      if (GameData.npcTable != null) {
        // Both window bounds 0 while rows exist means the window was set while the table was empty
        // or missing, so it is reset to the first page.
        if (this.listStart == 0 && this.listEnd == 0
            && GameData.npcTable.length > 0) {
          setListPageSize(12);
          System.out.println("SjRes.playArray length set error ! force modify.");
        }
        // Draws column 1 of each row in the window, 20 pixels apart, with the selected row in a
        // different color from the others.
        for (int row = this.listStart; row < this.listEnd; row++) {
          if (row - this.listStart == this.selectedPlayer) {
            graphics.setColor(16777215);
          } else {
            graphics.setColor(15658666);
          }
          graphics.drawString(GameData.npcTable[row][1], 25, 45
              + (row - this.listStart) * 20, 20);
        }
      }
      if (this.funcId == 1) {
        // funcId 1 clips the right list to 113 pixels, so its rows stay above the buttons drawn
        // from y 143.
        graphics.setClip(125, 45, 99, 113);
        graphics.setColor(16711680);
        graphics.fillRect(126, 45 + this.selectedNpc * 20, 97, 18);
        if (GameData.shopTable != null) {
          if (this.npcListStart == 0 && this.npcListEnd == 0
              && GameData.shopTable.length > 0) {
            setNpcPageSize(5);
          }
          for (int shopRow = this.npcListStart; shopRow < this.npcListEnd; shopRow++) {
            if (shopRow - this.npcListStart == this.selectedNpc) {
              graphics.setColor(16777215);
            } else {
              graphics.setColor(15658666);
            }
            graphics.drawString(GameData.shopTable[shopRow][1], 130, 45
                + (shopRow - this.npcListStart) * 20, 20);
          }
        }
      }
    } catch (Exception e) {
      // Any exception while drawing the lists clears both selections.
      this.selectedPlayer = -1;
      this.selectedNpc = -1;
    }
    try {
      if (this.funcId == 2) {
        // funcId 2 clips the right list to panelHeight and, when both bounds are 0, resets it with
        // its page size 9.
        graphics.setClip(125, 45, 250, this.panelHeight);
        graphics.setColor(16711680);
        graphics.fillRect(126, 45 + this.selectedNpc * 20, 97, 18);
        if (GameData.shopTable != null) {
          if (this.npcListStart == 0 && this.npcListEnd == 0
              && GameData.shopTable.length > 0) {
            setNpcPageSize(9);
          }
          for (int shopRow = this.npcListStart; shopRow < this.npcListEnd; shopRow++) {
            if (shopRow - this.npcListStart == this.selectedNpc) {
              graphics.setColor(16777215);
            } else {
              graphics.setColor(15658666);
            }
            graphics.drawString(GameData.shopTable[shopRow][1], 130, 45
                + (shopRow - this.npcListStart) * 20, 20);
          }
        }
      }
      if (this.funcId == 1) {
        // Button backgrounds are rows of images[5] every 27 pixels. 查看 and 给予 are gray until
        // actionEnabled is 0, and the pressed button is red.
        graphics.setClip(125, 143, 125, 167);
        for (int imageY = 143; imageY < 305; imageY += 27) {
          graphics.drawImage(this.images[5], 125, imageY, 20);
        }
        if (this.actionEnabled == 0) {
          if (this.selectedButton == 10) {
            graphics.setColor(16711680);
          } else {
            graphics.setColor(16646096);
          }
        } else {
          graphics.setColor(100, 100, 100);
        }
        graphics.drawString("查看", 165, 146, 20);
        if (this.selectedButton == 11) {
          graphics.setColor(16711680);
          graphics.drawString("查找", 165, 173, 20);
        } else {
          graphics.setColor(16646096);
          graphics.drawString("查找", 165, 173, 20);
        }
        if (this.selectedButton == 12) {
          graphics.setColor(16711680);
          graphics.drawString("聊天", 165, 200, 20);
        } else {
          graphics.setColor(16646096);
          graphics.drawString("聊天", 165, 200, 20);
        }
        if (this.actionEnabled == 0) {
          if (this.selectedButton == 13) {
            graphics.setColor(16711680);
          } else {
            graphics.setColor(16646096);
          }
        } else {
          graphics.setColor(100, 100, 100);
        }
        graphics.drawString("给予", 165, 227, 20);
      }
      if (this.funcId == 2) {
        // funcId 2 has only 查看 here, lower at y 227, because its right list is taller.
        graphics.setClip(125, 224, 125, 140);
        for (int imageY = 224; imageY < 305; imageY += 27) {
          graphics.drawImage(this.images[5], 125, imageY, 20);
        }
        if (this.actionEnabled == 0) {
          if (this.selectedButton == 10) {
            graphics.setColor(16711680);
            graphics.drawString("查看", 165, 227, 20);
          } else {
            graphics.setColor(16646096);
            graphics.drawString("查看", 165, 227, 20);
          }
        } else {
          graphics.setColor(100, 100, 100);
          graphics.drawString("查看", 165, 227, 20);
        }
      }
      // 战斗 and 离开 are shared by both pages; only 战斗 depends on actionEnabled.
      graphics.setClip(125, 250, 125, 140);
      if (this.actionEnabled == 0) {
        if (this.selectedButton == 14) {
          graphics.setColor(16711680);
        } else {
          graphics.setColor(16646096);
        }
      } else {
        graphics.setColor(100, 100, 100);
      }
      graphics.drawString("战斗", 165, 255, 20);
      if (this.selectedButton == 15) {
        graphics.setColor(16711680);
        graphics.drawString("离开", 165, 282, 20);
      } else {
        graphics.setColor(16646096);
        graphics.drawString("离开", 165, 282, 20);
      }
      // Scroll arrows from images[6], using the same shifted-image choice of pressed look as the
      // help page.
      graphics.setClip(100, 45, 14, 15);
      if (this.selectedButton == 0) {
        graphics.drawImage(this.images[6], 86, 45, 20);
      } else {
        graphics.drawImage(this.images[6], 100, 45, 20);
      }
      graphics.setClip(100, 286, 14, 15);
      if (this.selectedButton == 1) {
        graphics.drawImage(this.images[6], 86, 271, 20);
      } else {
        graphics.drawImage(this.images[6], 100, 271, 20);
      }
    } catch (Exception e) {
      // Reloads the images when drawing fails here.
      loadImages();
    }
  }

  private void drawTextBox(Graphics graphics) {
    this.textLayout = PanelDrawer.drawPanel(graphics, GameData.sessionToken,
        this.textX, this.textY, 12, this.buttonCount, this.textButtons, null,
        this.textSelection);
  }

  private void drawOverlayText(Graphics graphics) {
    this.textLayout = PanelDrawer.drawPanel(graphics, GameData.sessionToken,
        this.textX, this.textY, 12, this.buttonCount, this.textButtons, null,
        this.textSelection);
  }

  /**
   * Give screen: background tiles, icon, target and gold, the amount box and the 给予 and 返回
   * buttons. On failure it prints the state and reloads the images.
   */
  private void drawGiftScreen(Graphics graphics) {
    try {
      for (int tileX = 0; tileX < 240; tileX += 40) {
        for (int tileY = 0; tileY < 320; tileY += 40) {
          graphics.setClip(tileX, tileY, 40, 40);
          graphics.drawImage(this.images[1], tileX, tileY, 20);
          graphics.setClip(0, tileY, 5, 40);
          graphics.drawImage(this.images[1], -40, tileY, 20);
          graphics.setClip(235, tileY, 5, 40);
          graphics.drawImage(this.images[1], 195, tileY, 20);
        }
        graphics.setClip(tileX, 0, 40, 5);
        graphics.drawImage(this.images[1], tileX, -40, 20);
        graphics.setClip(tileX, 315, 40, 5);
        graphics.drawImage(this.images[1], tileX, 275, 20);
      }
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(16711680);
      graphics.drawImage(this.images[7], 30, 60, 20);
      graphics.setColor(15658666);
      graphics.drawString("您要给予的对象是:  ", 10, 148, 20);
      graphics.setColor(16777215);
      graphics.drawString(this.giveTarget, 18, 178, 20);
      graphics.setColor(15658666);
      graphics.drawString("您身上的银两总数:  ", 10, 205, 20);
      graphics.setColor(16777215);
      graphics.drawString(new StringBuffer().append(GameData.gold)
          .append(" 两　").toString(), 18, 235, 20);
      graphics.setColor(0);
      graphics.fillRect(125, 55, 105, 20);
      graphics.setColor(10637067);
      graphics.drawRect(125, 55, 105, 20);
      graphics.setColor(15658666);
      graphics.drawString("您要给予的银两数:  ", 10, 25, 20);
      graphics.setColor(16777215);
      // While money is being given, the " | " cursor shows on even animTick values, so it blinks.
      if (itemIndex == 0 && animTick % 2 == 0)
        graphics.drawString(new StringBuffer().append(this.moneyAmount)
            .append(" | ").toString(), 128, 58, 20);
      else
        graphics.drawString(this.moneyAmount, 128, 58, 20);
      if (selectedButton == 51)
        graphics.setColor(16711680);
      else
        graphics.setColor(15658666);
      graphics.setClip(35, 285, 60, 25);
      graphics.drawImage(this.images[5], 35, 285, 20);
      graphics.drawString("给予", 55, 288, 20);
      if (this.selectedButton == 52)
        graphics.setColor(16711680);
      else
        graphics.setColor(15658666);
      if (this.selectedButton == 53)
        graphics.setColor(16711680);
      else
        graphics.setColor(15658666);
      graphics.setClip(145, 285, 60, 25);
      graphics.drawImage(this.images[5], 145, 285, 20);
      graphics.drawString("返回", 165, 288, 20);
    } catch (Exception e) {
      System.out.println(new StringBuffer().append("paintGY error ")
          .append(e.getMessage()).append(" gameState ").append(this.gameState)
          .append(" funcId ").append(this.funcId).toString());
      loadImages();
    }
  }

  private void drawEmpty(Graphics graphics) {
  }

  /**
   * True for null or for text that is only whitespace.
   */
  private boolean isBlank(String text) {
    if (text == null || text.trim().length() == 0)
      return true;
    return false;
  }

  /**
   * Status page for funcId 4: images[1] is the background, [3] the corners, [0] the row labels and
   * [4] the leave button. The numeric GameData fields are parsed on every paint.
   */
  private void drawStatusScreen(Graphics graphics) {
    for (int tileX = 0; tileX < 240; tileX += 40) {
      for (int tileY = 0; tileY < 320; tileY += 40) {
        graphics.setClip(tileX, tileY, 40, 40);
        graphics.drawImage(this.images[1], tileX, tileY, 20);
        graphics.setClip(0, tileY, 5, 40);
        graphics.drawImage(this.images[1], -40, tileY, 20);
        graphics.setClip(235, tileY, 5, 40);
        graphics.drawImage(this.images[1], 195, tileY, 20);
      }
      graphics.setClip(tileX, 0, 40, 5);
      graphics.drawImage(this.images[1], tileX, -40, 20);
      graphics.setClip(tileX, 315, 40, 5);
      graphics.drawImage(this.images[1], tileX, 275, 20);
    }
    graphics.setClip(184, 0, 58, 56);
    graphics.drawImage(this.images[3], 184, 0, 20);
    graphics.setClip(184, 264, 58, 56);
    graphics.drawImage(this.images[3], 184, 208, 20);
    graphics.setClip(0, 264, 58, 56);
    graphics.drawImage(this.images[3], 0, 96, 20);
    graphics.setClip(0, 0, 58, 56);
    graphics.drawImage(this.images[3], 0, -112, 20);
    graphics.setColor(15658666);
    graphics.setClip(0, 0, 240, 320);
    graphics.drawString(new StringBuffer().append(GameData.userToken)
        .append("   ").append(GameData.statusText).toString(), 35, 20, 20);
    String sect = "无门无派";
    // GameData.rawResponse "1", "2" or "3" picks a sect name; any other value keeps 无门无派.
    if (GameData.rawResponse.equals("1")) {
      sect = "方寸山";
    }
    if (GameData.rawResponse.equals("2")) {
      sect = "月宫";
    }
    if (GameData.rawResponse.equals("3")) {
      sect = "雪山派";
    }
    graphics.drawString(new StringBuffer().append(sect).append("   ")
        .append(GameData.messageText).append("   ")
        .append(GameData.roomCapacity).append(" 岁").toString(),
        35, 45, 20);
    // images[0] stacks nine 21-pixel labels; label n is drawn 4n pixels lower than the first, so
    // its clip at 70 + 25n shows rows 21n to 21n + 21, for n 2 clip y 120 and image y 78.
    for (int slot = 0; slot < 9; slot++) {
      graphics.setClip(35, slot * 25 + 70, 85, 21);
      graphics.drawImage(this.images[0], 35, slot * 25 + 70 - slot * 21, 20);
    }
    graphics.setClip(0, 0, 240, 320);
    String weaponName;
    // Null or empty texts fall back to fixed words, 赤手空拳 here and 破破烂烂 for the title.
    if (GameData.versionText == null || GameData.versionText.equals("")) {
      weaponName = "赤手空拳";
    } else {
      weaponName = GameData.versionText;
    }
    graphics.drawString(weaponName, 80, 70, 20);
    String titleName;
    if (GameData.titleText == null || GameData.titleText.equals("")) {
      titleName = "破破烂烂";
    } else {
      titleName = GameData.titleText;
    }
    graphics.drawString(titleName, 80, 95, 20);
    // exp is shown divided by 100, so "1234" gives 12 年; a blank value shows 0.
    int age = 0;
    if (!isBlank(GameData.exp)) {
      age = Integer.parseInt(GameData.exp);
    }
    graphics.drawString(new StringBuffer().append(age / 100).append(" 年")
        .toString(), 80, 120, 20);
    // n² - (n - 1)² = 2n - 1 is the span of level n; n 5 gives 9, so skill 3 shows 33%.
    // Levels 0 and 1 show 0%, and the value is kept within 0 to 99, so 100% never shows.
    float levelSpan = (float) (Integer.parseInt(GameData.skillLevel)
        * Integer.parseInt(GameData.skillLevel) - (Integer
        .parseInt(GameData.skillLevel) - 1)
        * (Integer.parseInt(GameData.skillLevel) - 1));
    float levelPercent = 0.0f;
    levelPercent = Integer.parseInt(GameData.skill) / levelSpan * 100.0f;
    if (Integer.parseInt(GameData.skillLevel) == 0
        || Integer.parseInt(GameData.skillLevel) == 1)
      levelPercent = 0.0f;
    if (levelPercent >= 100.0f)
      levelPercent = 99.0f;
    if (levelPercent < 0.0f)
      levelPercent = 0.0f;
    // Level and percent read as, for example, 5 级 + 33%.
    graphics.drawString(new StringBuffer().append(GameData.skillLevel)
        .append(" 级 + ").append((int) levelPercent).append("%").toString(),
        120, 170, 20);
    // Same calculation for weaponSkillLevel and weaponSkill.
    float skillSpan = (float) (Integer.parseInt(GameData.weaponSkillLevel)
        * Integer.parseInt(GameData.weaponSkillLevel) - (Integer
        .parseInt(GameData.weaponSkillLevel) - 1)
        * (Integer.parseInt(GameData.weaponSkillLevel) - 1));
    float skillPercent = 0.0f;
    skillPercent = Integer.parseInt(GameData.weaponSkill) / skillSpan * 100.0f;
    if (Integer.parseInt(GameData.weaponSkillLevel) == 0
        || Integer.parseInt(GameData.weaponSkillLevel) == 1)
      skillPercent = 0.0f;
    if (skillPercent >= 100.0f)
      skillPercent = 99.0f;
    if (skillPercent < 0.0f)
      skillPercent = 0.0f;
    // The weapon skill row is drawn above the skill row, at y 145 against 170.
    graphics.drawString(new StringBuffer().append(GameData.weaponSkillLevel)
        .append(" 级 + ").append((int) skillPercent).append("%").toString(),
        120, 145, 20);
    graphics.drawString(GameData.joinText, 120, 195, 20);
    graphics.drawString(String.valueOf(GameData.maxHp), 120, 220, 20);
    graphics.drawString(new StringBuffer().append(GameData.balance)
        .append(" 银两").toString(), 80, 245, 20);
    graphics.drawString(new StringBuffer().append(GameData.gold)
        .append(" 银两").toString(), 80, 270, 20);
    // Same two-half button image as on the help page, here from images[4].
    if (leaveButtonState == 0) {
      graphics.setClip(130, 290, 54, 25);
      graphics.drawImage(this.images[4], 130, 290, 20);
      graphics.setColor(16711680);
    } else {
      graphics.setClip(130, 290, 54, 25);
      graphics.drawImage(this.images[4], 76, 290, 20);
      graphics.setColor(0);
    }
    graphics.drawString("离开", 140, 290 + (25 - Font.getDefaultFont().getHeight())
        / 2, 20);
  }

  /**
   * Loop of about 50 ms passes while running: apply flags raised elsewhere, advance counters,
   * resend the list request when due, repaint, and update the give timer. Exceptions in a pass are
   * swallowed, so the loop keeps going.
   */
  public void run() {
    Runtime.getRuntime();
    while (this.running) {
      try {
        // When GameData.isTimeout is raised, both windows return to the first page with this
        // funcId's sizes, and the flag is lowered so this happens once per raise.
        if (GameData.isTimeout) {
          if (GameData.npcTable != null) {
            setListPageSize(12);
          }
          if (GameData.shopTable != null) {
            if (this.funcId == 1)
              setNpcPageSize(5);
            else
              setNpcPageSize(9);
          }
          GameData.isTimeout = false;
        }
        // Hands the queued message to the panel: it becomes GameData.sessionToken, which
        // drawTextBox shows while messageVisible is true.
        if (messageReady) {
          GameData.sessionToken = pendingMessage;
          messageVisible = true;
          messageReady = false;
          MainCanvas3.debugMode = false;
        }
        if (++animTick > 10) {
          animTick = 0;
        }
        // re-request the room list every 400 ticks
        if (funcId == 1 || funcId == 2) {
          if (++tickCounter > 400) {
            tickCounter = 0;
            byte[] data = GameRequestBuilder.seekRoom(
                GameData.defaultSeat, GameData.focusText,
                String.valueOf(GameData.timeoutSeconds));
            AlteTro.instance.writerThread.setPendingData(data);
            GameData.isSelected = true;
          }
        }
        // running is checked again because hideNotify may clear it during the pass.
        if (this.running) {
          repaint();
          serviceRepaints();
        }
        // 1 plus whole seconds since startTime: 2.5 s after the start gives 3. paint ends the wait
        // once this reaches 30.
        if (elapsedSeconds > 0) {
          elapsedSeconds = 1 + (int) ((System.currentTimeMillis() - startTime) / 1000L);
        }
        Thread.sleep(50L);
      } catch (Exception e) {
      }
    }
  }

  public void pointerPressed(int touchX, int touchY) {
    // pendingAction is reset first, so a code from an earlier press is not carried out again.
    pendingAction = -1;
    if (inputEnabled)
      pendingAction = handleTouch(touchX, touchY);
    else
      return;
  }

  /**
   * Only the help page takes keys: up and down act like the scroll arrows, lighting the arrow and
   * storing action 1 or 2.
   */
  public void keyPressed(int keyCode) {
    if (gameState != 0) return;
    
    switch (getGameAction(keyCode)) {
      case GameCanvas.UP:
        selectedButton = 0;
        pendingAction = 1;
        break;
      case GameCanvas.DOWN:
        selectedButton = 1;
        pendingAction = 2;
        break;
    }
  }

  public void keyReleased(int keyCode) {
    if (gameState != 0) return;
    
    // Reuses the touch release to scroll; the coordinates are not read there.
    pointerReleased(0, 0);
  }

  /**
   * Skipped entirely while the message panel is up. Otherwise the stored action is carried out,
   * every highlight is cleared, and the screen is repainted at once, so the pressed look lasts
   * only between press and release.
   */
  public void pointerReleased(int touchX, int touchY) {
    if (!messageVisible) {
      switch (pendingAction) {
        case 0:
          AlteTro.instance
              .setScreen(this, new MainCanvas());
          break;
        // Scrolling moves a full page of 11: with 25 lines the offset goes 0, 11, 22 and then
        // stops, since 22 is not below 14.
        case 1:
          if (this.scrollOffset >= 11)
            this.scrollOffset -= 11;
          break;
        case 2:
          if (this.scrollOffset < this.infoLines.length - 11)
            this.scrollOffset += 11;
          break;
        case 10:
          // 查看 sends a seekOther request with column 0 of the row chosen in the list named by
          // listSource and shows the wait text in state 110.
          if (this.actionEnabled == 0)
            try {
              if (this.listSource == 1) {
                GameData.sessionToken = "正在查找玩家资料,请稍候......";
                this.gameState = 110;
                byte[] data = GameRequestBuilder.seekOther(
                    GameData.defaultSeat, GameData.focusText,
                    GameData.npcTable[this.listStart + this.selectedPlayer][0]);
                AlteTro.instance.writerThread.setPendingData(data);
                GameData.isSelected = true;
              } else if (this.listSource == 2) {
                GameData.sessionToken = "正在查找NPC资料,请稍候......";
                this.gameState = 110;
                byte[] data = GameRequestBuilder.seekOther(
                    GameData.defaultSeat,
                    GameData.focusText,
                    GameData.shopTable[this.npcListStart + this.selectedNpc][0]);
                AlteTro.instance.writerThread.setPendingData(data);
                GameData.isSelected = true;
              }
            } catch (Exception e) {
              this.selectedPlayer = -1;
              this.selectedNpc = -1;
            }
          break;
        case 11:
          // Name prompt holding at most 6 characters with no input restriction; commandAction
          // handles its commands.
          nameInput = new TextBox("请输入要查看的用户姓名：", searchName, 6, 0);
          nameInput.addCommand(okCommand);
          nameInput.addCommand(backCommand);
          nameInput.setCommandListener(this);
          AlteTro.instance.display.setCurrent(nameInput);
          break;
        case 12:
          // The display keeps the ChatCanvas current, so the field can be cleared at once.
          subCanvas = new ChatCanvas();
          subCanvas.setFullScreenMode(true);
          AlteTro.instance.display.setCurrent(subCanvas);
          subCanvas = null;
          break;
        case 13:
          // 给予 needs a selected row, otherwise state 131 shows a prompt. A right-list selection is
          // checked first, and the give screen opens in money mode, itemIndex 0.
          if (this.selectedPlayer == -1 && this.selectedNpc == -1) {
            GameData.sessionToken = "请您先选择给与的对象";
            this.gameState = 131;
          } else {
            this.itemIndex = 0;
            this.gameState = 5;
            try {
              if (this.selectedNpc != -1) {
                this.giveTarget = GameData.shopTable[this.npcListStart
                    + this.selectedNpc][1];
                this.giveTargetId = GameData.shopTable[this.npcListStart
                    + this.selectedNpc][0];
              } else if (this.selectedPlayer != -1) {
                this.giveTarget = GameData.npcTable[this.listStart
                    + this.selectedPlayer][1];
                this.giveTargetId = GameData.npcTable[this.listStart
                    + this.selectedPlayer][0];
              }
            } catch (Exception e) {
              GameData.sessionToken = "请您先选择给与的对象";
              this.gameState = 131;
              this.selectedPlayer = -1;
              this.selectedNpc = -1;
            }
          }
          break;
        case 14:
          // 战斗 runs only if GameData.joinText parses above 0; otherwise a message is queued
          // through messageReady. A left-list row whose column 0 equals GameData.focusText sends
          // nothing.
          if (Integer.parseInt(GameData.joinText) > 0)
            try {
              this.actionPending = true;
              if (this.selectedPlayer != -1) {
                if (!GameData.npcTable[this.listStart
                    + this.selectedPlayer][0].equals(GameData.focusText)) {
                  byte[] data = GameRequestBuilder.defy(
                      GameData.defaultSeat,
                      GameData.focusText,
                      GameData.npcTable[this.listStart
                          + this.selectedPlayer][0],
                      String.valueOf(GameData.timeoutSeconds));
                  AlteTro.instance.writerThread.setPendingData(data);
                  GameData.isSelected = true;
                }
              } else if (this.selectedNpc != -1) {
                byte[] data = GameRequestBuilder.defy(
                    GameData.defaultSeat,
                    GameData.focusText,
                    GameData.shopTable[this.npcListStart
                        + this.selectedNpc][0],
                    String.valueOf(GameData.timeoutSeconds));
                AlteTro.instance.writerThread.setPendingData(data);
                GameData.isSelected = true;
              }
            } catch (Exception e) {
              this.selectedPlayer = -1;
              this.selectedNpc = -1;
            }
          else {
            messageReady = true;
            pendingMessage = "你的气血尚未恢复，休息一下再战吧";
          }
          break;
        case 15:
          this.actionPending = true;
          AlteTro.instance.setScreen(this,
              new MainCanvas());
          break;
        case 17:
          // Page up: fewer than a full page above jumps to the first page; otherwise the window
          // moves back by one page, for example 24 to 30 becomes 12 to 24. The first row of the
          // new page is selected.
          if (this.listStart - this.listPageSize < 0) {
            this.listStart = 0;
            this.listEnd = this.listPageSize > GameData.npcTable.length ? GameData.npcTable.length
                : this.listPageSize;
          } else {
            this.listStart = this.listStart - this.listPageSize;
            this.listEnd = this.listStart + this.listPageSize;
          }
          this.selectedPlayer = 0;
          this.inputEnabled = true;
          break;
        case 18:
          // Page down: with 30 rows and size 12, window 0 to 12 becomes 12 to 24, and 12 to 24
          // becomes 24 to 30 because the end stops at the table length.
          if (this.listEnd + this.listPageSize > GameData.npcTable.length) {
            this.listEnd = GameData.npcTable.length;
            this.listStart = this.listStart + this.listPageSize;
          } else {
            this.listEnd = this.listEnd + this.listPageSize;
            this.listStart = this.listStart + this.listPageSize;
          }
          this.selectedPlayer = 0;
          this.inputEnabled = true;
          break;
        case 50:
          // An item tap wraps column 2 of that GameData.monsterTable row with 6 as the width
          // argument.
          detailLines = PanelDrawer.wrapText(
              GameData.monsterTable[this.itemIndex - 1][2], 6);
          break;
        case 51:
          // Money mode sends endow with moneyAmount, item mode sends endowGoods with the item's
          // column 0. Both start the wait timer at 1 second and switch to state 50.
          if (this.itemIndex == 0) {
            GameData.sessionToken = new StringBuffer().append("给予 ")
                .append(this.giveTarget).append(" 白银　")
                .append(String.valueOf(this.moneyAmount)).append(" 两,请稍候　")
                .toString();
            byte[] data = GameRequestBuilder.endow(GameData.defaultSeat,
                GameData.focusText, this.giveTargetId,
                String.valueOf(this.moneyAmount));
            AlteTro.instance.writerThread.setPendingData(data);
            GameData.isSelected = true;
          } else {
            GameData.sessionToken = new StringBuffer().append("给予 ")
                .append(this.giveTarget).append(" 物品　")
                .append(GameData.monsterTable[this.itemIndex - 1][1])
                .append("  ,请稍候　").toString();
            byte[] data = GameRequestBuilder.endowGoods(GameData.defaultSeat,
                GameData.focusText, this.giveTargetId,
                GameData.monsterTable[this.itemIndex - 1][0]);
            AlteTro.instance.writerThread.setPendingData(data);
            GameData.isSelected = true;
          }
          elapsedSeconds = 1;
          startTime = System.currentTimeMillis();
          this.gameState = 50;
          break;
        case 52:
          if (this.itemIndex == 0) {
            GameData.sessionToken = "要扔钱？还是再想想吧！";
            this.gameState = 521;
          } else {
            GameData.sessionToken = new StringBuffer().append("你打算丢弃物品 ")
                .append(GameData.monsterTable[this.itemIndex - 1][1])
                .append(",请稍候　").toString();
            byte[] data = GameRequestBuilder.dropGoods(GameData.defaultSeat,
                GameData.focusText, GameData.monsterTable[this.itemIndex - 1][0]);
            AlteTro.instance.writerThread.setPendingData(data);
            GameData.isSelected = true;
            this.gameState = 50;
          }
          break;
        case 53:
          // 返回 goes back to the list page in state 1.
          this.gameState = 1;
          break;
        case 54:
          // Reached when 给予 is tapped with an item chosen and a left-list target.
          GameData.sessionToken = "很遗憾,玩家之间暂时不能交换物品,物品只能给npc";
          this.gameState = 54;
          break;
        case 110:
        case 111:
          // Closing the lookup or search panel returns to the list page.
          this.gameState = 1;
          break;
        case 541:
          this.gameState = 5;
          break;
        default:
          break;
      }
      if (leaveHovered != -1)
        leaveHovered = -1;
      if (this.selectedButton != -1)
        this.selectedButton = -1;
      if (this.leaveButtonState != -1)
        this.leaveButtonState = -1;
      if (this.textSelection != -1)
        this.textSelection = -1;
      if (running) {
        repaint();
        serviceRepaints();
      }
    }
  }

  // returns the action for the touched control, or -1
  private int handleTouch(int touchX, int touchY) {
    // While the message panel is up only its button counts, and taps elsewhere are ignored. With
    // no stored layout the panel is simply closed.
    if (messageVisible) {
      if (this.textLayout == null) {
        messageVisible = false;
        return -1;
      }
      if (this.textX + this.textLayout[0] < touchX
          && touchX < this.textX + this.textLayout[0]
              + this.textLayout[buttonCount + 1]
          && this.textY + this.textLayout[buttonCount] < touchY
          && touchY < this.textY + this.textLayout[buttonCount]
              + this.textLayout[buttonCount + 2]) {
        messageVisible = false;
        this.textSelection = 0;
        return -1;
      }
    } else {
      int hit = -1;
      // Help page hit boxes match where drawInfoScreen draws the 离开 button and the two arrows.
      if (gameState == 0) {
        if (105 < touchX && touchX < 159 && 270 < touchY
            && touchY < 295) {
          leaveHovered = 0;

          return 0;
        }
        if (220 < touchX && touchX < 234 && 50 < touchY && touchY < 65) {
          this.selectedButton = 0;
          return 1;
        }
        if (220 < touchX && touchX < 234 && 250 < touchY && touchY < 265) {
          this.selectedButton = 1;
          return 2;
        }
      } else if (gameState == 1 || gameState == 2) {
        // The arrow column: up works only when a page lies above, down only when rows remain
        // below.
        if (99 < touchX && touchX < 116) {
          if (48 < touchY && touchY < 62
              && GameData.npcTable != null && listStart > 0) {
            this.selectedButton = 0;
            return 17;
          }
          if (268 < touchY && touchY < 315
              && GameData.npcTable != null
              && listEnd < GameData.npcTable.length) {
            this.selectedButton = 1;
            return 18;
          }
        } else if (17 < touchX && touchX < 98 && 45 < touchY
            && touchY < 285 && GameData.npcTable != null
            && GameData.npcTable.length > 0) {
          // Row from the tap height: y 110 gives (110 - 45) / 20 = 3. Taps stop at y 285, so rows
          // 0 to 11 at most. A row past the table end clears the selection and leaves actions
          // enabled only if the other list has one.
          this.selectedPlayer = (touchY - 45) / 20;
          if (this.selectedPlayer + this.listStart < GameData.npcTable.length) {
            this.listSource = 1;
            this.selectedNpc = -1;
            this.actionEnabled = 0;
          } else {
            this.selectedPlayer = -1;
            if (this.selectedNpc == -1)
              this.actionEnabled = -1;
            else
              this.actionEnabled = 0;
          }
        } else if (125 < touchX && touchX < 224 && 45 < touchY
            && touchY < 45 + this.panelHeight && GameData.shopTable != null
            && GameData.shopTable.length > 0) {
          // Right-list row: taps end at 45 + panelHeight, so funcId 1 reaches rows 0 to 4 and
          // funcId 2 rows 0 to 8, one page each.
          this.selectedNpc = (touchY - 45) / 20;
          if (this.selectedNpc + this.npcListStart < GameData.shopTable.length) {
            this.listSource = 2;
            this.selectedPlayer = -1;
            this.actionEnabled = 0;
          } else {
            this.selectedNpc = -1;
            if (this.selectedPlayer == -1)
              this.actionEnabled = -1;
            else
              this.actionEnabled = 0;
          }
        } else if (125 < touchX && touchX < 250 && 45 + this.panelHeight < touchY
            && touchY < 310) {
          // Button area below the right box. 查找, 聊天 and 给予 exist only for funcId 1. 查看 is placed
          // from panelHeight, 143 to 163 for funcId 1 and 224 to 244 for funcId 2, matching where
          // its label is drawn. 离开 also marks leaveRequested, so the tables are dropped when the
          // page hides.
          if (125 < touchX && touchX < 250 && 170 < touchY && touchY < 195
              && this.funcId == 1) {
            this.selectedButton = 11;
            return 11;
          }
          if (125 < touchX && touchX < 226 && 199 < touchY && touchY < 218
              && this.funcId == 1) {
            this.actionPending = true;
            this.selectedButton = 12;
            return 12;
          }
          if (125 < touchX && touchX < 226 && 226 < touchY && touchY < 246
              && this.funcId == 1) {
            if (this.actionEnabled == 0) {
              this.selectedButton = 13;
              return 13;
            }
          } else if (125 < touchX && touchX < 226 && 253 < touchY
              && touchY < 273) {
            if (this.actionEnabled == 0) {
              this.selectedButton = 14;
              return 14;
            }
          } else if (125 < touchX && touchX < 226 && 281 < touchY
              && touchY < 300) {
            this.selectedButton = 15;

            this.leaveRequested = true;
            return 15;
          } else if (125 < touchX && touchX < 226
              && 53 + this.panelHeight < touchY && touchY < 73 + this.panelHeight) {
            if (this.actionEnabled == 0) {
              this.selectedButton = 10;
              return 10;
            }
          }
        }
      } else if (gameState == 2 || gameState == 3) {
      } else if (gameState == 4) {
        // The status page's 离开 returns 0, the same action as the help page's.
        if (130 < touchX && touchX < 184 && 290 < touchY && touchY < 315) {
          this.actionPending = true;
          this.leaveButtonState = 0;

          return 0;
        }
      } else if (gameState == 5) {
        // Amount box: opens a TextBox limited to 12 characters with the NUMERIC constraint and
        // switches to money mode; no action code is returned.
        if (125 < touchX && touchX < 230 && 55 < touchY && touchY < 75) {
          this.moneyInput = new TextBox("请输入要给的银两：", this.moneyAmount, 12, 2);
          this.moneyInput.addCommand(okCommand);
          this.moneyInput.addCommand(backCommand);
          this.moneyInput.setCommandListener(this);
          AlteTro.instance.display.setCurrent(this.moneyInput);
          this.itemIndex = 0;
        } else if (10 < touchX && touchX < 100 && 115 < touchY && touchY < 205
            && GameData.monsterTable.length > 0) {
          // Item row from the tap height: y 150 gives 1 + 35 / 20 = 2. A row past the table end
          // falls back to money mode.
          this.itemIndex = 1 + (touchY - 115) / 20;
          if (this.itemIndex <= GameData.monsterTable.length) {
            return 50;
          }
          this.itemIndex = 0;
          return -1;
        } else if (35 < touchX && touchX < 95 && 285 < touchY && touchY < 310) {
          // 给予 needs an amount. With an item chosen and a left-list target it returns 54, which
          // shows a refusal instead of sending.
          if (!this.moneyAmount.equals("")) {
            if (this.itemIndex > 0 && this.selectedPlayer != -1) {
              this.selectedButton = 51;
              return 54;
            }
            this.selectedButton = 51;
            return 51;
          }
        } else if (145 < touchX && touchX < 205 && 285 < touchY
            && touchY < 310) {
          this.selectedButton = 53;
          return 53;
        }
      } else if (gameState == 110) {
        if (this.textX + this.textLayout[0] < touchX
            && touchX < this.textX + this.textLayout[0]
                + this.textLayout[this.buttonCount + 1]
            && this.textY + this.textLayout[this.buttonCount] < touchY
            && touchY < this.textY + this.textLayout[this.buttonCount]
                + this.textLayout[this.buttonCount + 2]) {
          // The button always goes back to the list, since 110 leads to state 1 on release. With
          // isHidden set, the text now in sessionToken is first stored in column 2 of the selected
          // row. The flags are lowered so the next lookup starts clear.
          if (!GameData.isHidden && !GameData.isFailed
              && !messageReady) {
            this.textSelection = 0;
            this.pendingAction = 110;
            return this.pendingAction;
          }
          if (GameData.isHidden) {
            if (this.selectedPlayer != -1) {
              GameData.npcTable[this.listStart + this.selectedPlayer][2] = GameData.sessionToken;
            } else if (this.selectedNpc != -1) {
              GameData.shopTable[this.npcListStart + this.selectedNpc][2] = GameData.sessionToken;
            }
            this.textSelection = 0;
            this.pendingAction = 110;
            GameData.isHidden = false;
            GameData.isFailed = false;
            return this.pendingAction;
          }
          if (GameData.isFailed || messageReady) {
            this.textSelection = 0;
            this.pendingAction = 110;
            GameData.isHidden = false;
            GameData.isFailed = false;
            messageReady = false;
            return this.pendingAction;
          }
        }
      } else if (gameState == 111) {
        if (this.textX + this.textLayout[0] < touchX
            && touchX < this.textX + this.textLayout[0]
                + this.textLayout[this.buttonCount + 1]
            && this.textY + this.textLayout[this.buttonCount] < touchY
            && touchY < this.textY + this.textLayout[this.buttonCount]
                + this.textLayout[this.buttonCount + 2]) {
          // Closing the name-search panel lowers both flags and returns to the list.
          GameData.isHidden = false;
          GameData.isFailed = false;
          this.textSelection = 0;
          this.pendingAction = 111;
          return this.pendingAction;
        }
      } else if (gameState == 131) {
        if (this.textX + this.textLayout[0] < touchX
            && touchX < this.textX + this.textLayout[0]
                + this.textLayout[this.buttonCount + 1]
            && this.textY + this.textLayout[this.buttonCount] < touchY
            && touchY < this.textY + this.textLayout[this.buttonCount]
                + this.textLayout[this.buttonCount + 2]) {
          // States 131 and 521 switch screens in the press itself and return -1.
          this.gameState = 1;
          return -1;
        }
        return -1;
      } else if (gameState == 521) {
        if (this.textX + this.textLayout[0] < touchX
            && touchX < this.textX + this.textLayout[0]
                + this.textLayout[this.buttonCount + 1]
            && this.textY + this.textLayout[this.buttonCount] < touchY
            && touchY < this.textY + this.textLayout[this.buttonCount]
                + this.textLayout[this.buttonCount + 2]) {
          this.gameState = 5;
          return -1;
        }
        return -1;
      } else if (gameState == 50) {
        // The reply button works only after one of isPlaying, isCharged, isMuted or
        // isTaskRunning is set; until then a tap does nothing.
        if (this.textLayout != null && this.textX + this.textLayout[0] < touchX
            && touchX < this.textX + this.textLayout[0]
                + this.textLayout[this.buttonCount + 1]
            && this.textY + this.textLayout[this.buttonCount] < touchY
            && touchY < this.textY + this.textLayout[this.buttonCount]
                + this.textLayout[this.buttonCount + 2])
          if (GameData.isPlaying || GameData.isCharged || GameData.isMuted || GameData.isTaskRunning) {
            // Clears the amount; when an item was chosen and isPlaying or isTaskRunning is set,
            // that item's row is removed from GameData.monsterTable.
            this.moneyAmount = "";
            if (this.itemIndex > 0 && (GameData.isPlaying || GameData.isTaskRunning)) {
              int removeIndex = this.itemIndex - 1;
              if (GameData.monsterTable.length > 1) {
                // Copies every row but removeIndex: with four rows and itemIndex 2 the new table
                // keeps rows 0, 2 and 3. A single-row table is left as it is.
                String[][] trimmed = new String[GameData.monsterTable.length - 1][3];
                for (int copy = 0; copy < removeIndex; copy++) {
                  trimmed[copy][0] = GameData.monsterTable[copy][0];
                  trimmed[copy][1] = GameData.monsterTable[copy][1];
                  trimmed[copy][2] = GameData.monsterTable[copy][2];
                }
                for (int copy = removeIndex; copy < GameData.monsterTable.length - 1; copy++) {
                  trimmed[copy][0] = GameData.monsterTable[copy + 1][0];
                  trimmed[copy][1] = GameData.monsterTable[copy + 1][1];
                  trimmed[copy][2] = GameData.monsterTable[copy + 1][2];
                }
                GameData.monsterTable = trimmed;
                this.itemIndex = 0;
              }
            }
            // All four reply flags are lowered and the give screen returns.
            GameData.isCharged = false;
            GameData.isPlaying = false;
            GameData.isMuted = false;
            GameData.isTaskRunning = false;
            this.gameState = 5;
          }
        return -1;
      } else if (gameState == 51) {
        this.gameState = 50;
        return -1;
      } else if (gameState == 54) {
        if (this.textX + this.textLayout[0] < touchX
            && touchX < this.textX + this.textLayout[0]
                + this.textLayout[this.buttonCount + 1]
            && this.textY + this.textLayout[this.buttonCount] < touchY
            && touchY < this.textY + this.textLayout[this.buttonCount]
                + this.textLayout[this.buttonCount + 2]) {
          // Its button leads to action 541, which returns to the give screen.
          this.textSelection = 0;
          this.pendingAction = 541;
          return this.pendingAction;
        }
      } else
        return hit;
    }
    return -1;
  }

  /**
   * OK on the amount box stores a non-empty amount and returns to the give screen; an empty amount
   * keeps the box open. OK on the name box always returns to the canvas in state 111, showing
   * either a prompt flagged with isFailed or the search message after sending searchPlayer. 返回
   * returns without changing the state or the stored text.
   */
  public void commandAction(Command command, Displayable displayable) {
    if (command == okCommand) {
      if (displayable == this.moneyInput) {
        if (!this.moneyInput.getString().equals("")) {
          this.moneyAmount = this.moneyInput.getString();
          this.gameState = 5;
          AlteTro.instance.display.setCurrent(this);
        }
      } else if (displayable == this.nameInput) {
        this.searchName = this.nameInput.getString();
        if (this.searchName.equals("")) {
          GameData.sessionToken = "请输入要查找的玩家的姓名";
          GameData.isFailed = true;
        } else {
          GameData.sessionToken = new StringBuffer()
              .append("您要查找的用户姓名")
              .append(this.searchName)
              .append("，请稍侯...")
              .toString();
          byte[] data = GameRequestBuilder.searchPlayer(
              GameData.defaultSeat, GameData.focusText, this.searchName);
          AlteTro.instance.writerThread.setPendingData(data);
          GameData.isSelected = true;
        }
        // Full-screen mode is set again before the canvas is made current.
        setFullScreenMode(true);
        AlteTro.instance.display.setCurrent(this);
        this.gameState = 111;
      }
    } else if (command == backCommand) {
      setFullScreenMode(true);
      AlteTro.instance.display.setCurrent(this);
    }
  }
}
