/*
 * Runs a wheel betting round: the player stacks chips on eight board cells, starts a spin, and a
 * background thread moves a ball around 24 wheel cells until it stops on a randomly chosen cell.
 * Key and pointer handlers move a cursor and call placeBet, which changes the bet counts and
 * recomputes the displayed score from GameData.gold. startRound picks the stop tick and sets phase
 * 0. The run loop redraws the screen every frame and slows the ball as ticks grow. At the stop
 * tick it either arms a multiplier for the next round or settles the bets, then opens the
 * ScorePanel overlay. The fields ticks, targetTick and phase are shared between the animation
 * thread and the input handlers.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

import altetro.AlteTro;

/**
 * Little-ball guessing game screen (toss coins into pans).
 */
public class GuessCanvas extends GameCanvas implements Resettable, Runnable {
    private int timeLimit = 100;
    private int cols = 4;  //假设围城cols*rows的布局，类似4*2的4列2行
    private int rows = 2;
    private int cellTopPad = 14;
    private int cellWidth  = 45;
    private int cellHeight = 35;
    private int boardX = 1; //左上角x
    private int boardY = 250; // 左上角y
    private int initialChoice = 0;
    private int redColor = 0xff0000;
    private int whiteColor = 0xffffff;
    private int yellowColor = 0xffff00;
    private int screenWidth  = 240;
    private int screenHeight = 320;
    private int alertColor = 0xff0000;
    private int goX = 182;
    private int goY = 288;
    private int okX = 182;
    private int okY = 253;
    private int scoreX = 15;
    private int scoreY = 0;

    private int resultX = -100;
    private int resultY = -100;
    /**
     * Payout factor per board cell index 0..7. One chip on cell 7 that wins pays 10*16 = 160
     * before its stake is subtracted.
     */
    private int[] multipliers = {2, 2, 3,3, 4,4, 8, 16};

    //转盘24格：非负值为牌子图片序号，负值为下次赢钱倍数
    private  int[] resultSequence = {0,  4,  1, -3, 
					                 2,  5,  3, 1, 
					                 0,  6,  5, 3, 
					                 4,  3,  0, -4, 
					                 1,  2,  0, 1, 
					                 6, -2,  7, 2};            
    // 每格牌子图片的绘制坐标
    private int[][] ballPositions = {
    		{107, 0},
    		{136, 0},
    		{161, 12},
    		{-1, -1},
    		{201, 43},
    		{216, 77},
    		{210, 108},
    		{208, 136},
    		{209,167},
    		{192, 189},
    		{165, 206},
    		{134, 214},
    		{107, 214},
    		{76, 211},
    		{44, 203},
    		{-1, -1},
    		{0, 166},
    		{0, 133},
    		{0, 104},
    		{0, 76},
    		{8, 44},
    		{-1, -1},
    		{44, 11},
    		{75, 0}
    };
    
    // 8个牌子的图片位置
    private int[][] panRects = {
    		{8, 252, 28, 29},
    		{53, 253, 36, 26},
    		{102, 251, 27, 31},
    		{144, 252, 31, 29},
    		{9, 286, 29, 31},
    		{57, 287, 25, 29},
    		{102, 287, 28, 31},
    		{144, 286, 32, 32}
    };
    // 8个牌子的图片数据
    private Image[] panImages = new Image[8]; 

    private Image backImage;// 背景图片
    private Image yinziImage;// 银子图片
    private Image okImage;// 确认图片
    private Image goImage;// 退出图片
    private Image[] pieceImages = new Image[2];// 两帧动画图片
    private Image ballImage;// 弹珠图片
    
    private DigitFont scoreFont;// 字体
    private Image scoreImage;// 分数图片
    private char[] digitChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9','0'};
    /**
     * X offsets into score.png, paired by index with digitChars and passed with the image to
     * DigitFont.
     */
    private int[] digitOffsets = {0, 8, 17, 26, 35, 43, 52, 60, 69, 78};
    /**
     * Game action from getGameAction, stored by keyPressed and read by handleKeyAction.
     */
    private int pendingAction; // 当前按键动作
    private boolean keyHeld;
    private boolean running = true;
    /**
     * startRound sets 0. The stop tick moves 0 to 1, and the next frame moves 1 to 2 after a
     * pause. placeBet on row -1 jumps straight to 2. Only phase 2 draws the result panel.
     */
    private int phase = 1; //状态：0，转动中；1，已结算；2，显示结果
    private Thread gameThread;
    /**
     * Taken during field initialisation and replaced in the constructor after the switch to
     * full-screen mode.
     */
    private Graphics graphics = getGraphics();

    private LayerManager layerManager;
    /**
     * Kept in 0..cols-1; cursorRow is in -1..rows-1.
     */
    private int cursorCol; // 选择列
    private int cursorRow;// 选择行
    /**
     * Net money of the last settled round. startRound and onRestart reset it to 0.
     */
    private int winnings = 0; // 赢和输的钱
    private ScorePanel overlay = new ScorePanel(0xfe);
    
    /**
     * Frame counter. ticks%24 picks the ball position, and (ticks%4)/2 switches the two animation
     * frames every two ticks.
     */
    private int ticks = 0;
    /**
     * Starts at 0, so input is accepted before the first spin. startRound sets it to 120..143.
     */
    private int targetTick = 0;
    /**
     * Armed by a negative wheel cell and used up at the next settlement.
     */
    private int multiplier = 1;
    
    /**
     * Chip count per cell, indexed row*cols+col, kept in 0..4 by placeBet.
     */
    private int[] bets = new int[cols*rows];
    private String resultText = ""; // 最后游戏结果
    
    /**
     * One ball position per wheel cell, in the same order as resultSequence.
     */
    private int[][] coinPositions = {
		{110,30},{131,33},{152,41},{169,54},
		{183,70},{191,91},{192,114},{191,135},
		{183,154},{171,169},{155,182},{135,191},
		{112,194},{89,191},{69,182},{55,170},
		{42,154},{34,136},{31,114},{34,91},
		{42,71},{54,54},{69,42},{89,34}
    };
    /**
     * GameData.gold less 10 for each chip on the board; this is the number drawn at the top.
     */
    private int score;
    private Random random = new Random();
    
    // 计算得分
    public void refreshScore(){
    	// If parsing fails, score keeps its previous value and the chip costs are still subtracted
    	// from it.
    	try{
    		this.score = Integer.parseInt(GameData.gold);
    	} catch (Exception e){/**忽略**/}
    	for (int i=0; i < this.cols * this.rows; i++){
    		// Every chip on the board costs 10. For example, gold "100" with 3 chips placed
    		// gives 70.
    		this.score -= bets[i] * 10;
    	}
    }
    
    // 开始游戏
    public void startRound(){
    	int min = 0;
    	// totalBets sums every cell's chips so that a round with no chips is refused below.
    	int totalBets = bets[0];
    	for (int n=1; n < this.cols*this.rows; n++){
    		if (bets[n] <= bets[min]){ min = n;}
    		totalBets += bets[n];
    	}
    	if(totalBets <= 0) return; // 没下注退出
    	this.ticks = 0;
        for (int n=1; n < this.resultSequence.length; n++){
        	if (this.resultSequence[n] == min){
        		min = this.resultSequence[n];
        	}
        }
        // The unsigned shift clears the sign bit, so %24 gives 0..23 and targetTick is 120..143.
        // 120 is five full laps of 24, so the ball rests on coinPositions[k] with k =
        // targetTick-120, the same cell the settlement reads. Example: remainder 5 gives
        // targetTick 125 and cell 5.
        this.targetTick = 100 + 20 + (random.nextInt() >>> 1) % 24;
        this.phase = 0;
        this.winnings = 0;
    }
    
    // 显示游戏界面
    public void paint(Graphics graphics) {
        // Copies the off-screen buffer filled by run to the display.
        super.paint(graphics);
    }
    
	public void run() {
		// Loops until onExit clears running; each pass draws one complete frame.
		while (this.running) {
			// 清屏（黑色）
			this.graphics.setClip(0, 0, screenWidth, screenHeight);
			this.graphics.setColor(0);
			this.graphics.fillRect(0, 0, screenWidth, screenHeight);
		
			this.graphics.drawImage(backImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			// 绘制转盘各格
			for (int i = 0; i < resultSequence.length; i++) {
				// Negative cells hold a multiplier rather than a pan number, so no pan image is
				// drawn for them.
				if (resultSequence[i] >= 0) {
					graphics.drawImage(panImages[(resultSequence[i])],ballPositions[i][0], ballPositions[i][1], Graphics.TOP | Graphics.LEFT);
				}
			}
			scoreFont.drawString("" + this.score + "", graphics, this.scoreX, this.scoreY);
			graphics.drawImage(goImage, this.goX, this.goY, Graphics.TOP | Graphics.LEFT);
			// 绘制确认按钮
			graphics.drawImage(okImage, this.okX, this.okY, Graphics.TOP | Graphics.LEFT);
			// 绘制动画帧
			graphics.drawImage(pieceImages[(this.ticks % 4) / 2], 28, 28, Graphics.TOP | Graphics.LEFT);
			// 绘制弹珠
			graphics.drawImage(ballImage, coinPositions[this.ticks%24][0], coinPositions[this.ticks%24][1], Graphics.TOP | Graphics.LEFT);
				
          try {
              // The first 101 ticks sleep 2 ms each; after that the sleep grows by 5 ms per tick,
              // so the ball slows down. Tick 130 sleeps 150 ms.
              if (this.ticks < 101) {
            	  Thread.sleep(2);
              } else {
            	  Thread.sleep((this.ticks -100) * 5);
              }
          } catch (InterruptedException ex) {/**忽略**/}
          this.ticks++;
          // Once reached, ticks is held at targetTick, so this branch runs on every later frame.
          // The first pass settles phase 0, the next moves phase 1 to 2 after a 1.5 s pause, and
          // phase 2 goes no further.
          if(this.ticks > this.targetTick){
        	  this.ticks = this.targetTick;
        	  if(this.phase == 0){
        		  this.phase++;
        		  // targetTick-120 is the stopped cell. A negative value such as -3 arms
        		  // multiplier 3 and skips the settlement for this round.
        		  if(resultSequence[targetTick - 100 - 20] < 0){
        			  this.multiplier = -resultSequence[targetTick - 100 - 20];
        		  } else {
        			  // 结算
        			  for (int n=0; n < this.cols*this.rows; n++){
        				  // The cell whose index equals the stopped pan number pays
        				  // bets*10*multipliers[n]. Every cell's stake, bets*10, is then
        				  // subtracted. With 2 chips on cell 6 and pan 6: +160 - 20 = 140.
        				  if(n == resultSequence[targetTick - 100 - 20]){
        					  winnings += bets[n] * 10 * this.multipliers[n];
        				  }
        				  winnings -= bets[n] * 10;
        			  }
        			  // Only a gain is scaled, before the multiplier is spent. With multiplier 3,
        			  // 140 becomes 420, while a loss stays as is.
        			  if (winnings > 0){winnings *= this.multiplier;}
        			  // Reset after every settlement, whether the round is a gain or a loss.
        			  this.multiplier = 1;
        		  }
        		  this.overlay.open();
        	  } else if (this.phase == 1){
        		  this.phase ++ ;
        		  try {
                      Thread.sleep(1500);
                  } catch (InterruptedException ex) {/**忽略**/}
        	  }
        	  
          }
          
          
          // 绘制下注金钱
			for (int i = 0; i < this.cols * this.rows; i++) {
				// Chips stack upward from 2 px above the bottom of the cell's row (row i/cols,
				// column i%cols), one chip image height apart.
				if (this.bets[i] > 0) {
					for (int j = 0; j < this.bets[i]; j++) {
						graphics.drawImage(yinziImage, this.boardX + this.cellWidth * (i % this.cols) + 2,
								this.boardY + cellHeight * (i / this.cols + 1) - 2 - j * yinziImage.getHeight(),
								Graphics.BOTTOM | Graphics.LEFT);
					}
				}
			}
          // Rebuilt on every frame from winnings and multiplier, so it always matches the last
          // settlement.
          if (winnings > 0){
        	  resultText = "\u4f60\u8d62\u4e86"+ winnings +"\u4e24\u94f6\u5b50";
          } else if (winnings < 0){
        	  resultText = "\u4f60\u8f93\u4e86"+ (-winnings) +"\u4e24\u94f6\u5b50";
          } else {
        	  resultText = "\u4f60\u4e0d\u8f93\u4e0d\u8d62";
          }
          // The extra text is added only while a multiplier waits for the next round.
          if (this.multiplier > 1){ 
        	  resultText += ",\u4e0b\u6b21\u8d62\u94b1\u7b97" + this.multiplier + "\u500d";
          }
          // 显示结果
          if(this.phase == 2){
        	  this.overlay.drawPanel(this.graphics, this.resultText, this.winnings,this.resultX, this.resultY);
          }
          
          // serviceRepaints blocks until paint has run, so the next frame does not overwrite a
          // buffer that is still being shown.
          repaint();
          serviceRepaints();
			
		} // while
	}

    public void keyPressed(int keyCode) {
        // keyHeld is cleared on press and set on release.
        keyHeld = false;
        pendingAction = getGameAction(keyCode);
        handleKeyAction();
    }

    public void keyReleased(int keyCode) {
        keyHeld = true;
        // Every key release asks the overlay to close.
        this.overlay.close(this);// close popup 
    }

    public void handleKeyAction() {
        // While the overlay takes the key (handleKey returns true), the board cursor does not
        // move.
        if (this.overlay.handleKey(pendingAction)){
        	return;
        }
        // As for the pointer, keys are ignored while the ball is still travelling.
        if(this.ticks < this.targetTick){
        	return;
        }
        switch (pendingAction) {
        case Canvas.UP:
          // Keys keep cursorRow at -1 or 0..rows-1, 0-based like the pointer's cells. Row -1 is
          // the settle position that placeBet turns into the result popup.
          if (this.cursorRow > 0) { this.cursorRow--; }
          else if (this.cursorCol <= 0 && this.cursorRow > -1) {
            this.cursorRow = -1;
         } else{ this.cursorRow = this.rows - 1; }
          break;
        // From the settle row the cursor first goes to row 0, column 0, then wraps, so it lands on
        // column cols-1 = 3.
        case Canvas.LEFT:
          if (this.cursorRow == -1) {
        	  this.cursorCol = 0;
        	  this.cursorRow = 0;
          }
          if (this.cursorCol > 0) { this.cursorCol--; }
          else{ this.cursorCol = this.cols - 1; }
          break;
        case Canvas.RIGHT:
          // From the settle row the cursor drops to row 0 and the column then steps right.
          if (this.cursorRow == -1) {
        	  this.cursorRow = 0;
          }
          if (this.cursorCol < this.cols - 1) { this.cursorCol++; }
          else { this.cursorCol = 0; }
          break;
        case Canvas.DOWN:
          // Wraps from the last row back to 0; from row -1 it also moves to 0.
          if (this.cursorRow < rows - 1){ this.cursorRow++; }
          else { this.cursorRow = 0; }
          break;
        case Canvas.FIRE:
          placeBet();
          break;

        }
    }
    
    public void pointerPressed(int x, int y) {
    	// The overlay gets the tap first; if it takes it, the board is not hit-tested.
    	if(this.overlay.handlePointer(x, y)){
    		return;
    	}
    	 if(this.ticks < this.targetTick){
    		 return;
    	 }
    	 // 下注
         if (x > this.boardX && y > this.boardY && x < this.boardX + this.cellWidth * this.cols && y < this.boardY + this.cellHeight * this.rows ){
         	cursorCol = (x - this.boardX) / this.cellWidth;
         	cursorRow= (y - this.boardY) / this.cellHeight;
         	// 下注
             placeBet();
         }
         // confirm
         if (x > this.okX && y > this.okY && x < this.okX + okImage.getWidth() && y < this.okY + okImage.getHeight() ){
         	// 开始游戏
         	this.startRound();
         }
         // 退出
         if (x > this.goX && y > this.goY && x < this.goX + goImage.getWidth() && y < this.goY + goImage.getHeight() ){
         	// exit
         	this.onExit();
         }
    }
    public void pointerReleased(int x, int y) {
    	 // Every pointer release asks the overlay to close.
    	 this.overlay.close(this);// close popup 
    }
    
    // 下注
    public void placeBet() {
    	// 弹出结算
    	if(this.cursorRow < 0){
    		  this.phase = 2;
    		  this.overlay.open();
    		  return;
    	  }
    	  this.bets[this.cursorRow*this.cols + this.cursorCol] ++;
    	  // A fifth chip, or a score under 10, empties the cell. Repeated presses therefore cycle
    	  // 1,2,3,4,0. refreshScore then recomputes the score from gold.
    	  if((this.score < 10) || (this.bets[this.cursorRow*this.cols + this.cursorCol] >  4)){
    		  this.bets[this.cursorRow*this.cols + this.cursorCol] = 0;
    	  }
    	  this.refreshScore();
    }
    
    /**
     * 重置下注
     */
    public void onRestart() {
        // With an empty bets array, refreshScore gives back the full gold value.
        this.winnings = 0;
        this.bets = new int[this.cols * this.rows];
        this.refreshScore();
        
    }

    public void onExit() {
        // The run loop stops after its current frame. The images are then released before the next
        // screen is set.
        this.running = false;
        // clear
        backImage = null;
        for (int i = 0; i < 8; i++){
        	panImages[i] = null;
        }
        yinziImage = null;
    	goImage = null;// 退出图片
    	okImage = null;// 确认图片
    	pieceImages[0] = null;// 动画图片
    	pieceImages[1] =null;
    	ballImage = null;// 弹珠图片
    	scoreImage = null;
        System.gc();
        AlteTro.instance.setScreen(this, new MainCanvas());
    }

    public GuessCanvas() {
        // Passing false keeps key events going to keyPressed and keyReleased.
        super(false);

        setFullScreenMode(true);
        // Full screen gives the canvas a new buffer: draw into that one.
        graphics = getGraphics();

        layerManager = new LayerManager();

        // An IOException is ignored, and any image not yet loaded stays null.
        try {
            backImage = Image.createImage("/pan/back.png");
            // Each pan image is cut out of the background using panRects as x, y, width, height.
            for (int i =0; i < 8; i++){
            	panImages[i] = Image.createImage(backImage, panRects[i][0], panRects[i][1], 
            			panRects[i][2], panRects[i][3], Sprite.TRANS_NONE);
            }
            yinziImage = Image.createImage("/pan/yinzi.png");
            goImage = Image.createImage("/pan/go.png");
            okImage = Image.createImage("/pan/ok.png");
            pieceImages[0] = Image.createImage("/pan/p0.png");
            pieceImages[1] =Image.createImage("/pan/p1.png");
            ballImage = Image.createImage("/pan/ball.png");
            
            scoreImage = Image.createImage("/dig/score.png");
            this.scoreFont = new DigitFont(scoreImage, digitChars, digitOffsets);
        } catch (IOException ex) {/**忽略**/}
        // 计算得分
        this.refreshScore();
        
        // 开始动画
        gameThread = new Thread(this);
        gameThread.start();
    }
}
