/*
 * Runs the touch-driven login and registration screens of a MIDP game canvas, which switches among
 * four states: 0 login form, 1 registration form, 2 login form with a message panel, 3
 * registration form with a message panel. A touch is mapped by hitTest to a button code in
 * pointerPressed, and pointerReleased acts on that code: it changes screenState, edits text
 * through TextBoxes, or queues a login or register request on the shared writer thread. A thread
 * started in showNotify repaints every 100 ms and resends the queued request on a countdown. The
 * same thread watches GameData flags (isSpecial, isRepeat, isDone) and finally saves the profile
 * and opens the main menu canvas. Most state is shared through GameData statics: focusText and
 * keyText hold account and password, and sessionToken holds the panel message, whose first and
 * third characters pick the dialog buttons and what they do.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;

import altetro.AlteTro;

public class LoginCanvas extends GameCanvas implements Runnable, CommandListener
{
    /**
     * Static, so it outlives this canvas; commandAction cuts it to at most four characters, and
     * startRegister and the resend in run send it as the registration nickname.
     */
    public static String nickname = "";
    private String lastNickname = "";
    /**
     * Registration PIN of up to four digits from pinBox; commandAction also copies it into
     * GameData.keyText, and case 30 of pointerReleased copies it back.
     */
    private String password = "";
    private boolean initialized = false;
    private Thread thread;
    private TextBox nameBox;
    private TextBox passwordBox;
    private TextBox nicknameBox;
    private TextBox pinBox;
    private Command okCommand;
    private Command backCommand;
    /**
     * 0 login form, 1 registration form, 2 login form plus message panel, 3 registration form plus
     * message panel; paint and hitTest both switch on it.
     */
    private int screenState;
    private boolean running;
    private boolean cursorVisible;
    /**
     * Gender picked on the registration form; register requests send one of two fixed strings
     * chosen by it.
     */
    private boolean female;
    private boolean dirty;
    /**
     * Counted down once per 100 ms tick of run while countdownEnabled is set, so the value 100
     * gives roughly ten seconds before a resend.
     */
    public int countdown;
    /**
     * Raised by each resend in run; once it passes 2, run reports a timeout and resets it to 0,
     * and hitTest state 2 treats a value above 3 as a failed attempt.
     */
    public int retryCount;
    /**
     * On the login form 0 is the account field and 1 the password field; hitTest state 1 sets 1
     * for the nickname box and 2 for the PIN box.
     */
    private int focusField;
    /**
     * Button code returned by hitTest, -1 when no button is held; the draw methods show the
     * pressed image for it and pointerReleased dispatches on it.
     */
    private int selectedButton;
    /**
     * Loaded in this order from /login/<name>.png, so the draw methods address each picture by its
     * index here; reordering the names moves every image.
     */
    private String[] imageNames = new String[] {"imgBack", "imgLogo", "imgScrollv", "imgRegist", "imgRegist1", "imgLogin", "imgLogin1", "imgExit", "imgExit1", "imgSignet", "Lg_left", "imgText", "imgRSelect", "imgRSex", "imgLPerson", "Rg_left"};
    private Image[] images;
    /**
     * Set by PanelDrawer.drawPanel at the end of drawMessage; hitTest in states 2 and 3 indexes it
     * relative to labelMode, so a panel must have been painted before those taps are tested.
     */
    private int[] layoutBounds;
    /**
     * Captions handed to drawPanel; drawMessage rewrites slots 1 and 3 on every paint, depending
     * on the current message.
     */
    private String[] buttonLabels;
    /**
     * Passed to drawPanel and also used by hitTest as the offset into layoutBounds; drawMessage
     * sets 0, 1 or 2 from the message text and the flags.
     */
    private int labelMode;
    private int panelX;
    private int panelY;
    // index of the dialog button being pressed, -1 when none
    private int pressedDialogButton = -1;

    /**
     * While true, run counts down and resends; a cancel, a refused registration, the SMS prompt, a
     * repeat failure, a timeout or a finished flow turn it off.
     */
    private boolean countdownEnabled;
    /**
     * Tells run to resend the register request when the countdown expires; loginMode does the same
     * for the login request, and both are checked.
     */
    private boolean registerMode;
    private boolean loginMode;
    /**
     * Text actually drawn in the panel; rebuilt from sessionToken on every paint so the spinner
     * suffix never piles up.
     */
    private String messageText;
    private boolean savePending = false;
    /**
     * Cycles 0, 1, 2 across paints to pick the next spinner character.
     */
    private int spinnerStep = 0;
    /**
     * Set when the user confirms the SMS prompt in state 2; run then sends the SMS just before
     * leaving for the main menu.
     */
    private boolean shouldSendSms = false;
    /**
     * Cleared when a login in progress is cancelled, which keeps run from treating a late
     * isSpecial as a successful login; startLogin sets it again.
     */
    private boolean allowSave = true;
    private String versionText;

    /**
     * false in super means key events are delivered as normal rather than suppressed for
     * getKeyStates.
     */
    public LoginCanvas()
    {
        super(false);
        this.versionText = "\u7248\u672c " + AlteTro.instance.getAppProperty("MIDlet-Version");

        // Dropping the shared client and thread references makes the next startLogin or
        // startRegister build fresh ones.
        AlteTro.instance.networkClient = null;
        AlteTro.instance.readerThread = null;
        AlteTro.instance.writerThread = null;

        try
        {
            // Type 4 is Command.OK and type 3 is Command.CANCEL; commandAction compares by
            // identity, so these same objects must be added to every TextBox.
            this.okCommand = new Command("\u786e\u5b9a", 4, 0);
            this.backCommand = new Command("\u8fd4\u56de", 3, 1);
            this.panelX = 2;
            this.panelY = 20;
            this.labelMode = 1;
            // Slots 1 and 3 hold the two dialog captions; drawMessage overwrites them before each
            // panel is drawn.
            this.buttonLabels = new String[4];
            this.buttonLabels[0] = "1";
            this.buttonLabels[3] = "\u786e\u5b9a";
            this.buttonLabels[2] = "2";
            this.buttonLabels[1] = "\u53d6\u6d88";
        }
        catch (Exception exception) {}

        this.screenState = 0;
    }

    /**
     * The client and each thread are created only when their reference is null, so repeated calls
     * reuse the running ones and only queue a new request.
     */
    public void startRegister()
    {
        // Clearing isDone first means run's state 3 check waits for a fresh success, and isTouched
        // marks the registration flow for drawMessage and pointerReleased.
        GameData.isDone = false;
        GameData.isTouched = true;
        this.countdownEnabled = true;
        this.lastNickname = nickname;

        if (AlteTro.instance.networkClient == null)
        {
            AlteTro.instance.networkClient = new NetworkClient();
        }

        if (AlteTro.instance.readerThread == null)
        {
            AlteTro.instance.readerThread = AlteTro.instance.networkClient.startReader();
            GameData.isBusy = true;
            AlteTro.instance.readerThread.start();
        }

        if (AlteTro.instance.writerThread == null)
        {
            AlteTro.instance.writerThread = AlteTro.instance.networkClient.startWriter();
            GameData.isDirty = true;
            AlteTro.instance.writerThread.start();
        }

        // 100 ticks of 100 ms before run sends the same request again.
        this.countdown = 100;
        this.registerMode = true;

        byte[] inputData =
        GameRequestBuilder.register(GameData.defaultSeat, nickname, this.password,
            this.female ? "\u5973" : "\u7537");
        // The data is queued before isSelected is set, so the writer never sees the flag without
        // bytes waiting.
        AlteTro.instance.writerThread.setPendingData(inputData);
        GameData.isSelected = true;
        GameData.readEnabled = true;
    }

    /**
     * Same startup as startRegister, but it sends the account and password from GameData and sets
     * loginMode so run resends a login instead.
     */
    public void startLogin()
    {
        // Re-arms the success path in run that a previous cancel may have turned off.
        this.allowSave = true;
        this.countdownEnabled = true;

        if (AlteTro.instance.networkClient == null)
        {
            AlteTro.instance.networkClient = new NetworkClient();
        }

        if (AlteTro.instance.readerThread == null)
        {
            AlteTro.instance.readerThread = AlteTro.instance.networkClient.startReader();
            GameData.isBusy = true;
            AlteTro.instance.readerThread.start();
        }

        if (AlteTro.instance.writerThread == null)
        {
            AlteTro.instance.writerThread = AlteTro.instance.networkClient.startWriter();
            GameData.isDirty = true;
            AlteTro.instance.writerThread.start();
        }

        this.loginMode = true;
        this.countdown = 100;

        byte[] inputData =
        GameRequestBuilder.login(GameData.defaultSeat, GameData.focusText, GameData.keyText);
        AlteTro.instance.writerThread.setPendingData(inputData);
        GameData.isSelected = true;
        GameData.readEnabled = true;
    }

    /**
     * Every OK stores trimmed text from the box it came from and returns to this canvas, and Back
     * returns without storing anything. The casts assume these commands are only ever attached to
     * TextBoxes.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == this.okCommand)
        {
            if ((TextBox) displayable == this.nameBox)
            {
                GameData.focusText = this.nameBox.getString().trim();
                AlteTro.instance.display.setCurrent(this);
            }
            else if ((TextBox) displayable == this.passwordBox)
            {
                GameData.keyText = this.passwordBox.getString().trim();
                AlteTro.instance.display.setCurrent(this);
            }
            else if ((TextBox) displayable == this.nicknameBox)
            {
                // The nickname box accepts five characters, so the fifth is dropped here; for
                // example " ab cd" becomes " ab " and then "ab" after trim.
                if (this.nicknameBox.getString().length() > 4)
                {
                    nickname = this.nicknameBox.getString().substring(0, 4)
                        .trim();
                }
                else
                {
                    nickname = this.nicknameBox.getString().trim();
                }

                AlteTro.instance.display.setCurrent(this);
            }
            else if ((TextBox) displayable == this.pinBox)
            {
                // The PIN also becomes keyText, so a later login uses the password just chosen.
                this.password = this.pinBox.getString().trim();
                GameData.keyText = this.password;
                AlteTro.instance.display.setCurrent(this);
            }
        }
        else if (command == this.backCommand)
        {
            AlteTro.instance.display.setCurrent(this);
        }
    }

    /**
     * Draws everything on the GameCanvas off-screen buffer from getGraphics(), then super.paint
     * copies that buffer onto g; 16777215 is 0xFFFFFF, white.
     */
    public void paint(Graphics g)
    {
        if (AlteTro.instance.pendingData != null)
        {
            AlteTro.instance.pendingData = null;
        }

        getGraphics().setColor(16777215);
        getGraphics().setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        getGraphics().fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);

        // Images load on the first paint, not in the constructor.
        if (this.images == null)
        {
            this.loadImages();
        }

        switch (this.screenState)
        {
            case 0:
                drawLoginScreen(getGraphics());

                break;

            case 1:
                drawNicknameScreen(getGraphics());

                break;

            // States 2 and 3 draw the form first so the message panel sits on top of it.
            case 2:
                drawLoginScreen(getGraphics());
                drawMessage(getGraphics());

                break;

            case 3:
                drawNicknameScreen(getGraphics());
                drawMessage(getGraphics());

                break;
        }

        g.setColor(0);
        this.getGraphics().drawString(this.versionText, 150, 300, Graphics.TOP | Graphics.LEFT);
        super.paint(g);
    }

    /**
     * A failing image ends the loop, so the slots after it stay null and the error is only
     * printed.
     */
    private void loadImages()
    {
        try
        {
            this.images = new Image[this.imageNames.length];

            for (int i = 0; i < this.imageNames.length; i++)
            {
                this.images[i] =
                Image.createImage("/login/" +
                    this.imageNames[i] + ".png");
            }
        }
        catch (Exception exception)
        {
            System.out.println("load image error! " + exception.getMessage());
        }
    }

    /**
     * The label and field boxes sit at y 160 and 185, the same rows hitTest state 0 uses for
     * opening the account and password boxes.
     */
    private void drawLoginScreen(Graphics g)
    {
        if (!this.allowSave)
        {
            GameData.isSpecial = false;
        }

        if ((this.password.length() == 0) &&
            (GameData.keyText.length() == 0))
        {
        }

        // 40-pixel background tiles cover a 240 by 320 screen in a 6 by 8 grid.
        for (int i = 0; i < 240; i += 40)
        {
            for (int j = 0; j < 320; j += 40)
            {
                g.drawImage(this.images[0], i, j,
                    Graphics.TOP | Graphics.LEFT);
            }
        }

        g.drawImage(this.images[9], 200, 80, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.images[1], 5, 20, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.images[2], 30, 120, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.images[10], 50, 160, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.images[11], 105, 160, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.images[11], 105, 185, Graphics.TOP | Graphics.LEFT);

        g.setColor(16777215);

        // The placeholder and the account text share one spot; an empty account draws only the
        // placeholder, as the text drawn after it is empty.
        if (GameData.focusText.length() == 0)
        {
            g.drawString("<\u8bf7\u5148\u6ce8\u518c>", 105, 159,
                Graphics.TOP | Graphics.LEFT);
        }

        if (this.cursorVisible && (this.focusField == 0))
        {
            g.drawString(GameData.focusText + "|", 105, 159,
                Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawString(GameData.focusText, 105, 159, Graphics.TOP | Graphics.LEFT);
        }

        // One star per password character, 10 pixels apart from x 110; a four-digit password puts
        // stars at 110, 120, 130 and 140 and the cursor at 150.
        int pwdX = 110;
        int i = 0;

        while (i < GameData.keyText.length())
        {
            g.drawString("*", pwdX, 185, Graphics.TOP | Graphics.LEFT);
            i++;
            pwdX += 10;
        }

        if (this.cursorVisible && (this.focusField == 1))
        {
            g.drawString("|", pwdX, 185, Graphics.TOP | Graphics.LEFT);
        }

        // Each 14 by 14 clip shows only part of images[12]; shifting the image's x moves a
        // different part of the sprite into the clip, which gives each toggle its on or off look.
        if (GameData.adEnabled)
        {
            g.setClip(125, 210, 14, 14);
            g.drawImage(this.images[12], 111, 210,
                Graphics.TOP | Graphics.LEFT);
            g.setClip(160, 210, 14, 14);
            g.drawImage(this.images[12], 160, 210,
                Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.setClip(125, 210, 14, 14);
            g.drawImage(this.images[12], 125, 210,
                Graphics.TOP | Graphics.LEFT);
            g.setClip(160, 210, 14, 14);
            g.drawImage(this.images[12], 146, 210,
                Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(140, 210, 12, 15);
        g.drawImage(this.images[13], 116, 210, Graphics.TOP | Graphics.LEFT);
        g.setClip(180, 210, 12, 15);
        g.drawImage(this.images[13], 144, 210, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);

        // Buttons 0, 1 and 2 use the odd-index images while held and the even ones otherwise,
        // matching the codes hitTest returns for them.
        if (this.selectedButton == 0)
        {
            g.drawImage(this.images[4], 65, 230, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawImage(this.images[3], 65, 230, Graphics.TOP | Graphics.LEFT);
        }

        if (this.selectedButton == 1)
        {
            g.drawImage(this.images[6], 112, 230, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawImage(this.images[5], 112, 230, Graphics.TOP | Graphics.LEFT);
        }

        if (this.selectedButton == 2)
        {
            g.drawImage(this.images[8], 160, 230, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawImage(this.images[7], 160, 230, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Maps a tap to a button code, or -1: 0 register, 1 login, 2 exit, 11 and 12 the registration
     * form's confirm and back, 20 reset after a failed attempt, 30 close the panel, 31 confirm
     * registration. All bounds are exclusive. Some taps act here directly, opening a TextBox,
     * setting a toggle or changing screenState, and still return -1.
     */
    private int hitTest(int x, int y)
    {
        switch (this.screenState)
        {
            case 0:
                if ((65 < x) && (x < 100) && (230 < y) && (y < 250))
                {
                    // Clears the result of any earlier registration so run does not show its
                    // success message again.
                    GameData.isDone = false;

                    return 0;
                }

                if ((112 < x) && (x < 147) && (230 < y) && (y < 250))
                {
                    return 1;
                }

                if ((160 < x) && (x < 195) && (230 < y) && (y < 250))
                {
                    return 2;
                }

                // Opening a text box does not return a code; control falls through to the toggle
                // checks and then to -1.
                if ((105 < x) && (x < 205) && (160 < y) && (y < 175))
                {
                    this.focusField = 0;
                    // Account entry: up to 12 digits, prefilled with the current account.
                    this.nameBox =
                        new TextBox("\u8bf7\u8f93\u5165\u60a8\u7684\u5e10\u53f7\uff1a",
                            GameData.focusText, 12, TextField.NUMERIC);
                    this.nameBox.addCommand(this.okCommand);
                    this.nameBox.addCommand(this.backCommand);
                    this.nameBox.setCommandListener(this);
                    AlteTro.instance.display.setCurrent(this.nameBox);
                }
                else if ((105 < x) && (x < 205) && (185 < y) && (y < 205))
                {
                    this.focusField = 1;
                    // Password entry: up to four digits, masked.
                    this.passwordBox =
                        new TextBox("\u8bf7\u8f93\u5165\u60a8\u7684\u5bc6\u7801\uff1a",
                            GameData.keyText, 4,
                            TextField.PASSWORD | TextField.NUMERIC);
                    this.passwordBox.addCommand(this.okCommand);
                    this.passwordBox.addCommand(this.backCommand);
                    this.passwordBox.setCommandListener(this);
                    AlteTro.instance.display.setCurrent(this.passwordBox);
                }

                // adEnabled is the box that run checks to decide whether the account and password
                // are saved after login.
                if ((125 < x) && (x < 140) && (210 < y) && (y < 225))
                {
                    GameData.adEnabled = true;

                    return -1;
                }

                if ((160 < x) && (x < 175) && (210 < y) && (y < 225))
                {
                    GameData.adEnabled = false;

                    return -1;
                }

                break;

            // Registration form: the confirm button sits at x 110 to 145 here, unlike the register
            // button at 65 to 100 on the login form.
            case 1:
                if ((110 < x) && (x < 145) && (230 < y) && (y < 250))
                {
                    return 11;
                }

                if ((160 < x) && (x < 195) && (230 < y) && (y < 250))
                {
                    return 12;
                }

                // Gender taps land inside the 14-pixel clips that drawNicknameScreen uses for the
                // two gender marks.
                if ((105 < x) && (x < 115) && (210 < y) && (y < 225))
                {
                    this.female = false;

                    return -1;
                }

                if ((155 < x) && (x < 165) && (210 < y) && (y < 225))
                {
                    this.female = true;

                    return -1;
                }

                if ((105 < x) && (x < 205) && (160 < y) && (y < 175))
                {
                    this.focusField = 1;
                    // Five characters are allowed here, but commandAction keeps at most four.
                    this.nicknameBox =
                        new TextBox("\u8bf7\u8f93\u5165\u6700\u957f\u56db\u5b57\u6635\u79f0", nickname, 5,
                            TextField.ANY);
                    this.nicknameBox.addCommand(this.okCommand);
                    this.nicknameBox.addCommand(this.backCommand);
                    this.nicknameBox.setCommandListener(this);
                    AlteTro.instance.display.setCurrent(this.nicknameBox);
                }
                else if ((105 < x) && (x < 205) && (185 < y) && (y < 200))
                {
                    this.focusField = 2;
                    this.pinBox =
                        new TextBox("\u8bf7\u8f93\u5165\u6700\u957f4\u4f4d\u6570\u5b57\u5bc6\u7801", this.password, 4,
                            TextField.NUMERIC);
                    this.pinBox.addCommand(this.okCommand);
                    this.pinBox.addCommand(this.backCommand);
                    this.pinBox.setCommandListener(this);
                    AlteTro.instance.display.setCurrent(this.pinBox);
                }

                break;

            // While a message is shown, the exit button still works, and the panel buttons are
            // found through the rectangles drawPanel returned.
            case 2:

                if ((160 < x) && (x < 195) && (230 < y) && (y < 250))
                {
                    return 2;
                }

                // Button 1 is the right one of two, or the only one: its x is layoutBounds[labelMode - 1].
                if ((((this.panelX + this.layoutBounds[this.labelMode - 1]) < x) && (x < ((this.panelX + this.layoutBounds[this.labelMode - 1]) + this.layoutBounds[(this.labelMode +
                            1)]))) &&
                        (((this.panelY + this.layoutBounds[this.labelMode]) < y) &&
                        (y < ((this.panelY + this.layoutBounds[this.labelMode]) +
                        this.layoutBounds[(this.labelMode + 2)]))))
                {
                    // An attempt already marked as repeated, or more than three resends, makes
                    // this button a reset (code 20) instead of its normal action. From here on
                    // sessionToken needs at least three characters.
                    this.pressedDialogButton = 1;

                    if (GameData.isRepeat || (this.retryCount > 3))
                    {
                        return 20;
                    }

                    // The SMS prompt that drawMessage puts up when isSpecial is set has this
                    // character at index 2; confirming it returns to state 0 so run can finish the
                    // login and send the SMS.
                    if (GameData.sessionToken.charAt(2) == '\u60a8')
                    {
                        this.screenState = 0;
                        shouldSendSms = true;
                    }
                    else if (GameData.sessionToken.charAt(2) == '\u9a8c')
                    {
                        GameData.isSpecial = false;
                        this.allowSave = false;
                        this.countdownEnabled = false;
                        GameData.sessionToken = "";

                        if (AlteTro.instance.networkClient != null)
                        {
                            byte[] inputData =
                            GameRequestBuilder.logout(GameData.defaultSeat,
                                GameData.focusText);
                            AlteTro.instance.writerThread.setPendingData(inputData);
                            GameData.isSelected = true;
                        }

                        this.screenState = 0;
                    }
                }

                // Button 0 always takes its x from layoutBounds[0]; with labelMode 1 this is the
                // same box as the test above, and with labelMode 2 it is the left of two buttons.
                if (x > (this.panelX + this.layoutBounds[0]) &&
                        x < (this.panelX + this.layoutBounds[0]) +
                        this.layoutBounds[(labelMode + 1)] &&
                        y > (this.panelY + this.layoutBounds[labelMode]) &&
                        y < ((this.panelY + this.layoutBounds[labelMode]) +
                        this.layoutBounds[(labelMode + 2)]))
                {
                    this.pressedDialogButton = 0;
                    this.screenState = 0;
                    shouldSendSms = false;
                }

                break;

            // Registration panel: the first character tells the in-progress message (from code 31)
            // from the welcome message (from code 11).
            case 3:

                if ((160 < x) && (x < 195) && (230 < y) && (y < 250))
                {
                    return 2;
                }

                if (x > (this.panelX + this.layoutBounds[0]) &&
                        x < (this.panelX + this.layoutBounds[0]) +
                        this.layoutBounds[(labelMode + 1)] &&
                        y > (this.panelY + this.layoutBounds[labelMode]) &&
                        y < ((this.panelY + this.layoutBounds[labelMode]) +
                        this.layoutBounds[(labelMode + 2)]))
                {
                    this.pressedDialogButton = 0;

                    if (GameData.sessionToken.charAt(0) == '\u6b63')
                    {
                        return 30;
                    }
                    else if (GameData.sessionToken.charAt(0) == '\u6b22')
                    {
                        // Returning 0 makes pointerReleased run the register-button path, which
                        // clears nickname and password and shows the registration form.
                        this.screenState = 3;

                        return 0;
                    }
                }
                else if ((((this.panelX + this.layoutBounds[this.labelMode - 1]) < x) && (x < ((this.panelX + this.layoutBounds[this.labelMode - 1]) + this.layoutBounds[(this.labelMode +
                            1)]))) &&
                        (((this.panelY + this.layoutBounds[this.labelMode]) < y) &&
                        (y < ((this.panelY + this.layoutBounds[this.labelMode]) +
                        this.layoutBounds[(this.labelMode + 2)]))) &&
                        (GameData.sessionToken.charAt(0) == '\u6b22'))
                {
                    // Confirming the welcome message starts the actual registration through code
                    // 31.
                    return 31;
                }

                if (x > (this.panelX + this.layoutBounds[0]) &&
                        x < (this.panelX + this.layoutBounds[0]) +
                        this.layoutBounds[(labelMode + 1)] &&
                        y > (this.panelY + this.layoutBounds[labelMode]) &&
                        y < ((this.panelY + this.layoutBounds[labelMode]) +
                        this.layoutBounds[(labelMode + 2)]))
                {
                    this.pressedDialogButton = 0;

                    return 30;
                }

                // Unless this is the registration flow, retries have passed 3, or registration has
                // finished, the second panel button is ignored.
                if ((!GameData.isTouched && (this.retryCount <= 3)) &&
                        (GameData.isDone == false))
                {
                    break;
                }

                if ((((this.panelX + this.layoutBounds[this.labelMode - 1]) < x) && (x < ((this.panelX + this.layoutBounds[this.labelMode - 1]) + this.layoutBounds[(this.labelMode +
                            1)]))) &&
                        (((this.panelY + this.layoutBounds[this.labelMode]) < y) &&
                        (y < ((this.panelY + this.layoutBounds[this.labelMode]) +
                        this.layoutBounds[(this.labelMode + 2)]))))
                {
                    this.pressedDialogButton = 1;

                    return 30;
                }

                break;
        }

        return -1;
    }

    /**
     * Stores the code and repaints at once so the pressed image shows; serviceRepaints makes the
     * paint finish before returning. The draw methods read selectedButton, so it must be set
     * first.
     */
    public void pointerPressed(int x, int y)
    {
        this.selectedButton = hitTest(x, y);

        System.out.println("-------------flagBtnPressed " + selectedButton);
        if (this.selectedButton != -1)
        {
            this.dirty = false;

            if (this.running && (this.images != null))
            {
                repaint();
                serviceRepaints();
            }

            return;
        }

        this.dirty = true;
    }

    /**
     * Acts on the code stored by pointerPressed, not on the release position, so sliding off a
     * button still triggers it.
     */
    public void pointerReleased(int x, int y)
    {
        if (this.selectedButton == -1)
        {
            return;
        }

        switch (this.selectedButton)
        {
            // Register button: clears earlier registration input and any pending success or repeat
            // flags, then shows the registration form.
            case 0:
                GameData.isSpecial = false;
                GameData.isRepeat = false;
                nickname = "";
                this.password = "";
                this.screenState = 1;

                break;

            case 1:

                // Login only starts with both fields filled; the message set here starts with the
                // character drawMessage reads as in progress and has the cancel character at index
                // 2, so the panel shows a spinner and a cancel button.
                if ((GameData.focusText != null) &&
                        (GameData.keyText != null) &&
                        !GameData.focusText.equals("") &&
                        !GameData.keyText.equals(""))
                {
                    this.screenState = 2;
                    GameData.sessionToken = "\u6b63\u5728\u9a8c\u660e\u6b63\u8eab,\u8bf7\u7a0d\u7b49";
                    this.startLogin();
                }

                break;

            case 2:
                this.exitApp();

                break;

            // Reached after a failed attempt; back to the login form with the retry state cleared.
            case 20:
                this.screenState = 0;
                GameData.isRepeat = false;
                this.retryCount = 0;

                break;

            case 3:

                if ((GameData.focusText != null) &&
                        (GameData.keyText != null) &&
                        !GameData.focusText.equals("") &&
                        !GameData.keyText.equals(""))
                {
                    GameData.isSpecial = false;
                    GameData.isRepeat = false;

                    if (AlteTro.isFree)
                    {
                        GameData.sessionToken =
                        "\u4e3a\u4e86\u786e\u4fdd\u6b63\u5e38\u6e38\u620f\u9700\u8981\u4f7f\u7528\u5230\u624b\u673a\u7684\u7f51\u7edc\u529f\u80fd\uff0c\u8bf7\u5728\u63a5\u4e0b\u6765\u7684\u4e24\u4e2a\u754c\u9762\u4e2d\u9009\u62e9\u540c\u610f\u4f7f\u7528\u7f51\u7edc\uff0c\u5e76\u9009\u62e9\u8fde\u63a5\u4e92\u8054\u7f51\u65b9\u5f0f\u3002";
                    }
                    else
                    {
                        GameData.sessionToken =
                        "\u4e3a\u4e86\u786e\u4fdd\u6b63\u5e38\u6e38\u620f\u9700\u8981\u4f7f\u7528\u5230\u624b\u673a\u7684\u7f51\u7edc\u529f\u80fd\uff0c\u8bf7\u5728\u63a5\u4e0b\u6765\u7684\u4e24\u4e2a\u754c\u9762\u4e2d\u9009\u62e9\u540c\u610f\u4f7f\u7528\u7f51\u7edc\uff0c\u5e76\u4f7f\u7528\u79fb\u52a8\u68a6\u7f51\u8fde\u63a5\u65b9\u5f0f\u3002";
                    }

                    this.screenState = 2;
                }

                break;

            // The welcome message set here starts with the character that makes drawMessage use
            // two buttons and lets hitTest state 3 return 0 or 31.
            case 11:

                if ((nickname != null) &&
                        (this.password != null) &&
                        !nickname.equals("") &&
                        !this.password.equals(""))
                {
                    if (AlteTro.isFree)
                    {
                        GameData.sessionToken =
                        "\u6b22\u8fce\u4f7f\u7528\u624b\u673a\u7f51\u7edc\u6e38\u620f\u2014\u2014\u300a\u4e09\u754c\u4f20\u8bf4\u300b\uff0c\u5305\u62ec\u56db\u5341\u4e2a\u534e\u4e3d\u573a\u666f\uff0c\u591a\u6b3e\u5c0f\u6e38\u620f\u3002\u76ee\u524d\u514d\u8d39\uff0c\u4f46\u5728\u4f7f\u7528\u8fc7\u7a0b\u4e2d\u4f1a\u4ea7\u751fGPRS\u7f51\u7edc\u6d41\u91cf\u8d39\u7528\uff08\u7531\u8fd0\u8425\u5546\u6536\u53d6\uff09\u3002\u8bf7\u5728\u6ce8\u518c\u548c\u767b\u5f55\u65f6\u9009\u62e9\u540c\u610f\u4f7f\u7528\u7f51\u7edc\uff0c\u5e76\u9009\u62e9\u8fde\u63a5\u4e92\u8054\u7f51\u65b9\u5f0f\u3002\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u7ee7\u7eed\uff0c\u70b9\u51fb\u201c\u53d6\u6d88\u201d\u9000\u56de\u6ce8\u518c\u754c\u9762\u3002";
                    }
                    else
                    {
                        GameData.sessionToken =
                        "\u6b22\u8fce\u4f7f\u7528\u624b\u673a\u7f51\u7edc\u6e38\u620f\u2014\u2014\u300a\u4e09\u754c\u4f20\u8bf4\u300b\uff0c\u5305\u62ec\u56db\u5341\u4e2a\u534e\u4e3d\u573a\u666f\uff0c\u591a\u6b3e\u5c0f\u6e38\u620f\u3002\u76ee\u524d\u8d39\u7528\u4e3a12\u5143\u6bcf\u6708\u3002\u8bf7\u5728\u6ce8\u518c\u548c\u767b\u5f55\u65f6\u9009\u62e9\u8fde\u63a5\u7f51\u7edc\u5230\u79fb\u52a8\u68a6\u7f51\u3002\u70b9\u51fb\u201c\u786e\u5b9a\u201d\u786e\u8ba4\u4ea4\u7eb3\u5305\u6708\u8d39\u7528\u5e76\u627f\u62c5\u4f7f\u7528\u7f51\u7edc\u4ea7\u751f\u7684GPRS\u6d41\u91cf\u8d39\u7528\uff08\u7531\u8fd0\u8425\u5546\u6536\u53d6\uff09\uff0c\u70b9\u51fb\u201c\u53d6\u6d88\u201d\u9000\u56de\u6ce8\u518c\u754c\u9762\u3002";
                    }

                    this.screenState = 3;
                }

                break;

            case 12:
                this.screenState = 0;

                break;

            // Closing the panel: after a finished registration both buttons return to the login
            // form; otherwise, in the registration flow, it returns to the registration form, and
            // button 0 also clears its input.
            case 30:
                GameData.sessionToken = "";

                if (GameData.isDone)
                {
                    if (this.pressedDialogButton == 0)
                    {
                        this.screenState = 0;
                    }
                    else if (this.pressedDialogButton == 1)
                    {
                        this.screenState = 0;
                    }
                }
                else if (GameData.isTouched)
                {
                    this.screenState = 1;

                    if (this.pressedDialogButton == 0)
                    {
                        nickname = "";
                        this.password = "";
                    }
                }

                // After a finished registration run has cleared keyText, and this refills it with
                // the registration PIN.
                GameData.keyText = this.password;

                break;

            case 31:
                // This message starts with the in-progress character, so state 3 shows a spinner
                // until run replaces it on success.
                GameData.sessionToken = "\u6b63\u5728\u767b\u8bb0\u540d\u518c,\u8bf7\u7a0d\u7b49";
                this.startRegister();
                this.screenState = 3;

                break;
        }

        // Both pressed states are cleared after every handled release, so the next paint shows the
        // normal button images.
        if (this.selectedButton != -1)
        {
            this.dirty = true;
            this.selectedButton = -1;
        }

        if (this.pressedDialogButton != -1)
        {
            this.pressedDialogButton = -1;
        }

        if (this.running && (this.images != null))
        {
            this.repaint();
        }
    }

    /**
     * Rebuilds messageText, labelMode and the captions from sessionToken and the flags on every
     * paint, then draws the panel and keeps its button rectangles for hitTest. Later checks
     * override earlier ones, so their order decides the final layout.
     */
    private void drawMessage(Graphics g)
    {
        if (GameData.sessionToken.length() == 0)
        {
            return;
        }

        messageText = GameData.sessionToken;
        this.buttonLabels[1] = "\u786e\u5b9a";

        // In-progress messages get labelMode 0, or 1 with a cancel caption when index 2 holds the
        // character of the login message.
        if (GameData.sessionToken.charAt(0) == '\u6b63')
        {
            this.labelMode = 0;

            if (GameData.sessionToken.charAt(2) == '\u9a8c')
            {
                this.labelMode = 1;
                this.buttonLabels[1] = "\u53d6\u6d88";
            }

            // rotating progress indicator
            if (this.spinnerStep == 0)
            {
                messageText = messageText + " /";
                this.spinnerStep++;
            }
            else if (this.spinnerStep == 1)
            {
                messageText = messageText + " -";
                this.spinnerStep++;
            }
            else if (this.spinnerStep == 2)
            {
                messageText = messageText + " \\";
                this.spinnerStep = 0;
            }
        }
        else
        {
            this.labelMode = 1;
        }

        // Index 2 holding this character marks a refused registration, and two buttons are shown.
        if ((GameData.sessionToken.charAt(2) == '\u5931') && GameData.isTouched)
        {
            // A refused registration is answered: no resend.
            this.countdownEnabled = false;
            this.registerMode = false;
            this.labelMode = 2;
            this.buttonLabels[1] = "\u53d6\u6d88";
            this.buttonLabels[3] = "\u786e\u5b9a";
        }

        // isSpecial with an empty playerId replaces the message with the SMS prompt. With any
        // other playerId, state 0 is set so that run completes the login on its next tick; a null
        // playerId takes that branch too.
        if (GameData.isSpecial)
        {
            if ((GameData.playerId != null) && (GameData.playerId.length() == 0))
            {
                this.labelMode = 2;
                GameData.sessionToken =
                "\u4e3a\u4e86\u60a8\u7684\u5e10\u53f7\u5b89\u5168\uff0c\u9700\u8981\u53d1\u9001\u77ed\u4fe1\uff08\u4e0d\u53e6\u6536\u8d39\uff09\uff0c\u8bf7\u5728\u63a5\u4e0b\u6765\u7684\u5bf9\u8bdd\u4e2d\u9009\u62e9\u53d1\u9001\u77ed\u4fe1\uff0c\u4ee5\u540e\u60a8\u5c31\u53ef\u4ee5\u4f7f\u7528\u624b\u673a\u53d1\u9001\u6d88\u606f\u53d6\u56de\u5e10\u53f7\u6216\u8005\u53d6\u6d88\u670d\u52a1\u3002\u8be6\u60c5\u89c1\u6e38\u620f\u5e2e\u52a9";
                messageText =
                "\u4e3a\u4e86\u60a8\u7684\u5e10\u53f7\u5b89\u5168\uff0c\u9700\u8981\u53d1\u9001\u77ed\u4fe1\uff08\u4e0d\u53e6\u6536\u8d39\uff09\uff0c\u8bf7\u5728\u63a5\u4e0b\u6765\u7684\u5bf9\u8bdd\u4e2d\u9009\u62e9\u53d1\u9001\u77ed\u4fe1\uff0c\u4ee5\u540e\u60a8\u5c31\u53ef\u4ee5\u4f7f\u7528\u624b\u673a\u53d1\u9001\u6d88\u606f\u53d6\u56de\u5e10\u53f7\u6216\u8005\u53d6\u6d88\u670d\u52a1\u3002\u8be6\u60c5\u89c1\u6e38\u620f\u5e2e\u52a9";
                this.buttonLabels[1] = "\u53d6\u6d88";
                this.buttonLabels[3] = "\u786e\u5b9a";
                this.countdownEnabled = false;
            }
            else
            {
                this.screenState = 0;
            }
        }

        // The welcome message gets two buttons, matching the two codes hitTest state 3 returns for
        // it.
        if (this.messageText.charAt(0) == '\u6b22')
        {
            this.labelMode = 2;
            this.buttonLabels[1] = "\u53d6\u6d88";
            this.buttonLabels[3] = "\u786e\u5b9a";
        }

        this.layoutBounds =
        PanelDrawer.drawPanel(g, this.messageText, this.panelX,
            this.panelY, 12, this.labelMode, this.buttonLabels,
            null, this.pressedDialogButton);
    }

    /**
     * Stops the run loop and drops the images and thread before asking the MIDlet to end.
     */
    private void exitApp()
    {
        this.running = false;
        this.images = null;
        thread = null;
        AlteTro.instance.destroyApp(true);
    }

    /**
     * Draws the registration form. Its nickname and PIN rows sit at y 160 and 185, matching the
     * boxes hitTest state 1 opens.
     */
    private void drawNicknameScreen(Graphics g)
    {
        for (int i = 0; i < 240; i += 40)
        {
            for (int j = 0; j < 320; j += 40)
            {
                g.drawImage(this.images[0], i, j,
                    Graphics.TOP | Graphics.LEFT);
            }
        }

        g.drawImage(this.images[14], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.images[2], 30, 110, Graphics.TOP | Graphics.LEFT);
        g.drawImage(this.images[11], 105, 160, Graphics.TOP | Graphics.LEFT);

        g.setColor(255, 255, 255);

        if (nickname.length() == 0)
        {
            g.drawString("<\u8bf7\u70b9\u51fb>", 107, 158,
                Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawString(nickname, 107, 158, Graphics.TOP | Graphics.LEFT);
        }

        g.drawImage(this.images[11], 105, 185, Graphics.TOP | Graphics.LEFT);

        // Stars start at x 107 and step 10 pixels, so a two-digit PIN puts them at 107 and 117
        // and, when shown, the cursor at 127.
        int pwdX = 107;

        if (this.password.length() == 0)
        {
            g.drawString("<\u8bf7\u70b9\u51fb>", pwdX, 185,
                Graphics.TOP | Graphics.LEFT);
        }

        if (this.cursorVisible && (this.focusField == 1))
        {
            int i = 0;

            while (i < this.password.length())
            {
                g.drawString("*", pwdX, 185,
                    Graphics.TOP | Graphics.LEFT);
                i++;
                pwdX += 10;
            }

            g.drawString("|", pwdX, 185, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            int i = 0;

            while (i < password.length())
            {
                g.drawString("*", pwdX, 185,
                    Graphics.TOP | Graphics.LEFT);
                i++;
                pwdX += 10;
            }
        }

        g.drawImage(this.images[15], 50, 160, Graphics.TOP | Graphics.LEFT);
        g.setClip(130, 210, 12, 15);
        g.drawImage(this.images[13], 130, 210, Graphics.TOP | Graphics.LEFT);
        g.setClip(180, 210, 12, 15);
        g.drawImage(this.images[13], 168, 210, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);

        // The same clip-and-shift trick as the login toggles: each gender mark moves images[12] so
        // that either its selected or its plain part shows.
        if (this.female)
        {
            g.setClip(105, 210, 14, 14);
            g.drawImage(this.images[12], 105, 210,
                Graphics.TOP | Graphics.LEFT);
            g.setClip(155, 210, 14, 14);
            g.drawImage(this.images[12], 141, 210,
                Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.setClip(105, 210, 14, 14);
            g.drawImage(this.images[12], 91, 210,
                Graphics.TOP | Graphics.LEFT);
            g.setClip(155, 210, 14, 14);
            g.drawImage(this.images[12], 155, 210,
                Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, 240, 320);

        // Codes 11 and 12 reuse the register and exit images for their pressed and normal looks.
        if (this.selectedButton == 11)
        {
            g.drawImage(this.images[4], 110, 230,
                Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawImage(this.images[3], 110, 230,
                Graphics.TOP | Graphics.LEFT);
        }

        if (this.selectedButton == 12)
        {
            g.drawImage(this.images[8], 160, 230,
                Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.drawImage(this.images[7], 160, 230,
                Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Runs until running is cleared. Each 100 ms tick repaints, handles resends and timeouts, and
     * checks the GameData flags for a finished login, a repeat failure or a finished registration.
     * An exception only ends the current tick.
     */
    public void run()
    {
        Runtime.getRuntime();

        while (this.running)
        {
            try
            {
                Thread.sleep(100L);
                repaint();

                if (this.countdownEnabled)
                {
                    --this.countdown;

                    // resend the pending request when the countdown expires
                    if (this.countdown < 0)
                    {
                        if (this.registerMode)
                        {
                            byte[] inputData =
                            GameRequestBuilder.register(GameData.defaultSeat,
                                nickname, this.password,
                                this.female ? "\u5973" : "\u7537");
                            AlteTro.instance.writerThread.setPendingData(inputData);
                            GameData.isSelected = true;

                            this.countdown = 100;
                            this.retryCount++;
                        }

                        if (this.loginMode)
                        {
                            byte[] inputData =
                            GameRequestBuilder.login(GameData.defaultSeat,
                                GameData.focusText, GameData.keyText);
                            AlteTro.instance.writerThread.setPendingData(inputData);
                            GameData.isSelected = true;

                            this.countdown = 100;
                            this.retryCount++;
                        }
                    }
                }

                // The third resend makes retryCount 3, which ends the resends and reports a
                // timeout; the static streams are then closed and nulled so later use must
                // reconnect.
                if (this.retryCount > 2)
                {
                    // Reported once: the resends stop with it.
                    this.countdownEnabled = false;
                    this.retryCount = 0;
                    AlteTro.instance.networkClient.showError(0,
                        "\u8fde\u63a5\u8d85\u65f6");
                    this.dirty = true;
                    this.repaint();

                    if (NetworkClient.connection != null)
                    {
                        NetworkClient.connection.close();
                        NetworkClient.connection = null;
                    }

                    if (NetworkClient.input != null)
                    {
                        NetworkClient.input.close();
                        NetworkClient.input = null;
                    }

                    if (NetworkClient.output != null)
                    {
                        NetworkClient.output.close();
                        NetworkClient.output = null;
                    }
                }

                // Reached when a login was accepted and nothing cancelled it. State 0 is set
                // either by drawMessage or by confirming the SMS prompt.
                if ((this.screenState == 0) && GameData.isSpecial &&
                        this.allowSave)
                {
                    if (this.shouldSendSms)
                    {
                        // The SMS goes to port 5000 on the address held in GameData.serverMessage.
                        sendSms("sms://" + GameData.serverMessage + ":5000");
                    }

                    this.countdownEnabled = false;
                    this.loginMode = false;
                    GameData.isSpecial = false;

                    // The save box decides whether the real account and password are stored or the
                    // profile is overwritten with empty values.
                    if (GameData.adEnabled)
                    {
                        System.out.println("save");
                        this.saveAccount();
                    }
                    else
                    {
                        AlteTro.instance.settings.saveProfile("", "", false);
                        System.out.println("not save");
                    }

                    // After switching to the menu canvas the loop ends and the thread reference is
                    // dropped.
                    AlteTro.instance.menuScreen = new MainCanvas3();
                    AlteTro.instance.menuScreen.setFullScreenMode(true);
                    AlteTro.instance.setScreen(this, AlteTro.instance.menuScreen);
                    this.running = false;
                    thread = null;
                }

                // Checked on every tick, so the failure message keeps replacing sessionToken for
                // as long as isRepeat stays set; code 20 in pointerReleased clears it.
                if (GameData.isRepeat)
                {
                    this.countdownEnabled = false;
                    this.loginMode = false;
                    GameData.sessionToken = "\u9a8c\u660e\u6b63\u8eab\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5!";
                    this.dirty = true;
                }

                // A finished registration shows a message that embeds GameData.focusText as the
                // new account. keyText and the save box are cleared so the next login starts
                // empty.
                if ((this.screenState == 3) && GameData.isDone)
                {
                    this.countdownEnabled = false;
                    this.registerMode = false;
                    this.dirty = true;

                    if (GameData.isDone)
                    {
                        GameData.sessionToken =
                        "\u6ce8\u518c\u6210\u529f,\u60a8\u7684\u5e10\u53f7\u662f:" + GameData.focusText +
                        " \u3002\u5982\u6709\u5176\u4ed6\u95ee\u9898\u8bf7\u67e5\u8be21860\u6216\u672c\u516c\u53f8\u5ba2\u670d02155501234\u3002";
                        GameData.keyText = "";
                        GameData.adEnabled = false;
                    }
                }
            }
            catch (Exception exception)
            {
                System.out.println("altetro login canvas run error! ");
                exception.printStackTrace();
            }
        }
    }

    /**
     * Clears any half-finished press left from before the canvas was hidden. A new thread starts
     * only when none exists, so exitApp or a finished login must null it before another loop can
     * start.
     */
    public void showNotify()
    {
        if (this.selectedButton != -1)
        {
            this.selectedButton = -1;
        }

        if (this.pressedDialogButton == -1)
        {
            this.pressedDialogButton = -1;
        }

        this.dirty = true;
        this.running = true;

        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Nothing stops the run loop here, so it keeps repainting and counting down while another
     * screen is shown.
     */
    public void hideNotify()
    {
    }

    /**
     * The third argument true marks the profile as saved, unlike the empty profile stored with
     * false in run.
     */
    public void saveAccount()
    {
        AlteTro.instance.settings.saveProfile(GameData.focusText, GameData.keyText, true);
    }

    /**
     * Sends one binary SMS whose payload is "K3+" plus account plus "+" plus password in the
     * platform default encoding, for example "K3+12345+6789". Failures are only printed. The close
     * below is outside the try, so the connection is closed even after a failed send.
     */
    private void sendSms(String destination)
    {
        MessageConnection conn = null;
        try
        {
            conn = (MessageConnection) Connector.open(destination);
            BinaryMessage msg =
            (BinaryMessage) conn.newMessage(MessageConnection.BINARY_MESSAGE);
            msg.setAddress(destination);
            msg.setAddress(destination);
            msg.setPayloadData(("K3+" + GameData.focusText + "+" + GameData.keyText).getBytes());
            conn.send(msg);
            System.out.println("send over");
        }
        catch (Throwable t)
        {
            System.out.println("Send caught: ");
            t.printStackTrace();
        }

        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (Exception e)
            {
                System.out.println("Closing connection caught: ");
                e.printStackTrace();
            }
        }
    }
}
