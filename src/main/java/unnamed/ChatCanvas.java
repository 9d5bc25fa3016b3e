/*
 * Runs a full-screen chat screen on a MIDP GameCanvas. On the left is a message pane with up to
 * three channels; on the right is a side panel that lists GameData.npcTable, blacklistEntries,
 * friendEntries or GameData.shopTable, and below them sit an input bar and a send button. A
 * refresh thread calls redraw every 40 ms; redraw first folds any pending list change into the
 * local vectors and then draws the whole frame into the off-screen buffer. A poll thread sends a
 * request once a minute. Pointer presses only mark buttons or pick rows, while pointer releases
 * carry out the actions, queue requests on AlteTro's writer thread and edit the shared static chat
 * state.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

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
 * The static fields hold chat state that is kept across canvases, and resetState clears most of it
 * on exit. The instance fields are written by the pointer callbacks and read by the refresh thread
 * on every frame, with no locking between them.
 */
public class ChatCanvas extends GameCanvas implements CommandListener {
    /**
     * openInputBox creates a new TextBox and new commands on each call, and commandAction compares
     * commands by identity, so only the newest pair is recognised.
     */
    public TextBox inputBox;
    public Command backCommand;
    public Command okCommand;
    /**
     * Measures character widths for the input bar and the tab labels; message and reloadMessages
     * each fetch the default font again themselves.
     */
    private Font font = Font.getDefaultFont();
    /**
     * Holds the text taken from the TextBox. The input bar shows it cut to inputWrapWidth; on send
     * it gets the sender prefix and is then reset to "".
     */
    public String inputText = "";
    /**
     * Has no reader or writer anywhere in the class.
     */
    public int pendingCount = 0;
    /**
     * These constants equal the layout widths that pointerReleased writes as literals: 216 and 128
     * for wrapWidth, 190 and 106 for inputWrapWidth, 50 and 30 for labelMaxWidth.
     */
    private final int expandedWidth = 216;
    /**
     * Lines wrap once the next character would reach this width. It is static because the static
     * message method wraps with it. The value is 128 in the narrow layout and 216 in the wide one.
     */
    public static int wrapWidth = 128;
    private final int narrowWidth = 106;
    private final int wideWidth = 190;
    /**
     * Pixel limit for the input-bar preview: 106 in the narrow layout, 190 in the wide one.
     */
    private int inputWrapWidth = 106;
    private final int compactLabelWidth = 30;
    private final int wideLabelWidth = 50;
    /**
     * Pixel limit for a private tab's label before "..." is added: 30 in the narrow layout, 50 in
     * the wide one.
     */
    private int labelMaxWidth = 30;
    /**
     * Rows on one channel page. messageLines has 14 columns to match, and the history vectors are
     * capped at the literal 14.
     */
    private static int linesPerPage = 14;
    /**
     * Free rows left at the bottom of each channel's page, starting at 14 for an empty page. A
     * message that fits lowers this count by its line count. A message that does not fit scrolls
     * the page up and leaves the count as it was.
     */
    private static int[] remainingLines = {linesPerPage, linesPerPage, linesPerPage};
    /**
     * Number of open private chats, from 0 to 2. The tab strip draws channelCount + 1 tabs, and
     * tabAt only hits tabs that exist.
     */
    public static int channelCount = 0;
    private final int tabAll = 0;
    private final int tabFriends = 1;
    private final int tabBlacklist = 2;
    /**
     * Channel 0 is the public channel. Channels 1 and 2 are the private chats stored in
     * openChats[0] and openChats[1], and sending uses openChats[selectedChannel - 1][1] as the
     * target.
     */
    public static int selectedChannel;
    private final int tabNpc = 3;
    private final int tabRecent = 4;
    private final int tabOther = 5;
    private final int tabSix = 6;
    /**
     * Holds 3, 4, 5 or 6, written as literals throughout: 3 lists npcTable, 4 blacklistEntries, 5
     * friendEntries and 6 shopTable. The start value 3 opens on the npcTable list.
     */
    private int tabMode = 3;
    /**
     * pendingKind (3 or 5) and pendingTarget (3 or 4) record the tab an add or block came from,
     * and pendingListKind (4 or 5) records the tab of a delete. pendingIndex is the screen row at
     * the time of the request; applyPending adds the scrollOffset current at that moment.
     */
    private int pendingKind;
    private int pendingListKind;
    private int pendingTarget;
    private int pendingIndex;
    /**
     * Each open chat has [0], the label drawn on its tab and compared to avoid opening a
     * duplicate, and [1], the id passed to chatPrivate. An empty openChats[0][0] marks the first
     * slot as free.
     */
    public static String[][] openChats = {{"", ""}, {"", ""}};
    /**
     * Entries have the form "name;value". The text before the first ';' is drawn and used as the
     * chat label, and the text after it goes into requests. An entry without ';' makes substring
     * throw. Both vectors are filled here only by applyPending.
     */
    public static Vector blacklistEntries = new Vector();
    public static Vector friendEntries = new Vector();
    /**
     * Screen row, counted from the top of the visible window, of the last press in the list, or -1
     * for none. The list index is always selectedRow + scrollOffset.
     */
    private int selectedRow = -1;
    /**
     * Read once when the canvas is built, and used as the "name:" prefix of every sent message.
     */
    public String senderName = GameData.statusText;
    private int visibleRows = 6;
    /**
     * scrollOffset is the first list index shown. visibleCount is the exclusive end index of the
     * window, not a count. For example, 10 entries with visibleRows 6 start at 0 and 6, and each
     * scroll-down moves both ends, reaching 4 and 10.
     */
    public static int scrollOffset;
    public static int visibleCount;
    /**
     * Press flags set by pointerPressed so that redraw shows pressed images; pointerReleased
     * clears all four after handling every release.
     */
    private boolean sendPressed = false;
    /**
     * The constructor starts refreshThread only while this is 0, once for each new canvas.
     */
    private int startedFlag = 0;
    /**
     * running keeps refreshThread looping and fetching keeps pollThread looping; resetState clears
     * both.
     */
    private boolean running = true;
    private boolean fetching = true;
    private boolean addPressed = false;
    private boolean blockPressed = false;
    private boolean deletePressed = false;
    /**
     * applyPending changes the local lists only while this is set, and clears it after applying.
     * In this class only the delete branch sets it.
     */
    public static boolean operationPending = false;
    /**
     * Set by refreshThread once npcTable has rows. rowAt returns -1 in every tab until then, so no
     * row can be picked before the npcTable list arrives.
     */
    private boolean listLoaded = false;
    /**
     * Makes tab 6 rebuild its window from the top on the first frame it sees shopTable; entering
     * tab 6 sets it back to false.
     */
    private boolean npcLoaded = false;
    private boolean wideMode = false;
    /**
     * The wrapped rows currently shown for each of the three channels, filled by the send path,
     * message and reloadMessages.
     */
    public static String[][] messageLines = {
        {"", "", "", "", "", "", "", "", "", "", "", "", "", ""},
        {"", "", "", "", "", "", "", "", "", "", "", "", "", ""},
        {"", "", "", "", "", "", "", "", "", "", "", "", "", ""}
    };
    /**
     * The last 14 whole messages of each channel, stored unwrapped so that reloadMessages can wrap
     * them again at a new width. When a vector is full, the oldest entry moves out and the new
     * text takes index 13.
     */
    public static Vector worldMessages = new Vector();
    public static Vector groupMessages = new Vector();
    public static Vector privateMessages = new Vector();
    /**
     * Y of the first list row. Redraw sets it to 48, 69, 91 or 111 for tabs 3 to 6, each 21 or 22
     * pixels lower as one more tab button sits above the list.
     */
    private int listTop = 48;
    /**
     * Rows are picked with two taps. The first press on a row sets selectedIndex; a second press
     * on the same row sets pressedIndex; the release that follows opens a chat while the two are
     * equal, then resets both to -1.
     */
    private int selectedIndex = -1;
    private int pressedIndex = -1;
    /**
     * Off-screen buffer of the GameCanvas. redraw draws into it and paint shows it.
     */
    private Graphics screenGraphics = this.getGraphics();
    /**
     * addingPending, removingPending and movingPending mark a list change that has been requested
     * but not yet applied. applyPending handles at most one of them per frame, in that order.
     */
    private boolean operationRequested = false;
    private boolean addingPending = false;
    private boolean removingPending = false;
    private boolean movingPending = false;
    /**
     * Once redraw sees addFailedFlag, it posts a notice and drops any pending add or block.
     */
    public static boolean addFailedFlag = false;
    public static boolean notifyFlag = false;
    public Image exitImage;
    public Image panelImage;
    public Image bgImage;
    public Image buttonImage;
    public Image sideImage;
    public Image allImage;
    public Image friendImage;
    public Image blacklistImage;
    public Image npcImage;
    public Image addImage;
    public Image deleteImage;
    public Image blockImage;
    public Image buttonAImage;
    public Image buttonPressedImage;
    public Image textAddImage;
    public Image textDeleteImage;
    public Image textBlockImage;
    public Image inputBarImage;
    public Image inputBarWideImage;
    public Image sendImage;
    public Image sendPressedImage;
    public Image barImage;
    public Image barPressedImage;
    public Image barFullImage;
    public Image barFullPressedImage;
    public Image rightArrowImage;
    public Image leftArrowImage;
    public Image downArrowImage;
    public Image upArrowImage;
    // Redraws the screen every 40 ms while the canvas is running.
    public Thread refreshThread = new Thread() {
        private final ChatCanvas canvas;

        {
            this.canvas = ChatCanvas.this;
        }

        @Override
        public void run() {
            // The condition is checked before the sleep, so clearing running during a sleep still
            // lets that one frame run before the thread ends.
            while (ChatCanvas.isRunning(this.canvas)) {
                try {
                    // The sleep comes first, so a frame that throws still waits its 40 ms.
                    Thread.sleep(40L);
                    // Sets the first npcTable window once: the whole table if it is shorter than
                    // visibleRows, else rows 0 to 5. After that, listLoaded stays true until
                    // resetState.
                    if (!ChatCanvas.isListLoaded(this.canvas) && GameData.npcTable != null && GameData.npcTable.length > 0) {
                        if (GameData.npcTable.length < ChatCanvas.getVisibleRows(this.canvas)) {
                            scrollOffset = 0;
                            visibleCount = GameData.npcTable.length;
                        } else {
                            scrollOffset = 0;
                            visibleCount = ChatCanvas.getVisibleRows(this.canvas);
                        }
                        ChatCanvas.setListLoaded(this.canvas, true);
                    }
                    // redraw fills the buffer; repaint and serviceRepaints then make paint copy it
                    // to the screen before the next sleep.
                    this.canvas.redraw();
                    this.canvas.repaint();
                    this.canvas.serviceRepaints();
                } catch (Exception e) {
                }
            }
        }
    };
    public Thread pollThread;

    /**
     * GameCanvas(false) leaves key events delivered to the canvas as usual.
     */
    public ChatCanvas() {
        super(false);
        this.setFullScreenMode(true);
        // Full screen gives the canvas a new buffer: draw into that one.
        this.screenGraphics = this.getGraphics();
        // All images share one try block, so a failing load leaves that image and every one after
        // it null.
        try {
            this.bgImage = Image.createImage("/chat/bg.png");
            this.exitImage = Image.createImage("/chat/exit.png");
            this.panelImage = Image.createImage("/chat/panel.png");
            this.sideImage = Image.createImage("/chat/side.png");
            this.buttonImage = Image.createImage("/chat/button.png");
            this.downArrowImage = Image.createImage("/chat/down_arrow.png");
            this.upArrowImage = Image.createImage("/chat/up_arrow.png");
            this.allImage = Image.createImage("/chat/all.png");
            this.friendImage = Image.createImage("/chat/friend.png");
            this.blacklistImage = Image.createImage("/chat/blacklist.png");
            this.npcImage = Image.createImage("/chat/npc.png");
            this.addImage = Image.createImage("/chat/add.png");
            this.deleteImage = Image.createImage("/chat/del.png");
            this.blockImage = Image.createImage("/chat/block.png");
            this.textAddImage = Image.createImage("/chat/text_add.png");
            this.textDeleteImage = Image.createImage("/chat/text_del.png");
            this.textBlockImage = Image.createImage("/chat/text_block.png");
            this.inputBarImage = Image.createImage("/chat/input_bar.png");
            this.inputBarWideImage = Image.createImage("/chat/input_bar2.png");
            this.buttonAImage = Image.createImage("/chat/button_a.png");
            this.buttonPressedImage = Image.createImage("/chat/button_p.png");
            this.sendImage = Image.createImage("/chat/send.png");
            this.sendPressedImage = Image.createImage("/chat/send_p.png");
            this.barImage = Image.createImage("/chat/bar.png");
            this.barPressedImage = Image.createImage("/chat/bar_p.png");
            this.barFullImage = Image.createImage("/chat/bar_full.png");
            this.barFullPressedImage = Image.createImage("/chat/bar_full_p.png");
            this.rightArrowImage = Image.createImage("/chat/right.png");
            this.leftArrowImage = Image.createImage("/chat/left.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.startedFlag == 0) {
            this.refreshThread.start();
            ++this.startedFlag;
        }
        // The poll thread captures the canvas so that its loop can read the private fetching flag
        // through isFetching.
        if (this.pollThread == null) {
            // Requests the list once a minute while fetching is enabled.
            this.pollThread = new Thread() {
                private final ChatCanvas canvas;

                {
                    this.canvas = ChatCanvas.this;
                }

                @Override
                public void run() {
                    while (ChatCanvas.isFetching(this.canvas)) {
                        try {
                            // Clearing shopTable before each request empties tab 6 until a table
                            // arrives again; redraw and rowAt check for null in that tab.
                            GameData.shopTable = null;
                            // Every request in this class goes to writerThread.setPendingData and
                            // is followed by GameData.isSelected = true.
                            byte[] poll = GameRequestBuilder.seekRoomC(GameData.defaultSeat, GameData.focusText, String.valueOf(GameData.timeoutSeconds));
                            AlteTro.instance.writerThread.setPendingData(poll);
                            GameData.isSelected = true;
                            // The sleep comes after the send, so the first request goes out as
                            // soon as the thread starts, and later ones follow at one-minute
                            // intervals.
                            Thread.sleep(60000L);
                        } catch (Exception e) {
                        }
                    }
                }
            };
            this.pollThread.start();
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Draws one frame into screenGraphics. It applies a pending list change first so that the
     * frame already shows it. It then draws either the narrow layout with the side panel or the
     * wide layout without it, and last posts the failure notice if one is due.
     */
    public void redraw() {
        int width;
        // Clears the menu screen reference on every frame this canvas draws.
        if (AlteTro.instance.menuScreen != null) {
            AlteTro.instance.menuScreen = null;
        }
        this.applyPending();
        // The anchor 4 | 0x10 is Graphics.LEFT | Graphics.TOP, so every x and y in this method is
        // a top-left corner.
        this.screenGraphics.drawImage(this.bgImage, 0, 0, 4 | 0x10);
        this.screenGraphics.drawImage(this.exitImage, 220, 2, 4 | 0x10);
        if (!this.wideMode) {
            this.screenGraphics.drawImage(this.panelImage, 160, 18, 4 | 0x10);
            this.screenGraphics.drawImage(this.sideImage, 155, 22, 4 | 0x10);
            this.screenGraphics.drawImage(this.addImage, 170, 248, 4 | 0x10);
            this.screenGraphics.drawImage(this.blockImage, 170, 268, 4 | 0x10);
            this.screenGraphics.drawImage(this.deleteImage, 170, 288, 4 | 0x10);
            // The red bar behind the selected row is drawn before the switch sets listTop, so it
            // uses the listTop of the previous frame.
            if (this.selectedRow != -1) {
                this.screenGraphics.setColor(255, 0, 0);
                this.screenGraphics.fillRect(168, this.listTop - 2 + this.selectedRow * 20, 70, 20);
            }
            // Tab buttons for tabs before the active one stack at the top from y 24, one every 22
            // pixels. Those for later tabs sit at the bottom, ending at y 224. The list starts
            // below the top stack, and the hit boxes in isHeaderArea to isDeleteArea follow the
            // same positions.
            switch (this.tabMode) {
                case 3: {
                    this.listTop = 48;
                    this.screenGraphics.drawImage(this.buttonImage, 170, 24, 4 | 0x10);
                    this.screenGraphics.drawImage(this.allImage, 186, 26, 4 | 0x10);
                    for (int row = 0; row < 3; ++row) {
                        this.screenGraphics.drawImage(this.buttonImage, 170, 180 + row * 22, 4 | 0x10);
                    }
                    this.screenGraphics.drawImage(this.friendImage, 186, 182, 4 | 0x10);
                    this.screenGraphics.drawImage(this.blacklistImage, 184, 205, 4 | 0x10);
                    this.screenGraphics.drawImage(this.npcImage, 185, 229, 4 | 0x10);
                    if (this.listLoaded) {
                        this.screenGraphics.setColor(255, 0, 0);
                        // Recomputed every frame: a table shorter than visibleRows is always shown
                        // from the top in full, a longer one visibleRows rows from scrollOffset.
                        if (GameData.npcTable.length < this.visibleRows) {
                            scrollOffset = 0;
                            visibleCount = GameData.npcTable.length;
                        } else {
                            // Example: npcTable holds 10 rows and scrollOffset is 2, so
                            // visibleCount is min(8, 10) = 8. Rows 2 to 7 are drawn, and both
                            // arrows appear because 2 > 0 and 8 < 10.
                            visibleCount = Math.min(scrollOffset + this.visibleRows, GameData.npcTable.length);
                        }
                        int row = 0;
                        int idx = scrollOffset;
                        while (idx < visibleCount) {
                            this.screenGraphics.setColor(0, 0, 0);
                            // Column 1 of an npcTable row is the text shown; chat opening and add
                            // requests also use column 3 of the same row.
                            this.screenGraphics.drawString(GameData.npcTable[idx][1], 170, this.listTop + row * 20, 4 | 0x10);
                            ++idx;
                            ++row;
                        }
                        if (scrollOffset > 0) {
                            this.screenGraphics.drawImage(this.upArrowImage, 228, 152, 4 | 0x10);
                        }
                        if (visibleCount < GameData.npcTable.length) {
                            this.screenGraphics.drawImage(this.downArrowImage, 228, 164, 4 | 0x10);
                        }
                        // When the list is scrolled, the add and block buttons appear for any
                        // selection. When it is not scrolled, screen row 0 gets none, matching
                        // isActionButtonArea and the chat-opening check.
                        if (scrollOffset > 0) {
                            if (this.selectedIndex != -1) {
                                if (this.addPressed) {
                                    this.screenGraphics.drawImage(this.buttonPressedImage, 170, 248, 4 | 0x10);
                                    this.screenGraphics.drawImage(textAddImage, 185, 251, 4 | 0x10);
                                } else {
                                    this.screenGraphics.drawImage(this.buttonAImage, 170, 248, 4 | 0x10);
                                    this.screenGraphics.drawImage(textAddImage, 185, 251, 4 | 0x10);
                                }
                                if (this.blockPressed) {
                                    this.screenGraphics.drawImage(this.buttonPressedImage, 170, 268, 4 | 0x10);
                                    this.screenGraphics.drawImage(this.textBlockImage, 185, 271, 4 | 0x10);
                                } else {
                                    this.screenGraphics.drawImage(this.buttonAImage, 170, 268, 4 | 0x10);
                                    this.screenGraphics.drawImage(this.textBlockImage, 185, 271, 4 | 0x10);
                                }
                            }
                            // Leaves case 3 at once, so the unscrolled test below cannot draw the
                            // buttons a second time.
                            break;
                        }
                        if (this.selectedIndex != -1 && this.selectedRow != 0) {
                            if (this.addPressed) {
                                this.screenGraphics.drawImage(this.buttonPressedImage, 170, 248, 4 | 0x10);
                                this.screenGraphics.drawImage(textAddImage, 185, 251, 4 | 0x10);
                            } else {
                                this.screenGraphics.drawImage(this.buttonAImage, 170, 248, 4 | 0x10);
                                this.screenGraphics.drawImage(textAddImage, 185, 251, 4 | 0x10);
                            }
                            if (this.blockPressed) {
                                this.screenGraphics.drawImage(this.buttonPressedImage, 170, 268, 4 | 0x10);
                                this.screenGraphics.drawImage(this.textBlockImage, 185, 271, 4 | 0x10);
                            } else {
                                this.screenGraphics.drawImage(this.buttonAImage, 170, 268, 4 | 0x10);
                                this.screenGraphics.drawImage(this.textBlockImage, 185, 271, 4 | 0x10);
                            }
                        }
                    }
                    break;
                }
                case 4: {
                    // The window end is recomputed every frame from the scrollOffset set when the
                    // tab was entered or scrolled.
                    if (blacklistEntries.size() <= this.visibleRows) {
                        visibleCount = blacklistEntries.size();
                    } else {
                        visibleCount = Math.min(scrollOffset + this.visibleRows, blacklistEntries.size());
                    }
                    this.listTop = 69;
                    this.screenGraphics.drawImage(this.buttonImage, 170, 24, 4 | 0x10);
                    this.screenGraphics.drawImage(this.allImage, 186, 26, 4 | 0x10);
                    this.screenGraphics.drawImage(this.buttonImage, 170, 46, 4 | 0x10);
                    this.screenGraphics.drawImage(this.friendImage, 186, 50, 4 | 0x10);
                    for (width = 0; width < 2; ++width) {
                        this.screenGraphics.drawImage(this.buttonImage, 170, 202 + width * 22, 4 | 0x10);
                    }
                    this.screenGraphics.drawImage(this.blacklistImage, 184, 205, 4 | 0x10);
                    this.screenGraphics.drawImage(this.npcImage, 185, 229, 4 | 0x10);
                    this.screenGraphics.setColor(0, 0, 0);
                    // An empty list draws no rows, arrows or buttons, which leaves the list
                    // waiting for the getNameList reply requested on entry.
                    if (blacklistEntries.size() > 0) {
                        int row = 0;
                        int idx = scrollOffset;
                        while (idx < visibleCount) {
                            // Each entry must contain ';'. Otherwise substring throws, the refresh
                            // loop swallows the exception, and the rest of this frame is not
                            // drawn.
                            this.screenGraphics.drawString(blacklistEntries.elementAt(idx).toString().substring(0, blacklistEntries.elementAt(idx).toString().indexOf(";")), 170, this.listTop + row * 20, 4 | 0x10);
                            ++idx;
                            ++row;
                        }
                        if (scrollOffset > 0) {
                            this.screenGraphics.drawImage(this.upArrowImage, 228, 172, 4 | 0x10);
                        }
                        if (visibleCount < blacklistEntries.size()) {
                            this.screenGraphics.drawImage(this.downArrowImage, 228, 184, 4 | 0x10);
                        }
                        // Tab 4 offers block and delete for a selected row.
                        if (this.selectedIndex != -1) {
                            if (this.blockPressed) {
                                this.screenGraphics.drawImage(this.buttonPressedImage, 170, 268, 4 | 0x10);
                                this.screenGraphics.drawImage(this.textBlockImage, 185, 271, 4 | 0x10);
                            } else {
                                this.screenGraphics.drawImage(this.buttonAImage, 170, 268, 4 | 0x10);
                                this.screenGraphics.drawImage(this.textBlockImage, 185, 271, 4 | 0x10);
                            }
                            if (this.deletePressed) {
                                this.screenGraphics.drawImage(this.buttonPressedImage, 170, 288, 4 | 0x10);
                                this.screenGraphics.drawImage(this.textDeleteImage, 185, 291, 4 | 0x10);
                            } else {
                                this.screenGraphics.drawImage(this.buttonAImage, 170, 288, 4 | 0x10);
                                this.screenGraphics.drawImage(this.textDeleteImage, 185, 291, 4 | 0x10);
                            }
                        }
                    }
                    break;
                }
                case 5: {
                    // Tab 5 computes its window the same way as tab 4, against friendEntries.
                    if (friendEntries.size() <= this.visibleRows) {
                        visibleCount = friendEntries.size();
                    } else {
                        visibleCount = Math.min(scrollOffset + this.visibleRows, friendEntries.size());
                    }
                    this.listTop = 91;
                    for (width = 0; width < 3; ++width) {
                        this.screenGraphics.drawImage(this.buttonImage, 170, 24 + width * 22, 4 | 0x10);
                    }
                    this.screenGraphics.drawImage(this.allImage, 186, 26, 4 | 0x10);
                    this.screenGraphics.drawImage(this.friendImage, 186, 50, 4 | 0x10);
                    this.screenGraphics.drawImage(this.buttonImage, 170, 224, 4 | 0x10);
                    this.screenGraphics.drawImage(this.blacklistImage, 179, 70, 4 | 0x10);
                    this.screenGraphics.drawImage(this.npcImage, 185, 229, 4 | 0x10);
                    if (friendEntries.size() > 0) {
                        int row = 0;
                        int idx = scrollOffset;
                        while (idx < visibleCount) {
                            this.screenGraphics.setColor(0, 0, 0);
                            this.screenGraphics.drawString(friendEntries.elementAt(idx).toString().substring(0, friendEntries.elementAt(idx).toString().indexOf(";")), 170, this.listTop + row * 20, 4 | 0x10);
                            ++idx;
                            ++row;
                        }
                        if (scrollOffset > 0) {
                            this.screenGraphics.drawImage(this.upArrowImage, 228, 192, 4 | 0x10);
                        }
                        if (visibleCount < friendEntries.size()) {
                            this.screenGraphics.drawImage(this.downArrowImage, 228, 204, 4 | 0x10);
                        }
                        // Tab 5 offers add and delete. While one is pressed, only the pressed
                        // image is drawn, with no label, and the break after the pressed delete
                        // image ends the case.
                        if (this.selectedIndex != -1) {
                            if (this.addPressed) {
                                this.screenGraphics.drawImage(this.buttonPressedImage, 170, 248, 4 | 0x10);
                            } else {
                                this.screenGraphics.drawImage(this.buttonAImage, 170, 248, 4 | 0x10);
                                this.screenGraphics.drawImage(textAddImage, 185, 251, 4 | 0x10);
                            }
                            if (this.deletePressed) {
                                this.screenGraphics.drawImage(this.buttonPressedImage, 170, 288, 4 | 0x10);
                                break;
                            }
                            this.screenGraphics.drawImage(this.buttonAImage, 170, 288, 4 | 0x10);
                            this.screenGraphics.drawImage(this.textDeleteImage, 185, 291, 4 | 0x10);
                        }
                    }
                    break;
                }
                case 6: {
                    // Tab 6 has all four tab buttons at the top, so its list starts lowest.
                    this.listTop = 111;
                    for (width = 0; width < 4; ++width) {
                        this.screenGraphics.drawImage(this.buttonImage, 170, 24 + width * 22, 4 | 0x10);
                    }
                    this.screenGraphics.drawImage(this.allImage, 186, 26, 4 | 0x10);
                    this.screenGraphics.drawImage(this.friendImage, 186, 50, 4 | 0x10);
                    this.screenGraphics.drawImage(this.blacklistImage, 179, 70, 4 | 0x10);
                    this.screenGraphics.drawImage(this.npcImage, 185, 95, 4 | 0x10);
                    // Runs the first time shopTable is seen in this tab, and again when a refill
                    // leaves the window past its end: the window starts at the top, capped at
                    // visibleRows.
                    if (GameData.shopTable != null && (!this.npcLoaded || visibleCount > GameData.shopTable.length)) {
                        scrollOffset = 0;
                        visibleCount = Math.min(GameData.shopTable.length, this.visibleRows);
                        this.npcLoaded = true;
                    }
                    // With no table or an empty one, nothing more is drawn for this tab.
                    if (GameData.shopTable == null || GameData.shopTable.length <= 0) break;
                    width = 0;
                    int idx = scrollOffset;
                    while (idx < visibleCount) {
                        this.screenGraphics.setColor(0, 0, 0);
                        // Column 1 of a shopTable row is the name shown; column 0 is the id used
                        // when a chat is opened.
                        this.screenGraphics.drawString(GameData.shopTable[idx][1], 170, this.listTop + width * 20, 4 | 0x10);
                        ++idx;
                        ++width;
                    }
                    if (scrollOffset > 0) {
                        this.screenGraphics.drawImage(this.upArrowImage, 228, 203, 4 | 0x10);
                    }
                    // The down arrow appears only while rows remain past the window end.
                    if (visibleCount >= GameData.shopTable.length) break;
                    this.screenGraphics.drawImage(this.downArrowImage, 228, 224, 4 | 0x10);
                }
            }
            // Draws the 14 rows of the selected channel, 15 pixels apart from y 33, including
            // empty rows.
            this.screenGraphics.setColor(0, 0, 0);
            for (width = 0; width < linesPerPage; ++width) {
                this.screenGraphics.drawString(messageLines[selectedChannel][width], 11, 33 + width * 15, 4 | 0x10);
            }
            this.screenGraphics.setColor(78, 118, 58);
            this.screenGraphics.fillRect(7, 252, 149, 19);
            this.screenGraphics.setColor(0, 0, 0);
            if (selectedChannel == 0) {
                this.screenGraphics.drawImage(this.barPressedImage, 9, 252, 4 | 0x10);
            } else {
                this.screenGraphics.drawImage(this.barImage, 9, 252, 4 | 0x10);
            }
            // Channel 0's tab always shows this fixed label; private tabs show the name stored in
            // openChats.
            this.screenGraphics.drawString("\u5927\u5bb6", 18, 255, 4 | 0x10);
            // Private tab i is drawn at x 57 + 47 * i, the same spans that tabAt uses for hits.
            for (width = 0; width < channelCount; ++width) {
                int charIndex;
                if (selectedChannel == width + 1) {
                    this.screenGraphics.drawImage(this.barPressedImage, 57 + width * 47, 252, 4 | 0x10);
                } else {
                    this.screenGraphics.drawImage(this.barImage, 57 + width * 47, 252, 4 | 0x10);
                }
                StringBuffer label = new StringBuffer();
                int totalWidth = 0;
                // Adds characters while the running width stays below labelMaxWidth. If every
                // character were 12 pixels wide, a limit of 30 would take 12 and 24, then stop at
                // 36, giving two characters followed by "...".
                for (charIndex = 0; charIndex < openChats[width][0].length() && !(font.charWidth(openChats[width][0].charAt(charIndex)) + totalWidth >= labelMaxWidth); ++charIndex) {
                    label.append(openChats[width][0].charAt(charIndex));
                    totalWidth += font.charWidth(openChats[width][0].charAt(charIndex));
                }
                if (charIndex < openChats[width][0].length()) {
                    label.append("...");
                }
                this.screenGraphics.setColor(255, 0, 0);
                this.screenGraphics.drawString(label.toString(), 60 + width * 47, 255, 4 | 0x10);
                // Whenever a private channel is selected, the close icon is drawn over the pane;
                // isAllTabArea is its hit box.
                if (selectedChannel == 0) continue;
                this.screenGraphics.drawImage(this.exitImage, 140, 27, 4 | 0x10);
            }
            this.screenGraphics.drawImage(this.inputBarImage, 7, 272, 4 | 0x10);
            if (this.inputText.length() > 0) {
                StringBuffer displayText = new StringBuffer();
                int textWidth = 0;
                // Same cut as the tab labels, against inputWrapWidth. With 8-pixel characters and
                // 106, thirteen fit (104), the fourteenth would reach 112, and "...." is added.
                for (width = 0; width < this.inputText.length() && !(font.charWidth(this.inputText.charAt(width)) + textWidth >= inputWrapWidth); ++width) {
                    displayText.append(this.inputText.charAt(width));
                    textWidth += font.charWidth(this.inputText.charAt(width));
                }
                if (width < this.inputText.length()) {
                    displayText.append("....");
                }
                this.screenGraphics.setColor(0, 0, 0);
                this.screenGraphics.drawString(displayText.toString(), 10, 278, 4 | 0x10);
            }
            if (this.sendPressed) {
                this.screenGraphics.drawImage(this.sendPressedImage, 132, 276, 4 | 0x10);
            } else {
                this.screenGraphics.drawImage(this.sendImage, 132, 276, 4 | 0x10);
            }
            // This arrow is the control that widens the pane; its hit box is isExpandArea.
            this.screenGraphics.drawImage(this.rightArrowImage, 152, 123, 4 | 0x10);
        } else if (this.wideMode) {
            this.screenGraphics.setColor(78, 118, 58);
            this.screenGraphics.fillRect(7, 252, 229, 19);
            this.screenGraphics.drawImage(this.inputBarWideImage, 7, 272, 4 | 0x10);
            if (this.inputText.length() > 0) {
                StringBuffer displayText = new StringBuffer();
                int textWidth = 0;
                for (width = 0; width < this.inputText.length() && !(font.charWidth(this.inputText.charAt(width)) + textWidth >= inputWrapWidth); ++width) {
                    displayText.append(this.inputText.charAt(width));
                    textWidth += font.charWidth(this.inputText.charAt(width));
                }
                if (width < this.inputText.length()) {
                    displayText.append("....");
                }
                this.screenGraphics.setColor(0, 0, 0);
                this.screenGraphics.drawString(displayText.toString(), 10, 278, 4 | 0x10);
            }
            this.screenGraphics.setColor(0, 0, 0);
            for (width = 0; width < linesPerPage; ++width) {
                this.screenGraphics.drawString(messageLines[selectedChannel][width], 11, 33 + width * 15, 4 | 0x10);
            }
            if (selectedChannel == 0) {
                this.screenGraphics.drawImage(this.barFullPressedImage, 9, 252, 4 | 0x10);
            } else {
                this.screenGraphics.drawImage(this.barFullImage, 9, 252, 4 | 0x10);
            }
            this.screenGraphics.drawString("\u5927\u5bb6", 20, 255, 4 | 0x10);
            for (width = 0; width < channelCount; ++width) {
                int charIndex;
                if (selectedChannel == width + 1) {
                    // Wide tabs are drawn at x 80 + 70 * i; tabAt checks spans from 9 + 70 * i to
                    // 76 + 70 * i.
                    this.screenGraphics.drawImage(this.barFullPressedImage, 80 + width * 70, 252, 4 | 0x10);
                } else {
                    this.screenGraphics.drawImage(this.barFullImage, 80 + width * 70, 252, 4 | 0x10);
                }
                this.screenGraphics.setColor(255, 0, 0);
                StringBuffer label = new StringBuffer();
                int totalWidth = 0;
                for (charIndex = 0; charIndex < openChats[width][0].length() && !(font.charWidth(openChats[width][0].charAt(charIndex)) + totalWidth >= labelMaxWidth); ++charIndex) {
                    label.append(openChats[width][0].charAt(charIndex));
                    totalWidth += font.charWidth(openChats[width][0].charAt(charIndex));
                }
                if (charIndex < openChats[width][0].length()) {
                    label.append("...");
                }
                this.screenGraphics.drawString(label.toString(), 82 + width * 74, 255, 4 | 0x10);
                if (selectedChannel == 0) continue;
                this.screenGraphics.drawImage(this.exitImage, 220, 27, 4 | 0x10);
            }
            if (this.sendPressed) {
                this.screenGraphics.drawImage(this.sendPressedImage, 213, 276, 4 | 0x10);
            } else {
                this.screenGraphics.drawImage(this.sendImage, 213, 276, 4 | 0x10);
            }
            this.screenGraphics.drawImage(this.leftArrowImage, 226, 123, 4 | 0x10);
        }
        // Posted into the selected channel once, then the flag is cleared. The refused add or
        // block changes no list, so it is no longer pending.
        if (addFailedFlag) {
            ChatCanvas.message("\u6dfb\u52a0\u5931\u8d25\uff0c\u8bf7\u518d\u6b21\u5c1d\u8bd5");
            addFailedFlag = false;
            this.addingPending = this.movingPending = false;
        }
    }

    /**
     * Narrow bounds end before the send button at x 132; wide bounds end before it at x 213.
     */
    private boolean isInputBarArea(int x, int y) {
        if (!this.wideMode) {
            return x > 7 && x < 126 && y > 273 && y < 300;
        }
        return x > 7 && x < 209 && y > 273 && y < 300;
    }

    private boolean isSendArea(int x, int y) {
        if (!this.wideMode) {
            return x > 132 && x < 151 && y > 276 && y < 299;
        }
        return x > 213 && x < 232 && y > 276 && y < 299;
    }

    /**
     * Checks x only; both callers check y first.
     */
    private boolean isExitArea(int x, int y) {
        return x > 220 && x < 233;
    }

    /**
     * The box around the close icon drawn at x 140 or 220, y 27. Releasing there closes the
     * selected private chat.
     */
    private boolean isAllTabArea(int x, int y) {
        if (!this.wideMode) {
            return x > 136 && x < 157 && y > 26 && y < 40;
        }
        if (this.wideMode) {
            return x > 216 && x < 237 && y > 26 && y < 40;
        }
        return false;
    }

    /**
     * The top button in tabs 4, 5 and 6, which returns to tab 3. Tab 3 has no such button.
     */
    private boolean isHeaderArea(int x, int y) {
        if (!(this.tabMode == 4 || this.tabMode == 5 || this.tabMode == 6)) {
            return false;
        }
        return x > 170 && x < 236 && y > 25 && y < 41;
    }

    /**
     * The button leading to tab 4: in the bottom stack at y 180 in tab 3, and in the second top
     * slot at y 46 in tabs 5 and 6.
     */
    private boolean isMoveArea(int x, int y) {
        if (this.tabMode == 3) {
            return x > 171 && x < 235 && y > 180 && y < 197;
        }
        if (!(this.tabMode == 5 || this.tabMode == 6)) {
            return false;
        }
        return x > 171 && x < 235 && y > 46 && y < 64;
    }

    /**
     * Despite its name, pointerReleased uses this as the button leading to tab 5: at y 202 in tabs
     * 3 and 4, and in the third top slot at y 69 in tab 6.
     */
    private boolean isAddButtonArea(int x, int y) {
        if (!(this.tabMode == 3 || this.tabMode == 4)) {
            if (this.tabMode == 6) {
                return x > 170 && x < 235 && y > 69 && y < 85;
            }
            return false;
        }
        return x > 170 && x < 235 && y > 202 && y < 219;
    }

    /**
     * The button leading to tab 6, at the bottom slot y 224 in tabs 3, 4 and 5.
     */
    private boolean isDeleteArea(int x, int y) {
        if (!(this.tabMode == 3 || this.tabMode == 4 || this.tabMode == 5)) {
            return false;
        }
        return x > 170 && x < 235 && y > 224 && y < 242;
    }

    /**
     * The add button drawn at y 248, live only in tabs 3 and 5 of the narrow layout.
     */
    private boolean isActionButtonArea(int x, int y) {
        if (!this.wideMode) {
            if (scrollOffset > 0) {
                if (this.tabMode == 3) {
                    return x > 170 && x < 233 && y > 249 && y < 263;
                }
                if (this.tabMode == 5) {
                    return x > 170 && x < 233 && y > 249 && y < 263;
                }
                return false;
            }
            // Row 0 of the room list is the player; in the friends tab it is a friend.
            if (this.selectedRow != 0 || this.tabMode == 5) {
                if (this.tabMode == 3) {
                    return x > 170 && x < 233 && y > 249 && y < 263;
                }
                if (this.tabMode == 5) {
                    return x > 170 && x < 233 && y > 249 && y < 263;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * The block button at y 268. In tab 3 it follows selectedRow only, without the scroll test
     * that isActionButtonArea makes.
     */
    private boolean isBlockButtonArea(int x, int y) {
        if (!this.wideMode) {
            if (this.tabMode == 3 && this.selectedRow != 0) {
                return x > 176 && x < 223 && y > 269 && y < 283;
            }
            if (this.tabMode == 4) {
                return x > 176 && x < 223 && y > 269 && y < 283;
            }
            return false;
        }
        return false;
    }

    /**
     * The delete button at y 288, in tabs 4 and 5.
     */
    private boolean isDeleteButtonArea(int x, int y) {
        if (!this.wideMode) {
            if (!(this.tabMode == 4 || this.tabMode == 5)) {
                return false;
            }
            return x > 176 && x < 223 && y > 289 && y < 303;
        }
        return false;
    }

    /**
     * Each tab's box sits under its down arrow, which redraw draws at y 164, 184, 204 and 224.
     */
    private boolean isScrollDownArea(int x, int y) {
        if (!this.wideMode) {
            if (this.tabMode == 3) {
                return x > 225 && x < 240 && y > 164 && y < 172;
            }
            if (this.tabMode == 4) {
                return x > 225 && x < 240 && y > 184 && y < 192;
            }
            if (this.tabMode == 5) {
                return x > 225 && x < 240 && y > 204 && y < 212;
            }
            if (this.tabMode == 6) {
                return x > 225 && x < 240 && y > 224 && y < 232;
            }
            return false;
        }
        return false;
    }

    private boolean isExpandArea(int x, int y) {
        if (!this.wideMode) {
            return x > 153 && x < 162 && y > 123 && y < 135;
        }
        return false;
    }

    private boolean isCollapseArea(int x, int y) {
        if (this.wideMode) {
            return x > 225 && x < 236 && y > 124 && y < 135;
        }
        return false;
    }

    /**
     * Boxes under the up arrows at y 152, 172, 192 and 203. There is no wideMode test because
     * pointerReleased reaches this only in the narrow layout.
     */
    private boolean isScrollUpArea(int x, int y) {
        if (this.tabMode == 3) {
            return x > 226 && x < 238 && y > 152 && y < 159;
        }
        if (this.tabMode == 4) {
            return x > 226 && x < 238 && y > 172 && y < 179;
        }
        if (this.tabMode == 5) {
            return x > 226 && x < 238 && y > 191 && y < 200;
        }
        if (this.tabMode == 6) {
            return x > 226 && x < 238 && y > 203 && y < 210;
        }
        return false;
    }

    /**
     * Returns the screen row under the point, or -1. With listTop 48, y 75 falls between 68 and 88
     * and gives row 1. The upper y bound limits hits to the first visibleRows rows, whatever the
     * length of the list.
     */
    private int rowAt(int x, int y) {
        if (this.listLoaded && x > 170 && x < 224 && y < this.listTop + this.visibleRows * 20) {
            if (this.tabMode == 3) {
                for (int i = 0; i < GameData.npcTable.length; ++i) {
                    if (y <= this.listTop + i * 20 || y >= this.listTop + 20 + i * 20) continue;
                    return i;
                }
            } else if (this.tabMode == 4) {
                if (blacklistEntries.size() > 0) {
                    for (int i = 0; i < blacklistEntries.size(); ++i) {
                        if (y <= this.listTop + i * 20 || y >= this.listTop + 20 + i * 20) continue;
                        return i;
                    }
                }
            } else if (this.tabMode == 5) {
                if (friendEntries.size() > 0) {
                    for (int i = 0; i < friendEntries.size(); ++i) {
                        if (y <= this.listTop + i * 20 || y >= this.listTop + 20 + i * 20) continue;
                        return i;
                    }
                }
            } else if (this.tabMode == 6 && GameData.shopTable != null) {
                for (int i = 0; i < GameData.shopTable.length; ++i) {
                    if (y <= this.listTop + i * 20 || y >= this.listTop + 20 + i * 20) continue;
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Example in the narrow layout: x 70 misses tab 0 (10 to 56) and hits tab 1 (57 to 103), but
     * only when channelCount is at least 1.
     */
    private int tabAt(int x, int y) {
        if (!this.wideMode) {
            if (x < 154 && x > 8 && y > 252 && y < 270) {
                for (int i = 0; i < channelCount + 1; ++i) {
                    if (x <= 9 + i * 47 || x >= 57 + i * 47) continue;
                    return i;
                }
            }
        } else if (x < 235 && x > 8 && y > 252 && y < 270) {
            for (int i = 0; i < channelCount + 1; ++i) {
                if (x <= 9 + i * 70 || x >= 76 + i * 70) continue;
                return i;
            }
        }
        return -1;
    }

    /**
     * Called on exit. Clearing running and fetching ends both thread loops; the poll thread wakes
     * from its sleep, sees fetching false and sends nothing more.
     */
    private void resetState() {
        GameData.selectedIndex = -1;
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 14; ++j) {
                messageLines[i][j] = "";
            }
            remainingLines[i] = linesPerPage;
        }
        selectedChannel = 0;
        addFailedFlag = false;
        openChats[0][0] = "";
        openChats[0][1] = "";
        openChats[1][0] = "";
        openChats[1][1] = "";
        selectedChannel = 0;
        channelCount = 0;
        this.running = false;
        this.fetching = false;
        GameData.npcTable = null;
        this.pollThread = null;
        this.refreshThread = null;
        this.bgImage = null;
        this.exitImage = null;
        this.buttonImage = null;
        this.panelImage = null;
        worldMessages.removeAllElements();
        groupMessages.removeAllElements();
        privateMessages.removeAllElements();
        this.operationRequested = false;
        this.addingPending = false;
        this.removingPending = false;
        this.movingPending = false;
        // Clearing listLoaded means the next canvas waits for a fresh npcTable before rows can be
        // picked.
        this.listLoaded = false;
        this.wideMode = false;
        // wrapWidth is static, so it returns to the narrow value here; the instance widths go with
        // this canvas.
        ChatCanvas.wrapWidth = 128;
    }

    @Override
    public void pointerReleased(int x, int y) {
        int tab;
        // In the top 20 pixels, only the exit box responds.
        if (y < 20) {
            if (this.isExitArea(x, y)) {
                // State is reset before the menu canvas is created and shown.
                this.resetState();
                AlteTro.instance.display.setCurrent(this);
                AlteTro.instance.menuScreen = new MainCanvas3();
                AlteTro.instance.menuScreen.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, AlteTro.instance.menuScreen);
            }
        } else if (this.isExpandArea(x, y)) {
            // reloadMessages runs before wideMode changes, because it depends only on wrapWidth,
            // which has already been set.
            ChatCanvas.wrapWidth = 216;
            this.inputWrapWidth = 190;
            this.labelMaxWidth = 50;
            this.reloadMessages();
            this.wideMode = true;
        } else if (this.isCollapseArea(x, y)) {
            ChatCanvas.wrapWidth = 128;
            this.inputWrapWidth = 106;
            this.labelMaxWidth = 30;
            this.reloadMessages();
            this.wideMode = false;
        } else if (x > 152 && x < 240 && !this.wideMode) {
            if (this.isHeaderArea(x, y)) {
                this.tabMode = 3;
            } else if (this.isMoveArea(x, y)) {
                // Entering tab 4 resets the window. An empty list requests getNameList with kind
                // 1; otherwise the window starts at 0 and holds at most visibleRows entries.
                this.tabMode = 4;
                scrollOffset = 0;
                visibleCount = 0;
                if (blacklistEntries.size() < 1) {
                    byte[] req = GameRequestBuilder.getNameList(GameData.defaultSeat, GameData.focusText, 1);
                    AlteTro.instance.writerThread.setPendingData(req);
                    GameData.isSelected = true;
                } else {
                    scrollOffset = 0;
                    if (blacklistEntries.size() <= this.visibleRows) {
                        visibleCount = blacklistEntries.size();
                    } else {
                        visibleCount = this.visibleRows;
                    }
                }
            } else if (this.isAddButtonArea(x, y)) {
                // Entering tab 5 works the same way against friendEntries, with kind 2.
                this.tabMode = 5;
                scrollOffset = 0;
                visibleCount = 0;
                if (friendEntries.size() < 1) {
                    byte[] req = GameRequestBuilder.getNameList(GameData.defaultSeat, GameData.focusText, 2);
                    AlteTro.instance.writerThread.setPendingData(req);
                    GameData.isSelected = true;
                } else {
                    scrollOffset = 0;
                    if (friendEntries.size() <= this.visibleRows) {
                        visibleCount = friendEntries.size();
                    } else {
                        visibleCount = this.visibleRows;
                    }
                }
            } else if (this.isDeleteArea(x, y)) {
                this.tabMode = 6;
                // The next frame sets up the window afresh, as the other tabs do on entry.
                this.npcLoaded = false;
            } else if (this.selectedIndex == this.pressedIndex && this.pressedIndex != -1 && (this.pressedIndex != 0 || this.tabMode != 3)) {
                // A second tap on the same row opens a private chat tab (at most two).
                if (channelCount < 2) {
                    // If slot 0 is free, it takes the row and channel 1 is selected. Otherwise a
                    // different name fills slot 1 and selects channel 2, and the same name as slot
                    // 0 only selects channel 1.
                    if (openChats[0][0].equals("")) {
                        if (this.tabMode == 3) {
                            openChats[0][0] = GameData.npcTable[this.selectedRow + scrollOffset][1];
                            openChats[0][1] = GameData.npcTable[this.selectedRow + scrollOffset][3];
                        } else if (this.tabMode == 4) {
                            openChats[0][0] = blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(0, blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";"));
                            openChats[0][1] = blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";") + 1, blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().length());
                        } else if (this.tabMode == 5) {
                            openChats[0][0] = friendEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(0, friendEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";"));
                            openChats[0][1] = friendEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(friendEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";") + 1, friendEntries.elementAt(this.selectedRow + scrollOffset).toString().length());
                        } else if (this.tabMode == 6) {
                            openChats[0][0] = GameData.shopTable[this.selectedRow + scrollOffset][1];
                            openChats[0][1] = GameData.shopTable[this.selectedRow + scrollOffset][0];
                        }
                        selectedChannel = 1;
                        ++channelCount;
                    } else if (this.tabMode == 3) {
                        if (!openChats[0][0].equals(GameData.npcTable[this.selectedRow + scrollOffset][1])) {
                            openChats[1][0] = GameData.npcTable[this.selectedRow + scrollOffset][1];
                            openChats[1][1] = GameData.npcTable[this.selectedRow + scrollOffset][3];
                            selectedChannel = 2;
                            ++channelCount;
                        } else {
                            selectedChannel = 1;
                        }
                    } else if (this.tabMode == 4) {
                        if (!openChats[0][0].equals(blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(0, blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";")))) {
                            openChats[1][0] = blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(0, blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";"));
                            openChats[1][1] = blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";") + 1, blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().length());
                            selectedChannel = 2;
                            ++channelCount;
                        } else {
                            selectedChannel = 1;
                        }
                    } else if (this.tabMode == 5) {
                        if (!openChats[0][0].equals(friendEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(0, friendEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";")))) {
                            openChats[1][0] = friendEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(0, friendEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";"));
                            openChats[1][1] = friendEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(friendEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";") + 1, friendEntries.elementAt(this.selectedRow + scrollOffset).toString().length());
                            selectedChannel = 2;
                            ++channelCount;
                        } else {
                            selectedChannel = 1;
                        }
                    } else if (this.tabMode == 6) {
                        if (!openChats[0][0].equals(GameData.shopTable[this.selectedRow + scrollOffset][0])) {
                            openChats[1][0] = GameData.shopTable[this.selectedRow + scrollOffset][1];
                            openChats[1][1] = GameData.shopTable[this.selectedRow + scrollOffset][0];
                            selectedChannel = 2;
                            ++channelCount;
                        } else {
                            selectedChannel = 1;
                        }
                    }
                }
            } else if (this.isActionButtonArea(x, y) && this.addPressed && this.selectedIndex != -1) {
                if (this.tabMode == 3) {
                    byte[] req = GameRequestBuilder.addToNameList(GameData.defaultSeat, GameData.focusText, GameData.npcTable[this.selectedRow + scrollOffset][1], GameData.npcTable[this.selectedRow + scrollOffset][3], 1);
                    AlteTro.instance.writerThread.setPendingData(req);
                    GameData.isSelected = true;
                    this.pendingIndex = this.selectedRow;
                    this.addingPending = true;
                    this.pendingKind = 3;
                    this.operationRequested = true;
                } else if (this.tabMode == 5) {
                    byte[] req = GameRequestBuilder.addToNameList(GameData.defaultSeat, GameData.focusText, friendEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(0, friendEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";")), friendEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(friendEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";") + 1, friendEntries.elementAt(this.selectedRow + scrollOffset).toString().length()), 1);
                    AlteTro.instance.writerThread.setPendingData(req);
                    GameData.isSelected = true;
                    this.pendingIndex = this.selectedRow;
                    this.addingPending = true;
                    this.pendingKind = 5;
                    this.operationRequested = true;
                }
            } else if (this.isDeleteButtonArea(x, y) && this.selectedIndex != -1) {
                if (this.tabMode == 4) {
                    byte[] req = GameRequestBuilder.deleteFromNameList(GameData.defaultSeat, GameData.focusText, blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(0, blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";")), blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";") + 1, blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().length()), 1);
                    AlteTro.instance.writerThread.setPendingData(req);
                    GameData.isSelected = true;
                    this.removingPending = true;
                    this.pendingListKind = 4;
                    this.operationRequested = true;
                    operationPending = true;
                } else if (this.tabMode == 5) {
                    byte[] req = GameRequestBuilder.deleteFromNameList(GameData.defaultSeat, GameData.focusText, friendEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(0, friendEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";")), friendEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(friendEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";") + 1, friendEntries.elementAt(this.selectedRow + scrollOffset).toString().length()), 2);
                    AlteTro.instance.writerThread.setPendingData(req);
                    GameData.isSelected = true;
                    this.removingPending = true;
                    this.pendingListKind = 5;
                    this.operationRequested = true;
                    operationPending = true;
                }
            } else if (this.isBlockButtonArea(x, y) && this.selectedIndex != -1) {
                if (this.tabMode == 3) {
                    byte[] req = GameRequestBuilder.addToNameList(GameData.defaultSeat, GameData.focusText, GameData.npcTable[this.selectedRow + scrollOffset][1], GameData.npcTable[this.selectedRow + scrollOffset][3], 2);
                    AlteTro.instance.writerThread.setPendingData(req);
                    GameData.isSelected = true;
                    this.pendingIndex = this.selectedRow;
                    this.movingPending = true;
                    this.pendingTarget = 3;
                    this.operationRequested = true;
                } else if (this.tabMode == 4) {
                    byte[] req = GameRequestBuilder.addToNameList(GameData.defaultSeat, GameData.focusText, blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(0, blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";")), blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().substring(blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().indexOf(";") + 1, blacklistEntries.elementAt(this.selectedRow + scrollOffset).toString().length()), 2);
                    AlteTro.instance.writerThread.setPendingData(req);
                    GameData.isSelected = true;
                    this.pendingIndex = this.selectedRow;
                    this.movingPending = true;
                    this.pendingTarget = 4;
                    this.operationRequested = true;
                }
            } else if (this.isScrollDownArea(x, y)) {
                if (this.tabMode == 3) {
                    if (visibleCount < GameData.npcTable.length) {
                        ++scrollOffset;
                        ++visibleCount;
                    }
                } else if (this.tabMode == 4) {
                    if (visibleCount < blacklistEntries.size()) {
                        ++scrollOffset;
                        ++visibleCount;
                    }
                } else if (this.tabMode == 5 && visibleCount < friendEntries.size()) {
                    ++scrollOffset;
                    ++visibleCount;
                } else if (this.tabMode == 6 && GameData.shopTable != null && visibleCount < GameData.shopTable.length) {
                    ++scrollOffset;
                    ++visibleCount;
                }
            } else if (this.isScrollUpArea(x, y)) {
                if (this.tabMode == 3) {
                    if (scrollOffset > 0) {
                        --scrollOffset;
                        --visibleCount;
                    }
                } else if (this.tabMode == 4) {
                    if (scrollOffset > 0) {
                        --scrollOffset;
                        --visibleCount;
                    }
                } else if ((this.tabMode == 5 || this.tabMode == 6) && scrollOffset > 0) {
                    --scrollOffset;
                    --visibleCount;
                }
            }
        } else if (this.isAllTabArea(x, y)) {
            // Closing channel 1 moves channel 2's rows and free-row count into channel 1 and then
            // empties channel 2. Closing channel 2 just empties it. When channel 0 is selected,
            // nothing happens.
            switch (selectedChannel) {
                case 1: {
                    --channelCount;
                    openChats[0][0] = "";
                    remainingLines[1] = remainingLines[2];
                    groupMessages.removeAllElements();
                    for (tab = 0; tab < linesPerPage; ++tab) {
                        messageLines[1][tab] = messageLines[2][tab];
                        // groupMessages is rebuilt from the moved rows, empty ones included, so it
                        // now holds 14 wrapped rows rather than whole messages, and a later
                        // reloadMessages wraps those rows again.
                        if (groupMessages.size() < 14) {
                            groupMessages.addElement(messageLines[1][tab]);
                        } else {
                            for (int i = 0; i < 13; ++i) {
                                groupMessages.setElementAt(groupMessages.elementAt(i + 1), i);
                            }
                            groupMessages.setElementAt(messageLines[1][tab], 13);
                        }
                        messageLines[2][tab] = "";
                    }
                    remainingLines[2] = linesPerPage;
                    privateMessages.removeAllElements();
                    if (!openChats[1].equals("")) {
                        openChats[0][0] = openChats[1][0];
                        openChats[0][1] = openChats[1][1];
                    }
                    selectedChannel = 0;
                    break;
                }
                case 2: {
                    --channelCount;
                    openChats[1][0] = "";
                    remainingLines[2] = linesPerPage;
                    privateMessages.removeAllElements();
                    for (int i = 0; i < linesPerPage; ++i) {
                        messageLines[2][i] = "";
                    }
                    selectedChannel = 0;
                }
            }
        } else if (this.isSendArea(x, y) && !this.inputText.equals("")) {
            // The text becomes "name:text" before wrapping, so the sender prefix is stored in the
            // history and sent in the request as well.
            this.inputText = this.senderName + ":" + this.inputText;
            Vector chunks = new Vector();
            StringBuffer line = new StringBuffer();
            int totalWidth = 0;
            for (int i = 0; i < this.inputText.length(); ++i) {
                // A character joins the line while the line's width plus the character stays below
                // wrapWidth. With 10-pixel characters and 128, twelve fit (120), the thirteenth
                // would reach 130 and starts the next line.
                if (font.charWidth(this.inputText.charAt(i)) + totalWidth < wrapWidth) {
                    line.append(this.inputText.charAt(i));
                    totalWidth += font.charWidth(this.inputText.charAt(i));
                    continue;
                }
                chunks.addElement(line.toString());
                line.delete(0, line.length());
                line.append(this.inputText.charAt(i));
                totalWidth = 0;
            }
            if (line.length() > 0) {
                chunks.addElement(line.toString());
            }
            int lineCount = chunks.size();
            // With room, the chunks go into the next free rows. Example: 14 rows with 4 free and 3
            // chunks write rows 10 to 12, leaving 1 free. Without room, rows shift up by the chunk
            // count and the chunks fill the last rows.
            if (remainingLines[selectedChannel] >= lineCount) {
                int writeRow = linesPerPage - remainingLines[selectedChannel];
                int readRow = 0;
                while (writeRow < linesPerPage - remainingLines[selectedChannel] + lineCount) {
                    messageLines[selectedChannel][writeRow] = chunks.elementAt(readRow).toString();
                    ++writeRow;
                    ++readRow;
                }
                remainingLines[selectedChannel] -= lineCount;
            } else {
                int writeRow = lineCount;
                while (writeRow < linesPerPage) {
                    messageLines[selectedChannel][writeRow - lineCount] = messageLines[selectedChannel][writeRow];
                    ++writeRow;
                }
                writeRow = linesPerPage - lineCount;
                int readRow = 0;
                while (writeRow < linesPerPage) {
                    messageLines[selectedChannel][writeRow] = chunks.elementAt(readRow).toString();
                    ++writeRow;
                    ++readRow;
                }
            }
            // The unwrapped text is also kept in the channel's history so that a later width
            // change can wrap it again.
            if (selectedChannel == 0) {
                if (worldMessages.size() < 14) {
                    worldMessages.addElement(this.inputText);
                } else {
                    for (int i = 0; i < 13; ++i) {
                        worldMessages.setElementAt(worldMessages.elementAt(i + 1), i);
                    }
                    worldMessages.setElementAt(this.inputText, 13);
                }
            } else if (selectedChannel == 1) {
                if (groupMessages.size() < 14) {
                    groupMessages.addElement(this.inputText);
                } else {
                    for (int i = 0; i < 13; ++i) {
                        groupMessages.setElementAt(groupMessages.elementAt(i + 1), i);
                    }
                    groupMessages.setElementAt(this.inputText, 13);
                }
            } else if (selectedChannel == 2) {
                if (privateMessages.size() < 14) {
                    privateMessages.addElement(this.inputText);
                } else {
                    for (int i = 0; i < 13; ++i) {
                        privateMessages.setElementAt(privateMessages.elementAt(i + 1), i);
                    }
                    privateMessages.setElementAt(this.inputText, 13);
                }
            }
            // Channel 0 goes out as chatPublic; every other channel sends chatPrivate to the id
            // stored in openChats.
            if (selectedChannel == 0) {
                byte[] req = GameRequestBuilder.chatPublic(GameData.defaultSeat, GameData.focusText, GameData.focusText, String.valueOf(GameData.timeoutSeconds), this.inputText);
                AlteTro.instance.writerThread.setPendingData(req);
            } else if (selectedChannel == 6) {
                byte[] req = GameRequestBuilder.chatPrivate(GameData.defaultSeat, GameData.focusText, GameData.focusText, openChats[selectedChannel - 1][1], String.valueOf(GameData.timeoutSeconds), this.inputText);
                AlteTro.instance.writerThread.setPendingData(req);
            } else {
                byte[] req = GameRequestBuilder.chatPrivate(GameData.defaultSeat, GameData.focusText, GameData.focusText, openChats[selectedChannel - 1][1], String.valueOf(GameData.timeoutSeconds), this.inputText);
                AlteTro.instance.writerThread.setPendingData(req);
            }
            GameData.isSelected = true;
            this.inputText = "";
        }
        // After a double tap, whatever it triggered, the selection is cleared, so the next tap
        // starts a new pick.
        if (this.selectedIndex == this.pressedIndex && this.selectedIndex != -1) {
            this.selectedIndex = -1;
            this.pressedIndex = -1;
            this.selectedRow = -1;
        }
        this.sendPressed = false;
        this.addPressed = false;
        this.blockPressed = false;
        this.deletePressed = false;
    }

    @Override
    public void pointerPressed(int x, int y) {
        if (y < 16 && this.isExitArea(x, y)) {
        }
        if (!this.wideMode) {
            // Pressing a tab selects its channel at once; the release does nothing further there.
            if (x < 154 && x > 8 && y > 252 && y < 270) {
                int tab = this.tabAt(x, y);
                if (tab != -1) {
                    selectedChannel = tab;
                }
            } else if (this.isSendArea(x, y)) {
                this.sendPressed = true;
            } else if (this.isInputBarArea(x, y)) {
                this.openInputBox();
            } else if (this.isActionButtonArea(x, y)) {
                this.addPressed = true;
            } else if (this.isBlockButtonArea(x, y)) {
                this.blockPressed = true;
            } else if (this.isDeleteButtonArea(x, y)) {
                this.deletePressed = true;
            } else {
                // Any press outside the listed areas picks a row, and rowAt gives -1 off the list,
                // which clears the selection. A press on the already selected row records
                // pressedIndex for the release that follows.
                this.selectedRow = this.rowAt(x, y);
                if (this.selectedIndex != -1 && this.selectedIndex == this.selectedRow) {
                    if (this.selectedIndex == this.selectedRow) {
                        this.pressedIndex = this.selectedRow;
                    }
                } else {
                    this.selectedIndex = this.selectedRow;
                }
            }
        } else if (this.wideMode) {
            if (this.isSendArea(x, y)) {
                this.sendPressed = true;
            } else if (this.isInputBarArea(x, y)) {
                this.openInputBox();
            } else if (x < 235 && x > 8 && y > 252 && y < 270) {
                int tab = this.tabAt(x, y);
                if (tab != -1) {
                    selectedChannel = tab;
                }
            }
        }
    }

    public void openInputBox() {
        // The character literal 'A' widens to a maximum size of 65. Constraint 0 is TextField.ANY,
        // and command type 1 is Command.SCREEN, with priorities 1 and 2.
        this.inputBox = new TextBox("\u8bf7\u8f93\u5165\u6587\u5b57", this.inputText, 'A', 0);
        this.okCommand = new Command("\u786e\u8ba4", 1, 1);
        this.backCommand = new Command("\u8fd4\u56de", 1, 2);
        this.inputBox.addCommand(this.okCommand);
        this.inputBox.addCommand(this.backCommand);
        this.inputBox.setCommandListener(this);
        // The TextBox replaces the canvas on the display until commandAction brings the canvas
        // back.
        AlteTro.instance.display.setCurrent(this.inputBox);
    }

    @Override
    public void commandAction(Command cmd, Displayable displayable) {
        // Back keeps the old inputText; OK copies the typed text over it. Both return to this
        // canvas.
        if (cmd == this.backCommand) {
            AlteTro.instance.display.setCurrent(this);
        }
        if (cmd == this.okCommand) {
            this.inputText = this.inputBox.getString();
            AlteTro.instance.display.setCurrent(this);
        }
    }

    // Wraps the text at wrapWidth and appends it to the selected channel.
    public static void message(String text) {
        // Wrapping and row placement work as in the send path, except that the text gets no prefix
        // and nothing is sent.
        Vector chunks = new Vector();
        StringBuffer line = new StringBuffer();
        Font font = Font.getDefaultFont();
        int totalWidth = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (font.charWidth(text.charAt(i)) + totalWidth < wrapWidth) {
                line.append(text.charAt(i));
                totalWidth += font.charWidth(text.charAt(i));
                continue;
            }
            chunks.addElement(line.toString());
            line.delete(0, line.length());
            line.append(text.charAt(i));
            totalWidth = 0;
        }
        if (line.length() > 0) {
            chunks.addElement(line.toString());
        }
        int lineCount = chunks.size();
        // The page is filled in order until it is full, then scrolls up by the line count of each
        // new message.
        if (remainingLines[selectedChannel] >= lineCount) {
            int writeRow = linesPerPage - remainingLines[selectedChannel];
            int readRow = 0;
            while (writeRow < linesPerPage - remainingLines[selectedChannel] + lineCount) {
                messageLines[selectedChannel][writeRow] = chunks.elementAt(readRow).toString();
                ++writeRow;
                ++readRow;
            }
            remainingLines[selectedChannel] -= lineCount;
        } else {
            int writeRow = lineCount;
            while (writeRow < linesPerPage) {
                messageLines[selectedChannel][writeRow - lineCount] = messageLines[selectedChannel][writeRow];
                ++writeRow;
            }
            writeRow = linesPerPage - lineCount;
            int readRow = 0;
            while (writeRow < linesPerPage) {
                messageLines[selectedChannel][writeRow] = chunks.elementAt(readRow).toString();
                ++writeRow;
                ++readRow;
            }
        }
        // The history takes the whole unwrapped text, trimmed to the newest 14 entries.
        if (selectedChannel == 0) {
            if (worldMessages.size() < 14) {
                worldMessages.addElement(text);
            } else {
                for (int i = 0; i < 13; ++i) {
                    worldMessages.setElementAt(worldMessages.elementAt(i + 1), i);
                }
                worldMessages.setElementAt(text, 13);
            }
        } else if (selectedChannel == 1) {
            if (groupMessages.size() < 14) {
                groupMessages.addElement(text);
            } else {
                for (int i = 0; i < 13; ++i) {
                    groupMessages.setElementAt(groupMessages.elementAt(i + 1), i);
                }
                groupMessages.setElementAt(text, 13);
            }
        } else if (selectedChannel == 2) {
            if (privateMessages.size() < 14) {
                privateMessages.addElement(text);
            } else {
                for (int i = 0; i < 13; ++i) {
                    privateMessages.setElementAt(privateMessages.elementAt(i + 1), i);
                }
                privateMessages.setElementAt(text, 13);
            }
        }
    }

    // Rebuilds the visible lines of the selected channel after the wrap width changed.
    private void reloadMessages() {
        // Clears the page, then replays the channel's history in order, placing each message
        // exactly as message does. Only the selected channel is rebuilt; the other channels keep
        // the rows wrapped at the old width.
        for (int i = 0; i < linesPerPage; ++i) {
            messageLines[selectedChannel][i] = "";
        }
        remainingLines[selectedChannel] = linesPerPage;
        // Channel 0 reads worldMessages, channel 1 groupMessages, and any other value
        // privateMessages.
        Enumeration source = selectedChannel == 0 ? worldMessages.elements() : (selectedChannel == 1 ? groupMessages.elements() : privateMessages.elements());
        while (source.hasMoreElements()) {
            String text = source.nextElement().toString();
            Vector chunks = new Vector();
            StringBuffer line = new StringBuffer();
            int totalWidth = 0;
            int writeRow = 0;
            int readRow = 0;
            Font font = Font.getDefaultFont();
            for (int i = 0; i < text.length(); ++i) {
                if (font.charWidth(text.charAt(i)) + totalWidth < wrapWidth) {
                    line.append(text.charAt(i));
                    totalWidth += font.charWidth(text.charAt(i));
                    continue;
                }
                chunks.addElement(line.toString());
                line.delete(0, line.length());
                line.append(text.charAt(i));
                totalWidth = 0;
            }
            if (line.length() > 0) {
                chunks.addElement(line.toString());
            }
            int lineCount = chunks.size();
            if (remainingLines[selectedChannel] >= lineCount) {
                writeRow = linesPerPage - remainingLines[selectedChannel];
                readRow = 0;
                while (writeRow < linesPerPage - remainingLines[selectedChannel] + lineCount) {
                    messageLines[selectedChannel][writeRow] = chunks.elementAt(readRow).toString();
                    ++writeRow;
                    ++readRow;
                }
                remainingLines[selectedChannel] -= lineCount;
                continue;
            }
            writeRow = lineCount;
            while (writeRow < linesPerPage) {
                messageLines[selectedChannel][writeRow - lineCount] = messageLines[selectedChannel][writeRow];
                ++writeRow;
            }
            writeRow = linesPerPage - lineCount;
            readRow = 0;
            while (writeRow < linesPerPage) {
                messageLines[selectedChannel][writeRow] = chunks.elementAt(readRow).toString();
                ++writeRow;
                ++readRow;
            }
        }
    }

    // Applies the pending list change to the local lists once operationPending is set.
    private void applyPending() {
        // Runs at the start of every frame, but changes nothing until operationPending is set. At
        // most one pending change is applied per call.
        if (operationPending) {
            if (this.addingPending) {
                // An add from tab 3 appends the row as "name;value" to blacklistEntries, then
                // removes the first friendEntries entry with the same name and returns early with
                // both flags cleared. If there is no match, the flags are cleared below.
                if (this.pendingKind == 3) {
                    blacklistEntries.addElement(new StringBuffer().append(GameData.npcTable[this.pendingIndex + scrollOffset][1]).append(";").append(GameData.npcTable[this.pendingIndex + scrollOffset][3]).toString());
                    for (int i = 0; i < friendEntries.size(); ++i) {
                        if (!friendEntries.elementAt(i).toString().substring(0, friendEntries.elementAt(i).toString().indexOf(";")).equals(GameData.npcTable[this.pendingIndex + scrollOffset][1].toString())) {
                            continue;
                        }
                        for (int j = i; j < friendEntries.size() - 1; ++j) {
                            friendEntries.setElementAt(friendEntries.elementAt(j + 1), i);
                        }
                        friendEntries.removeElementAt(friendEntries.size() - 1);
                        visibleCount = friendEntries.size();
                        operationPending = false;
                        this.addingPending = false;
                        return;
                    }
                } else if (this.pendingKind == 5) {
                    // An add from tab 5 moves the entry at pendingIndex + scrollOffset from
                    // friendEntries to blacklistEntries by shifting the later entries down one and
                    // dropping the last.
                    blacklistEntries.addElement(friendEntries.elementAt(this.pendingIndex + scrollOffset));
                    for (int i = this.pendingIndex + scrollOffset; i < friendEntries.size() - 1; ++i) {
                        friendEntries.setElementAt(friendEntries.elementAt(i + 1), i);
                    }
                    friendEntries.removeElementAt(friendEntries.size() - 1);
                    visibleCount = friendEntries.size();
                    this.selectedRow = -1;
                }
                this.addingPending = false;
            } else if (this.removingPending) {
                if (this.pendingListKind == 4) {
                    // A removal uses selectedRow + scrollOffset at apply time, not a row saved
                    // with the request.
                    for (int i = this.selectedRow + scrollOffset; i < blacklistEntries.size() - 1; ++i) {
                        blacklistEntries.setElementAt(blacklistEntries.elementAt(i + 1), i);
                    }
                    blacklistEntries.removeElementAt(blacklistEntries.size() - 1);
                    visibleCount = blacklistEntries.size();
                } else if (this.pendingListKind == 5) {
                    for (int i = this.selectedRow + scrollOffset; i < friendEntries.size() - 1; ++i) {
                        friendEntries.setElementAt(friendEntries.elementAt(i + 1), i);
                    }
                    friendEntries.removeElementAt(friendEntries.size() - 1);
                    friendEntries.size();
                    visibleCount = friendEntries.size();
                }
                this.removingPending = false;
                this.selectedRow = -1;
            } else if (this.movingPending) {
                // A block from tab 3 mirrors the tab 3 add, appending to friendEntries and
                // removing a same-named entry from blacklistEntries.
                if (this.pendingTarget == 3) {
                    friendEntries.addElement(new StringBuffer().append(GameData.npcTable[this.pendingIndex + scrollOffset][1]).append(";").append(GameData.npcTable[this.pendingIndex + scrollOffset][3]).toString());
                    for (int i = 0; i < blacklistEntries.size(); ++i) {
                        if (!blacklistEntries.elementAt(i).toString().substring(0, blacklistEntries.elementAt(i).toString().indexOf(";")).equals(GameData.npcTable[this.pendingIndex + scrollOffset][1].toString())) {
                            continue;
                        }
                        for (int j = i; j < blacklistEntries.size() - 1; ++j) {
                            blacklistEntries.setElementAt(blacklistEntries.elementAt(j + 1), i);
                        }
                        blacklistEntries.removeElementAt(blacklistEntries.size() - 1);
                        visibleCount = blacklistEntries.size();
                        operationPending = false;
                        this.movingPending = false;
                        return;
                    }
                } else if (this.pendingTarget == 4) {
                    // A block from tab 4 moves the entry from blacklistEntries to friendEntries,
                    // then sets the window end to at most visibleRows.
                    friendEntries.addElement(blacklistEntries.elementAt(this.pendingIndex + scrollOffset));
                    for (int i = this.pendingIndex + scrollOffset; i < blacklistEntries.size() - 1; ++i) {
                        blacklistEntries.setElementAt(blacklistEntries.elementAt(i + 1), i);
                    }
                    blacklistEntries.removeElementAt(blacklistEntries.size() - 1);
                    if (blacklistEntries.size() <= this.visibleRows) {
                        visibleCount = blacklistEntries.size();
                    } else {
                        visibleCount = this.visibleRows;
                    }
                }
                this.movingPending = false;
            }
            // Reached after any change applied without an early return; it ends the wait until
            // another request sets the flag again.
            operationPending = false;
        }
    }

    /**
     * These static accessors let the anonymous thread classes read and set the canvas's private
     * flags.
     */
    public static boolean isRunning(ChatCanvas chat) {
        return chat.running;
    }

    public static boolean isListLoaded(ChatCanvas chat) {
        return chat.listLoaded;
    }

    public static int getVisibleRows(ChatCanvas chat) {
        return chat.visibleRows;
    }

    /**
     * Returns the value it stores.
     */
    public static boolean setListLoaded(ChatCanvas chat, boolean value) {
        chat.listLoaded = value;
        return value;
    }

    public static boolean isFetching(ChatCanvas chat) {
        return chat.fetching;
    }
}
