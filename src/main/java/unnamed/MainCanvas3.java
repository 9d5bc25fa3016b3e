/*
 * Drives the main room screen of the game on a 240 by 320 canvas: it draws the current room with
 * its exits, slot icons, story lines and an action menu, a scrollable map for choosing a
 * destination, and panels for messages, renaming, confirmations and quitting. A worker thread
 * started in showNotify wakes every 50 ms, advances animations and server-driven flags, and calls
 * renderFrame, which picks what to draw from the int state. A touch goes through pointerPressed,
 * where resolveTouch turns the position into an action code kept in gold, and then
 * pointerReleased, which runs that code; keyReleased sets gold itself and calls pointerReleased.
 * Room data, link tables and server replies live in static GameData fields shared with the rest of
 * the program, and each request is built by GameRequestBuilder, handed to the writer thread and
 * flagged with GameData.isSelected.
 */
package unnamed;

import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import altetro.AlteTro;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class MainCanvas3 extends GameCanvas implements Runnable, CommandListener
{
    /**
     * Checked once per frame by renderFrame: when set, the screen switches to the -3 message
     * panel, the flag is cleared again and GameScreen.messageReady is reset, so one setting shows
     * one panel.
     */
    public static boolean debugMode;
    /** Room texts: {roomId, text1, text2, text3}. */
    private static final String[][] storyText = {};
    /**
     * The thread executing run. hideNotify clears this reference, and run keeps looping only while
     * it still equals the current thread.
     */
    private Thread gameThread;
    /**
     * Screen mode read by renderFrame, resolveTouch and run: 0 loading text, 1 room, 2 map, 8 quit
     * dialog, 90 talk panel, 190 rename input, 230 paid joke offer, -2 and -3 message panels, -1
     * error text. State 10 drops the button sheets and moves to 20, which no case draws.
     */
    private int state;
    private Graphics screenGraphics;
    private Image[] sceneImages;
    /**
     * Six sprite sheets from loadBasicImages, in index order: slot icons, header and frame sheet,
     * exit arrows, scroll arrows, menu row, panel button. The screen-switching branches of
     * pointerReleased set state 0 before dropping it, and the state 0 loading screen does not read
     * it.
     */
    private Image[] buttonImages;
    /**
     * Picture of the current room, /main/rm<id>.png, drawn at y 20 below the header. Rooms 306 and
     * 210 both use rm112.png, and the loaders in initGame, loadRoomImage and action 25 fall back
     * to rm1.png when the named file cannot be created.
     */
    private Image roomImage;
    /**
     * Map picture at index 0 and pointer sheet at index 1, loaded by action 4 when the map opens
     * and dropped by actions 24 and 25 when it closes; paintMapScene reads both.
     */
    private Image[] itemImages;
    /**
     * Portrait strip for the talk panel, loaded per action in processPendingAction; drawTextPanel
     * shows one 137 px wide frame of it at a time.
     */
    private Image bgImage;
    private Image cursorImage;
    private boolean firstRun;
    private String errorMessage;
    /**
     * Index of the first story line shown when GameData.menuItems has more than three lines;
     * actions 11 and 12 move it by four, and loadRoomEntries resets it to 0 on each room load.
     */
    private int selectedIndex;
    /**
     * Whether paintMainScreen draws the action menu column; loadRoomEntries sets it from whether
     * the room has actions, and action 13, the header arrow, flips it.
     */
    private boolean inBattle;
    /**
     * True when the current room has action entries; resolveTouch only tests the menu column while
     * it holds.
     */
    private boolean hasRooms;
    /**
     * Pairs from GameData.actionTable for the current room: even slots hold the action code from
     * column 0, odd slots the label from column 1. paintMenu shows the odd ones, and action 99
     * parses the even one of the tapped row.
     */
    private String[] menuLabels;
    /**
     * Number of action entries for the room, counted by hasRoomEntries; it is the menu's row count
     * and half the length of menuLabels.
     */
    private int listCount;
    /**
     * Talk panel variant: 0 for the dialogue opened by the 1100 group, where every tap closes it,
     * and 2 for panels that draw two buttons; drawInputField also switches on it.
     */
    private int menuMode;
    /**
     * Step 0 to 3 of the waiting notice, giving 0 to 3 trailing dots; renderFrame advances it once
     * per frame and wraps 3 back to 0.
     */
    private int dotAnimStep;
    /**
     * Control to draw highlighted: 0 to 3 the exit or pan arrows, 4 the centre button, 6 and 7 the
     * scroll arrows, 92 and 93 the talk panel buttons. Set on press or key down, it is put back to
     * -1 at the end of pointerReleased.
     */
    private int focusIndex;
    /**
     * Button index handed to PanelDrawer.drawPanel as the highlight for the -2 and -3 panels;
     * resolveTouch sets it on the rename and joke panels and pointerReleased clears it.
     */
    private int chapter;
    /**
     * Destination room. The map and exit actions write it before loadRoom, canEnterRoom tests it,
     * and refusals put it back to GameData.timeoutSeconds, the room the player stays in.
     */
    public int currentRoom;
    private int cursor;
    /**
     * While true, with GameData.isConfirmSent set, run counts loadTimer down and resends the jump
     * request when it drops below 0.
     */
    public boolean loading;
    /**
     * Ticks of about 50 ms left before a resend; travelTo and each resend set it to 100, so at
     * least five seconds pass between requests.
     */
    public int loadTimer;
    /**
     * Set by action 90 to make run slide the talk panel out, 30 px per tick, and restore state 1
     * when done.
     */
    private boolean closing;
    /**
     * Set when animTick passes 80 to stop the talk animation counter; action 90 and loadRoom clear
     * it.
     */
    private boolean gameOver;
    private String notice;
    /**
     * Layout returned by PanelDrawer.drawPanel for the panel drawn last. resolveTouch reads button
     * x offsets from slots 0 and 1, and the y offset, button width and button height from slots
     * battleRound, battleRound + 1 and battleRound + 2, all relative to the panel origin.
     */
    private int[] hitRegions;
    /**
     * Off-screen 240 by 320 image used only for the overview map, GameData.focusIndex 0, which is
     * drawn here first and then copied to the screen in one call.
     */
    private Image backBuffer;
    private Graphics bufferGraphics;
    /**
     * Key digit and label for the single button of the waiting panel drawn while
     * GameData.isLoading.
     */
    public String[] buttonLabels;
    public int lastChoice;
    /**
     * Set by the 1030, 2040 and 3020 actions; while it and GameData.isLoading are both true,
     * renderFrame shows the waiting panel with the dotted notice instead of LoadingBar.
     */
    private boolean dialogDone;
    private Image labelImage = null;
    /**
     * Slot 0 to 5 drawn in its pressed frame, or 81 and 82 for the quit dialog buttons, which
     * initQuitDialog turns into the panel highlight.
     */
    private int menuIndex = -1;
    /**
     * Highlighted menu row, or 5 for the header arrow, which paintMainScreen then draws in its
     * other frame. Also passed as the highlight for the rename and joke panels.
     */
    private int menuSelection = -1;
    /**
     * Left edge of the map's arrow pad; paintMapScene draws at it and resolveTouch tests the same
     * origin.
     */
    private int offsetX2 = 0;
    /**
     * Top edge of the arrow pad: 145 on the room screen and 255 while the map is open, set by
     * actions 4 and 24. Every pad clip and hit box on the map is an offset from it.
     */
    private int clipY = 145;
    /**
     * Map scroll in pixels, added to every map coordinate when drawing and removed from the touch
     * point before hitTestItem runs.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    /**
     * Tick counter for the blinking GameData.selectedIndex slot: run raises it while that index is
     * set, and paintMainScreen draws the slot pressed only when it is a multiple of 4.
     */
    public int direction;
    /**
     * Key and label slots of the panel drawn in states 8, 190 and 230: even slots hold digits, odd
     * slots texts.
     */
    private String[] buttonLabels2;
    /**
     * Number of buttons in the current panel; besides giving PanelDrawer the count, it picks which
     * hitRegions slots hold the y offset and button size.
     */
    private int battleRound;
    /**
     * Used as the x origin of the rename and joke panels, the value resolveTouch adds to every hit
     * box there.
     */
    private int dialogResult;
    /**
     * Used as the y origin of the same panels: 0 for renaming and 50 for the joke offer.
     */
    private int dialogTimer;
    private Graphics cellGraphics;
	private boolean running;
	private Image[] panelImages = null;
	private boolean touchEnabled = true;
	/**
	 * Number of talk lines revealed so far; drawTextPanel raises it by one per frame until all
	 * lines show, and the slide-out resets it to 0.
	 */
	private int lineIndex = 0;
	/**
	 * Scene number handed to the GameScreen built by the slot actions.
	 */
	private int currentScene = -1;
	/**
	 * Menu row last tapped, computed by resolveTouch; action 99 reads the action code of that row.
	 */
	private int lastScene = -1;
	/**
	 * Action code waiting for pointerReleased, -1 for none. It is a separate field from
	 * GameData.gold, which the betting and rename checks parse.
	 */
	private int gold;
	/**
	 * Set by action 81 once the logout request is queued; run then ends the loop and destroys the
	 * app on the next tick spent in state 8.
	 */
	public boolean exitRequested = false;
	/**
	 * Grows by 2 with each resend of the jump request; the tick that takes it above 3, which is
	 * the second resend, gives up with a message and resets it to 0.
	 */
	public int errorCount;
	/**
	 * Shared counter with two uses: in states 90 and 92 the talk panel's slide height, up to 130,
	 * and in state 190 the cursor blink, cycling 0 to 11.
	 */
	public int lives;
	/**
	 * Ticks of the portrait animation; drawTextPanel shows frame (animTick / 4) % 2, and run stops
	 * raising it after it passes 80.
	 */
	public int animTick;
	/**
	 * Y of the first talk line, set to 195 when the panel finishes sliding in.
	 */
	public int mapHeight;
	/**
	 * Delay before the talk text appears: run raises it each tick once the panel is in, and above
	 * 5 sets it to -1 and shows the text.
	 */
	public int cameraX;
	/**
	 * Talk panel background, loaded on first draw and dropped when the panel has slid out, so the
	 * next panel loads it again.
	 */
	private Image overlayImage = null;
	/**
	 * True while the talk panel slides in; drawTextPanel skips the portrait and text until it
	 * clears.
	 */
	private boolean busy;
	/**
	 * Whether the talk text and buttons are drawn; run turns it on after the cameraX delay and off
	 * when the panel has closed.
	 */
	private boolean npcVisible;
	private String[] dialogLines = null;
	/**
	 * New name typed for renaming, at most four characters after commandAction trims it.
	 */
	private String playerName;
	/**
	 * Layout of the quit dialog from PanelDrawer.drawPanel: slots 0 and 1 the button x offsets, 2
	 * the y offset, 3 and 4 the button width and height, all relative to dialogX and dialogY.
	 */
	private int[] dialogLayout = new int[5];
	/**
	 * Origin of the quit dialog, used both to draw it and to hit-test its buttons.
	 */
	private int dialogX = 20;
	private int dialogY = 50;
	private int dialogChoice = -1;
    private Image[] roomImages = null;
    private String errorString = "";

    private int npcTabIndex;
    private int selectedButtonIndex = -1;
    private int pageIndex = 0;
    public int roomIndex;
    /**
     * Static flag set true by the request actions 1030, 2040 and 3020 and cleared when the waiting
     * panel's button is tapped.
     */
    public static boolean dataDirty = true;
    /**
     * Name entry screen built on demand by resolveTouch; commandAction reads it when OK is chosen.
     */
    private TextBox nameBox;

    private Command okCommand;

    private Command backCommand;

    /**
     * Builds the canvas in full-screen mode and enters the start room at once.
     * GameData.isConfirmSent is cleared first so this first entry takes the local canEnterRoom
     * path of moveToRoom, and while GameData.isEmpty is set the start room becomes 303.
     */
    public MainCanvas3()
    {
        super(false);
        screenGraphics = null;
        sceneImages = null;
        buttonImages = null;
        roomImage = null;
        itemImages = null;
        bgImage = null;
        cursorImage = null;
        firstRun = true;
        errorMessage = "";
        selectedIndex = 0;
        inBattle = false;
        hasRooms = false;
        menuLabels = null;
        dotAnimStep = 0;
        focusIndex = -1;
        chapter = -1;
        cursor = 0;
        buttonLabels = (new String[] {
            "1", "\u53D6\u6D88"
        });
        lastChoice = -1;
        dialogDone = false;
        gameThread = null;
        setFullScreenMode(true);
        // The Graphics of the canvas's off-screen buffer; renderFrame draws every frame through it
        // and paint copies the buffer out.
        screenGraphics = getGraphics();
        GameData.isConfirmSent = false;
        if(GameData.isEmpty)
            GameData.timeoutSeconds = 303;
        initGame();
    }

    /**
     * Resets the room state and enters GameData.timeoutSeconds. currentRoom is set to that same id
     * first, so canEnterRoom's outer gate, which accepts the present room, lets the entry through;
     * the back buffer and room picture exist before loadRoom runs.
     */
    private void initGame()
    {
        // Clears the per-room NPC and shop tables so nothing from the previous room is left in
        // them.
        GameData.npcTable = null;
        GameData.shopTable = null;
        currentRoom = GameData.timeoutSeconds;
        state = 0;
        loadBasicImages();
        try
        {
            // The back buffer shares this try with the room picture: if it cannot be created, the
            // room picture also comes from the rm1.png fallback below.
            backBuffer = Image.createImage(240, 320);
            bufferGraphics = backBuffer.getGraphics();
            if(GameData.timeoutSeconds == 306 || GameData.timeoutSeconds == 210)
                roomImage = Image.createImage("/main/rm112.png");
            else
                roomImage = Image.createImage((new StringBuffer()).append("/main/rm").append(GameData.timeoutSeconds).append(".png").toString());
        }
        catch(Exception e)
        {
            try
            {
                roomImage = Image.createImage("/main/rm1.png");
            }
            catch(Exception ex)
            {
                errorMessage = (new StringBuffer()).append(" shownotify load JumpMap error! ").append(ex.getMessage()).toString();
            }
        }
        loadRoom(GameData.timeoutSeconds);
    }

    private void loadRoom(int roomId)
    {
        gameOver = false;
        moveToRoom(roomId);
    }

    /**
     * Fills menuLabels for the room and sets hasRooms and inBattle; with no entries both are false
     * and the menu is hidden. The size comes from the count for roomId but the fill loop matches
     * GameData.timeoutSeconds, so the two must name the same room, as they do at each call in this
     * class.
     */
    private void loadRoomEntries(int roomId)
    {
        selectedIndex = 0;
        if(hasRoomEntries(roomId))
        {
            hasRooms = true;
            inBattle = true;
            menuLabels = new String[listCount << 1];
            int labelIndex = 0;
            for(int i = 0; i < GameData.actionTable.length; i++)
                if(Integer.parseInt(GameData.actionTable[i][2]) == GameData.timeoutSeconds)
                {
                    // Example: a row {code, label, "27"} while in room 27 becomes menuLabels[2k] =
                    // code and menuLabels[2k + 1] = label, k being its rank among that room's
                    // rows.
                    menuLabels[labelIndex++] = GameData.actionTable[i][0];
                    menuLabels[labelIndex++] = GameData.actionTable[i][1];
                }

        } else
        {
            hasRooms = false;
            inBattle = false;
            menuLabels = null;
        }
    }

    /**
     * Counts actionTable rows for roomId into listCount, but only when roomId appears in column 0
     * of GameData.sceneNames. Each listing there repeats the count, so a room listed twice counts
     * every action twice. Column values must be numeric or parseInt throws.
     */
    private boolean hasRoomEntries(int roomId)
    {
        listCount = 0;
        for(int i = 0; i < GameData.sceneNames.length; i++)
            if(roomId == Integer.parseInt(GameData.sceneNames[i][0]))
            {
                for(int j = 0; j < GameData.actionTable.length; j++)
                    if(roomId == Integer.parseInt(GameData.actionTable[j][2]))
                        listCount++;

            }

        if(listCount > 0)
            return true;
        return false;
    }

    /**
     * Two flows. With GameData.isConfirmSent the move waits for the server through travelTo;
     * otherwise canEnterRoom decides locally, the room switches at once and the jump request is
     * sent afterwards. A refusal keeps the player in GameData.timeoutSeconds, restores the map
     * bracket and shows the message canEnterRoom left in GameData.sessionToken as state -3.
     */
    private void moveToRoom(int roomId)
    {
        if(GameData.isConfirmSent)
        {
            travelTo(roomId);
        } else
        {
            boolean canEnter = canEnterRoom(roomId);
            if(canEnter)
            {
                switchToRoom(roomId);
                byte[] sendback = GameRequestBuilder.jumpRoom(GameData.defaultSeat, GameData.focusText, String.valueOf(roomId));
                AlteTro.instance.writerThread.setPendingData(sendback);
                GameData.isSelected = true;
            } else
            {
                currentRoom = GameData.timeoutSeconds;
                GameData.focusIndex = GameData.turnCount;
                state = -3;
            }
        }
    }

    /**
     * currentRoom is the destination and GameData.timeoutSeconds the room being left. Every
     * refusal writes its message to GameData.sessionToken before returning false, so the -3 panel
     * can show it. Non-numeric exp or roomCapacity makes parseInt throw.
     */
    private boolean canEnterRoom(int roomId)
    {
        String roomName = "";
        // Outer gate: the destination must be the present room or one of the four linked rooms
        // loaded by loadRoomInfo, unless exp is at least 10000.
        if(currentRoom == GameData.timeoutSeconds || currentRoom == GameData.damageValue || currentRoom == GameData.speedValue || currentRoom == GameData.defenseValue || currentRoom == GameData.rankValue || Integer.parseInt(GameData.exp) >= 10000)
        {
            // Three rooms can only be reached from one neighbour or from themselves: 211 from 207,
            // 308 from 304, 31 from 4. Coming from anywhere else sets roomName, and the non-empty
            // name leads to the refusal below. Example: destination 211 while in 203 is refused;
            // while in 207 it goes on to the next checks.
            if(currentRoom == 211 && GameData.timeoutSeconds != 207 && GameData.timeoutSeconds != 211)
                roomName = "\u5367\u4E91\u8F69";
            if(currentRoom == 308 && GameData.timeoutSeconds != 304 && GameData.timeoutSeconds != 308)
                roomName = "\u5BC6\u5BA4";
            if(currentRoom == 31 && GameData.timeoutSeconds != 4 && GameData.timeoutSeconds != 31)
                roomName = "\u5236\u505A\u5BA4";
            if(roomName.equals(""))
            {
                // Room 31 also needs exp of at least 720000, even when coming from room 4.
                if(currentRoom == 31 && Integer.parseInt(GameData.exp) < 720000)
                {
                    GameData.sessionToken = "\u9053\u884C\u4E0D\u591F\u3002";
                    return false;
                }
                // Rooms 27, 19 and 7 need roomCapacity of at least 18 unless the player is already
                // there or in its neighbour, 25, 8 or 5 respectively.
                if(currentRoom == 27 && GameData.timeoutSeconds != 25 && GameData.timeoutSeconds != 27 && Integer.parseInt(GameData.roomCapacity) < 18)
                {
                    GameData.sessionToken = "\u4F60\u6B63\u60F3\u98DE\u5230\u7EA2\u5A18\u9662\uFF0C\u4E00\u80A1\u8BE1\u5F02\u7684\u529B\u91CF\u628A\u4F60\u6321\u4E86\u56DE\u6765\uFF0C\u4F60\u4E0D\u6562\u7F6E\u4FE1\uFF0C\u56DE\u5230\u4E86\u539F\u5730\u3002";
                    return false;
                }
                if(currentRoom == 19 && GameData.timeoutSeconds != 8 && GameData.timeoutSeconds != 19 && Integer.parseInt(GameData.roomCapacity) < 18)
                {
                    GameData.sessionToken = "\u4F60\u6B63\u60F3\u98DE\u5230\u5185\u52A1\u8859\u95E8\uFF0C\u4E00\u80A1\u8BE1\u5F02\u7684\u529B\u91CF\u628A\u4F60\u6321\u4E86\u56DE\u6765\uFF0C\u4F60\u4E0D\u6562\u7F6E\u4FE1\uFF0C\u56DE\u5230\u4E86\u539F\u5730\u3002";
                    return false;
                }
                if(currentRoom == 7 && GameData.timeoutSeconds != 5 && GameData.timeoutSeconds != 7 && Integer.parseInt(GameData.roomCapacity) < 18)
                {
                    GameData.sessionToken = "\u4F60\u6B63\u60F3\u98DE\u5230\u957F\u4E50\u574A\uFF0C\u4E00\u80A1\u8BE1\u5F02\u7684\u529B\u91CF\u628A\u4F60\u6321\u4E86\u56DE\u6765\uFF0C\u4F60\u4E0D\u6562\u7F6E\u4FE1\uFF0C\u56DE\u5230\u4E86\u539F\u5730\u3002";
                    return false;
                }
                // The else binds to the inner if, so room 10 needs both exp of 720000 and
                // roomCapacity of 18.
                if(currentRoom == 10)
                    if(Integer.parseInt(GameData.exp) < 720000)
                    {
                        GameData.sessionToken = "\u9053\u884C\u4E0D\u591F\u3002";
                        return false;
                    }
                    else
                    if(Integer.parseInt(GameData.roomCapacity) < 18)
                    {
                        GameData.sessionToken = "\u5B98\u5E9C\u8859\u95E8\u53EF\u4E0D\u662F\u5C0F\u5B69\u5B50\u6765\u73A9\u7684\u5730\u65B9\u3002";
                        return false;
                    }
                // Destinations with no rule above, and any that passed them, are accepted.
                return true;
            } else
            {
                GameData.sessionToken = (new StringBuffer()).append("\u4F60\u60F3\u98DE\u5230").append(roomName).append("\u5374\u88AB\u4E00\u80A1\u795E\u79D8\u7684\u529B\u91CF\u786C\u6321\u4E86\u56DE\u6765\uFF0C\u4F60\u8BE7\u5F02\u4E07\u5206\uFF0C\u56DE\u5230\u4E86\u539F\u5730\u3002").toString();
                return false;
            }
        } else
        {
            GameData.sessionToken = "\u4F60\u7528\u529B\u5F80\u5929\u4E0A\u8DF3\u4E86\u8DF3\uFF0C\u53EF\u4EC0\u4E48\u4E8B\u60C5\u4E5F\u6CA1\u53D1\u751F\uFF0C\u636E\u8BF4\u8981\u6709\u767E\u5E74\u4EE5\u4E0A\u9053\u884C\u4E4B\u540E\u624D\u80FD\u65BD\u5C55\u4E7E\u5764\u5927\u632A\u79FB\u4E4B\u672F\uFF01";
            return false;
        }
    }

    /**
     * Commits the move locally. GameData.timeoutSeconds is set first because loadRoomEntries and
     * loadRoomInfo read it. loadRoomImage already calls loadRoomInfo; on the very first entry that
     * inner call only applies the GameData.isEmpty defaults and clears the flag, so the second
     * call here is the one that reads the link table.
     */
    private void switchToRoom(int roomId)
    {
        GameData.timeoutSeconds = roomId;
        loadRoomEntries(currentRoom);
        loadRoomImage(currentRoom);
        loadRoomInfo(roomId);
        // The room text is a random story variant, wrapped by PanelDrawer.wrapText into the lines
        // paintMainScreen shows.
        GameData.menuItems = PanelDrawer.wrapText(randomRoomImageName(GameData.timeoutSeconds), 8);
        state = 1;
        firstRun = true;
    }

    /**
     * Picks one of the three text variants of the room's storyText row, or returns an empty string
     * when no row matches.
     */
    private String randomRoomImageName(int roomId)
    {
        String imageName = "";
        for(int i = 0; i < storyText.length; i++)
            if(Integer.parseInt(storyText[i][0]) == roomId)
            {
                // >>> 1 clears the sign bit so the remainder is never negative: a draw of 7 gives
                // 3, and 3 % 3 + 1 selects column 1, so the index stays within 1 to 3. The seed is
                // the current time, so calls in the same millisecond pick the same column.
                int variant = (new Random(System.currentTimeMillis())).nextInt() >>> 1;
                int index = variant % 3 + 1;
                imageName = storyText[i][index];
                break;
            }

        return imageName;
    }

    /**
     * Server-confirmed move. A destination that differs from GameData.levelIndex is recorded
     * there, the -2 waiting panel is shown and the jump request queued; run then resends it every
     * 100 ticks until a reply flag arrives. Asking for the same destination again sets
     * GameData.isVip, which run's next tick treats like an arrival and reloads
     * GameData.timeoutSeconds.
     */
    private void travelTo(int roomId)
    {
        if(roomId != GameData.levelIndex)
        {
            GameData.levelIndex = roomId;
            state = -2;
            loading = true;
            loadTimer = 100;
            GameData.sessionToken = "\u6B63\u5728\u524D\u5F80\u76EE\u7684\u5730";
            byte[] sendback = GameRequestBuilder.jumpRoom(GameData.defaultSeat, GameData.focusText, String.valueOf(roomId));
            AlteTro.instance.writerThread.setPendingData(sendback);
            GameData.isSelected = true;
        } else
        {
            state = 1;
            GameData.isVip = true;
        }
    }

    /**
     * loadRoomInfo is inside the try, so a non-numeric link table entry also ends in the rm1.png
     * fallback instead of escaping this method.
     */
    private void loadRoomImage(int roomId)
    {
        try
        {
            loadRoomInfo(roomId);
            if(roomId == 306 || roomId == 210)
                roomImage = Image.createImage("/main/rm112.png");
            else
                roomImage = Image.createImage((new StringBuffer()).append("/main/rm").append(roomId).append(".png").toString());
        }
        catch(Exception e)
        {
            try
            {
                roomImage = Image.createImage("/main/rm1.png");
            }
            catch(Exception ex)
            {
                errorMessage = (new StringBuffer()).append(" load RoomImage error ").append(ex.getMessage()).toString();
            }
        }
    }

    /**
     * Loads the room's name text and four exit rooms into GameData. The table is chosen by the
     * hundreds of GameData.timeoutSeconds, not by roomId: below 100 sceneLinks, bracket 0; below
     * 200 mapNodes, 1; below 300 townLinks, 2; below 400 cityLinks, 3. Room 211 thus reads
     * townLinks and sets turnCount 2. From 400 up no table is chosen and earlier values stay.
     */
    private void loadRoomInfo(int roomId)
    {
        if(GameData.isEmpty)
        {
            // Path taken while GameData.isEmpty: a fixed name and all four exits 0, so
            // paintMainScreen draws every exit in its zero-exit frame and actions 0 to 3 do
            // nothing.
            GameData.hintText = "\u5C71\u9876";
            GameData.damageValue = 0;
            GameData.defenseValue = 0;
            GameData.speedValue = 0;
            GameData.rankValue = 0;
            GameData.isEmpty = false;
        } else
        {
            String infoList[][] = null;
            if(GameData.timeoutSeconds < 100)
            {
                GameData.turnCount = 0;
                infoList = GameData.sceneLinks;
            } else
            if(GameData.timeoutSeconds < 200)
            {
                GameData.turnCount = 1;
                infoList = GameData.mapNodes;
            } else
            if(GameData.timeoutSeconds < 300)
            {
                GameData.turnCount = 2;
                infoList = GameData.townLinks;
            } else
            if(GameData.timeoutSeconds < 400)
            {
                GameData.turnCount = 3;
                infoList = GameData.cityLinks;
            }
            GameData.focusIndex = GameData.turnCount;
            if(infoList != null)
            {
                // Row layout: column 0 room id, 1 name text, 2 to 5 the exits for actions 0 to 3.
                // The loop does not stop at a match, so the last matching row wins; with no match
                // the old values stay.
                for(int i = 0; i < infoList.length; i++)
                    if(infoList[i][0].equals(String.valueOf(roomId)))
                    {
                        GameData.hintText = infoList[i][1];
                        GameData.damageValue = Integer.parseInt(infoList[i][2]);
                        GameData.defenseValue = Integer.parseInt(infoList[i][3]);
                        GameData.speedValue = Integer.parseInt(infoList[i][4]);
                        GameData.rankValue = Integer.parseInt(infoList[i][5]);
                    }

            }
        }
    }

    /**
     * Loads the six room-screen sheets in index order. One file that cannot be created stops the
     * loading there, leaving later slots null and the reason in errorMessage.
     */
    private void loadBasicImages()
    {
        try
        {
            buttonImages = new Image[6];
            buttonImages[0] = Image.createImage("/main/imgSpBtn.png");
            buttonImages[1] = Image.createImage("/main/imgMainBack.png");
            buttonImages[2] = Image.createImage("/main/imgPointer.png");
            buttonImages[3] = Image.createImage("/main/imgDragArrow.png");
            buttonImages[4] = Image.createImage("/main/dragDown.png");
            buttonImages[5] = Image.createImage("/common/panel_E_O.png");
        }
        catch(Exception e)
        {
            errorMessage = (new StringBuffer()).append(" load basic info form client error! ").append(e.getMessage()).toString();
        }
    }

    /**
     * Loads the map picture and the pointer sheet for the map screen; a failure leaves its reason
     * in errorMessage.
     */
    private void loadJumpImages()
    {
        try
        {
            itemImages = new Image[2];
            itemImages[0] = Image.createImage("/main/imgJumpMap.png");
            itemImages[1] = Image.createImage("/main/imgPointer.png");
        }
        catch(Exception e)
        {
            errorMessage = (new StringBuffer()).append(" load jump images error! ").append(e.getMessage()).toString();
        }
    }



    /**
     * Drawing happens in renderFrame on the canvas buffer, so paint only draws that buffer to the
     * screen.
     */
    public void paint(Graphics g)
    {
        super.paint(g);
    }

    /**
     * Draws one frame of the current state into the canvas buffer; run and pointerReleased call it
     * and then repaint. References to the splash and login canvases are dropped here so those
     * screens can be collected.
     */
    public void renderFrame()
    {
        if(AlteTro.instance.splashScreen != null)
            AlteTro.instance.splashScreen = null;
        if(AlteTro.instance.loginCanvas != null)
            AlteTro.instance.loginCanvas = null;
        clearScreen(screenGraphics);
        if(debugMode)
        {
            state = -3;
            debugMode = false;
            GameScreen.messageReady = false;
        }
        switch(state)
        {
            case 0:
                drawLoading(screenGraphics);
                break;

            case 1:
                paintMainScreen(screenGraphics);
                break;

            case 2:
                paintMapScene(screenGraphics);
                break;

            case 10:
                buttonImages = null;
                System.gc();
                state = 20;
                break;

            case 90:
                paintMainScreen(screenGraphics);
                drawTextPanel(screenGraphics, menuMode);
                break;

            case 190:
                paintMainScreen(screenGraphics);
                drawInputField(screenGraphics, menuMode);
                break;

            case 230:
                paintMainScreen(screenGraphics);
                paintTextBox(screenGraphics);
                break;

            case 8:
                paintMainScreen(screenGraphics);
                initQuitDialog(screenGraphics);
                break;

            // -3 and -2 draw the same message panel; they differ in resolveTouch, where a tap on
            // -3 also clears GameData.isVisitor and GameData.isBanned.
            case -3:
                paintMainScreen(screenGraphics);
                hitRegions = PanelDrawer.drawPanel(screenGraphics, GameData.sessionToken, 30, 50, 11, 0, null, null, chapter);
                break;

            case -2:
                paintMainScreen(screenGraphics);
                hitRegions = PanelDrawer.drawPanel(screenGraphics, GameData.sessionToken, 30, 50, 11, 0, null, null, chapter);
                break;

            case -1:
                drawError(screenGraphics);
                break;
        }
        // The waiting overlay is drawn over any state while GameData.isLoading. Its origin 20, 50
        // matches the hit test at the top of resolveTouch, so both must change together.
        if(GameData.isLoading)
            if(dialogDone)
            {
                notice = "\u8BF7\u7A0D\u5019";
                // Cycles 0 to 3 dots, one step per frame: the notice gains nothing, ".", ".." and
                // "..." in turn, a full cycle every four frames.
                if(dotAnimStep == 0)
                {
                    notice = (new StringBuffer()).append(notice).append("").toString();
                    dotAnimStep++;
                } else
                if(dotAnimStep == 1)
                {
                    notice = (new StringBuffer()).append(notice).append(".").toString();
                    dotAnimStep++;
                } else
                if(dotAnimStep == 2)
                {
                    notice = (new StringBuffer()).append(notice).append("..").toString();
                    dotAnimStep++;
                } else
                if(dotAnimStep == 3)
                {
                    notice = (new StringBuffer()).append(notice).append("...").toString();
                    dotAnimStep = 0;
                }
                hitRegions = PanelDrawer.drawPanel(screenGraphics, notice, 20, 50, 10, 1, buttonLabels, null, lastChoice);
            } else
            {
                LoadingBar.drawLoading(screenGraphics, this);
            }
    }

    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT, the anchor used throughout this class.
     */
    private void drawLoading(Graphics gc)
    {
        gc.setColor(0);
        gc.fillRect(0, 0, 240, 320);
        gc.drawString("\u8BF7\u7A0D\u5019...", 100, 170, 20);
    }

    /**
     * Resets the clip to the whole screen and fills it with the colour the previous drawing left
     * set, so each frame starts from a blank screen.
     */
    private void clearScreen(Graphics gc)
    {
        gc.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        gc.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    static 
    {
        debugMode = false;
    }

    /**
     * Draws the room screen: picture, header, gradient text area, five-button pad, scroll arrows,
     * story lines, the six slots and the optional action menu. Most parts are cut from a sheet by
     * setting a small clip and drawing the whole sheet shifted, so only the wanted frame falls
     * inside the clip.
     */
    private void paintMainScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(roomImage, 0, 20, 20);
        g.setClip(0, 0, 240, 20);
        // The header strip is the part of buttonImages[1] 140 px down; the same sheet is drawn
        // again at y 180 as the frame of the lower area.
        g.drawImage(buttonImages[1], 0, -140, 20);
        // The header arrow at 222, 0 shows its other frame, 24 px to the left in the sheet, while
        // menuSelection is 5.
        if (menuSelection == 5) {
            g.setClip(222, 0, 22, 22);
            g.drawImage(buttonImages[2], 198, -46, 20);
        } else {
            g.setClip(222, 0, 22, 22);
            g.drawImage(buttonImages[2], 222, -46, 20);
        }
        g.setColor(0);
        g.setClip(0, 0, 240, 20);
        // Header text: user token, status text, a fixed joining word and the room name from
        // GameData.hintText.
        g.drawString(GameData.userToken + GameData.statusText + "\u5728" + GameData.hintText, 18, 1, 20);
        g.setClip(0, 150, 240, 200);
        g.setColor(0);
        g.fillRect(0, 210, 60, 140);
        // Gradient behind the text area
        int stripe = 0;
        int shade = 0;
        // 110 one-pixel rows from y 210: row n uses (255 - n, 255 - n, 255), so the top row is
        // white and the last, n = 109, is (146, 146, 255).
        while (stripe < 110) {
            g.setColor(255 - shade, 255 - shade, 255);
            g.fillRect(60, 210 + stripe, 240, 1);
            stripe++;
            shade++;
        }
        g.drawImage(buttonImages[1], 0, 180, 20);
        // The four exit arrows share buttonImages[2]: each has a 22 px clip, and the sheet is
        // drawn at the clip edge or 22 px further left to pick one of two frames. The first is
        // used when the exit is non-zero and not focused. Positions: right 42,170 for exit 0,
        // bottom 22,190 for 1, left 0,170 for 2, top 22,148 for 3, matching keyPressed and the
        // boxes in resolveTouch.
        g.setClip(42, 170, 22, 22);
        if (GameData.damageValue != 0 && focusIndex != 0) {
            g.drawImage(buttonImages[2], 42, 148, 20);
        } else {
            g.drawImage(buttonImages[2], 20, 148, 20);
        }
        g.setClip(22, 190, 22, 22);
        if (GameData.defenseValue != 0 && focusIndex != 1) {
            g.drawImage(buttonImages[2], 22, 146, 20);
        } else {
            g.drawImage(buttonImages[2], 0, 146, 20);
        }
        g.setClip(0, 170, 22, 22);
        if (GameData.speedValue != 0 && focusIndex != 2) {
            g.drawImage(buttonImages[2], 0, 104, 20);
        } else {
            g.drawImage(buttonImages[2], -22, 104, 20);
        }
        g.setClip(22, 148, 22, 22);
        if (GameData.rankValue != 0 && focusIndex != 3) {
            g.drawImage(buttonImages[2], 22, 148, 20);
        } else {
            g.drawImage(buttonImages[2], 0, 148, 20);
        }
        // Centre button 4 is 20 px square at 23, 172, with the same two-frame choice driven by
        // focus.
        g.setClip(23, 172, 20, 20);
        if (focusIndex == 4) {
            g.drawImage(buttonImages[2], 23, 84, 20);
        } else {
            g.drawImage(buttonImages[2], 1, 84, 20);
        }
        // Scroll arrows come from buttonImages[3]: the up arrow is the sheet's top row and the
        // down arrow the row 15 px lower, and focus 6 or 7 shifts the sheet 14 px left to show the
        // other frame.
        if (focusIndex == 6) {
            g.setClip(225, 245, 14, 15);
            g.drawImage(buttonImages[3], 211, 245, 20);
        } else {
            g.setClip(225, 245, 14, 15);
            g.drawImage(buttonImages[3], 225, 245, 20);
        }
        if (focusIndex == 7) {
            g.setClip(225, 275, 14, 15);
            g.drawImage(buttonImages[3], 211, 260, 20);
        } else {
            g.setClip(225, 275, 14, 15);
            g.drawImage(buttonImages[3], 225, 260, 20);
        }
        g.setClip(70, 215, 150, 85);
        if (GameData.menuItems != null) {
            if (GameData.menuItems.length > 3) {
                // Show at most four lines, starting at the scroll position
                int end = 4 + selectedIndex;
                int last = end < GameData.menuItems.length ? end : GameData.menuItems.length;
                int line = selectedIndex;
                int y = 220;
                while (line < last) {
                    g.setColor(0);
                    g.drawString(GameData.menuItems[line], 75, y, 20);
                    line++;
                    y += 20;
                }
            } else {
                if (GameData.menuItems.length > 0) {
                    int line = 0;
                    int y = 240;
                    while (line < GameData.menuItems.length) {
                        g.setColor(0);
                        g.drawString(GameData.menuItems[line], 75, y, 20);
                        line++;
                        y += 20;
                    }
                }
            }
        }

        // Two columns of three slot icons
        int cellX = 14;
        int cellY = 222;
        int srcX = 0;
        int srcY = 0;
        // The loops visit x 14 and 37 and y 222, 246 and 270; the sheet moves 38 px per column and
        // 19 px per row, so each slot shows frame (38 * column, 19 * row). The pressed frame of
        // each slot sits 19 px to the right of its normal one.
        while (cellX <= 37) {
            while (cellY <= 270) {
                g.setClip(cellX, cellY, 19, 19);
                g.drawImage(buttonImages[0], cellX - srcX, cellY - srcY, 20);
                cellY += 24;
                srcY += 19;
            }
            srcY = 0;
            cellY = 222;
            cellX += 23;
            srcX += 38;
        }

        // Slot menuIndex drawn pressed. Example: slot 4 is column 1, row 1, clipped at 37, 246,
        // with the sheet shifted to show frame x 57, y 19.
        if (0 <= menuIndex && menuIndex <= 5) {
            int column = menuIndex / 3;
            int slotRow = menuIndex % 3;
            g.setClip(14 + column * 23, 222 + slotRow * 24, 19, 19);
            g.drawImage(buttonImages[0], 14 + column * 23 - (column * 38 + 19), 222 + slotRow * 24 - slotRow * 19, 20);
        }
        // GameData.selectedIndex blinks: its slot shows pressed only on ticks where run's
        // direction counter is a multiple of 4.
        if (direction % 4 == 0 && GameData.selectedIndex != -1) {
            if (0 <= GameData.selectedIndex && GameData.selectedIndex <= 5) {
                int column = GameData.selectedIndex / 3;
                int slotRow = GameData.selectedIndex % 3;
                g.setClip(14 + column * 23, 222 + slotRow * 24, 19, 19);
                g.drawImage(buttonImages[0], 14 + column * 23 - (column * 38 + 19), 222 + slotRow * 24 - slotRow * 19, 20);
            }
        }
        if (inBattle) {
            paintMenu(g);
        }
    }

    /**
     * Draws the map chosen by GameData.focusIndex: 0 the overview with hub rooms, 1 to 3 the
     * regional maps. Each draws link lines from a segments table of x1, y1, x2, y2 rows and room
     * labels from a layout table whose columns 0, 1, 2 and 5 hold room id, x, y and label, all
     * shifted by offsetX and offsetY, then the arrow pad.
     */
    private void paintMapScene(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(16635280);
        g.fillRect(0, 0, 240, 320);
        switch (GameData.focusIndex) {
            case 0:
                bufferGraphics.setClip(0, 0, 240, 320);
                bufferGraphics.setColor(16635280);
                bufferGraphics.fillRect(0, 0, 240, 320);
                bufferGraphics.drawImage(itemImages[0], 0, 0, 20);
                bufferGraphics.setColor(0);
                for (int i = 0; i < GameData.pathSegments.length; i++) {
                    bufferGraphics.drawLine(GameData.pathSegments[i][0] + offsetX, GameData.pathSegments[i][1] + offsetY, GameData.pathSegments[i][2] + offsetX, GameData.pathSegments[i][3] + offsetY);
                }
                // In the overview each label is drawn into its own small image sized to the text,
                // then onto the back buffer. The current room gets its own fill with (255, 255, 0)
                // text, hubs 101, 201 and 300 the fill (111, 30, 157), and other rooms the map
                // background.
                for (int i = 0; i < GameData.sceneLayout.length; i++) {
                    labelImage = Image.createImage(g.getFont().stringWidth(GameData.sceneLayout[i][5]), g.getFont().getHeight());
                    cellGraphics = labelImage.getGraphics();
                    if (Integer.parseInt(GameData.sceneLayout[i][0]) == currentRoom) {
                        bufferGraphics.setColor(16711680);
                        cellGraphics.setColor(16711680);
                    } else if (Integer.parseInt(GameData.sceneLayout[i][0]) == 101 || Integer.parseInt(GameData.sceneLayout[i][0]) == 201 || Integer.parseInt(GameData.sceneLayout[i][0]) == 300) {
                        bufferGraphics.setColor(111, 30, 157);
                        cellGraphics.setColor(111, 30, 157);
                    } else {
                        bufferGraphics.setColor(16635280);
                        cellGraphics.setColor(16635280);
                    }
                    cellGraphics.fillRect(0, 0, labelImage.getWidth(), labelImage.getHeight());
                    if (Integer.parseInt(GameData.sceneLayout[i][0]) == 101 || Integer.parseInt(GameData.sceneLayout[i][0]) == 201 || Integer.parseInt(GameData.sceneLayout[i][0]) == 300) {
                        bufferGraphics.setColor(16777215);
                        cellGraphics.setColor(16777215);
                    } else {
                        if (Integer.parseInt(GameData.sceneLayout[i][0]) == currentRoom) {
                            bufferGraphics.setColor(255, 255, 0);
                            cellGraphics.setColor(255, 255, 0);
                        } else {
                            bufferGraphics.setColor(5585418);
                            cellGraphics.setColor(5585418);
                        }
                    }

                    cellGraphics.drawString(GameData.sceneLayout[i][5], 0, 0, 20);
                    bufferGraphics.drawImage(labelImage, Integer.parseInt(GameData.sceneLayout[i][1]) + offsetX, Integer.parseInt(GameData.sceneLayout[i][2]) + offsetY, 20);
                }

                // Pad arrows in the overview show their other frame when the scroll sits at the
                // limit they push toward, the same limits actions 20 to 23 clamp to: right at
                // screenWidth - 580, down at screenHeight - 456, left at 100, up at 120. On a 240
                // px wide screen the right arrow changes at offsetX -340.
                bufferGraphics.setClip(offsetX2 + 23, clipY + 24, 22, 22);
                if (focusIndex == 4) {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 + 23, clipY - 64, 20);
                } else {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 + 1, clipY - 64, 20);
                }

                bufferGraphics.setClip(offsetX2 + 42, clipY + 22, 22, 22);
                if (offsetX != GameData.screenWidth - 580 && focusIndex != 0) {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 + 42, clipY, 20);
                } else {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 + 20, clipY, 20);
                }
                bufferGraphics.setClip(offsetX2 + 22, clipY + 42, 22, 22);
                if (offsetY != GameData.screenHeight - 456 && focusIndex != 1) {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 + 22, clipY - 2, 20);
                } else {
                    bufferGraphics.drawImage(itemImages[1], offsetX2, clipY - 2, 20);
                }

                bufferGraphics.setClip(offsetX2, clipY + 22, 22, 22);
                if (offsetX != 100 && focusIndex != 2) {
                    bufferGraphics.drawImage(itemImages[1], offsetX2, clipY - 44, 20);
                } else {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 - 22, clipY - 44, 20);
                }
                bufferGraphics.setClip(offsetX2 + 22, clipY, 22, 22);
                if (offsetY != 120 && focusIndex != 3) {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 + 22, clipY, 20);
                } else {
                    bufferGraphics.drawImage(itemImages[1], offsetX2, clipY, 20);
                }
                g.setClip(0, 0, 240, 320);
                g.setColor(16635280);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(backBuffer, 0, 0, 20);
                break;
            // Regional maps draw straight to the screen, mark their return room 25 with the hub
            // fill, and draw the four pan arrows in one fixed frame, because resolveTouch does not
            // pan while GameData.focusIndex is 1 to 3.
            case 1:
                g.drawImage(itemImages[0], 0, 0, 20);
                g.setColor(0);
                for (int i = 0; i < GameData.mapSegments.length; i++) {
                    g.drawLine(GameData.mapSegments[i][0] + offsetX, GameData.mapSegments[i][1] + offsetY, GameData.mapSegments[i][2] + offsetX, GameData.mapSegments[i][3] + offsetY);
                }
                for (int i = 0; i < GameData.mapLayout.length; i++) {
                    if (Integer.parseInt(GameData.mapLayout[i][0]) == currentRoom) {
                        g.setColor(16711680);
                    } else if (Integer.parseInt(GameData.mapLayout[i][0]) == 25) {
                        g.setColor(111, 30, 157);
                    } else {
                        g.setColor(16635280);
                    }

                    g.fillRect(Integer.parseInt(GameData.mapLayout[i][1]) + offsetX, Integer.parseInt(GameData.mapLayout[i][2]) + offsetY, g.getFont().stringWidth(GameData.mapLayout[i][5]), g.getFont().getHeight());
                    if (Integer.parseInt(GameData.mapLayout[i][0]) == 25) {
                        g.setColor(16777215);
                    } else {
                        if (Integer.parseInt(GameData.mapLayout[i][0]) == currentRoom) {
                            g.setColor(255, 255, 0);
                        } else {
                            g.setColor(5585418);
                        }
                    }

                    g.drawString(GameData.mapLayout[i][5], Integer.parseInt(GameData.mapLayout[i][1]) + offsetX, Integer.parseInt(GameData.mapLayout[i][2]) + offsetY, 20);
                }

                g.setClip(offsetX2 + 23, clipY + 24, 22, 22);
                if (focusIndex == 4) {
                    g.drawImage(itemImages[1], offsetX2 + 23, clipY - 64, 20);
                } else {
                    g.drawImage(itemImages[1], offsetX2 + 1, clipY - 64, 20);
                }
                g.setClip(offsetX2 + 22, clipY, 22, 22);
                g.drawImage(itemImages[1], offsetX2, clipY, 20);
                g.setClip(offsetX2 + 42, clipY + 22, 22, 22);
                g.drawImage(itemImages[1], offsetX2 + 20, clipY, 20);
                g.setClip(offsetX2 + 22, clipY + 42, 22, 22);
                g.drawImage(itemImages[1], offsetX2, clipY - 2, 20);
                g.setClip(offsetX2, clipY + 22, 22, 22);
                g.drawImage(itemImages[1], offsetX2 - 22, clipY - 44, 20);
                break;
            // Regions 2 and 3 mark room 20 as their return to the overview, the id action 25
            // checks for them.
            case 2:
                g.drawImage(itemImages[0], 0, 0, 20);
                g.setColor(0);
                for (int i = 0; i < GameData.townSegments.length; i++) {
                    g.drawLine(GameData.townSegments[i][0] + offsetX, GameData.townSegments[i][1] + offsetY, GameData.townSegments[i][2] + offsetX, GameData.townSegments[i][3] + offsetY);
                }
                for (int i = 0; i < GameData.townLayout.length; i++) {
                    if (Integer.parseInt(GameData.townLayout[i][0]) == currentRoom) {
                        g.setColor(16711680);
                    } else if (Integer.parseInt(GameData.townLayout[i][0]) == 20) {
                        g.setColor(111, 30, 157);
                    } else {
                        g.setColor(16635280);
                    }
                    g.fillRect(Integer.parseInt(GameData.townLayout[i][1]) + offsetX, Integer.parseInt(GameData.townLayout[i][2]) + offsetY, g.getFont().stringWidth(GameData.townLayout[i][5]), g.getFont().getHeight());
                    if (Integer.parseInt(GameData.townLayout[i][0]) == 20) {
                        g.setColor(16777215);
                    } else {
                        if (Integer.parseInt(GameData.townLayout[i][0]) == currentRoom) {
                            g.setColor(255, 255, 0);
                        } else {
                            g.setColor(5585418);
                        }
                    }

                    g.drawString(GameData.townLayout[i][5], Integer.parseInt(GameData.townLayout[i][1]) + offsetX, Integer.parseInt(GameData.townLayout[i][2]) + offsetY, 20);
                }

                g.setClip(offsetX2 + 23, clipY + 24, 22, 22);
                if (focusIndex == 4) {
                    g.drawImage(itemImages[1], offsetX2 + 23, clipY - 64, 20);
                } else {
                    g.drawImage(itemImages[1], offsetX2 + 1, clipY - 64, 20);
                }
                g.setClip(offsetX2 + 22, clipY, 22, 22);
                g.drawImage(itemImages[1], offsetX2, clipY, 20);
                g.setClip(offsetX2 + 42, clipY + 22, 22, 22);
                g.drawImage(itemImages[1], offsetX2 + 20, clipY, 20);
                g.setClip(offsetX2 + 22, clipY + 42, 22, 22);
                g.drawImage(itemImages[1], offsetX2, clipY - 2, 20);
                g.setClip(offsetX2, clipY + 22, 22, 22);
                g.drawImage(itemImages[1], offsetX2 - 22, clipY - 44, 20);
                break;
            case 3:
                g.drawImage(itemImages[0], 0, 0, 20);
                g.setColor(0);
                for (int i = 0; i < GameData.routeSegments.length; i++) {
                    g.drawLine(GameData.routeSegments[i][0] + offsetX, GameData.routeSegments[i][1] + offsetY, GameData.routeSegments[i][2] + offsetX, GameData.routeSegments[i][3] + offsetY);
                }

                for (int i = 0; i < GameData.cityLayout.length; i++) {
                    if (Integer.parseInt(GameData.cityLayout[i][0]) == currentRoom) {
                        g.setColor(16711680);
                    } else if (Integer.parseInt(GameData.cityLayout[i][0]) == 20) {
                        g.setColor(111, 30, 157);
                    } else {
                        g.setColor(16635280);
                    }
                    g.fillRect(Integer.parseInt(GameData.cityLayout[i][1]) + offsetX, Integer.parseInt(GameData.cityLayout[i][2]) + offsetY, g.getFont().stringWidth(GameData.cityLayout[i][5]), g.getFont().getHeight());
                    if (Integer.parseInt(GameData.cityLayout[i][0]) == 20) {
                        g.setColor(16777215);
                    } else {
                        if (Integer.parseInt(GameData.cityLayout[i][0]) == currentRoom) {
                            g.setColor(255, 255, 0);
                        } else {
                            g.setColor(5585418);
                        }
                    }
                    g.drawString(GameData.cityLayout[i][5], Integer.parseInt(GameData.cityLayout[i][1]) + offsetX, Integer.parseInt(GameData.cityLayout[i][2]) + offsetY, 20);
                }

                g.setClip(offsetX2 + 23, clipY + 24, 22, 22);
                if (focusIndex == 4) {
                    g.drawImage(itemImages[1], offsetX2 + 23, clipY - 64, 20);
                } else {
                    g.drawImage(itemImages[1], offsetX2 + 1, clipY - 64, 20);
                }
                g.setClip(offsetX2 + 22, clipY, 22, 22);
                g.drawImage(itemImages[1], offsetX2, clipY, 20);
                g.setClip(offsetX2 + 42, clipY + 22, 22, 22);
                g.drawImage(itemImages[1], offsetX2 + 42 - 22, clipY, 20);
                g.setClip(offsetX2 + 22, clipY + 42, 22, 22);
                g.drawImage(itemImages[1], offsetX2, clipY - 2, 20);
                g.setClip(offsetX2, clipY + 22, 22, 22);
                g.drawImage(itemImages[1], offsetX2 - 22, clipY - 44, 20);
        }
    }

    /**
     * Draws the joke offer panel at dialogResult, dialogTimer with the buttons set up by action
     * 230; nothing is drawn while GameData.sessionToken is null.
     */
    private void paintTextBox(Graphics g) {
        if (GameData.sessionToken != null) {
            hitRegions = PanelDrawer.drawPanel(g, GameData.sessionToken, dialogResult, dialogTimer, 12, battleRound, buttonLabels2, null, menuSelection);
        }
    }

    /**
     * Draws the action menu down the right edge: one row image per entry, 25 px apart from y 20, a
     * filled highlight behind row menuSelection unless it is 5, and each row's label.
     */
    private void paintMenu(Graphics g) {
        int i = 20;
        int i1 = 0;
        while (i1 < listCount) {
            g.setClip(156, i, 84, 25);
            g.drawImage(buttonImages[4], 156, i, 20);
            i1++;
            i += 25;
        }
        if (menuSelection != -1 && menuSelection != 5) {
            g.setColor(16711680);
            g.setClip(160, 20 + menuSelection * 25, 74, 24);
            g.fillRect(160, 20 + menuSelection * 25, 74, 20);
        }
        int i2 = 20;
        int i3 = 0;
        while (i3 < listCount) {
            g.setColor(0);
            g.setClip(160, i2, 84, 25);
            // Labels are stored in pairs; the second entry of each pair is shown
            g.drawString(menuLabels[(i3 << 1) + 1], 162, i2, 20);
            i3++;
            i2 += 25;
        }
    }

    /**
     * Loads the talk background; the argument is not read and a failure returns null.
     */
    private Image loadTalkBackImage(int i) {
        Image image = null;
        try {
            image = Image.createImage("/common/imgTalkBack.png");
        } catch (Exception ignored) {
        }

        return image;
    }

	/**
	 * Draws the sliding talk panel. The panel top is 320 - lives, so as run raises lives by 20 per
	 * tick up to 130 it slides up until its top rests at y 190; the portrait and text appear only
	 * once busy has cleared.
	 */
	private void drawTextPanel(Graphics g, int i) {
		g.setClip(0, 145, 240, 175);
		if (overlayImage == null)
			overlayImage = loadTalkBackImage(i);

		g.setColor(0x000000);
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
			// The text is rewrapped from GameData.sessionToken on every frame, with 7 as
			// wrapText's limit.
			dialogLines = PanelDrawer.wrapText(GameData.sessionToken,
					10 - 3);
			g.setClip(0, 145, 240, 175);
			g.setColor(0xEEEEAA);
			// lineIndex starts at 0, so the first frame draws no line; lines then appear one per
			// frame at x 100, 18 px apart, from mapHeight down.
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
				// The two buttons appear only in mode 2, while GameData.isHeld is clear and the
				// pending action is not 90, the close code.
				if (i == 2 && !GameData.isHeld
						&& gold != 90) {
					if (focusIndex == 93) {
						// the 54 wide clip picks one frame of buttonImages[5]: drawn at the clip x it
						// shows the highlighted frame, drawn 54 px left it shows the next one. The
						// label is centred: a 16 px font gives (25 - 16) / 2 = 4.
						g.setClip(115, 285, 54, 25);
						g.drawImage(buttonImages[5], 115, 285, 0x14);
						g.setColor(0xFF0000);
					} else {
						g.setClip(115, 285, 54, 25);
						g.drawImage(buttonImages[5], 61, 285, 0x14);
						g.setColor(0x000000);
					}
					g.drawString("取消", 125, 285
							+ (25 - Font.getDefaultFont().getHeight()) / 2,
							0x14);
					if (focusIndex == 92) {
						g.setClip(175, 285, 54, 25);
						g.drawImage(buttonImages[5], 175, 285, 0x14);
						g.setColor(0xFF0000);
					} else {
						g.setClip(175, 285, 54, 25);
						g.drawImage(buttonImages[5], 121, 285, 0x14);
						g.setColor(0x000000);
					}
					g.drawString("确定", 185, 285
							+ (25 - Font.getDefaultFont().getHeight()) / 2,
							0x14);
				}
			}
		}
	}

	/**
	 * Draws the rename panel for mode 2 plus a 120 by 20 input box at 20, 110 from the panel
	 * origin, the same box resolveTouch tests to open the name TextBox. The cursor bar shows while
	 * lives is even, every other tick. Other modes draw nothing.
	 */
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

	/**
	 * Draws the stored errorMessage in the -1 state.
	 */
	private void drawError(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0x0000FF);
		g.drawString("[ERROR] " + errorMessage, 10, 10, 0x14);
	}

	/**
	 * Builds and draws the quit confirmation on every frame it is shown. The pressed code becomes
	 * the panel highlight: 81 gives button 1, 82 button 0. The returned layout goes into
	 * dialogLayout, where resolveTouch maps button 0 to 82, stay, and button 1 to 81, log out.
	 */
	private void initQuitDialog(Graphics g) {
		buttonLabels2 = new String[4];
		buttonLabels2[0] = "1";
		buttonLabels2[3] = "确定";
		buttonLabels2[2] = "2";
		buttonLabels2[1] = "取消";
		dialogChoice = -1;
		if (menuIndex == 81)
			dialogChoice = 1;
		if (menuIndex == 82)
			dialogChoice = 0;
		dialogLayout = PanelDrawer.drawPanel(g, "您确定要暂别江湖么？",
				dialogX, dialogY, 10, 2, buttonLabels2, g.getFont(),
				dialogChoice);
	}

	/**
	 * Runs each time the canvas becomes visible: clears GameData.isLoading and any highlight left
	 * from before, marks the loop as running and starts a new thread only when none is held.
	 */
	public void showNotify() {
		GameData.isLoading = false;
		setFullScreenMode(true);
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
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/**
	 * Stops the loop: run exits once it sees running false or a thread reference other than its
	 * own.
	 */
	public void hideNotify() {
		running = false;
		gameThread = null;
	}

	public void run() {
		Runtime.getRuntime();
		// A loop that a quick hide and show has replaced ends, so only one runs.
		while (running && gameThread == Thread.currentThread()) {
			try {
				// One tick is 50 ms of sleep plus the frame's work; every counter in this loop
				// counts these ticks.
				Thread.sleep(50);

				// When GameData.soundEnabled is set, the flag is taken back and a fixed message
				// panel is shown.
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
				// The app is destroyed only after action 81 has queued the logout and the quit
				// dialog is still up.
				if (state == 8)
					if (exitRequested) {
						running = false;
						AlteTro.instance.destroyApp(true);
					}
				if (GameData.isConfirmSent) {
					// No reply within 100 ticks: resend the jump for GameData.timeoutSeconds,
					// reset the timer and add 2 to errorCount, so the second resend pushes it to 4
					// and the check below gives up.
					if (loading) {
						loadTimer--;
						if (loadTimer < 0) {
							state = -2;
							byte btData[] = GameRequestBuilder.jumpRoom(
									GameData.defaultSeat, GameData.focusText,
									String.valueOf(GameData.timeoutSeconds));
							AlteTro.instance.writerThread.setPendingData(btData);

							GameData.isSelected = true;
							loadTimer = 100;
							errorCount += 2;
						}
					}
					// GameData.isVip marks arrival: the room GameData.timeoutSeconds gets its
					// entries and picture, the picture is loaded once more, the wait ends and the
					// NPC and shop tables are cleared. If this second load fails, the picture from
					// loadRoomImage stays.
					if (GameData.isVip) {
						currentRoom = GameData.timeoutSeconds;
						state = 0;
						loadRoomEntries(currentRoom);
						loadRoomImage(currentRoom);
						state = 1;
						touchEnabled = true;

						try {
							if (GameData.timeoutSeconds == 306 || GameData.timeoutSeconds == 210) {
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

					// GameData.isReady ends the wait without moving and shows
					// GameData.sessionToken as a -3 panel.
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
				// Cursor blink counter for the rename box: 0 to 11, then back to 0.
				if (state == 190) {
					if (lives++ > 10)
						lives = 0;
				}
				// Talk panel animation, in order: slide in by 20 px per tick until lives reaches
				// 130, a short delay through cameraX, then the portrait animation until animTick
				// passes 80. Sliding out subtracts 30 per tick: from 130 it takes five ticks, 100,
				// 70, 40, 10, -20, before state 1 returns.
				if (state == 90 || state == 92) {
					if (!gameOver && npcVisible) {
						animTick++;
						if (animTick > 80) {
							animTick = 0;
							gameOver = true;
						}
					}
					// slide the panel in
					if (busy) {
						lives += 20;
						if (lives > 130) {
							lives = 130;
							// At the end of the slide the text is wrapped with limit 10 and its
							// first line placed at y 195.
							mapHeight = 195;
							busy = false;
							if (GameData.sessionToken != null)
								dialogLines = PanelDrawer.wrapText(
										GameData.sessionToken, 10);

						}
					}
					if (!busy && !npcVisible) {
						cameraX++;
						if (cameraX > 5) {
							cameraX = -1;
							npcVisible = true;
						}
					}
					// slide the panel out
					if (closing) {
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
				// While GameData.selectedIndex is set, direction counts up to 11 and wraps to 0.
				// If the index is 2 when it wraps, the blinking stops, slot 2 is marked, the room
				// picture is dropped and the canvas falls back to state 0.
				if (GameData.selectedIndex != -1) {
					direction++;
					if (direction > 10) {
						if (GameData.selectedIndex == 2) {
							GameData.selectedIndex = -1;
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
				errorMessage = "thread run error! " + e.getMessage();
			}
		}
	}

	/**
	 * Stores the action code for the touched point in gold, -1 when nothing was hit, for
	 * pointerReleased to run. resolveTouch may also set highlights and change state directly.
	 */
	public void pointerPressed(int i, int ii) {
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

	/**
	 * Runs the action code saved in gold, then clears the highlights and redraws at once instead
	 * of waiting for the next tick. It does nothing while the waiting overlay is up; keyReleased
	 * calls it with 0, 0 after setting gold itself.
	 */
	public void pointerReleased(int i, int ii) {
		if (GameData.isLoading) {
			return;
		}
		dialogDone = false;

		if (gold == -1) {
			touchEnabled = true;

			return;
		}
		if (gold != 0)
			GameData.isLoading = false;

		switch (gold) {
			// Actions 0 to 3 follow the exits in GameData.damageValue, defenseValue, speedValue
			// and rankValue; an exit of 0 does nothing.
			case 0 :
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
			// Opens the map at the current room's bracket. In bracket 0 the view is centred on the
			// room: offset = half the screen minus the room's layout x or y. Example: a room at x
			// 300 on a 240 px screen gives offsetX = -(300 - 120) = -180. Other brackets open at
			// the fixed offset 4, 65, and the pad moves to y 255.
			case 4 :
				state = 0;
				System.gc();
				loadJumpImages();
				switch (GameData.turnCount) {
					case 0 :
						// center the map on the current room
						for (int index = 0; index < GameData.sceneLayout.length; index++) {
							if (Integer.parseInt(GameData.sceneLayout[index][0]) == GameData.timeoutSeconds) {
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
				offsetX2 = 0;
				clipY = 255;
				state = 2;
				touchEnabled = true;

				break;
			// Actions 5 to 9 leave for another screen and drop the room sheets first. Slots map
			// as: slot 0 to 5, slot 1 to 9, slot 2 to 7, slot 3 to 8, slot 4 to 6, and slot 5 to
			// 10, the quit dialog.
			case 5 :
				currentScene = 0;
				state = 0;
				buttonImages = null;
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
				GameData.selectedIndex = -1;
				buttonImages = null;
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
				GameData.selectedIndex = -1;
				buttonImages = null;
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
				GameData.selectedIndex = -1;
				roomImage = null;
				buttonImages = null;
				System.gc();

				AlteTro.instance.setScreen(this, new ChatCanvas());

				touchEnabled = true;
				break;
			case 9 :
				currentScene = 4;
				state = 0;
				roomImage = null;
				buttonImages = null;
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
				// pages by 4, and only when the list holds more than 4; selectedIndex stays within
				// 0..length.
				if (GameData.menuItems != null && GameData.menuItems.length > 4) {
					selectedIndex -= 4;
					if (selectedIndex < 0)
						selectedIndex = 0;
				}
				touchEnabled = true;
				break;
			case 12 :
				// Paging down stops at the list length; resolveTouch only offers it while
				// selectedIndex + 4 is below the length. Example: six lines move selectedIndex
				// from 0 to 4, after which 4 + 4 is not below 6 and the arrow stops answering.
				if (GameData.menuItems != null && GameData.menuItems.length > 4) {
					selectedIndex += 4;
					if (selectedIndex > GameData.menuItems.length)
						selectedIndex = GameData.menuItems.length;
				}
				touchEnabled = true;
				break;
			case 13 :
				inBattle = !inBattle;
				touchEnabled = true;
				break;
			// Pan actions step 50 px across and 60 px down within offsetX screenWidth - 580 to 100
			// and offsetY screenHeight - 456 to 120; on a 240 by 320 screen that is -340 to 100
			// and -136 to 120.
			case 20 :
				offsetX -= 50;
				if (offsetX < GameData.screenWidth - 580)
					offsetX = GameData.screenWidth - 580;
				touchEnabled = true;
				break;
			case 21 :
				offsetY -= 60;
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
			// Closes the map: the map images go, GameData.focusIndex returns to the room's bracket
			// and the pad moves back to y 145.
			case 24 :
				state = 0;
				itemImages = null;
				System.gc();
				GameData.focusIndex = GameData.turnCount;
				state = 1;
				offsetX2 = 0;
				clipY = 145;
				touchEnabled = true;
				break;
			// A room label was tapped and hitTestItem put its id in currentRoom. On the overview,
			// hubs 201, 101 and 300 open regional maps 2, 1 and 3 at ((screenWidth - 232) >> 1,
			// (screenHeight - 150) >> 1), since >> binds after -, giving 4, 85 on a 240 by 320
			// screen. Any other room closes the map and moves there through loadRoom, or just
			// returns when it is the present room.
			case 25 :
				if (GameData.focusIndex == 0) {
					if (currentRoom == 201) {
						GameData.focusIndex = 2;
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
			// Logout: queues the request and sets exitRequested, which run acts on while state is
			// still 8.
			case 81 :
				byte btData[] = GameRequestBuilder.logout(
						GameData.defaultSeat, GameData.focusText);
				AlteTro.instance.writerThread.setPendingData(btData);

				GameData.isSelected = true;
				exitRequested = true;
				break;
			// Stay: leave the quit dialog for the room screen.
			case 82 :
				menuIndex = 82;
				state = 0;
				panelImages = null;
				System.gc();
				state = 1;
				touchEnabled = true;
				break;
			// Close the talk panel: empties the text, starts the slide-out and clears the four
			// GameData flags that kept it open.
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
			// The right button of a mode 2 talk panel sends this request for the current room;
			// state is not changed here, so the panel stays until closed.
			case 92 :
				byte panShiData[] = GameRequestBuilder.panShi(
						GameData.defaultSeat, GameData.focusText,
						String.valueOf(GameData.timeoutSeconds));
				AlteTro.instance.writerThread.setPendingData(panShiData);

				GameData.isSelected = true;
				break;
			// Runs the menu action of the tapped row: menuLabels[2 * row] holds its numeric code,
			// so row 1 reads menuLabels[2].
			case 99 :
				processPendingAction(Integer.parseInt(menuLabels[lastScene << 1]));
				touchEnabled = true;
				break;
			// Rename passed resolveTouch's checks: the request with the new name is sent and the
			// message already placed in GameData.sessionToken is shown as -3.
			case 1920 :
				state = -3;
				byte btData2[] = GameRequestBuilder.rename(
						GameData.defaultSeat, GameData.focusText, playerName);
				AlteTro.instance.writerThread.setPendingData(btData2);

				GameData.isSelected = true;
				break;
			// Rename cancelled; setScreen with this canvas for both arguments shows it again.
			case 1921 :
				state = 1;
				AlteTro.instance.setScreen(this, this);
				break;
			case 2301 :
				state = 1;
				break;
			// Joke offer accepted: the room sheets go and a QuestionCanvas built with 0 takes
			// over.
			case 2300 :
				state = 0;
				buttonImages = null;
				roomImage = null;
				System.gc();
				QuestionCanvas qc = new QuestionCanvas(0);
				qc.setFullScreenMode(true);
				AlteTro.instance.setScreen(this, qc);
				qc = null;
				break;
		}
		// Clear every highlight so the frame drawn below shows the screen unpressed.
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

    /**
     * Runs one menu action code. Failed checks set GameData.sessionToken and state -3. Codes that match
     * no case fall through to default and do nothing.
     */
    private void processPendingAction(int action) {
        switch (action) {
            // Screen-opening actions such as this one set state 0 and drop the room sheets before
            // building the next canvas, as the slot actions do.
            case 70: {
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                QuestionCanvas qCanvas = new QuestionCanvas(3);
                qCanvas.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, qCanvas);
                qCanvas = null;
                break;
            }

            case 140:
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                new ShopCanvas(this).setFullScreenMode(true);
                break;

            case 160:
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                new FortuneCanvas(this, 3).setFullScreenMode(true);
                break;

            case 192:
                state = 0;
                GameData.sessionToken = "改名要5000两银子，而且会减少100年道行，请千万慎重啊！|您的新名字：|";
                battleRound = 2;
                // Two slots per button (battleRound << 1, so 2 buttons give 4 slots). Slots 0 and
                // 2 get the key digits and slots 1 and 3 the texts, in the order written below.
                // Every slot must be filled.
                buttonLabels2 = new String[(2) << 1];
                buttonLabels2[0] = "1";
                buttonLabels2[3] = "确定";

                buttonLabels2[2] = "2";
                buttonLabels2[1] = "取消";

                // Rename panel setup: empty name, mode 2 at origin 0, 0; state 190 makes
                // renderFrame call drawInputField and run blink the cursor.
                playerName = "";
                menuMode = 2;
                dialogResult = 0;
                dialogTimer = 0;
                state = 190;
                break;

            case 230:
                state = 0;
                GameData.sessionToken = "看每一条笑话要10两银子，客官你愿意看否？";
                // Unlike the betting branches 240 to 242, this parse is not wrapped in a try. A
                // non-numeric gold throws out of this method.
                if (java.lang.Integer.parseInt(GameData.gold) < 10) {
                    GameData.sessionToken = "抱歉客官，您身上没有足够的银两，请下次再来。";
                    // With too little money only one button is offered, filling slots 0 and 1.
                    battleRound = 1;
                    buttonLabels2 = new String[(battleRound) << 1];

                    buttonLabels2[0] = "2";
                    buttonLabels2[1] = "确定";
                } else {
                    battleRound = 2;

                    buttonLabels2 = new String[(battleRound) << 1];
                    buttonLabels2[0] = "1";
                    buttonLabels2[3] = "确定";

                    buttonLabels2[2] = "2";
                    buttonLabels2[1] = "取消";
                }
                // The offer is drawn by paintTextBox at 0, 50.
                state = 230;

                dialogResult = 0;
                dialogTimer = 50;

                break;

            case 240: {
                // A non-numeric gold throws NumberFormatException, which is swallowed here,
                // so the game below is entered anyway.
                try {
                    if (java.lang.Integer.parseInt(GameData.gold) < 10) {
                        GameData.sessionToken = "最小赌注10两银子，先去赚点银子再来吧。";
                        state = -3;
                        break;
                    }
                } catch (Exception e) {
                }
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                DiceGameCanvas diceGameCanvas = new DiceGameCanvas(this);
                diceGameCanvas.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, diceGameCanvas);

                diceGameCanvas = null;
                break;
            }

            case 241: {
                try {
                    if (java.lang.Integer.parseInt(GameData.gold) < 10) {
                        GameData.sessionToken = "最小赌注10两银子，先去赚点银子再来吧。";
                        state = -3;
                        break;
                    }
                } catch (Exception e) {
                }
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                MainCanvas2 mainGameCanvas = new MainCanvas2(AlteTro.instance);
                mainGameCanvas.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, mainGameCanvas);

                mainGameCanvas = null;
                break;
            }

            case 242: {
                try {
                    if (java.lang.Integer.parseInt(GameData.gold) < 10) {
                        GameData.sessionToken = "最小赌注10两银子，先去赚点银子再来吧。";
                        state = -3;
                        break;
                    }
                } catch (Exception e) {
                }
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                GuessCanvas guessCanvas = new GuessCanvas();
                guessCanvas.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, guessCanvas);

                guessCanvas = null;
                break;
            }

            case 260:
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                new MessageCanvas2(this).setFullScreenMode(true);
                break;

            case 261:
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                new MessageCanvas(this).setFullScreenMode(true);
                break;

            case 262:
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                new RankCanvas(this).setFullScreenMode(true);
                break;

            case 270: {
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();
                HnCanvas highRank = new HnCanvas(0);
                highRank.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, highRank);
                highRank = null;
                break;
            }

            case 271: {
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                HnCanvas hnCanvas_1 = new HnCanvas(1);
                hnCanvas_1.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, hnCanvas_1);

                hnCanvas_1 = null;
                break;
            }

            case 272: {
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                HnCanvas hnCanvs2 = new HnCanvas(2);
                hnCanvs2.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, hnCanvs2);

                hnCanvs2 = null;
                break;
            }

            case 290:
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                new FortuneCanvas(this, 0).setFullScreenMode(true);
                break;

            case 302: {
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                TileMatchCanvas tileMatchGameCanvas2 = new TileMatchCanvas();
                AlteTro.instance.setScreen(this, tileMatchGameCanvas2);

                tileMatchGameCanvas2 = null;
                break;
            }

            case 303: {
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                GameScreen2 pChar = new GameScreen2(AlteTro.instance);
                AlteTro.instance.setScreen(this, pChar);

                pChar = null;
                break;
            }

            case 1030: {
                dataDirty = true;
                dialogDone = true;
                // Sends the action code "703" with the current seat, focus text and
                // timeoutSeconds. dialogDone and the static dataDirty are set first.
                byte[] requestData = GameRequestBuilder.defy(GameData.defaultSeat, GameData.focusText, "703", String.valueOf(GameData.timeoutSeconds));
                AlteTro.instance.writerThread.setPendingData(requestData);
                GameData.isSelected = true;
                if (!GameData.isLoading) {
                    GameData.isLoading = true;
                }
                break;
            }

            // asking a master to be taken on as disciple
            case 1100:
            case 1130:
            case 1170:
            case 2010:
            case 2070:
            case 2110:
            case 3010:
            case 3040:
            case 3080:
                // Opens the state 90 talk panel in mode 0, where every tap closes it. The portrait
                // depends on the action, with 9999.png for the 30xx codes. The request is only
                // queued while GameData.isConnecting is false.
                state = 0;
                menuMode = 0;
                this.busy = true;
                this.npcVisible = false;
                try {
                    if (action == 2110) {
                        this.bgImage = Image.createImage("/npc/2112.png");
                    } else if (action == 2010 || action == 2070) {
                        this.bgImage = Image.createImage("/npc/1100.png");
                    } else if (action == 1100 || action == 1130) {
                        this.bgImage = Image.createImage("/npc/110.png");
                    } else if (action == 1170) {
                        this.bgImage = Image.createImage("/npc/117.png");
                    } else {
                        this.bgImage = Image.createImage("/npc/9999.png");
                    }
                } catch (Exception e) {

                }
                GameData.sessionToken = "你若真要入本门派,待为师先看看你的资质如何。";
                state = 90;
                if (GameData.isConnecting == false) {
                    byte[] socketData_100_acts = GameRequestBuilder.baiShi(GameData.defaultSeat, GameData.focusText, String.valueOf(GameData.timeoutSeconds));
                    AlteTro.instance.writerThread.setPendingData(socketData_100_acts);
                    GameData.isSelected = true;
                }
                break;

            case 1101:
            case 1131:
            case 1171:
            case 2011:
            case 2071:
            case 2111:
            case 3011:
            case 3041:
            case 3081: {
                // Each code needs GameData.rawResponse to hold its group's value: "0" is turned
                // away first, then 11xx codes need "1", 20xx and 21xx need "2", 30xx need "3".
                // When GameData.eventCount equals the present room the loop stops and MainCanvas
                // opens with exit state 2; otherwise the message names GameData.hostAddress.
                if (GameData.rawResponse.equals("0")) {
                    GameData.sessionToken = "你得先拜师父才能来学艺。";
                    state = -3;
                    break;
                }
                if (action == 1101 || action == 1131 || action == 1171) {
                    if (!GameData.rawResponse.equals("1")) {
                        GameData.sessionToken = "你不是我方寸山的弟子,如何敢来偷师学艺。";
                        state = -3;
                        break;
                    }
                }
                if (action == 2011 || action == 2111 || action == 2071) {
                    if (!GameData.rawResponse.equals("2")) {
                        GameData.sessionToken = "你不是我月宫的弟子,如何敢来偷师学艺。";
                        state = -3;
                        break;
                    }
                }
                if (action == 3081 || action == 3041 || action == 3011) {
                    if (!GameData.rawResponse.equals("3")) {
                        GameData.sessionToken = "你不是我雪山派的弟子,如何敢来偷师学艺。";
                        state = -3;
                        break;
                    }
                }
                if (GameData.eventCount == GameData.timeoutSeconds) {
                    running = false;
                    buttonImages = null;
                    roomImage = null;
                    System.gc();

                    MainCanvas skillCanvas = new MainCanvas();
                    skillCanvas.setExitState(2);
                    AlteTro.instance.setScreen(this, skillCanvas);

                    skillCanvas = null;
                } else {
                    GameData.sessionToken = "你师父" + GameData.hostAddress + "不在这儿。";
                    state = -3;
                }
                break;
            }

            // leaving the current master
            case 1102:
            case 1132:
            case 1172:
            case 2012:
            case 2072:
            case 2112:
            case 3012:
            case 3042:
            case 3082:
                state = 0;
                menuMode = 2;
                try {
                    if (action == 2112) {
                        this.bgImage = Image.createImage("/npc/2112.png");
                    } else if (action == 2012 || action == 2072) {
                        this.bgImage = Image.createImage("/npc/1100.png");
                    } else if (action == 1102 || action == 1132) {
                        this.bgImage = Image.createImage("/npc/110.png");
                    } else if (action == 1172) {
                        this.bgImage = Image.createImage("/npc/117.png");
                    } else {
                        this.bgImage = Image.createImage("/npc/9999.png");
                    }
                } catch (Exception e) {
                }
                // The mode 2 panel with its two buttons only opens when GameData.eventCount equals
                // the present room, and its right button sends action 92. Otherwise eventCount 0
                // and any other value give different -3 messages.
                if (GameData.eventCount == GameData.timeoutSeconds) {

                    GameData.sessionToken = "叛师乃是各门各派最大逆不道之事，为师将要废去你的武功。";
                    this.busy = true;
                    state = 90;
                } else {
                    if (GameData.eventCount == 0) {
                        GameData.sessionToken = "你还没拜过师呢";
                    } else {
                        GameData.sessionToken = "你师父" + GameData.hostAddress + "不在这儿。";
                    }
                    state = -3;
                }
                break;

            case 1120:
            case 2100:
            case 3060: {
                // The 1120, 2100 and 3060 codes need rawResponse "1", "2" and "3" in turn before
                // FoodGameCanvas opens.
                if (action == 1120) {
                    if (!GameData.rawResponse.equals("1")) {
                        GameData.sessionToken = "你不是我方寸山的弟子,如何敢来偷食。";
                        state = -3;
                        break;
                    }
                }
                if (action == 2100) {
                    if (!GameData.rawResponse.equals("2")) {
                        GameData.sessionToken = "你不是我月宫的弟子,如何敢来偷食。";
                        state = -3;
                        break;
                    }
                }
                if (action == 3060) {
                    if (!GameData.rawResponse.equals("3")) {
                        GameData.sessionToken = "你不是我雪山派的弟子,如何敢来偷食。";
                        state = -3;
                        break;
                    }
                }

                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                FoodGameCanvas foodGameCanvas = new FoodGameCanvas(AlteTro.instance);
                foodGameCanvas.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, foodGameCanvas);

                foodGameCanvas = null;
                break;
            }

            case 1140:
            case 2090:
            case 3070: {
                // Same check pattern for 1140, 2090 and 3070, opening MainGameCanvas.
                if (action == 1140) {
                    if (!GameData.rawResponse.equals("1")) {
                        GameData.sessionToken = "你不是我方寸山的弟子,不能在此修行。";
                        state = -3;
                        break;
                    }
                }
                if (action == 2090) {
                    if (!GameData.rawResponse.equals("2")) {
                        GameData.sessionToken = "你不是我月宫的弟子,不能在此修行。";
                        state = -3;
                        break;
                    }
                }
                if (action == 3070) {
                    if (!GameData.rawResponse.equals("3")) {
                        GameData.sessionToken = "你不是我雪山派的弟子,不能在此修行。";
                        state = -3;
                        break;
                    }
                }
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                MainGameCanvas mainGameCanvas = new MainGameCanvas(AlteTro.instance);
                AlteTro.instance.setScreen(this, mainGameCanvas);
                mainGameCanvas.setFullScreenMode(true);
                mainGameCanvas = null;
                break;
            }

            case 2040: {
                dataDirty = true;
                dialogDone = true;
                // Same steps as 1030, with the code "209".
                byte[] requestData = GameRequestBuilder.defy(GameData.defaultSeat, GameData.focusText, "209", String.valueOf(GameData.timeoutSeconds));
                AlteTro.instance.writerThread.setPendingData(requestData);
                GameData.isSelected = true;
                if (!GameData.isLoading) {
                    GameData.isLoading = true;
                }
                break;
            }

            case 3000: {
                state = 0;
                buttonImages = null;
                roomImage = null;
                System.gc();

                ClimbCanvas sceneCanvas = new ClimbCanvas(AlteTro.instance);
                AlteTro.instance.setScreen(this, sceneCanvas);

                sceneCanvas = null;
                break;
            }

            case 3020: {
                dataDirty = true;
                dialogDone = true;
                // Same steps with the code "308"; firstRun is also set.
                byte[] requestData = GameRequestBuilder.defy(GameData.defaultSeat, GameData.focusText, "308", String.valueOf(GameData.timeoutSeconds));
                AlteTro.instance.writerThread.setPendingData(requestData);
                GameData.isSelected = true;
                if (!GameData.isLoading) {
                    GameData.isLoading = true;
                }
                this.firstRun = true;
                break;
            }

            case 3031:
                // Jumps to room 300. initGame already ends with loadRoom for that id, so the call
                // after it enters the room a second time.
                GameData.timeoutSeconds = 300;
                initGame();
                loadRoom(GameData.timeoutSeconds);
                break;

            case 11010:
            case 11310:
            case 11710:
            case 20110:
            case 20710:
            case 21110:
            case 30110:
            case 30410:
            case 30810: {
                // Same checks as the 1101 group; the only difference is exit state 3 for
                // MainCanvas.
                if (GameData.rawResponse.equals("0")) {
                    GameData.sessionToken = "你得先拜师父才能来学艺。";
                    state = -3;
                    break;
                }
                if (action == 11010 || action == 11310 || action == 11710) {
                    if (!GameData.rawResponse.equals("1")) {
                        GameData.sessionToken = "你不是我方寸山的弟子,如何敢来偷师学艺。";
                        state = -3;
                        break;
                    }
                }
                if (action == 20110 || action == 21110 || action == 20710) {
                    if (!GameData.rawResponse.equals("2")) {
                        GameData.sessionToken = "你不是我月宫的弟子,如何敢来偷师学艺。";
                        state = -3;
                        break;
                    }
                }
                if (action == 30810 || action == 30410 || action == 30110) {
                    if (!GameData.rawResponse.equals("3")) {
                        GameData.sessionToken = "你不是我雪山派的弟子,如何敢来偷师学艺。";
                        state = -3;
                        break;
                    }
                }
                if (GameData.eventCount == GameData.timeoutSeconds) {
                    running = false;
                    buttonImages = null;
                    roomImage = null;
                    System.gc();

                    MainCanvas skillCanvas = new MainCanvas();
                    skillCanvas.setExitState(3);
                    AlteTro.instance.setScreen(this, skillCanvas);

                    skillCanvas = null;
                } else {
                    GameData.sessionToken = "你师父" + GameData.hostAddress + "不在这儿。";
                    state = -3;
                }
                break;
            }

            default:
                break;
        }
    }

    // Maps a touch position to an action code for the current screen state.
private int resolveTouch(int x, int y)
    {
        // While the waiting overlay is up only its button counts, tested against origin 20, 50 and
        // the layout of the last drawn panel. A hit ends the wait, clears dataDirty and dialogDone
        // and queues sendFbi; -1 is returned either way, and pointerReleased then ignores the
        // touch.
        if(GameData.isLoading)
        {
            if(20 + hitRegions[0] < x && x < 20 + hitRegions[0] + hitRegions[battleRound + 1])        
            {
                if(50+ hitRegions[ battleRound] < y && y < 50 + hitRegions[ battleRound]  + hitRegions[battleRound + 2])
                {
                    GameData.isLoading = false;
                    dataDirty = false;
                    dialogDone = false;
                    byte request[];
                    request = GameRequestBuilder.sendFbi(GameData.defaultSeat, GameData.focusText);
                    AlteTro.instance.writerThread.setPendingData(request);
                    GameData.isSelected = true;

                    return -1;
                    
                }
   
            }
        }
        else if(state == 1)
        {
            // Pad box 0 to 64 by 148 to 212. Exits are tested before the centre and only when
            // non-zero, so a tap at 45, 180 gives exit 0 when damageValue is set and falls through
            // to centre 4 when it is 0, since 17 < 45 < 47 and 165 < 180 < 195.
            if(0 < x && x < 64 && 148 < y && y < 212)
            {

                if(42 < x && x < 64 && 170 < y && y < 192 && GameData.damageValue != 0)
                {
                    focusIndex = 0;
                    return 0;
                }
                if(22 < x && x < 44 && 190 < y && y < 212 && GameData.defenseValue != 0)
                {
                    focusIndex = 1;
                    return 1;
                }
                if(0 < x && x < 22 && 170 < y && y < 192 && GameData.speedValue != 0)
                {
                    focusIndex = 2;
                    return 2;
                }
                if(22 < x && x < 44 && 148 < y && y < 170 && GameData.rankValue != 0)
                {
                    focusIndex = 3;
                    return 3;
                }
                if(17 < x && x < 47 && 165 < y && y < 195)
                {
                    focusIndex = 4;
                    return 4;

                }
                return -1;

            }
            else if(14 < x && x < 56 && 222 < y && y < 289) {
                // Slots: left column at x 14 to 33, right column at 37 to 56, rows from y 222, 246
                // and 270, 19 px each. Taps in the gaps between slots get no action.
                if(14 < x && x < 33)
                {
                    if(222 < y && y < 241)
                    {
                        menuIndex = 0;
                        return 5;
                    }
                    else if(246 < y && y < 265)
                    {
                        menuIndex = 1;
                        return 9;
                    }
                    else if(270 < y && y < 289)
                    {
                        menuIndex = 2;
                        return 7;
                    }
                }
                else if(37 < x && x < 56)
                {
                    if(222 < y && y < 241)
                    {
                        menuIndex = 3;
                        return 8;
                    }
                    else if(246 < y && y < 265)
                    {
                        menuIndex = 4;
                        return 6;
                    }
                    else if(270 < y && y < 289)
                    {
                        menuIndex = 5;
                        return 10;
                    }
                }
            }
            else if(200 < x && x < 240 && 235 < y && y < 300)
            {
                // Scroll arrows only answer with more than three lines, and only in a direction
                // that still moves: up when selectedIndex > 0, down when a line lies past the four
                // shown.
                if(GameData.menuItems == null || GameData.menuItems.length <= 3)
                {
                    return -1;
                }
                else
                {
                    if(235 < y && y < 265)
                    {
                        if(selectedIndex > 0)
                        {
                            focusIndex = 6;
                            return 11;
                        }
                    }
                    else if(270 < y && y < 300)
                    {
                        if(selectedIndex + 4 < GameData.menuItems.length)
                        {
                            focusIndex = 7;
                            return 12;
                        }
                    }
                }
            }
            else if(150 < x && x < 240 && hasRooms)
            {
                // Menu rows are taken as 24 px from y 20: a tap at y 70 selects row (70 - 20) / 24
                // = 2.
                if(inBattle && 19 < y && y < 21 + listCount * 24)
                {
                    lastScene = (y - 20) / 24;
                    menuSelection = lastScene;
                   return 99;
                }
            }
            // The header arrow is tested for any state 1 tap not claimed above.
            if(220 < x && x < 240 && 0 < y && y < 22)
            {
                menuSelection = 5;
                return 13;
            }

        }
        else if(state == 2)
        {
            // Map screen: the pad first, then room labels. Panning only answers while
            // GameData.focusIndex is 0, the overview; on regional maps only the centre, code 24,
            // answers inside the pad. The zones overlap and are tested right, bottom, left, top,
            // then centre.
            if(offsetX2 < x && x < offsetX2 +64 && clipY < y && y < clipY + 64)
            {
                if(offsetX2 + 42 < x && clipY + 15 < y && y < clipY + 50
                        && GameData.focusIndex != 1 && GameData.focusIndex != 2 && GameData.focusIndex != 3)
                {
                    focusIndex = 0;
                    return 20;
                }
                if(offsetX2 + 15 < x && x < offsetX2 + 50 && clipY + 42 < y
                        && GameData.focusIndex != 1 && GameData.focusIndex != 2 && GameData.focusIndex != 3)
                {
                    focusIndex = 1;
                    return 21;
                }
                if(x < offsetX2 +22 && clipY + 15 < y && y < clipY + 50
                        && GameData.focusIndex != 1 && GameData.focusIndex != 2 && GameData.focusIndex != 3)
                {
                    focusIndex = 2;
                    return 22;
                }
                if( offsetX2 + 15 < x && x < offsetX2 +50 && y < clipY + 22
                        && GameData.focusIndex != 1 && GameData.focusIndex != 2 && GameData.focusIndex != 3)
                {
                    focusIndex = 3;
                    return 23;
                }
                if(offsetX2 + 17 < x && x < offsetX2 + 47 && clipY + 17 < y && y < clipY + 47)
                {

                    focusIndex = 4;
                    return 24;

                }
                return -1;

            }
            else
            {
                // Outside the pad the touch is moved into map coordinates by removing the scroll
                // before the label test.
                if(hitTestItem(x - offsetX, y - offsetY))
                {
                    return 25;

                }
            }
        }
        else if(state == 8)
        {
            // Quit dialog buttons: dialogLayout slot 0 is stay, 82, and slot 1 is log out, 81.
            if((dialogLayout[2] + dialogY) < y && y < dialogLayout[2] + dialogLayout[4] + dialogY)
            {
                if(dialogLayout[0] + dialogX < x && x < dialogLayout[0] + dialogLayout[3] + dialogX)
                {
                    menuIndex = 82;
                    return 82;

                }
                else if(dialogLayout[1] + dialogX < x && x < dialogLayout[1] +dialogLayout[3] + dialogX)
                {
                    menuIndex = 81;
                    return 81;

                }
            }
        }
        else if(state == 90)
        {

            // In state 90 every tap gives 90, closing the panel, except the right button of a mode
            // 2 panel while GameData.isHeld is clear, which gives 92. The left button only adds
            // its highlight.
            if(menuMode == 0)
            {
                if(GameData.isConnecting || GameData.isRefreshing)
                {
                    return 90;
                }
            }

            else if(menuMode ==2)
            {
                if(110 < x && x < 170 && 280< y && y < 320 && !GameData.isHeld)
                {
                    focusIndex = 93;
                    return 90;
                }
                if(170 < x && x < 240 && 280< y && y < 320 && !GameData.isHeld)
                {
                    focusIndex = 92;
                    return 92;
                }
                if(GameData.isHeld || GameData.isPlayable)
                {
                    return 90;
                }

            }
            return 90;
        }
        else if(state == 190)
        {
            if(menuMode == 2)
            {

                // Confirm button at slot 1. Checks run in order: empty name, GameData.gold below
                // 5000, then exp of at least 10000; the first failure becomes a -2 message. A
                // non-numeric gold or exp throws out of this method. A visitor passing them gets a
                // message and no request.
                if(dialogResult + hitRegions[1] < x && x < dialogResult + hitRegions[1] + hitRegions[battleRound + 1]
                        && dialogTimer + hitRegions[ battleRound] < y && y < dialogTimer + hitRegions[ battleRound]  + hitRegions[battleRound + 2])
                {
                        if(playerName.equals(""))
                        {
                            GameData.sessionToken = "名字不能为空，认真点。";
                            state = -2;
                        }
                        else if(Integer.parseInt(GameData.gold) < 5000)
                        {
                            GameData.sessionToken = "没钱,还敢来胡闹。";
                            state = -2;
                        }
                        else
                        {
                            if(Integer.parseInt(GameData.exp) >= 10000)
                            {
                                if (!GameData.isVisitor) {
                                    chapter = 0;
                                    GameData.sessionToken = "既然你意已决,那待我翻看一下花名册,再做论断,请稍候...                         ";
                                    return 1920;
                                } else {
                                    chapter = 1;
                                    GameData.sessionToken = "\u6539\u540d\u89815000\u4e24\u94f6\u5b50\uff0c\u800c\u4e14\u4f1a\u51cf\u5c11100\u5e74\u9053\u884c\uff0c\u8bf7\u5343\u4e07\u614e\u91cd\u554a\uff01\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000";
                                    return -1;
                                }

                            }
                            else
                                {
                                    GameData.sessionToken = "道行不够，再去练练吧！";
                                    state = -2;
                                }
                        }

                }
                else
                {
                    // Cancel at slot 0 gives 1921. A tap inside the input box opens a TextBox of
                    // at most 5 characters with OK and back commands, or for a visitor only
                    // redisplays this canvas and sets GameData.isVisitor.
                    if(dialogResult + hitRegions[0] < x && x < dialogResult + hitRegions[0] + hitRegions[battleRound + 1]
                            && dialogTimer + hitRegions[ battleRound] < y && y < dialogTimer + hitRegions[ battleRound]  + hitRegions[battleRound + 2])
                    {
                        chapter = 1;
                        return 1921;
                    }
                    if(dialogResult + 20 < x && x < dialogResult +  20 + 120
                            && dialogTimer +  110 < y && y < dialogTimer +  110 + 20)
                    {
                        if (!GameData.isVisitor) {
                            nameBox =
                                    new TextBox("请输入您的新名字(最多4个字)", playerName, 5,
                                            TextField.ANY);
                            okCommand = new Command("确定",
                                    Command.OK, 0);
                            backCommand = new Command(
                                    "返回", Command.CANCEL, 1);
                            nameBox.addCommand(okCommand);
                            nameBox.addCommand(backCommand);
                            AlteTro.instance.display.setCurrent(nameBox);
                            nameBox.setCommandListener(this);

                        }
                        else
                        {
                            AlteTro.instance.setScreen(this, this);
                            GameData.isVisitor = true;
                        }

                    }
                }
            }
        }
        else if(state == 230)
        {
            // Joke offer: slot 0 gives 2300 only when battleRound is 0, else 2301, which closes;
            // slot 1 gives 2300, opening the questions.
            if(dialogResult + hitRegions[0] < x && x < dialogResult + hitRegions[0] + hitRegions[battleRound + 1]
                    && dialogTimer + hitRegions[ battleRound] < y && y < dialogTimer + hitRegions[ battleRound]  + hitRegions[battleRound + 2])
            {
                    if(battleRound == 0)
                    {
                       return 2300;

                    }
                    else
                    {
                        chapter = 1;
                       return 2301;
                    }
            }
            if(dialogResult + hitRegions[1] < x && x < dialogResult + hitRegions[1] + hitRegions[battleRound + 1]
                    && dialogTimer + hitRegions[ battleRound] < y && y < dialogTimer + hitRegions[ battleRound]  + hitRegions[battleRound + 2])
            {
                    chapter = 0;
                  return 2300;

            }
        }
        else if(state == -2)
        {
            // Any tap dismisses a -2 message.
            state = 1;
            return -1;
        }
        else if(state == -3|| errorCount > 3)
        {
            // A -3 message, or any state not handled above once errorCount exceeds 3, returns to
            // the room and clears the visitor and banned flags.
            state = 1;
            if(GameData.isVisitor)
            {
                GameData.isVisitor = false;
            }
            if(GameData.isBanned)
            {
                GameData.isBanned = false;
            }

        }
        return -1;
    }

    /**
     * Tests map coordinates against each label box of the layout for GameData.focusIndex, label
     * width by font height at the label's x, y. The loop does not stop, so with overlapping labels
     * the last hit supplies currentRoom.
     */
    private boolean hitTestItem(int px, int py)
    {
        boolean hitDetected = false;

        String[][] menuItems = null;
        switch(GameData.focusIndex)
        {
            case 0:
                menuItems = GameData.sceneLayout;
                break;
            case 1:
                menuItems = GameData.mapLayout;
                break;
            case 2:
                menuItems = GameData.townLayout;
                break;
            case 3:
                menuItems = GameData.cityLayout;
                break;
            default:
                break;
        }

        for(int i = 0; i < menuItems.length; i++)
        {
            if(Integer.parseInt(menuItems[i][1]) < px && px < Integer.parseInt(menuItems[i][1]) + screenGraphics.getFont().stringWidth(menuItems[i][5]))
            {
                if(Integer.parseInt(menuItems[i][2]) < py && py < Integer.parseInt(menuItems[i][2]) + screenGraphics.getFont().getHeight())
                {
                    currentRoom = Integer.parseInt(menuItems[i][0]);
                    hitDetected = true;

                }

            }

        }
        return hitDetected;

    }

    /**
     * Only sets the highlight for the pressed direction; keyReleased performs the action. The
     * mapping matches the pad: right 0, down 1, left 2, up 3, fire 4.
     */
    public void keyPressed(int key)
    {
        switch(getGameAction(key))
        {
            case UP:
                focusIndex = 3;
                break;
            case LEFT:
                focusIndex = 2;
                break;
            case RIGHT:
                focusIndex = 0;
                break;
            case DOWN:
                focusIndex = 1;
                break;
            case FIRE:
                focusIndex = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Turns a key into the matching pad code and runs it through pointerReleased; on the map 20 is
     * added, so left becomes 22, a pan by +50. Keys are ignored in states above 80, the panels,
     * and on a regional map only fire works, closing it.
     */
    public void keyReleased(int key)
	{

		if (GameData.focusIndex > 0 && state == 2
				&& getGameAction(key) != FIRE) {
			return;
		} else if (state > 80) {
			return;
		} else {

			switch (getGameAction(key)) {
			case UP:
				gold = 3;
				if (state == 2) {
					gold += 20;
				}
				this.pointerReleased(0, 0);
				break;
			case LEFT:
				gold = 2;
				if (state == 2) {
					gold += 20;
				}
				this.pointerReleased(0, 0);
				break;
			case RIGHT:
				gold = 0;
				if (state == 2) {
					gold += 20;
				}
				this.pointerReleased(0, 0);
				break;
			case DOWN:
				gold = 1;

				if (state == 2) {
					gold += 20;
				}

				this.pointerReleased(0, 0);
				break;
			case FIRE:
				gold = 4;

				if (state == 2) {
					gold += 20;
				}
				this.pointerReleased(0, 0);
				break;
			default:
				break;

			}

		}
	}

     /**
      * Takes the typed name on OK, cut to its first four characters, so a 5 character entry keeps
      * 4; either command returns to this canvas, and back leaves playerName unchanged.
      */
     public void commandAction(Command c, Displayable d) {
            if (c == okCommand) {
                if (nameBox.getString().length() > 4) {
                    playerName = nameBox.getString().substring(0, 4);
                } else {
                    playerName = nameBox.getString();
                }
                AlteTro.instance.display.setCurrent(this);
           
            } else if (c == backCommand) {
            AlteTro.instance.display.setCurrent(this);
            }
           
        }
}
