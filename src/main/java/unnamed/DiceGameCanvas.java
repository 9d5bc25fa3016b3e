/*
 * Runs a three-dice betting table on a GameCanvas. The player taps chips to move silver from money
 * into bet, taps one of two sides, then taps the OK panel to roll. A background thread wakes every
 * 50 ms. It resolves a roll once two seconds have passed since it started, then redraws the whole
 * table into the off-screen buffer with renderFrame and flushes it to the screen. The pointer
 * handlers and that thread share the roll state, bet, money and result flags without locking.
 * While a result is showing, only the popup's yes and no areas respond, and yes returns the table
 * to idle.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import altetro.AlteTro;

public class DiceGameCanvas extends GameCanvas implements Resettable {

    /**
     * Kept from the constructor, but onExit does not go back to it; it installs a new MainCanvas3
     * instead.
     */
    public MainCanvas3 previousScreen;

    /**
     * The balance is read from GameData.gold and written back after every roll. A
     * non-numeric value makes parseInt throw while the canvas is being built.
     */
    public int money = Integer.parseInt(GameData.gold);

    /**
     * Loop condition of loopThread; only onExit clears it, and the thread then ends after its
     * current pass.
     */
    public boolean running = true;

    /**
     * Sum of the three faces of the current roll, each face 1 to 6, so 3 to 18; zeroed when a roll
     * starts and filled in when the roll resolves.
     */
    private int tickCounter = 0;

    /**
     * Face indexes 0 to 5 of the last resolved roll; they index diceImages directly and count as
     * pips after adding one.
     */
    private int[] diceResults = new int[3];

    /**
     * Silver already taken out of money and staked on the table; reset puts it back into money,
     * and onRestart drops it at the end of a round.
     */
    public int bet = 0;

    private int rollDelay = 2000;

    private long rollStartTime = 0;

    private int rollStarted = 0;

    private final int stateIdle = 0;

    private final int stateRolling = 1;

    private final int stateRolled = 2;

    /**
     * Idle draws faces one to three, rolling draws a random face per die every frame, and rolled
     * draws diceResults.
     */
    private int rollState = stateIdle;

    /**
     * Press flags for the exit, reset and OK panels, indexed like the panels drawn at x = 30 + i *
     * 70; a release only acts when the press also landed on that panel.
     */
    private boolean[] buttonPressed = new boolean[]{false, false, false};

    /**
     * Highlight flags for the 10, 50, 100 and 500 chips; a set flag draws goldPressedImage, and
     * every release outside the result clears all of them.
     */
    private boolean[] chipPressed = new boolean[]{false, false, false, false};

    private boolean okPressed = false;

    private boolean cancelPressed = false;

    /**
     * True after a tap on the left area, where the ingot is drawn at x 50; false after a tap on
     * the right area (x 170). With true, a total above 10 wins; with false, a total of 10 or less
     * wins.
     */
    private boolean betOnSmall = true;

    private final int winStatus = 5;

    private final int loseStatus = 6;

    /**
     * Holds winStatus or loseStatus for the last resolved roll; it is read only while
     * showingResult is set.
     */
    private int resultStatus;

    private boolean showingResult = false;

    /**
     * Result dialog; pointerPressed offers each touch to it first, and every release closes it.
     */
    private ScorePanel popup = new ScorePanel(149 + 104);

    public Image topImage;

    public Image sideImage;

    public Image sideImage1;

    public Image frameImage;

    public Image bgImage;

    public Image bigChipImage;

    public Image smallChipImage;

    public Image betSignImage;

    public Image goldImage;

    public Image goldPressedImage;

    public Image bagImage;

    public Image bankImage;

    public Image boxImage;

    public Image ingotImage;

    public Image panelImage;

    public Image panelPressedImage;

    public Image okImage;

    public Image resetImage;

    public Image exitImage;

    public Image popupImage;

    /**
     * Faces one to six at indexes 0 to 5.
     */
    public Image[] diceImages = new Image[6];

    private Graphics canvasGraphics = getGraphics();

    public Thread loopThread = new Thread() {
        public void run() {
            while (running) {
                try {
                    sleep(50);
                    // Runs once per roll: the state moves to rolled at once, so later passes skip
                    // this block until a new roll sets rolling again.
                    if (rollState == stateRolling &&
                            currentTime() - rollStartTime >= rollDelay) {
                        rollState = stateRolled;
                        for (int i = 0; i < 3; i++) {
                            diceResults[i] = randomIndex(6);
                            // Indexes 2, 4 and 5 give faces 3, 5 and 6, so tickCounter ends at 14.
                            tickCounter += diceResults[i] + 1;
                        }
                        // A win adds back twice the stake, which was already taken from money when
                        // the chips were placed. With 1000 silver and a bet of 100, money drops to
                        // 900; a win brings it to 1100, and a loss leaves 900.
                        if (tickCounter > 10) {
                            if (betOnSmall) {
                                resultStatus = winStatus;
                                money += bet * 2;
                            } else {
                                resultStatus = loseStatus;
                            }
                        } else if (betOnSmall) {
                            resultStatus = loseStatus;
                        } else {
                            resultStatus = winStatus;
                            money += bet * 2;
                        }
                        // Written back after every resolved roll, win or lose.
                        GameData.gold = String.valueOf(money);
                        // Blocks betting input until the popup yes area calls onRestart.
                        showingResult = true;
                    }
                } catch (Exception e) {
                }
                // Runs on every pass, whether or not anything changed, so the rolling faces keep
                // changing about twenty times a second.
                renderFrame();
                repaint();
                // serviceRepaints waits until the pending paint is done, so the next pass does not
                // draw over a frame that is still being shown.
                serviceRepaints();
            }
        }
    };

    /**
     * Seeded with the clock when the canvas is built.
     */
    public Random random = new Random(currentTime());

    public DiceGameCanvas(MainCanvas3 previousScreen) {
        // Passing false keeps ordinary key events coming to the canvas.
        super(false);
        setFullScreenMode(true);
        // Full screen gives the canvas a new buffer: draw into that one.
        canvasGraphics = getGraphics();
        this.previousScreen = previousScreen;
    }

    /**
     * Loads every image again each time the canvas is shown. A failing load ends the try block
     * early, so that image and all the later ones keep their earlier values.
     */
    public void showNotify() {
        try {
            topImage = Image.createImage("/ygdf/top.png");
            sideImage = Image.createImage("/ygdf/side.png");
            sideImage1 = Image.createImage("/ygdf/side1.png");
            frameImage = Image.createImage("/ygdf/frame.png");
            bgImage = Image.createImage("/ygdf/bg.png");
            diceImages[0] = Image.createImage("/ygdf/d1.png");
            diceImages[1] = Image.createImage("/ygdf/d2.png");
            diceImages[2] = Image.createImage("/ygdf/d3.png");
            diceImages[3] = Image.createImage("/ygdf/d4.png");
            diceImages[4] = Image.createImage("/ygdf/d5.png");
            diceImages[5] = Image.createImage("/ygdf/d6.png");
            bigChipImage = Image.createImage("/ygdf/big.png");
            smallChipImage = Image.createImage("/ygdf/small.png");
            betSignImage = Image.createImage("/ygdf/yazhu.png");
            goldImage = Image.createImage("/ygdf/gold.png");
            goldPressedImage = Image.createImage("/ygdf/gold_p.png");
            bagImage = Image.createImage("/ygdf/hebao.png");
            bankImage = Image.createImage("/ygdf/qianzhuang.png");
            boxImage = Image.createImage("/ygdf/box.png");
            ingotImage = Image.createImage("/ygdf/yuanbao3.png");
            panelImage = Image.createImage("/ygdf/panel.png");
            panelPressedImage = Image.createImage("/ygdf/panel_p.png");
            okImage = Image.createImage("/ygdf/ok.png");
            resetImage = Image.createImage("/ygdf/reset.png");
            exitImage = Image.createImage("/ygdf/exit.png");
            popupImage = Image.createImage("/ygdf/popup.png");
        } catch (Exception e) {
        }
        // The loop thread starts only after the images are loaded, because renderFrame draws them,
        // and only at the first show: it keeps running while the screen is hidden.
        if (loopThread != null && !loopThread.isAlive()) {
            loopThread.start();
        }
    }

    /**
     * GameCanvas.paint copies the off-screen buffer that renderFrame filled.
     */
    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Redraws the whole table back to front on every pass: header, a green felt band 240x105 at y
     * 37, an 8x6 grid of tiles from (5,147) in 30x34 steps, side strips, chips, dice, side marker,
     * panels and labels. The result popup comes last, so it lies on top.
     */
    public void renderFrame() {
        canvasGraphics.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.setColor(20, 109, 0);
        canvasGraphics.fillRect(0, 37, 240, 105);
        canvasGraphics.drawImage(frameImage, 0, 37, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawImage(bigChipImage, 40, 50, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawImage(smallChipImage, 160, 50, Graphics.TOP | Graphics.LEFT);
        int col;
        for (int row = 0; row < 6; row++) {
            for (col = 0; col < 8; col++) {
                canvasGraphics.drawImage(bgImage, 5 + col * 30, 147 + row * 34, Graphics.TOP | Graphics.LEFT);
            }
        }
        canvasGraphics.drawImage(sideImage, 0, 38, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawImage(sideImage, 235, 38, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawImage(sideImage1, 0, 316, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawImage(betSignImage, 10, 190, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 4; i++) {
            if (!chipPressed[i])
                canvasGraphics.drawImage(goldImage, 75 + i * 40, 190, Graphics.TOP | Graphics.LEFT);
            else
                canvasGraphics.drawImage(goldPressedImage, 75 + i * 40, 190, Graphics.TOP | Graphics.LEFT);
        }
        canvasGraphics.drawImage(bagImage, 60, 220, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawImage(bankImage, 60, 245, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawImage(boxImage, 105, 220, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawImage(boxImage, 105, 245, Graphics.TOP | Graphics.LEFT);
        if (rollState == stateRolling) {
            for (col = 0; col < 3; col++) {
                // A fresh random face for each die on every frame makes the dice look as if they
                // tumble.
                canvasGraphics.drawImage(diceImages[Integer.parseInt(String.valueOf(randomIndex(6)))],
                        60 + col * 45, 150,
                        Graphics.TOP | Graphics.LEFT);
            }
        } else if (rollState == stateIdle) {
            // Before the first roll and after a restart, the dice show faces one, two and three.
            for (col = 0; col < 3; col++) {
                canvasGraphics.drawImage(diceImages[col],
                        60 + col * 45, 150,
                        Graphics.TOP | Graphics.LEFT);
            }
        } else if (rollState == stateRolled) {
            for (col = 0; col < 3; col++) {
                canvasGraphics.drawImage(diceImages[diceResults[col]],
                        60 + col * 45, 150,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        // The ingot marks the side that is picked.
        if (betOnSmall)
            canvasGraphics.drawImage(ingotImage, 50, 95, Graphics.TOP | Graphics.LEFT);
        else
            canvasGraphics.drawImage(ingotImage, 170, 95, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 3; i++) {
            if (!buttonPressed[i])
                canvasGraphics.drawImage(panelImage, 30 + i * 70, 280, Graphics.TOP | Graphics.LEFT);
            else
                canvasGraphics.drawImage(panelPressedImage, 30 + i * 70, 280, Graphics.TOP | Graphics.LEFT);
        }
        canvasGraphics.drawImage(okImage, 176, 281, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawImage(resetImage, 105, 281, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawImage(exitImage, 35, 281, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.setColor(0, 0, 0);
        canvasGraphics.drawString(String.valueOf(10), 84, 193,
                Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawString(String.valueOf(50), 125, 193,
                Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawString(String.valueOf(100), 160, 193,
                Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawString(String.valueOf(500), 201, 193,
                Graphics.TOP | Graphics.LEFT);
        canvasGraphics.setColor(255, 255, 255);
        canvasGraphics.drawString("您押了", 60, 10, Graphics.TOP | Graphics.LEFT);
        canvasGraphics.drawString(String.valueOf(bet) + "两银子", 110, 10,
                Graphics.TOP | Graphics.LEFT);
        // Right-aligned at x 180, so longer amounts grow to the left; the line below shows
        // GameData.balance.
        canvasGraphics.drawString(String.valueOf(money), 180, 220,
                Graphics.RIGHT | Graphics.TOP);
        canvasGraphics.drawString(GameData.balance, 180, 245,
                Graphics.RIGHT | Graphics.TOP);
        // resultFunc is the net change to the balance, +bet or -bet, because the stake was
        // deducted before the roll.
        if (showingResult) {
            if (!popup.isOpen()) popup.open();
            String message = "";
            int resultFunc = 0;
            if (resultStatus == winStatus) {
                resultFunc = bet;
                message = "您赢了" + bet + "两银子";
            } else if (resultStatus == loseStatus) {
                resultFunc = -bet;
                message = "您输了" + bet + "两银子";
            }
            popup.drawPanel(canvasGraphics, message, resultFunc, -100, -100);
        }
    }

    /**
     * Records which control a touch started on, so pointerReleased can require the press and the
     * release to land on the same panel. Picking a side takes effect at once on the press. The
     * first area that matches wins, and the popup gets the touch first through handlePointer.
     */
    public void pointerPressed(int x, int y) {
        if (popup.handlePointer(x, y)) return;
        if (!showingResult) {
            if (isInOkButton(x, y)) buttonPressed[2] = true;
            else if (isInResetButton(x, y)) buttonPressed[1] = true;
            else if (isInExitButton(x, y)) buttonPressed[0] = true;
            else if (isInPopupOkArea(x, y)) betOnSmall = true;
            else if (isInPopupCancelArea(x, y)) betOnSmall = false;
            else if (isInChip10Area(x, y)) chipPressed[0] = true;
            else if (isInChip50Area(x, y)) chipPressed[1] = true;
            else if (isInChip100Area(x, y)) chipPressed[2] = true;
            else if (isInChip500Area(x, y)) chipPressed[3] = true;
        } else
        if (isInPopupYesArea(x, y)) okPressed = true;
        else if (isInPopupNoArea(x, y)) cancelPressed = true;
    }

    /**
     * A roll needs the OK press flag, a release on OK and a positive bet. Reset and exit are
     * refused during a roll. Chip releases only check that money covers the chip: with 40 silver,
     * 10 is taken and 50 is refused.
     */
    public void pointerReleased(int x, int y) {
        popup.close(this);
        if (!showingResult) {
            if (isInOkButton(x, y) && bet > 0 && buttonPressed[2]) {
                tickCounter = 0;
                rollState = stateRolling;
                rollStartTime = currentTime();
                if (rollStarted == 0) rollStarted++;
            } else if (isInResetButton(x, y) && rollState != stateRolling && buttonPressed[1]) {
                money += bet;
                bet = 0;
            } else if (isInExitButton(x, y) && rollState != stateRolling && buttonPressed[0]) {
                onExit();
            } else if (isInChip10Area(x, y) && money - 10 >= 0) {
                bet += 10;
                money -= 10;
            } else if (isInChip50Area(x, y) && money - 50 >= 0) {
                bet += 50;
                money -= 50;
            } else if (isInChip100Area(x, y) && money - 100 >= 0) {
                bet += 100;
                money -= 100;
            } else if (isInChip500Area(x, y) && money - 500 >= 0) {
                bet += 500;
                money -= 500;
            }
            // Cleared after every release, so a press that ends away from its panel is dropped.
            for (int i = 0; i < 3; i++) {
                buttonPressed[i] = false;
            }
            for (int i = 0; i < 4; i++) {
                chipPressed[i] = false;
            }
        } else {
            okPressed = false;
            cancelPressed = false;
            // Yes restarts the round; no does nothing, so the result stays on screen.
            if (isInPopupYesArea(x, y)) onRestart();
            else if (isInPopupNoArea(x, y)) ;
        }
    }

    /**
     * Ends a round: the stake in bet is dropped (a win was already paid into money), the dice go
     * back to the idle faces, and betting input is accepted again.
     */
    public void onRestart() {
        bet = 0;
        rollState = stateIdle;
        showingResult = false;
    }

    public void onExit() {
        // Stops the loop after its current pass, and the screen is then replaced by a fresh
        // MainCanvas3.
        running = false;
        // With the thread reference cleared, the null check in showNotify skips starting it again.
        loopThread = null;
        topImage = null;
        sideImage = null;
        sideImage1 = null;
        frameImage = null;
        bgImage = null;
        diceImages = null;
        bigChipImage = null;
        smallChipImage = null;
        betSignImage = null;
        goldImage = null;
        goldPressedImage = null;
        bagImage = null;
        bankImage = null;
        boxImage = null;
        ingotImage = null;
        panelImage = null;
        panelPressedImage = null;
        okImage = null;
        resetImage = null;
        exitImage = null;
        popupImage = null;
        AlteTro.instance.menuScreen = new MainCanvas3();
        AlteTro.instance.menuScreen.setFullScreenMode(true);
        AlteTro.instance.setScreen(this, AlteTro.instance.menuScreen);
    }

    private long currentTime() {
        long now = System.currentTimeMillis();
        return now;
    }

    /**
     * Maps a random int to 0..max-1 by taking its absolute value and the remainder; with max 6
     * this picks a die face index.
     */
    private int randomIndex(int max) {
        int index = Math.abs(random.nextInt()) % max;
        return index;
    }

    /**
     * All hit areas use strict bounds, so border pixels miss. The two side areas cover the felt
     * band from y 38 to 141, to the left and right of a gap from x 116 to 120.
     */
    private boolean isInPopupOkArea(int x, int y) {
        return x > 5 && x < 116 && y > 37 && y < 142;
    }

    private boolean isInPopupCancelArea(int x, int y) {
        return x > 120 && x < 235 && y > 37 && y < 142;
    }

    /**
     * The three panel areas sit over the panels drawn at x 30, 100 and 170; each spans 47 pixels
     * across.
     */
    private boolean isInOkButton(int x, int y) {
        return x > 169 && x < 217 && y > 279 && y < 302;
    }

    private boolean isInResetButton(int x, int y) {
        return x > 99 && x < 147 && y > 279 && y < 302;
    }

    private boolean isInExitButton(int x, int y) {
        return x > 29 && x < 77 && y > 279 && y < 302;
    }

    /**
     * The chip areas lie over the gold images drawn at x 75, 115, 155 and 195 in the row at y 190.
     */
    private boolean isInChip10Area(int x, int y) {
        return x > 75 && x < 112 && y > 189 && y < 214;
    }

    private boolean isInChip50Area(int x, int y) {
        return x > 115 && x < 151 && y > 189 && y < 214;
    }

    private boolean isInChip100Area(int x, int y) {
        return x > 155 && x < 192 && y > 189 && y < 214;
    }

    private boolean isInChip500Area(int x, int y) {
        return x > 194 && x < 232 && y > 189 && y < 214;
    }

    /**
     * Checked only while showingResult is set, so overlapping the side-pick areas causes no
     * conflict.
     */
    private boolean isInPopupYesArea(int x, int y) {
        return x > 66 && x < 114 && y > 119 && y < 142;
    }

    private boolean isInPopupNoArea(int x, int y) {
        return x > 120 && x < 166 && y > 119 && y < 142;
    }
}
