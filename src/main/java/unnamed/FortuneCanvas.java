/*
 * Runs a touch-driven screen that is either a fortune-telling page (state 16) or a money house for
 * deposits and withdrawals (state 29), chosen from GameData.timeoutSeconds in the constructor.
 * Showing the canvas calls showNotify, which loads the images for that state and starts a thread.
 * The thread's run loop ticks every 100 ms, advances the timers, reads server replies out of
 * GameData flags and redraws through drawState into the GameCanvas off-screen buffer. Touch input
 * comes in two steps: pointerPressed hit-tests and records selectedId, then pointerReleased acts
 * on it and resets it to -1. Requests go out as packets handed to the writer thread, and
 * commandAction copies TextBox input back into amount and birthday.
 */
package unnamed;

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
 *  占卜与钱庄界面
 */
public class FortuneCanvas extends GameCanvas implements Runnable, CommandListener
{
    /**
     * Text for the speech area or popup panel; run replaces it with GameData.sessionToken when
     * replies arrive, and drawBank reveals it line by line.
     */
    private StringBuffer message;
    private int entryCode;
    private boolean needsRedraw = true;
    /**
     * Screen mode: 16 is the fortune page, 29 the money house and 0 a waiting notice, while
     * hitTest maps state 10 to action 163.
     */
    private int state;
    private int pendingAction = -1;
    /**
     * Control picked by the last pointerPressed; pointerReleased dispatches on it and sets it back
     * to -1, and the draw methods highlight the matching button meanwhile.
     */
    private int selectedId;

    private boolean running;
    private Thread thread;
    private Image images[];

    /**
     * Both counters rise once per run tick and wrap to 0 after passing 100; only their parity is
     * read, to alternate the mouth and cursor frames.
     */
    private int frameTick;
    private int blinkTick;
    /**
     * Counts down from 10 while pressing is set, and its value also picks the crystal ball frame.
     */
    private int shakeTimer;
    /**
     * Number of wrapped message lines drawBank currently shows; setting it to 0 restarts the
     * line-by-line reveal.
     */
    private int charIndex;
    private int scrollY;
    /**
     * Ticks left for the talking-mouth animation, and also the delay before leaving after exit is
     * pressed (10 ticks of about 100 ms).
     */
    private int cooldown;
    /**
     * Amount typed for saving or fetching; 0 means nothing entered.
     */
    private int amount;

    private String birthday;
    /**
     * Set once exit is chosen in the money house; it stops further hit testing and makes run leave
     * when cooldown reaches 0.
     */
    private boolean finished;
    private boolean pressing;
    // 窗口的命令 OK
    private Command okCommand;
    // 窗口的命令 取消
    private Command backCommand;

    private TextBox amountBox;
    private TextBox birthdayBox;
    /**
     * Ticks during which the fortune page keeps its greeting panel on screen.
     */
    private int introTimer;
    /**
     * Graphics of the GameCanvas off-screen buffer; every draw method paints into it, and repaint
     * puts it on screen.
     */
    private Graphics gfx;

    /**
     * Cleared while a save or fetch request is outstanding so no second one is sent, and set again
     * when run sees a reply flag.
     */
    private boolean canTransact;

    public FortuneCanvas(MainCanvas3 menucanvas, int i)
    {
        // false leaves key events delivered to the key handlers as usual.
        super(false);
        thread = null;
        cooldown = 10;
        amount = 0;
        birthday = "";
        message = new StringBuffer("");
        canTransact = true;
        super.setFullScreenMode(true);
        gfx = getGraphics();
        entryCode = i;
        needsRedraw = true;
        // Only the fortune mode gets the 15-tick greeting delay.
        state = GameData.timeoutSeconds;
        if(state == 16)
        {
            introTimer = 15;
        }
        // Making the canvas current leads the platform to call showNotify, which loads the images
        // and starts the run thread.
        AlteTro.instance.display.setCurrent(this);
    }

    /**
     * 覆盖GameCanvas.paint(javax.microedition.lcdui.Graphics)方法
     */
    public void paint(Graphics g)
    {
        // GameCanvas paint copies the off-screen buffer, so everything visible comes from
        // drawState.
        super.paint(g);
    }

    /**
     * 根据状态画
     */
    public void drawState()
    {
        // Drops the menu screen reference held by AlteTro while this canvas is drawing.
        if(AlteTro.instance.menuScreen != null)
        {
            AlteTro.instance.menuScreen = null;
        }
        switch(state)
        {
        case 0: // '\0'
            drawWaiting(gfx);
            break;

        case 16: // '\020'
            drawBirthday(gfx);
            // The message panel shows during the greeting ticks or while an error or reply popup
            // is flagged, and only when there is text.
            if((introTimer > 0 || GameData.isRecording || GameData.isOpen) && message.length() != 0)
            {
                PanelDrawer.drawPanel(gfx, message.toString(), 20, 50, 10, 0, null, null, -1);
            }
            break;

        case 29: // '\035'
            drawBank(gfx);
            break;
        }
    }
    /**
     * 准备工作
     */
    private void drawWaiting(Graphics g)
    {
        g.setColor(0xff0000);
        g.drawString("请您稍候......", 50, 50, 20);
    }

    /**
     * 占卜界面
     */
    private void drawBirthday(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        int j = 0;
        int k = 0;
        // Draws three star clusters, stepping 20 px right and 70 px down each time, anchored
        // top-left (20 = TOP | LEFT).
        for(int i = 0; i < 3; i++)
        {
            j += 20;
            k += 70;
            g.drawImage(images[0], j, k, 20);
            g.drawImage(images[1], j - 9, k + 3, 20);
            g.drawImage(images[2], j + 11, k - 12, 20);
            g.drawImage(images[3], j + 54, k + 5, 20);
        }

        g.drawImage(images[11], 40, 0, 20);
        g.drawImage(images[7], 5, 200, 20);
        g.drawImage(images[10], 5, 200, 20);
        // 8 | 0x20 anchors these frame pieces by their right and bottom edges at the screen corner
        // 235,319.
        g.drawImage(images[8], 235, 319, 8 | 0x20);
        g.drawImage(images[9], 235, 319, 8 | 0x20);
        // The clip limits each ball frame to a 100x100 box at 105,140.
        g.setClip(105, 140, 100, 100);
        if(pressing)
        {
            // The shake frame picks image 4, 5 or 6 from shakeTimer; for example, shakeTimer 10
            // gives 10 % 3 + 4 = 5.
            int l = (shakeTimer % 3) + 4;
            g.drawImage(images[l], 105, 140, 20);
        } else
        {
            g.drawImage(images[4], 105, 140, 20);
        }
        g.setClip(0, 0, 240, 320);
        g.setColor(0xeaeaaa);
        g.fillRect(140, 225, 75, 20);
        g.setColor(0xffffff);
        g.drawString("请输入您的生日: ", 20, 225, 20);
        g.setColor(255);
        g.drawString(birthday, 140, 225, 20);
        // panel_E_O holds two 54 px button faces side by side: drawing at x 65 shows the left,
        // highlighted face in the clip, and drawing at 11 slides the right face under it.
        if(selectedId == 162)
        {
            g.setClip(65, 270, 54, 25);
            g.drawImage(images[12], 65, 270, 20);
            g.setColor(0xff0000);
        } else
        {
            g.setClip(65, 270, 54, 25);
            g.drawImage(images[12], 11, 270, 20);
            g.setColor(0);
        }
        // Centres the label in the 25 px button; for example, a 15 px font gives y = 270 + 5 =
        // 275.
        g.drawString("离开", 75, 270 + (25 - Font.getDefaultFont().getHeight()) / 2, 20);
        if(selectedId == 161)
        {
            g.setClip(140, 270, 54, 25);
            g.drawImage(images[12], 140, 270, 20);
            g.setColor(0xff0000);
        } else
        {
            g.setClip(140, 270, 54, 25);
            g.drawImage(images[12], 86, 270, 20);
            g.setColor(0);
        }
        g.drawString("确定", 150, 270 + (25 - Font.getDefaultFont().getHeight()) / 2, 20);
    }

    private void drawBank(Graphics g)
    {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(0x42270c);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Tiles the background strip every 5 px from x 32 to 202.
        for(int i = 32; i < 207; i += 5)
        {
            g.drawImage(images[0], i, 0, 20);
        }

        g.setClip(50, 23, 14, 212);
        g.drawImage(images[4], 50, 23, 20);
        // Drawing the side image at 171 under a clip that starts at 185 shows the strip 14 px into
        // the image, which forms the right border.
        g.setClip(185, 23, 14, 212);
        g.drawImage(images[4], 171, 23, 20);
        g.setClip(0, 0, 240, 320);
        g.drawImage(images[5], 50, 8, 20);
        g.drawImage(images[5], 50, 232, 20);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Each button swaps to its pressed image while selectedId names it, which lasts from press
        // to release.
        if(selectedId == 293)
        {
            g.drawImage(images[8], 100, 120, 20);
        } else
        {
            g.drawImage(images[1], 100, 120, 20);
        }
        if(selectedId == 294)
        {
            g.drawImage(images[10], 100, 155, 20);
        } else
        {
            g.drawImage(images[9], 100, 155, 20);
        }
        if(selectedId == 290)
        {
            g.drawImage(images[12], 80, 190, 20);
        } else
        {
            g.drawImage(images[11], 80, 190, 20);
        }
        g.drawImage(images[6], 150, 75, 20);
        g.drawImage(images[7], 90, 178, 20);
        if(selectedId == 291)
        {
            g.drawImage(images[14], 145, 190, 20);
        } else
        {
            g.drawImage(images[13], 145, 190, 20);
        }
        g.setColor(0);
        g.fillRect(100, 48, 65, 18);
        g.drawString("银两", 65, 50, 20);
        g.drawString("两", 170, 50, 20);
        g.drawString("现金", 65, 70, 20);
        g.drawString("两", 170, 70, 20);
        g.drawString("存款", 65, 90, 20);
        g.drawString("两", 170, 90, 20);
        g.setColor(0xeeeeaa);
        // While an amount is set, an appended bar blinks on even blinkTick values; otherwise a tap
        // prompt fills the box that hitTest treats as the amount field.
        if(amount > 0)
        {
            if(blinkTick % 2 == 0)
            {
                g.drawString((new StringBuffer()).append(String.valueOf(amount)).append("|").toString(), 100, 50, 20);
            } else
            {
                g.drawString(String.valueOf(amount), 100, 50, 20);
            }
        } else
        {
            g.drawString("请点击", 100, 49, 20);
        }
        g.setColor(0);
        // Cash shows gold and deposit shows balance. The save and fetch checks compare
        // against these same strings.
        g.drawString(GameData.gold, 100, 70, 20);
        g.drawString(GameData.balance, 100, 90, 20);
        // Builds a translucent fill from one ARGB value, with alpha processed, sized to the dialog
        // image and painted beneath it.
        int pixels[] = new int[42000];
        int j = 0xa8314f81;
        for(int k = 0; k < pixels.length; k++)
        {
            pixels[k] = j;
        }

        g.drawImage(Image.createRGBImage(pixels, images[15].getWidth(), images[15].getHeight(), true), 0, 225, 20);
        g.drawImage(images[15], 0, 225, 20);
        g.drawImage(images[2], -20, 182, 20);
        g.setClip(16, 237, 24, 16);
        // The mouth alternates between two 24 px frames on even frameTick values, but only while
        // cooldown is positive, so it moves for about 10 ticks after an action.
        if(frameTick % 2 == 0 && cooldown > 0)
        {
            g.drawImage(images[3], 15, 237, 20);
        } else
        {
            g.drawImage(images[3], -9, 237, 20);
        }
        g.setClip(80, 225, 160, 80);
        g.setColor(0xeeeeaa);
        // PanelDrawer.wrapText splits the message with argument 8, and the lines are drawn 18 px
        // apart from y 230.
        String lines[] = PanelDrawer.wrapText(message.toString(), 8);
        // Each call shows one more line than the last because charIndex rises after drawing; with
        // 3 lines, successive frames show 0, 1 and 2 lines, then all 3 from then on.
        if(charIndex < lines.length)
        {
            int l = 0;
            for(int y = 230; l < charIndex; y += 18)
            {
                g.drawString(lines[l], 85, y, 20);
                l++;
            }

            charIndex++;
        } else
        {
            int line = 0;
            for(int y = 230; line < lines.length; y += 18)
            {
                g.drawString(lines[line], 85, y, 20);
                line++;
            }

        }
    }

    /**
     * 指针放开
     */
    public void pointerReleased(int i, int j)
    {
        // A release with nothing selected only marks the screen for redraw.
        if(selectedId == -1)
        {
            needsRedraw = true;
            return;
        }
        switch(selectedId)
        {
        // Confirm on the fortune page shakes the ball for about 10 ticks whatever the outcome.
        case 161: // '\241'
            pressing = true;
            shakeTimer = 10;
            // A valid birthday is sent with the seat and focus text through the writer thread;
            // otherwise the isOpen popup shows the error text, which run copies into message.
            if(isValidDate(birthday))
            {
                byte fortunePacket[] = GameRequestBuilder.fortuneTelling(GameData.defaultSeat, GameData.focusText, birthday);
                AlteTro.instance.writerThread.setPendingData(fortunePacket);
                GameData.isDirty = true;
                GameData.isSelected = true;
            } else
            {
                GameData.isOpen = true;
                GameData.sessionToken = "请正确的输入您的生日，本仙很忙，没空和你玩猜谜!";
            }
            break;

        // Leave replaces this canvas with a fresh MainCanvas3.
        case 162: // '\242'
            AlteTro.instance.menuScreen = new MainCanvas3();
            AlteTro.instance.menuScreen.setFullScreenMode(true);
            AlteTro.instance.setScreen(this, AlteTro.instance.menuScreen);
            break;

        // Reached from state 10, this switches to the fortune page and draws at once rather than
        // waiting for the next tick.
        case 163: // '\243'
            message = new StringBuffer("0");
            needsRedraw = true;
            state = 16;
            drawState();
            repaint();
            serviceRepaints();
            break;

        // Clear resets the amount and restarts the reveal with a prompt.
        case 290:
            charIndex = 0;
            message = new StringBuffer("客官,您先别急，慢慢填");
            amount = 0;
            break;

        // Exit runs once; the farewell plays for 10 ticks, about one second, before run switches
        // to the menu.
        case 291:
            if(!finished)
            {
                message = null;
                charIndex = 0;
                message = new StringBuffer("欢迎您再次光临,您慢走");
                cooldown = 10;
                finished = true;
            }
            break;

        // Save needs a positive amount no larger than the cash in GameData.gold; for example,
        // amount 500 with gold "300" gives the not-enough-cash reply and sends nothing.
        case 293:
            message = new StringBuffer("");
            cooldown = 10;
            // The checks run in order: no positive amount, then more than the cash on hand, then a
            // request already pending.
            if(amount <= 0)
            {
                charIndex = 0;
                message = new StringBuffer("客官,你别老拿我们开心了,不给钱怎么存阿,呵呵!");
            } else
            if(amount > Integer.parseInt(GameData.gold))
            {
                charIndex = 0;
                message = new StringBuffer("客官,您身上的现金不够啊,要不您先再去筹点银子,呵呵");
            } else
            if(canTransact)
            {
                charIndex = 0;
                message = new StringBuffer("客官,请您稍候......");
                byte savePacket[] = GameRequestBuilder.saveMoney(GameData.defaultSeat, GameData.focusText, amount);
                AlteTro.instance.writerThread.setPendingData(savePacket);
                GameData.isSelected = true;
                canTransact = false;
            }
            break;

        // Fetch mirrors save but checks against the deposit in GameData.balance.
        case 294:
            message = new StringBuffer("");
            cooldown = 10;
            if(amount <= 0)
            {
                charIndex = 0;
                message = new StringBuffer("客官,你别老拿我们开心了,呵呵!");
            } else
            if(amount > Integer.parseInt(GameData.balance))
            {
                charIndex = 0;
                message = new StringBuffer("客官,您在本号存的银子看起来不够数阿,呵呵!");
            } else
            if(canTransact)
            {
                charIndex = 0;
                message = new StringBuffer("客官,请您稍候......");
                byte fetchPacket[] = GameRequestBuilder.fetchMoney(GameData.defaultSeat, GameData.focusText, amount);
                AlteTro.instance.writerThread.setPendingData(fetchPacket);
                GameData.isSelected = true;
                canTransact = false;
            }
            cooldown = 10;
            break;
        }
        // Clearing the selection here means each press acts on at most one release.
        selectedId = -1;
    }

    /**
     * 指针按下
     */
    public void pointerPressed(int i, int j)
    {
        int hit = -1;
        // Hit testing runs only while needsRedraw is set and stops for good after exit; hitTest
        // records selectedId for the release that follows.
        if(needsRedraw)
        {
            if(!finished)
            {
                hit = hitTest(i, j);
            }
            if(hit != -1)
            {
                needsRedraw = true;
                return;
            }
        }
    }

    private int hitTest(int i, int j)
    {
        int k = -1;
        // Money house hit boxes use strict bounds, and save, fetch and clear also need canTransact
        // while exit does not.
        if(state == 29)
        {
            // Tapping the amount field opens a numeric TextBox (constraint 2) of up to 8
            // characters with OK (type 4) and Back (type 3) commands, and commandAction brings
            // this screen back.
            if(100 < i && i < 100 + 65 && 48 < j && j < 48 + 18)
            {
                amountBox = new TextBox("请输入金钱数：", "", 8, 2);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                amountBox.addCommand(okCommand);
                amountBox.addCommand(backCommand);
                amountBox.setCommandListener(this);
                AlteTro.instance.display.setCurrent(amountBox);
            } else
            if(100 < i && i < 100 + 80 && 120 < j && j < 120 + 25 && canTransact)
            {
                selectedId = 293;
                return 293;
            }
            if(100 < i && i < 100 + 80 && 155 < j && j < 155 + 25 && canTransact)
            {
                selectedId = 294;
                return 294;
            }
            if(80 < i && i < 80 + 40 && 190 < j && j < 190 + 30 && canTransact)
            {
                selectedId = 290;
                return 290;
            }
            if(145 < i && i < 145 + 40 && 190 < j && j < 190 + 30)
            {
                selectedId = 291;
                return 291;
            }
        }
        if(state == 16)
        {
            // Confirm is tested before the popup check, so it still works while a popup is shown.
            if(135 < i && i < 135 + 65 && 260 < j && j < 260 + 40)
            {
                selectedId = 161;
                return 161;
            }
            // Any other tap while a popup is up closes it and clears sessionToken instead of
            // hitting a control.
            if(GameData.isRecording || GameData.isOpen)
            {
                GameData.isRecording = false;
                GameData.isOpen = false;
                GameData.sessionToken = "";
                return -1;
            }
            if(118 < i && i < 118 + 90 && 220 < j && j < 220 + 20)
            {
                // Selection 160 has no release action, because the TextBox takes over input.
                birthdayBox = new TextBox("请输入您的生日(如19790512)", "", 8, 2);
                okCommand = new Command("确定", 4, 0);
                backCommand = new Command("返回", 3, 1);
                birthdayBox.addCommand(okCommand);
                birthdayBox.addCommand(backCommand);
                birthdayBox.setCommandListener(this);
                AlteTro.instance.display.setCurrent(birthdayBox);
                selectedId = 160;
                return 160;
            }
            if(60 < i && i < 60 + 65 && 260 < j && j < 260 + 40)
            {
                selectedId = 162;
                return 162;
            }
        }
        // In state 10 any tap becomes action 163.
        if(state == 10)
        {
            return 163;
        } else
        {
            return k;
        }
    }

    private boolean isValidDate(String s)
    {
        // Expects eight yyyyMMdd digits, as the birthday TextBox prompt shows.
        if(s.length() != 8)
        {
            return false;
        }
        int i = Integer.parseInt(s.substring(0, 4));
        int j = Integer.parseInt(s.substring(4, 6));
        int k = Integer.parseInt(s.substring(6, 8));
        // Rejects a day of 0 or above 31, month 0, and years outside 1900 to 2003.
        if(k > 31 || k == 0 || j == 0 || i < 1900 || i > 2003)
        {
            return false;
        }
        // Months in this list are capped at 30 days.
        if((j == 2 || j == 4 || j == 6 || j == 9 || j == 11) && k > 30)
        {
            return false;
        }
        // Leap years allow 29 February and others allow 28; 20000229 passes because 2000 % 400 ==
        // 0, while 19000229 fails because 1900 is divisible by 100 but not by 400.
        if(i % 4 == 0 && i % 100 != 0 || i % 400 == 0)
        {
            if(j == 2 && k > 29)
            {
                return false;
            }
        } else
        if(j == 2 && k > 28)
        {
            return false;
        }
        return true;
    }

    /**
     * 线程开始工作
     */
    public void run()
    {
        Runtime runtime = Runtime.getRuntime();
        while(running)
        {
            try
            {
                // Requests garbage collection when free heap falls below 500 bytes.
                if(runtime.freeMemory() < 500L)
                {
                    System.gc();
                }
                if(frameTick++ > 100)
                {
                    frameTick = 0;
                }
                if(blinkTick++ > 100)
                {
                    blinkTick = 0;
                }
                if(cooldown > 0)
                {
                    cooldown--;
                }
                // Starting from 10, the ball shakes for 11 ticks, until shakeTimer drops below 0.
                if(pressing && --shakeTimer < 0)
                {
                    shakeTimer = 0;
                    pressing = false;
                }
                // After exit, leaves for a new MainCanvas3 once the farewell cooldown has run out.
                if(finished && cooldown == 0)
                {
                    AlteTro.instance.menuScreen = new MainCanvas3();
                    AlteTro.instance.menuScreen.setFullScreenMode(true);
                    AlteTro.instance.setScreen(this, AlteTro.instance.menuScreen);
                }
                // Any of these four flags means a reply arrived: its text in sessionToken becomes
                // the message, the flags are cleared so it is handled once, the screen goes to the
                // money house state and a new transaction is allowed.
                if(GameData.isConfirmed || GameData.isChecked || GameData.isSkipped || GameData.isInvited)
                {
                    message = new StringBuffer(GameData.sessionToken);
                    GameData.isConfirmed = false;
                    GameData.isChecked = false;
                    GameData.isSkipped = false;
                    GameData.isInvited = false;
                    state = 29;
                    canTransact = true;
                }
                // While an error or reply popup is flagged, the message follows sessionToken on
                // every tick.
                if((GameData.isOpen || GameData.isRecording) && GameData.sessionToken != null)
                {
                    message = new StringBuffer(GameData.sessionToken);
                }
                // The greeting delay counts down first; once it is over, a message starting with
                // this character is cleared.
                if(state == 16 && introTimer > 0)
                {
                    introTimer--;
                } else
                if(message.length() != 0 && message.charAt(0) == '\u8C08')
                {
                    message = new StringBuffer("");
                }
                // This 100 ms sleep sets the tick length that every timer in this class counts in.
                Thread.sleep(100L);
                drawState();
                repaint();
                serviceRepaints();
            }
            catch(Exception exception)
            {
                // An error ends only the current tick, and the loop carries on.
                System.out.println((new StringBuffer()).append("[HJQZ + BXG RUN ERROR] ").append(exception.getMessage()).toString());
            }
        }
    }

    /**
     * 覆盖GameCanvas.hideNotify()方法，停止线程
     */
    public void hideNotify()
    {
        // Stops the loop after its current tick and lets showNotify start a fresh thread.
        running = false;
        thread = null;
    }

    /**
     * 加载当前状态的图片并启动线程
     */
    public void showNotify()
    {
        // Images and the opening message load only on the first show, so returning from a TextBox
        // keeps the current message and amount.
        if(images == null)
        {
            try
            {
                switch(state)
                {
                case 16: // '\020'
                    // drawBirthday reads this index order: 0-3 stars, 4-6 ball frames, 7-10 frame
                    // pieces, 11 title, 12 buttons.
                    images = new Image[14];
                    images[0] = Image.createImage("/hjyz/star0.png");
                    images[1] = Image.createImage("/hjyz/star1.png");
                    images[2] = Image.createImage("/hjyz/star2.png");
                    images[3] = Image.createImage("/hjyz/star3.png");
                    images[4] = Image.createImage("/hjyz/ball0.png");
                    images[5] = Image.createImage("/hjyz/ball1.png");
                    images[6] = Image.createImage("/hjyz/ball2.png");
                    images[7] = Image.createImage("/hjyz/frame0.png");
                    images[8] = Image.createImage("/hjyz/frame1.png");
                    images[9] = Image.createImage("/hjyz/frame2.png");
                    images[10] = Image.createImage("/hjyz/frame3.png");
                    images[11] = Image.createImage("/hjyz/carlin.png");
                    images[12] = Image.createImage("/common/panel_E_O.png");
                    message = new StringBuffer("谈古论今，看命测字，无所不能！");
                    break;

                case 29: // '\035'
                    // drawBank reads this index order, where 1/8, 9/10, 11/12 and 13/14 are the
                    // normal and pressed faces of save, fetch, clear and exit.
                    images = new Image[16];
                    images[0] = Image.createImage("/hjyz/back.png");
                    images[1] = Image.createImage("/hjyz/imgSave.png");
                    images[2] = Image.createImage("/hjyz/boss.png");
                    images[3] = Image.createImage("/hjyz/mouth.png");
                    images[4] = Image.createImage("/hjyz/side.png");
                    images[5] = Image.createImage("/hjyz/top_bottom.png");
                    images[6] = Image.createImage("/hjyz/sign0.png");
                    images[7] = Image.createImage("/hjyz/sign1.png");
                    images[8] = Image.createImage("/hjyz/imgSave1.png");
                    images[9] = Image.createImage("/hjyz/imgFetch.png");
                    images[10] = Image.createImage("/hjyz/imgFetch1.png");
                    images[11] = Image.createImage("/hjyz/imgClear.png");
                    images[12] = Image.createImage("/hjyz/imgClear1.png");
                    images[13] = Image.createImage("/hjyz/imgExit.png");
                    images[14] = Image.createImage("/hjyz/imgExit1.png");
                    images[15] = Image.createImage("/common/imgTalkBackL.png");
                    message = new StringBuffer("这位客官,欢迎光临本号,有什么吩咐您尽管说");
                    charIndex = 0;
                    scrollY = 260;
                    break;
                }
            }
            catch(Exception exception)
            {
                // A failed load is logged, and the entries after it stay null.
                System.out.println((new StringBuffer()).append("Hjqz_Bxg init error! ").append(exception.getMessage()).toString());
            }
        }
        running = true;
        // Only one run thread is started at a time; hideNotify clears the reference so the next
        // show starts another.
        if(thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * 处理文本框的命令
     * @param command 命令
     * @param displayable 发出命令的文本框
     */
	public void commandAction(Command command, Displayable displayable)
    {
        // The command is not inspected, so both OK and Back take the current text, and an empty
        // amount field sets amount to 0.
        if((TextBox)displayable == amountBox)
        {
            if(!amountBox.getString().equals(""))
            {
                amount = Integer.parseInt(amountBox.getString());
            } else
            {
                amount = 0;
            }
            AlteTro.instance.display.setCurrent(this);
        }
        if((TextBox)displayable == birthdayBox)
        {
            // The birthday is stored as typed; isValidDate checks it only when confirm is
            // released.
            birthday = birthdayBox.getString();
            AlteTro.instance.display.setCurrent(this);
        }
    }
}
