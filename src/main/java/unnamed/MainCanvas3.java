package unnamed;

import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import altetro.AlteTro;

public class MainCanvas3 extends GameCanvas implements Runnable, CommandListener
{
    public static boolean debugMode;
    private Thread runThread;
    private int state;
    private Graphics screenGraphics;
    private Image[] sceneImages;
    private Image[] buttonImages;
    private Image roomImage;
    private Image[] itemImages;
    private Image bgImage;
    private Image cursorImage;
    private boolean firstRun;
    private String errorMessage;
    private int selectedIndex;
    private boolean inBattle;
    private boolean hasRooms;
    private String[] menuLabels;
    private int listCount;
    private int menuMode;
    private int dotAnimStep;
    private int focusIndex;
    private int chapter;
    public int currentRoom;
    private int cursor;
    public boolean loading;
    public int loadTimer;
    private boolean closing;
    private boolean gameOver;
    private String notice;
    private int[] hitRegions;
    private Image backBuffer;
    private Graphics bufferGraphics;
    public String[] buttonLabels;
    public int lastChoice;
    private boolean dialogDone;

    public MainCanvas3()
    {
        // Passing false keeps key events delivered to the key handlers.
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
        runThread = null;
        screenGraphics = getGraphics();
        setFullScreenMode(true);
        GameData.isConfirmSent = false;
        // On a first start the game enters room 303.
        if(GameData.isEmpty)
            GameData.timeoutSeconds = 303;
        initGame();
    }

    private void initGame()
    {
        GameData.npcTable = null;
        GameData.shopTable = null;
        // Making currentRoom equal the present room lets the first move pass the entry gate in
        // canEnterRoom.
        currentRoom = GameData.timeoutSeconds;
        state = 0;
        loadBasicImages();
        try
        {
            backBuffer = Image.createImage(240, 320);
            bufferGraphics = backBuffer.getGraphics();
            // Rooms 306 and 210 share the rm112 image.
            if(GameData.timeoutSeconds == 306 || GameData.timeoutSeconds == 210)
                roomImage = Image.createImage("/main/rm112.png");
            else
                roomImage = Image.createImage((new StringBuffer()).append("/main/rm").append(GameData.timeoutSeconds).append(".png").toString());
        }
        catch(Exception e)
        {
            // If rm1.png also fails, roomImage keeps its previous value and only errorMessage
            // records the failure.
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
     * hasRoomEntries must run first because it sets listCount, which sizes menuLabels.
     */
    private void loadRoomEntries(int roomId)
    {
        selectedIndex = 0;
        if(hasRoomEntries(roomId))
        {
            hasRooms = true;
            inBattle = true;
            // Two labels per card (columns 0 and 1), so 3 matching cards give 6 slots.
            menuLabels = new String[listCount << 1];
            int labelIndex = 0;
            for(int i = 0; i < GameData.cardTable.length; i++)
                if(Integer.parseInt(GameData.cardTable[i][2]) == GameData.timeoutSeconds)
                {
                    menuLabels[labelIndex++] = GameData.cardTable[i][0];
                    menuLabels[labelIndex++] = GameData.cardTable[i][1];
                }

        } else
        {
            hasRooms = false;
            inBattle = false;
            menuLabels = null;
        }
    }

    /**
     * Cards are counted once for every sceneNames row with this id, so a duplicated scene row
     * doubles listCount.
     */
    private boolean hasRoomEntries(int roomId)
    {
        listCount = 0;
        for(int i = 0; i < GameData.sceneNames.length; i++)
            if(roomId == Integer.parseInt(GameData.sceneNames[i][0]))
            {
                for(int j = 0; j < GameData.cardTable.length; j++)
                    if(roomId == Integer.parseInt(GameData.cardTable[j][2]))
                        listCount++;

            }

        if(listCount > 0)
            return true;
        return false;
    }

    /**
     * Once GameData.isConfirmSent is set, travelTo handles the move. Otherwise the entry rules run
     * first, and on refusal the target is reset to the present room and state -3 shows the reason
     * kept in sessionToken.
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
                AlteTro.instance.saveSlot.send(sendback);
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
     * can show it. Non-numeric maxMoney or roomCapacity makes parseInt throw.
     */
    private boolean canEnterRoom(int roomId)
    {
        String roomName = "";
        // Outer gate: the destination must be the present room or one of the four linked rooms
        // loaded by loadRoomInfo, unless maxMoney is at least 10000.
        if(currentRoom == GameData.timeoutSeconds || currentRoom == GameData.damageValue || currentRoom == GameData.speedValue || currentRoom == GameData.defenseValue || currentRoom == GameData.rankValue || Integer.parseInt(GameData.maxMoney) >= 10000)
        {
            // Rooms 211, 308 and 31 can only be entered from one neighbouring room or from
            // themselves.
            if(currentRoom == 211 && GameData.timeoutSeconds != 207 && GameData.timeoutSeconds != 211)
                roomName = "\u5367\u4E91\u8F69";
            if(currentRoom == 308 && GameData.timeoutSeconds != 304 && GameData.timeoutSeconds != 308)
                roomName = "\u5BC6\u5BA4";
            if(currentRoom == 31 && GameData.timeoutSeconds != 4 && GameData.timeoutSeconds != 31)
                roomName = "\u5236\u505A\u5BA4";
            if(roomName.equals(""))
            {
                if(currentRoom == 31 && Integer.parseInt(GameData.maxMoney) < 720000)
                {
                    GameData.sessionToken = "\u9053\u884C\u4E0D\u591F\u3002";
                    return false;
                }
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
                // The else binds to the inner if, so room 10 needs both maxMoney of 720000 and
                // roomCapacity of 18.
                if(currentRoom == 10)
                    if(Integer.parseInt(GameData.maxMoney) < 720000)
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
     * timeoutSeconds is set first because loadRoomInfo picks its table by it. loadRoomImage also
     * calls loadRoomInfo, so the call with roomId that follows is the one whose values remain.
     */
    private void switchToRoom(int roomId)
    {
        GameData.timeoutSeconds = roomId;
        loadRoomEntries(currentRoom);
        loadRoomImage(currentRoom);
        loadRoomInfo(roomId);
        GameData.menuItems = PanelDrawer.wrapText(randomRoomImageName(GameData.timeoutSeconds), 8);
        state = 1;
        firstRun = true;
    }

    private String randomRoomImageName(int roomId)
    {
        String imageName = "";
        // Only the first matching row is used. If no row matches, the result is an empty string.
        for(int i = 0; i < storyText.length; i++)
            if(Integer.parseInt(storyText[i][0]) == roomId)
            {
                // The unsigned shift clears the sign bit so the remainder is never negative. For
                // example, 10 % 3 + 1 gives 2, and the index always lands in columns 1 to 3. Two
                // calls within the same millisecond use the same seed and pick the same column.
                int variant = (new Random(System.currentTimeMillis())).nextInt() >>> 1;
                int index = variant % 3 + 1;
                imageName = storyText[i][index];
                break;
            }

        return imageName;
    }

    /**
     * Asking again for the destination already pending sends nothing and only returns to state 1.
     */
    private void travelTo(int roomId)
    {
        if(roomId != GameData.levelIndex)
        {
            GameData.levelIndex = roomId;
            state = -2;
            loading = true;
            // loadTimer starts at 100 while state -2 shows the travelling message from
            // sessionToken.
            loadTimer = 100;
            GameData.sessionToken = "\u6B63\u5728\u524D\u5F80\u76EE\u7684\u5730";
            byte[] sendback = GameRequestBuilder.jumpRoom(GameData.defaultSeat, GameData.focusText, String.valueOf(roomId));
            AlteTro.instance.saveSlot.send(sendback);
            GameData.isSelected = true;
        } else
        {
            state = 1;
            GameData.isVip = true;
        }
    }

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
     * The first call after isEmpty sets fixed defaults and clears the flag, so the tables are only
     * read from the second call on.
     */
    private void loadRoomInfo(int roomId)
    {
        if(GameData.isEmpty)
        {
            GameData.hintText = "\u5C71\u9876";
            GameData.damageValue = 0;
            GameData.defenseValue = 0;
            GameData.speedValue = 0;
            GameData.rankValue = 0;
            GameData.isEmpty = false;
        } else
        {
            String infoList[][] = null;
            // Bands: below 100, 100 to 199, 200 to 299 and 300 to 399 map to tables 0 to 3. From
            // 400 up no table is chosen, turnCount keeps its old value and the fields stay
            // unchanged.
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
                // There is no break, so the last matching row wins. Each row needs at least six
                // columns.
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

    private void loadBasicImages()
    {
        try
        {
            // All six loads share one try, so after a failure the later slots stay null. Drawing
            // code relies on this index order.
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
     * Drawing happens in renderFrame on the canvas buffer, so paint only pushes that buffer to the
     * screen.
     */
    public void paint(Graphics g)
    {
        flushGraphics();
    }

    public void renderFrame()
    {
        // Dropping these references lets the other screens be collected while this canvas is
        // shown.
        if(AlteTro.instance.playCanvas != null)
            AlteTro.instance.playCanvas = null;
        if(AlteTro.instance.currentLevel != null)
            AlteTro.instance.currentLevel = null;
        clearScreen(screenGraphics);
        // The static flag forces the -3 message panel for one frame, then clears itself.
        if(debugMode)
        {
            state = -3;
            debugMode = false;
            MessageBox.messageReady = false;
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

            // This releases the button images once and moves to state 20. State 20 has no case, so
            // later frames only clear the screen.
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
        if(GameData.isDebug)
            if(dialogDone)
            {
                notice = "\u8BF7\u7A0D\u5019";
                // dotAnimStep cycles 0 to 3, adding one more dot per frame and then starting over.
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

    private void drawLoading(Graphics gc)
    {
        gc.setColor(0);
        gc.fillRect(0, 0, 240, 320);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        gc.drawString("\u8BF7\u7A0D\u5019...", 100, 170, 20);
    }

    private void clearScreen(Graphics gc)
    {
        // The clip is reset first so the fill covers the whole screen whatever clip the last frame
        // left. The fill uses whatever colour was set last.
        gc.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        gc.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
    }

    static 
    {
        debugMode = false;
    }
}
