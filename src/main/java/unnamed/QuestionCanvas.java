/*
 * Runs a touch-driven text and question screen. It queues a request packet on the writer thread,
 * shows the reply text a page at a time with a line-by-line reveal, and lets the player page
 * through it, type and submit answers, ask for the answer or leave. The thread started in
 * showNotify sleeps 200 ms per pass, draws into the off-screen Graphics, flushes it and reacts to
 * reply flags in GameData. When a result arrives it switches to the answer layout, state 3. Touch
 * goes through hitButton, which maps a point to an action code and sets focusedButton for
 * highlighting; pointerReleased then carries out that action. The paging fields are shared by
 * drawing, touch and the loop, and paginate must run whenever sessionToken changes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;

import altetro.AlteTro;

/**
 * Drives a paged text screen (states 0, 3 and 30) from its own thread. Server replies arrive
 * through GameData flags and sessionToken, which run() polls each frame.
 */
public class QuestionCanvas extends GameCanvas implements Runnable, CommandListener {

    /**
     * Origin and hit data for the state 30 panel. drawLayout refreshes layoutRects from
     * PanelDrawer.drawPanel every frame, and hitButton reads entry 0 and the entries at
     * layoutIndex, layoutIndex+1 and layoutIndex+2 as offsets and sizes relative to layoutX and
     * layoutY.
     */
    private int layoutX;
    private int layoutY;
    private int[] layoutRects;
    private String[] layoutLabels;
    private int layoutIndex;

    // ========== 变量区 ==========
    private int    currentState;
    /**
     * Counts passes while timer is positive; on the eleventh such pass run forces timer to 0 and
     * starts the count again.
     */
    private int    spareCounter    = 0;
    private int    reservedCounter = 0;
    private int    attempts        = 0;
    /**
     * Index in wordLines of the first line on the current page. displayEnd is one past the last
     * line, so a page shows displayEnd - scrollOffset lines, at most linesPerPage.
     */
    private int    scrollOffset;
    private int    displayEnd;
    private int    linesPerPage;
    /**
     * Number of page lines revealed so far. The draw methods add one per frame until the page is
     * complete, and setting it back to 0 replays the reveal.
     */
    private int    renderCursor;
    private int    pressedButton;
    private int    selectedIndex;
    /**
     * Control to draw in red: 0 to 3 on the text page; 30, 31, 33 and 34 on the answer page; -1
     * once the pointer is released.
     */
    private int    focusedButton;

    /**
     * When true, the submit button becomes the next-question button (action 333); run sets it from
     * the result flags.
     */
    private boolean isLastQuestion = false;
    /**
     * Set by the leave action on the answer page, after which hitButton ignores its back button.
     */
    private boolean isOver    = false;

    /**
     * The player's typed answer. commandAction fills it, and action 33 sends it and then clears
     * it.
     */
    private String inputPrompt  = "";
    private String panelContent = "";

    private String[] wordLines;
    private Image    bgImages[];
    /**
     * Asks for a return to the menu; run acts on it only on a pass where timer is exactly 0.
     */
    private boolean  stopFlag;

    private Command  exitCommand;
    private Command  confirmCmd;
    private TextBox  inputDialog;

    private Thread   gameThread;
    private boolean  isRunning;
    /**
     * Countdown for the exit delay. Paging and leave actions reset it to a positive value, and run
     * forces it to 0 within 11 passes.
     */
    private int      timer;

    // ========== 存储区 ==========
    private Graphics screenGraphics;
    /**
     * Hides the answer box and the submit button. It starts true and run recomputes it from
     * sessionToken on every pass.
     */
    private boolean  isHidden = true;

    // ========== 构造 ==========

    public QuestionCanvas(int state) {
        // false leaves key events delivered normally instead of suppressing them.
        super(false);
        setFullScreenMode(true);
        // The GameCanvas Graphics draws into the off-screen buffer; drawFrame paints there, and
        // run pushes it out with repaint and serviceRepaints.
        screenGraphics = getGraphics();
        currentState = state;
        // Must follow the currentState assignment, because loadImages picks its images and first
        // request by state.
        loadImages();
    }

    public void showNotify() {
        // Showing the answer TextBox hides this canvas, so coming back from it passes through
        // here, which clears any stale selection or press and starts a new thread.
        if (selectedIndex != -1) {
            selectedIndex = -1;
        }
        if (pressedButton != -1) {
            pressedButton = -1;
        }
        isRunning  = true;
        // A new thread each time; hideNotify clears isRunning, so the previous run loop ends after
        // its current pass.
        gameThread = new Thread(this);
        gameThread.start();
    }

    public void loadImages() {
        try {
            // Only states 0 and 3 load anything here. Each queues its first request, marks
            // GameData as selected and loading, and shows a wait text until the reply arrives.
            switch (currentState) {
                case 0:
                    // Slot 1 stays empty; the draw code uses slots 0, 2, 3 and 4.
                    bgImages       = new Image[5];
                    bgImages[0]    = Image.createImage("/hn/boss.png");
                    bgImages[2]    = Image.createImage("/common/imgBack.png");
                    bgImages[3]    = Image.createImage("/common/imgDragArrow.png");
                    bgImages[4]    = Image.createImage("/spFunc/imgPanel2.png");
                    timer          = 100;
                    // Wait text shown until the reply replaces sessionToken. Its second character
                    // also makes run hide the answer controls.
                    GameData.sessionToken   = "请稍等...";
                    paginate(9);
                    byte[] jokePkt = GameRequestBuilder.getJoke(GameData.defaultSeat, GameData.focusText);
                    // The packet is only handed to the writer thread here, so the reply shows up
                    // later through GameData flags that run polls.
                    AlteTro.instance.writerThread.setPendingData(jokePkt);
                    GameData.isSelected = true;
                    GameData.isLoading    = true;
                    break;

                case 3:
                    bgImages       = new Image[5];
                    bgImages[0]    = Image.createImage("/hn/boss.png");
                    bgImages[2]    = Image.createImage("/common/imgBack.png");
                    bgImages[3]    = Image.createImage("/common/imgDragArrow.png");
                    bgImages[4]    = Image.createImage("/spFunc/imgPanel2.png");
                    timer          = 100;
                    GameData.sessionToken   = "请稍等...";
                    paginate(6);
                    byte[] questionPkt = GameRequestBuilder.questionWan(GameData.defaultSeat, GameData.focusText);
                    AlteTro.instance.writerThread.setPendingData(questionPkt);
                    GameData.isSelected = true;
                    GameData.isLoading    = true;
                    break;
            }
        } catch (Exception e) {
            System.out.println("load image error in clf_yqsy!");
        }
    }

    public void hideNotify() {
        // Stops the run loop after its current pass; showNotify starts a fresh thread.
        isRunning  = false;
        gameThread = null;
    }

    // ========== 翻页 ==========

    private void paginate(int pageCapacity) {
        // Rewraps sessionToken at width 13 and shows its first page. For example, 20 lines with
        // capacity 9 give scrollOffset 0 and displayEnd 9, while 4 lines give displayEnd 4.
        linesPerPage = pageCapacity;
        scrollOffset        = 0;
        // A renderCursor of 0 makes the new text reveal line by line from the top.
        renderCursor        = scrollOffset;
        wordLines   = PanelDrawer.wrapText(GameData.sessionToken, 13);
        displayEnd  = scrollOffset + linesPerPage > wordLines.length
                      ? wordLines.length
                      : scrollOffset + linesPerPage;
    }

    // ========== 渲染 ==========

    public void paint(Graphics g) {
        // GameCanvas.paint copies the off-screen buffer that drawFrame filled.
        super.paint(g);
    }

    public void drawFrame() {
        // The clip goes back to full screen first, because the page drawers leave it set to the
        // last region they drew.
        screenGraphics.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        screenGraphics.setColor(0);
        screenGraphics.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        switch (currentState) {
            case 0:
                drawTextPage(screenGraphics);
                break;
            case 3:
                drawAnswerPage(screenGraphics);
                break;
            case 30:
                drawAnswerPage(screenGraphics);
                drawLayout(screenGraphics);
                break;
        }
        // The loading overlay is drawn last so it sits above either page.
        LoadingBar.drawLoading(screenGraphics, this);
    }

    private void drawLayout(Graphics g) {
	layoutRects = PanelDrawer.drawPanel(g, panelContent, layoutX, layoutY, 12, layoutIndex, layoutLabels, null, selectedIndex);
    }

    private void drawTextPage(Graphics g) {
        // 背景平铺
        for (int x = 0; x < 240; x += 40) {
            for (int y = 0; y < 240; y += 40) {
                g.setClip(x, y, 40, 40);
                g.drawImage(bgImages[2], x, y, 20);
            }
        }
        // Edge passes draw the tile moved 40 px inside clips along each border, so a different
        // part of the image lines the frame.
        for (int x = 0; x < 240; x += 40) {
            g.setClip(x, 0, 40, 40);    g.drawImage(bgImages[2], x, -40, 20);
            g.setClip(x, 235, 40, 40);  g.drawImage(bgImages[2], x, 195, 20);
        }
        for (int y = 0; y < 240; y += 40) {
            g.setClip(0, y, 40, 40);    g.drawImage(bgImages[2], -40, y, 20);
            g.setClip(235, y, 40, 40);  g.drawImage(bgImages[2], 195, y, 20);
        }

        g.setClip(0, 170, 100, 150);
        g.drawImage(bgImages[0], 0, 170, 20);
        g.setClip(36, 225, 24, 16);

        // The two buttons sit below the text area, inside a 140x80 clip at the lower right.
        g.setClip(100, 240, 140, 80);
        g.drawImage(bgImages[4], 115, 250, 20);
        g.drawImage(bgImages[4], 115, 285, 20);
        // Red marks the button under the finger, as set by hitButton during the press.
        if (focusedButton == 2) {
            g.setColor(0xFF0000);
        } else {
            g.setColor(0xEEEEAA);
        }
        g.drawString("下一条", 150, 252, 20);
        if (focusedButton == 3) {
            g.setColor(0xFF0000);
        } else {
            g.setColor(0xEEEEAA);
        }
        g.drawString("返  回", 150, 287, 20);

        g.setClip(0, 0, 240, 240);
        g.setColor(0xFFFFFF);

        // 翻页渲染
        if (renderCursor + scrollOffset < displayEnd) {
            for (int i = 0; i < renderCursor; i++) {
                g.drawString(wordLines[i + scrollOffset], 10, 10 + i * 18, 20);
            }
            renderCursor++;
        } else {
            for (int i = scrollOffset; i < displayEnd; i++) {
                g.drawString(wordLines[i], 10, 10 + (i - scrollOffset) * 18, 20);
            }
        }

        // The up arrow shows only when an earlier page exists. Drawing the image 14 px further
        // left behind the same 14x15 clip shows its next column as the focused look.
        if (scrollOffset > 0) {
            if (focusedButton == 0) {
                g.setClip(128, 210, 14, 15);
                g.drawImage(bgImages[3], 114, 210, 20);
            } else {
                g.setClip(128, 210, 14, 15);
                g.drawImage(bgImages[3], 128, 210, 20);
            }
        }
        // The down arrow shows only when lines remain after displayEnd. The image is drawn 15 px
        // higher, so the clip shows its second row, and the focused look again moves it 14 px
        // left.
        if (displayEnd < wordLines.length) {
            if (focusedButton == 1) {
                g.setClip(168, 210, 14, 15);
                g.drawImage(bgImages[3], 154, 195, 20);
            } else {
                g.setClip(168, 210, 14, 15);
                g.drawImage(bgImages[3], 168, 195, 20);
            }
        }
    }

    /**
     * Same structure as drawTextPage, but the text area shrinks to the top 160 px so the answer
     * box fits below it. The arrows sit at y 130 and use focus codes 30 and 31.
     */
    private void drawAnswerPage(Graphics g) {
        for (int x = 0; x < 240; x += 40) {
            for (int y = 0; y < 160; y += 40) {
                g.setClip(x, y, 40, 40);
                g.drawImage(bgImages[2], x, y, 20);
            }
        }
        for (int x = 0; x < 240; x += 40) {
            g.setClip(x, 0, 40, 5);    g.drawImage(bgImages[2], x, -40, 20);
            g.setClip(x, 155, 40, 5);  g.drawImage(bgImages[2], x, 115, 20);
        }
        for (int y = 0; y < 160; y += 40) {
            g.setClip(0, y, 5, 40);    g.drawImage(bgImages[2], -40, y, 20);
            g.setClip(235, y, 5, 40);  g.drawImage(bgImages[2], 195, y, 20);
        }

        g.setClip(0, 170, 100, 150);
        g.drawImage(bgImages[0], 0, 170, 20);
        g.setClip(36, 225, 24, 16);

        g.setClip(100, 240, 140, 80);
        // The submit panel and its label appear only while isHidden is false, that is, not while a
        // wait or farewell text is shown.
        if (!isHidden) {
            g.drawImage(bgImages[4], 120, 255, 20);
        }
        g.drawImage(bgImages[4], 120, 285, 20);
        if (focusedButton == 2) {
            g.setColor(0xFF0000);
        } else {
            g.setColor(0xEEEEAA);
        }
        // This label has to match hitButton. It says 'next question' exactly when hitButton
        // returns 333, and 'view answer' after 3 attempts.
        if (!isHidden) {
            if (!isLastQuestion) {
                if (attempts >= 3) {
                    g.drawString("查看答案", 140, 257, 20);
                } else {
                    g.drawString("提交答案", 140, 257, 20);
                }
            } else {
                g.drawString("下一道题", 140, 257, 20);
            }
        }
        if (focusedButton == 3) {
            g.setColor(0xFF0000);
        } else {
            g.setColor(0xEEEEAA);
        }
        g.drawString("返  回", 155, 287, 20);

        g.setClip(0, 0, 240, 240);
        g.setColor(0xFFFFFF);

        // 翻页渲染
        if (renderCursor + scrollOffset < displayEnd) {
            for (int i = 0; i < renderCursor; i++) {
                g.drawString(wordLines[i + scrollOffset], 10, 10 + i * 18, 20);
            }
            renderCursor++;
        } else {
            for (int i = scrollOffset; i < displayEnd; i++) {
                g.drawString(wordLines[i], 10, 10 + (i - scrollOffset) * 18, 20);
            }
        }

        if (scrollOffset > 0) {
            if (focusedButton == 30) {
                g.setClip(128, 130, 14, 15);
                g.drawImage(bgImages[3], 114, 130, 20);
            } else {
                g.setClip(128, 130, 14, 15);
                g.drawImage(bgImages[3], 128, 130, 20);
            }
        }
        if (displayEnd < wordLines.length) {
            if (focusedButton == 31) {
                g.setClip(168, 130, 14, 15);
                g.drawImage(bgImages[3], 154, 115, 20);
            } else {
                g.setClip(168, 130, 14, 15);
                g.drawImage(bgImages[3], 168, 115, 20);
            }
        }

        // 答案输入框
        if (!isHidden) {
            g.setClip(100, 160, 140, 80);
            for (int x = 110; x < 230; x += 40) {
                for (int y = 165; y < 245; y += 40) {
                    g.setClip(x, y, 40, 40);
                    g.drawImage(bgImages[2], x, y, 20);
                }
            }
            for (int x = 110; x < 230; x += 40) {
                g.setClip(x, 165, 40, 5);   g.drawImage(bgImages[2], x, 125, 20);
                g.setClip(x, 240, 40, 5);   g.drawImage(bgImages[2], x, 200, 20);
            }
            for (int y = 165; y < 245; y += 40) {
                g.setClip(110, y, 5, 40);   g.drawImage(bgImages[2], 70, y, 20);
                g.setClip(225, y, 5, 40);   g.drawImage(bgImages[2], 185, y, 20);
            }

            g.setClip(110, 165, 120, 80);
            g.setColor(0xEEEEAA);
            g.drawString("请输入答案", 115, 175, 20);

            g.setColor(0);
            g.fillRect(120, 200, 100, 30);

            g.setColor(0xFF0000);
            // Answers longer than 6 characters show their first 6 plus dots; e.g. a 9-character
            // answer shows characters 0 to 5. Action 33 still sends the full text.
            if (!inputPrompt.equals("")) {
                if (inputPrompt.length() > 6) {
                    g.drawString(inputPrompt.substring(0, 6) + "......", 120, 205, 20);
                } else {
                    g.drawString(inputPrompt, 120, 205, 20);
                }
            } else {
                g.drawString("请点击输入", 120, 205, 20);
            }
        }
    }

    // ========== 触控 ==========
    private boolean canTouch = true;
    
    /**
     * A press only hit-tests, so the button under the finger is highlighted. The action itself
     * runs on release.
     */
    public void pointerPressed(int x, int y) {
        pressedButton = -1;
        if (canTouch) {
            pressedButton = hitButton(x, y);
            return;
        }
    }

    public void pointerReleased(int x, int y) {
        // Hit-tests again at the release point, so releasing outside every button runs nothing.
        pressedButton = hitButton(x, y);
        if (focusedButton != -1) {
            // The highlight and the panel selection are cleared on every release, so a button
            // stays red only while pressed.
            focusedButton = -1;
        }
        if (selectedIndex != -1) {
            selectedIndex = -1;
        }
        if (pressedButton == -1) {
            canTouch = true;
            return;
        }
        // Codes 0 and 1 turn the page, 2 and 3 are the text-page buttons, and 33 to 35 and 333 are
        // the answer-page buttons. Code 32 has no case because hitButton already opened the
        // TextBox.
        switch (pressedButton) {
            case 0:
                // Page up never goes below the first page. For example, with 9 lines per page,
                // scrollOffset 9 becomes 0 and displayEnd becomes 9; from scrollOffset 4 it clamps
                // to the first page.
                if (scrollOffset - linesPerPage < 0) {
                    scrollOffset       = 0;
                    displayEnd = linesPerPage > wordLines.length ? wordLines.length : linesPerPage;
                } else {
                    scrollOffset       -= linesPerPage;
                    displayEnd = scrollOffset + linesPerPage;
                }
                renderCursor = 0;
                timer        = 100;
                break;
            case 1:
                // Page down clamps only the end. With 20 lines and 9 per page, displayEnd goes 9
                // to 18 with scrollOffset 9, then 18 to 20 with scrollOffset 18, leaving a 2-line
                // last page.
                if (displayEnd + linesPerPage > wordLines.length) {
                    displayEnd = wordLines.length;
                    scrollOffset      += linesPerPage;
                } else {
                    displayEnd += linesPerPage;
                    scrollOffset      += linesPerPage;
                }
                renderCursor = 0;
                timer        = 100;
                break;
            // Asks for another text of the same kind. The wait text goes through paginate so it
            // replaces the old page at once.
            case 2:
                GameData.sessionToken     = "请稍等．．．";
                panelContent  = "请稍候,这就取来......";
                paginate(9);
                renderCursor = 0;
                timer        = 100;
                byte[] orderPkt = GameRequestBuilder.getJoke(GameData.defaultSeat, GameData.focusText);
                AlteTro.instance.writerThread.setPendingData(orderPkt);
                GameData.isSelected      = true;
                break;
            // Shows the farewell text and sets stopFlag with a timer of 100. run leaves for the
            // menu once its countdown forces timer to 0, so the farewell stays for up to 11
            // passes. isLoading is also cleared.
            case 3:
                GameData.sessionToken     = "您慢走，以后请多来看看了......";
                paginate(9);
                renderCursor = 0;
                timer        = 100;
                stopFlag  = true;
                GameData.isLoading         = false;
                break;
            // Each submission raises attempts. From the third on, hitButton returns 35 instead and
            // the label changes to view-answer. inputPrompt is read into the packet before it is
            // cleared.
            case 33:
                GameData.sessionToken     = "请稍候,待我看来......";
                attempts++;
                paginate(6);
                byte[] submitPkt = GameRequestBuilder.questionDa(GameData.defaultSeat, GameData.focusText, inputPrompt);
                AlteTro.instance.writerThread.setPendingData(submitPkt);
                GameData.isSelected   = true;
                inputPrompt = "";
                break;
            // Leave from the answer page: isOver blocks this button from now on, and a timer of 50
            // still reaches 0 through run's forced reset.
            case 34:
                GameData.sessionToken      = "您慢走，以后请多来看看了......";
                isOver = true;
                paginate(6);
                renderCursor = 0;
                timer        = 50;
                stopFlag  = true;
                break;
            // Asks for the answer and resets attempts, so submitting starts counting again.
            case 35:
                attempts     = 0;
                GameData.sessionToken    = "请稍候，正在取答案";
                paginate(6);
                byte[] orderPkt2 = GameRequestBuilder.questionWen(GameData.defaultSeat, GameData.focusText);
                AlteTro.instance.writerThread.setPendingData(orderPkt2);
                GameData.isSelected = true;
                break;
            // Asks for the next question with the same request used when state 3 opens, and resets
            // attempts.
            case 333:
                attempts     = 0;
                GameData.sessionToken    = "请稍候，正在取题";
                paginate(6);
                byte[] nextPkt = GameRequestBuilder.questionWan(GameData.defaultSeat, GameData.focusText);
                AlteTro.instance.writerThread.setPendingData(nextPkt);
                GameData.isSelected = true;
                break;
        }
    }

    /**
     * Uses strict bounds, so a point exactly on an edge misses. It sets focusedButton as a side
     * effect, and in states 3 and 30 it can open the TextBox or change state itself. In state 3
     * the arrows return the same codes 0 and 1 as in state 0 but set focus 30 and 31 so
     * drawAnswerPage highlights its own arrows.
     */
    private int hitButton(int x, int y) {
        pressedButton = -1;
        if (currentState == 0) {
            // The arrow checks repeat the conditions under which each arrow is drawn, so an
            // invisible arrow cannot be hit.
            if (128 < x && x < 142 && 210 < y && y < 225 && scrollOffset != 0) {
                focusedButton = 0;
                return 0;
            } else if (168 < x && x < 182 && 210 < y && y < 225 && displayEnd < wordLines.length) {
                focusedButton = 1;
                return 1;
            } else if (115 < x && x < 220 && 250 < y && y < 275) {
                focusedButton = 2;
                return 2;
            } else if (115 < x && x < 220 && 285 < y && y < 310) {
                focusedButton = 3;
                return 3;
            }
        } else if (currentState == 3) {
            if (128 < x && x < 142 && 130 < y && y < 145 && scrollOffset != 0) {
                focusedButton = 30;
                return 0;
            } else if (168 < x && x < 182 && 130 < y && y < 145 && displayEnd < wordLines.length) {
                focusedButton = 31;
                return 1;
            } else if (120 < x && x < 220 && 200 < y && y < 230) {
                if (!isHidden) {
                    // Prefilled with the current answer, limited to 70 characters, with constraint
                    // 0 (ANY). Command types 3 and 4 are CANCEL and OK, and commandAction handles
                    // both.
                    inputDialog = new TextBox("请在这里输入你的答案:", inputPrompt, 70, 0);
                    exitCommand = new Command("取消", 3, 0);
                    confirmCmd  = new Command("确定", 4, 0);
                    inputDialog.addCommand(confirmCmd);
                    inputDialog.addCommand(exitCommand);
                    AlteTro.instance.display.setCurrent(inputDialog);
                    inputDialog.setCommandListener(this);
                    return 32;
                }
            } else if (120 < x && x < 225 && 255 < y && y < 280) {
                // Returns 33 to submit while attempts is below 3, 35 to fetch the answer after
                // that, and 333 for the next question once isLastQuestion is set.
                if (!isHidden) {
                    if (!isLastQuestion) {
                        if (attempts < 3) {
                            focusedButton = 33;
                            return 33;
                        } else {
                            return 35;
                        }
                    } else {
                        focusedButton = 33;
                        return 333;
                    }
                }
            } else if (120 < x && x < 225 && 285 < y && y < 310 && !isOver) {
                focusedButton = 34;
                return 34;
            }
        } else if (currentState == 30) {
            // On the panel's hit box, and only while a result flag is pending, this switches to
            // the answer page and clears all four flags; isLastQuestion is reset only for
            // isSuccess. It returns -1 either way, so pointerReleased runs no action.
            if (layoutX+layoutRects[0] < x && x < layoutX+layoutRects[0]+layoutRects[layoutIndex+1] && layoutY+layoutRects[layoutIndex] < y && y < layoutY+layoutRects[layoutIndex]+layoutRects[layoutIndex+2]) {
                if (GameData.isAwake || GameData.isDead || GameData.isSuccess || GameData.isSwitched) {
                    selectedIndex   = 0;
                    currentState    = 3;
                    if (GameData.isSuccess) {
                        isLastQuestion = false;
                    }
                    GameData.isAwake = false;
                    GameData.isDead  = false;
                    GameData.isSuccess  = false;
                    GameData.isSwitched = false;
                }
            }
        }
        return -1;
    }

    /**
     * Stops the loop and drops the images before replacing this screen with a fresh MainCanvas3.
     */
    private void exitToMenu() {
        isRunning  = false;
        bgImages        = null;
        gameThread = null;
        AlteTro.instance.menuScreen = new MainCanvas3();
        AlteTro.instance.menuScreen.setFullScreenMode(true);
        AlteTro.instance.setScreen(this, AlteTro.instance.menuScreen);
    }

    // ========== 游戏主循环 ==========

    public void run() {
        Runtime jvm = Runtime.getRuntime();
        while (isRunning) {
            try {
                // Forces a collection only when free memory falls below 100 bytes.
                if (jvm.freeMemory() < 100L) {
                    System.gc();
                }
                // Sleeps first and then draws; this pause paces both the line reveal and the timer
                // countdown.
                Thread.sleep(200L);
                // Checked again because hideNotify may have cleared isRunning during the sleep.
                if (isRunning) {
                    drawFrame();
                    repaint();
                    serviceRepaints();
                }
                // && binds tighter than ||, so this reads as (length and marker checks) or second
                // character '稍' or second character '慢'. The last two match this class's wait
                // texts such as "请稍候..." and its farewell "您慢走...", so those texts hide the answer
                // box and submit button.
                if (GameData.sessionToken != null && GameData.sessionToken.length() > 10 && GameData.sessionToken.charAt(2) == '大' && GameData.sessionToken.charAt(6) == '闪' || GameData.sessionToken.charAt(1) == '稍' || GameData.sessionToken.charAt(1) == '慢') {
                    isHidden = true;
                } else {
                    isHidden = false;
                }
                // Short-circuit means spareCounter only counts passes where timer was positive.
                // From 100, the eleventh such pass sets timer to 0, and after that timer keeps
                // going down below 0.
                if (timer-- > 0 && ++spareCounter > 10) {
                    spareCounter = 0;
                    timer        = 0;
                }
                // A new-text reply: repaginate to 9 lines and clear the flags so this happens once
                // per reply.
                if (GameData.isLoaded || GameData.isScrolling) {
                    paginate(9);
                    GameData.isLoaded    = false;
                    GameData.isScrolling = false;
                }
                // A result reply. isLastQuestion becomes true only when isDead arrives without
                // isSaved or isAwake; for example, isDead alone gives the next-question button,
                // while isAwake keeps submit. The text is copied into panelContent and split into
                // 6-line pages for state 3.
                if (GameData.isDead || GameData.isAwake || GameData.isSaved) {
                    if (!GameData.isSaved && !GameData.isAwake) {
                        isLastQuestion = true;
                    } else {
                        isLastQuestion = false;
                    }
                    GameData.isDead  = false;
                    GameData.isAwake = false;
                    GameData.isSaved = false;
                    panelContent       = GameData.sessionToken;
                    paginate(6);
                    currentState = 3;
                }
                // Reached on the pass where the forced reset makes timer exactly 0 after a leave
                // action.
                if (stopFlag && timer == 0) {
                    exitToMenu();
                }
            } catch (Exception e) {
                System.out.println("clf_yqsy run error!");
            }
        }
    }

    // ========== 命令 ==========
    public void commandAction(Command description, Displayable displayable) {
        // OK stores the typed text as the answer and brings this canvas back; cancel brings it
        // back and keeps the old answer.
        if (description == confirmCmd) {
            inputPrompt = inputDialog.getString();
            AlteTro.instance.display.setCurrent(this);
        } else if (description == exitCommand) {
            AlteTro.instance.display.setCurrent(this);
        }
    }
}
