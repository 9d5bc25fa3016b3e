/*
 * Shows a form for sending a short message to another player: a name box, a message box, and
 * confirm and exit buttons. Tapping a box opens a TextBox. pointerPressed records a tap as a
 * pendingAction code (-1 exit, 1 name, 2 message, 3 confirm), and pointerReleased acts on it.
 * Confirm either sets inputMissing with a prompt in GameData.sessionToken, or builds a request
 * with GameRequestBuilder.postUi and hands it to the writer thread. A thread started by showNotify
 * repaints on request and raises a dialog while GameData.isMarked, GameData.isCancelled or
 * inputMissing is set. Tapping the dialog's OK clears all three flags.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;

import altetro.AlteTro;

/**
 * 发送短消息界面
 */
public class MessageCanvas extends GameCanvas implements Runnable, CommandListener {
    private Image topFrameImage;       // 上边框图片
    private Image backgroundImage;   // 背景格子图片
    private Image iconImage;   // 图标
    private Image box1Image;          // 接收人输入框图片
    private Bounds nameBoxArea;        // 接收人输入框区域
    private Image box2Image;          // 信息内容输入框图片
    private Bounds messageBoxArea;     // 信息内容输入框区域
    private Image[] confirmImages;    // 确认按钮两种状态图片
    private Image[] exitImages;       // 退出按钮两种状态图片
    private boolean running;          // 进程运行状态
    private Thread thread = null;       // 新进程
    private TextBox nameTextBox;		// 输入框
    private TextBox messageTextBox;
    private Command cancelCommand;  	// 取消命令
    private Command okCommand; 			// 确定命令
    private String recipientName;		// 接收人名字
    private String messageText;		// 信息内容
    /**
     * Wrapped lines of messageText, filled only when the message TextBox returns.
     */
    private String[] messageLines;
    /**
     * Set by pointer handlers and turned into one repaint by the background thread.
     */
    private boolean repaintPending;        // 重画
    /**
     * Set by sendMessage to show the status panel; the thread clears it once a dialog is pending.
     */
    private boolean sending;
    private String[] dialogLines;
    /**
     * Gates opening the TextBoxes and confirming. It is turned off on release while any dialog
     * flag is set, and turned back on by the dialog's OK.
     */
    private boolean actionEnabled;
    private boolean dialogPending;
    private boolean inputMissing;
    /**
     * Panel position returned by PanelDrawer.drawPanel; dialogOkArea is placed relative to it.
     */
    private int[] dialogButtonPos;
    private boolean confirmPressed;
    private Bounds confirmArea;
    private boolean exitPressed;
    private Bounds exitArea;
    /**
     * Stays null until the dialog has been painted once.
     */
    private Bounds dialogOkArea;
    public Canvas parentCanvas; // 父画布
    /**
     * Tap code from pointerPressed or pointerReleased, reset to 0 after it is handled.
     */
    private int pendingAction;

    public MessageCanvas(Canvas prev) {
        super(false);
        this.backgroundImage = null;
        this.iconImage = null;
        this.box1Image = null;
        this.box2Image = null;
        this.confirmImages = null;
        this.exitImages = null;
        this.parentCanvas = prev;
        topFrameImage = null;
        inputMissing = false;
        this.pendingAction = 0;
        this.recipientName = "";
        this.messageText = "";
        this.confirmPressed = false;
        this.exitPressed = false;
        this.running = false;
        this.repaintPending = false;
        this.sending = false;
        actionEnabled = true;
        this.dialogPending = false;
        // The hit areas are built here, so they exist before any pointer event can arrive.
        initImages();
        // Showing this canvas triggers showNotify, which starts the background thread.
        AlteTro.instance.display.setCurrent(this);
    }
    
	public void run() {
		final Runtime runtime = Runtime.getRuntime();
		while (running) {
			try {
				// Requests garbage collection when free memory drops under 500 bytes.
				if (runtime.freeMemory() < 500l) {// gc
					System.gc();
				}
				Thread.sleep(200);
				// 重画
				if (repaintPending) {
					repaint();
					repaintPending = false;
				}
				// While any flag stays set, the dialog is raised again every 200 ms cycle, even
				// after paint has cleared dialogPending.
				if (GameData.isMarked || GameData.isCancelled || inputMissing) {
					dialogPending = true;
				}
				if (dialogPending) {
					sending = false;
					repaint();
				}
			} catch (Exception e) {
				System.out.println("thread run error in SendMcanvas! " + e.getMessage());
			}
		}
	
	}

    public void paint(Graphics g) {
         // Drops the menu screen reference kept on AlteTro.instance.
         if (AlteTro.instance.menuScreen != null) {
        	 AlteTro.instance.menuScreen = null;
        }
        // Draws into the off-screen buffer; super.paint at the end copies it to g.
        drawScreen(getGraphics());
        if (this.sending) {
            // Status panel showing GameData.sessionToken, drawn while a send is in progress.
            PanelDrawer.drawPanel(getGraphics(), GameData.sessionToken, 30, 50, 11, 0, null, null, 1);
        }

        if (dialogPending) {
    	    dialogLines = new String[2];
    	    dialogLines[0] = "1";
    	    dialogLines[1] = "\u786e\u5b9a";
            dialogButtonPos =  PanelDrawer.drawPanel(getGraphics(), GameData.sessionToken, 11, 50, 11, 1, dialogLines, null, 1);
            // The OK hit area is 54x25, offset (30,50) from the panel position returned by
            // drawPanel.
            dialogOkArea = new Bounds(dialogButtonPos[0] + 30, dialogButtonPos[1] + 50, 54, 25);
            dialogPending = false;
        }
        super.paint(g);
    }
    
    /**
	 * 方法说明：捕获屏幕敲击事件
	 * 输入参数：x	屏幕敲击x坐标
			   y	屏幕敲击y坐标
	 * 返回类型：void
	 */
    public void pointerPressed(int x, int y) {
        Point current = new Point(x, y);
        // Exit is tested first, so it works even while a dialog is shown.
        if (exitArea.fitsWithin(current)) {
            exitPressed = true;
            repaintPending = true;
            return;
        }
        if ((GameData.isMarked || GameData.isCancelled || inputMissing)) {
            // Tapping the dialog OK clears every dialog flag and re-enables the input and confirm
            // actions. Its area exists once the dialog has been painted.
            if (dialogOkArea != null && dialogOkArea.fitsWithin(current)) {
                dialogPending = false;
                setActionEnabled(true);
                GameData.isMarked = false;
                GameData.isCancelled = false;
                inputMissing = false;
                repaint();
                return;
            }
        }
        // Only pressed-state feedback here; the confirm action itself runs on release.
        if (confirmArea.fitsWithin(current)) {
            confirmPressed = true;
            repaintPending = true;
            return;
        }
        if (nameBoxArea.fitsWithin(current)) {
        	pendingAction = 1;//输入框输入信息：发给的玩家姓名
        	return;
        }
        if (messageBoxArea.fitsWithin(current)) {
			pendingAction = 2;// 输入框输入信息内容
			return;
        }
    	
    }

    /**
	 * 方法说明：捕获屏幕释放事件
	 * 输入参数：x	屏幕释放的x坐标
			   y	屏幕释放的y坐标
	 * 返回类型：void
	 */
    public void pointerReleased(int x, int y) {
        Point current = new Point(x, y);
        // Restores the normal button images, whatever point the finger is released over.
        if (exitPressed) {
            exitPressed = false;
            repaint();
        }
        if (confirmPressed) {
            confirmPressed = false;
            repaint();
        }
        
		// A release over exit or confirm overrides a box code set on press. A box tap released
		// anywhere else still opens that box.
		if (exitArea.fitsWithin(current)) {
			pendingAction = -1;// 点击退出
		}
		if (confirmArea.fitsWithin(current)) {
			pendingAction = 3;// 点击确认
		}

		// While a dialog flag or a send is active, the boxes and confirm stay disabled until the
		// dialog's OK is tapped.
		if (GameData.isMarked || GameData.isCancelled || sending || inputMissing) {
			setActionEnabled(false);
		}
		
		switch (pendingAction) {
			case -1: // 退出
				// Exit runs even when actions are disabled.
				exitToMenu();
				pendingAction = 0;
				break;
			case 1: // 点击发给的玩家姓名
				if (isActionEnabled()) {
					showNameBox();
				}
				pendingAction = 0;
				break;
			case 2: // 点击信息内容
				if (isActionEnabled()) {
					showMessageBox();
				}
				pendingAction = 0;
				break;
			case 3: // 点击确认进行检查
				if (isActionEnabled()) {
					// An empty name is reported before an empty message. The prompt goes into
					// GameData.sessionToken, which the dialog displays.
					if ((recipientName.trim().length() == 0) || (messageText.trim().length() == 0)) {
						inputMissing = true;
						if (recipientName.trim().length() == 0) {
							//提示输入发送的玩家名称
							GameData.sessionToken = "\u60a8\u8981\u7ed9\u8c01\u53d1\u6d88\u606f\uff1f";
						} else if (messageText.trim().length() == 0) {
							//提示输入信息内容
							GameData.sessionToken = "\u6d88\u606f\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a";
						}
					} else{
						//两者都不空则发送消息
						sendMessage();
					}
				}
				pendingAction = 0;
				break;
			default:
		}
		
    }
    
    public void showNotify() {
        // running is set on each show, but the thread is created only once.
        running = true;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void initImages() {
        confirmImages = new Image[2];
        exitImages = new Image[2];
        topFrameImage = ImageLoader.getCachedImage("/pub/topFrame.png");
        backgroundImage = ImageLoader.getCachedImage("/pub/bkGroud.png");
        iconImage = ImageLoader.getCachedImage("/pub/icon.png");
        box1Image = ImageLoader.getCachedImage("/pub/box1.png");
        box2Image = ImageLoader.getCachedImage("/pub/box2.png");
        confirmImages[0] = ImageLoader.getCachedImage("/pub/confirm.png");
        confirmImages[1] = ImageLoader.getCachedImage("/pub/confirm1.png");
        exitImages[0] = ImageLoader.getCachedImage("/pub/exit.png");
        exitImages[1] = ImageLoader.getCachedImage("/pub/selExit.png");
        // The hit areas use the same coordinates at which drawScreen draws each image, sized from
        // the images.
        nameBoxArea = new Bounds(41, 54, box1Image.getWidth(), box1Image.getHeight());
        messageBoxArea = new Bounds(30, 112, box2Image.getWidth(), box2Image.getHeight());
        confirmArea = new Bounds(150, 260, confirmImages[0].getWidth(), confirmImages[0].getHeight());
        exitArea = new Bounds(40, 260, exitImages[0].getWidth(), exitImages[0].getHeight());
    }

	/**
	 * 方法说明：绘制页面
	 * 输入参数：g	Graphics对象
	 * 返回类型：void
	 */
    public void drawScreen(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(topFrameImage, 0, 0, Graphics.TOP | Graphics.LEFT);//上边框
        
        int initHeight = 8;
        
		// 17 tiles from y=8 in steps of 18 reach y=296; one more tile is drawn at y=302 to fill
		// the bottom.
		for (int i = 0; i < 17; i++) {//上
			g.drawImage(backgroundImage, 2, initHeight, Graphics.TOP | Graphics.LEFT);
			initHeight += 18;
		}
		g.drawImage(backgroundImage, 2, 302, Graphics.TOP | Graphics.LEFT);
		
		initHeight = 16;
		
		// Seven icons down the left edge, 44 px apart starting at y=16.
		for (int i = 0; i < 7; i++) {//左
			g.drawImage(iconImage, 8, initHeight, Graphics.TOP | Graphics.LEFT);
			initHeight += 44;
		}
		
		g.drawString("\u8bf7\u5728\u4e0b\u6846\u4e2d\u52a1\u5fc5\u6b63\u786e\u586b\u5199", 30, 10, Graphics.TOP | Graphics.LEFT);
		g.drawString("\u4fe1\u606f\u6240\u53d1\u5f80\u7684\u73a9\u5bb6\u7684\u59d3\u540d", 30, 30, Graphics.TOP | Graphics.LEFT);
		g.drawImage(box1Image, 41, 54, Graphics.TOP | Graphics.LEFT);
		
		g.drawString("\u8bf7\u5728\u4e0b\u9762\u8f93\u5165\u4fe1\u606f\u5185\u5bb9", 30, 90, Graphics.TOP | Graphics.LEFT);
		g.drawImage(box2Image, 30, 112, Graphics.TOP | Graphics.LEFT);
		
		g.drawImage(confirmImages[confirmPressed ? 1: 0], 150, 260, Graphics.TOP | Graphics.LEFT);
		g.drawImage(exitImages[exitPressed ? 1: 0], 40, 260, Graphics.TOP | Graphics.LEFT);

		int letterHeight = 0;
		
		if (recipientName != null && recipientName != "") {
			g.drawString(recipientName, 45, 58, Graphics.TOP | Graphics.LEFT);
		}
		if (messageText != null && messageText != "") {
			//分行绘制信息内容
			for (int i = 0; i < messageLines.length; i++) {
				g.drawString(messageLines[i], 36, 116+letterHeight, Graphics.TOP | Graphics.LEFT);
        		letterHeight+=20;
        	}
		}
		
    }

	/**
	 * 方法说明：返回菜单画布
	 * 返回类型：void
	 */
    private void exitToMenu() {
        // Stops the background loop, then replaces this screen with a new full-screen MainCanvas3.
        running = false;
        backgroundImage = null;
        iconImage = null;
        box1Image = null;
        box2Image = null;
        confirmImages = null;
        exitImages = null;
        topFrameImage = null;
        System.gc();
        AlteTro.instance.menuScreen = new MainCanvas3();
        AlteTro.instance.menuScreen.setFullScreenMode(true);
        AlteTro.instance.setScreen(this, AlteTro.instance.menuScreen);
    }

	/**
	 * 方法说明：处理输入框输入信息：发给的玩家姓名， 限制5字符
	 * 返回类型：void
	 */
    private void showNameBox() {
        // Allows at most 5 characters with constraint 0 (ANY). The command types 3 and 4 are
        // Command.CANCEL and Command.OK.
        nameTextBox = new TextBox("\u8bf7\u8f93\u5165\u6240\u53d1\u5f80\u7684\u73a9\u5bb6\u7684\u59d3\u540d:", recipientName, 5, 0);
        cancelCommand = new Command("\u53d6\u6d88", 3, 0);
        okCommand = new Command("\u786e\u5b9a", 4, 0);
        nameTextBox.addCommand(okCommand);
        nameTextBox.addCommand(cancelCommand);

        AlteTro.instance.display.setCurrent(nameTextBox);
        // The listener is set after the box is shown; commandAction tells the two boxes apart by
        // reference.
        nameTextBox.setCommandListener(this);
    }
    
	/**
	 * 方法说明：处理输入框输入信息内容，  限制54字符
	 * 返回类型：void
	 */
	private void showMessageBox() {
		// Allows at most 54 characters and starts with the current message.
		messageTextBox = new TextBox("\u8bf7\u8f93\u5165\u4fe1\u606f\u5185\u5bb9(\u6700\u591a54\u5b57):", messageText, 54, 0);
		cancelCommand = new Command("\u53d6\u6d88", 3, 0);
		okCommand = new Command("\u786e\u5b9a", 4, 0);
		messageTextBox.addCommand(okCommand);
		messageTextBox.addCommand(cancelCommand);
		AlteTro.instance.display.setCurrent(messageTextBox);
		messageTextBox.setCommandListener(this);
	}
    
	/**
	 * 方法说明：发送信件
	 * 返回类型：void
	 */
    private void sendMessage() {
        // Repeats the empty checks done by pointerReleased, so this method never sends a blank
        // field.
        if (recipientName.trim().equals("")) {
            return;
        }

        if (messageText.trim().equals("")) {
            return;
        }
        GameData.sessionToken = "\u6b63\u5728\u53d1\u9001\uff0c\u8bf7\u7a0d\u5019...";
        // Shows the status panel on the next paint.
        this.sending = true;
		// 发送消息
		byte[] tempBuf = GameRequestBuilder.postUi(GameData.focusText, GameData.statusText,
				recipientName.trim(), messageText.trim());
		// The request bytes go to the writer thread, which does the sending.
		AlteTro.instance.writerThread.setPendingData(tempBuf);
		GameData.isSelected = true;
    }

	/**
	 * 方法说明：方法监听事件
	 * 输入参数：command	选定的命令
			   displayable	显示对象
	 * 返回类型：void
	 */
    public void commandAction(Command command, Displayable displayable) {
        // The text is stored before the command is checked, so Cancel keeps the edit just like OK.
        if ((TextBox)displayable == nameTextBox) {
        	// A name is cut to 5 characters and then trimmed.
        	if (nameTextBox.getString().length() > 5) {
        		recipientName = (nameTextBox.getString().substring(0, 5)).trim();
        	} else {
        		recipientName = (nameTextBox.getString()).trim();
        	}
        } else if ((TextBox)displayable == messageTextBox) {
			// Newlines become '|' before PanelDrawer.wrapText splits the text into lines at width
			// 9.
			messageText = messageTextBox.getString().replace('\n', '|');
			messageLines = PanelDrawer.wrapText(messageText, 9);
		}


        // Both commands return the display to this canvas.
        if (command == okCommand) {
        	AlteTro.instance.display.setCurrent(this);
        } else if (command == cancelCommand) {
        	AlteTro.instance.display.setCurrent(this);
        }
        
    }
    
	private boolean isActionEnabled() {
		return actionEnabled;
	}

	private void setActionEnabled(boolean actionEnabled) {
		this.actionEnabled = actionEnabled;
	}


}
