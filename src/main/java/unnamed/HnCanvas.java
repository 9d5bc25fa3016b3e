/*
 * Drives a full-screen canvas with a main page and two list screens, chosen by mode. On the main
 * page the player types a profile text and posts it, which costs 50 gold. The list screens request
 * entries and page through GameData.itemTable. Modes 3 and 4 draw a one-button panel over the list
 * or the main page. A thread started in showNotify wakes every 50 ms, reacts to GameData flags by
 * changing mode, message text or the list window, and then redraws. Touch is handled in two steps:
 * pointerPressed hit-tests through handleTouch and stores an action code, and pointerReleased
 * carries it out.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

import altetro.AlteTro;

public class HnCanvas extends GameCanvas implements Runnable, CommandListener
{        
    private int rowCount; //列表中屏幕可显示的条目数
    private int visibleStart; //可见列表区域起始 条目索引
    private int listEnd; //可见列表区域结束索引
    private int scrollBase; //滚动轴
    private Image[] images;
    /**
     * 0 is the main page, 1 and 2 are the lists, 3 is the panel over the list and 4 is the panel
     * over the main page; both the UI thread and the polling thread assign it.
     */
    private int mode;
    /**
     * Index handed to PanelDrawer.drawPanel as the pressed button; -1 means none, and it is
     * cleared on release.
     */
    private int pressedItem = -1;
    /**
     * Action code that pointerPressed stores for pointerReleased: 1 post, 2 exit, 3 empty text, 4
     * too little gold, 10 and 11 page up and down, 13 read a row, 14 back, 30 close the list
     * panel, 0x63 close the main-page panel, and -1 nothing.
     */
    private int pendingAction;
    private String[] labels;
    private int labelCount;
    /**
     * Filled by drawPanel on every render of mode 3 or 4; handleTouch reads entries 0 and
     * labelCount as the button's offsets from menuX and menuY, and entries labelCount+1 and
     * labelCount+2 as its width and height.
     */
    private int[] itemBounds;
    private int menuX;
    private int menuY;
    /**
     * Button drawn in its highlighted state: 1 send, 2 exit, 14 back; reset to -1 after each
     * release.
     */
    private int selected;
    /**
     * Both flags must be true for the sliding notice at the bottom of the main page to be drawn
     * and moved.
     */
    private boolean flashing=true;
    private boolean flashActive=true;
    private int flashY=220;    
    private int frameCount;
    private String[] wrappedText;    
    private String inputText = "";
    private Image shade=null;
    private Image boxImage;
    private Image boxImageRight;
    private boolean running;
    private Thread thread;    
    private Graphics screenGraphics;
    private boolean ready = true;
    private String[] textLines;    
    private int scrollOffset;    
    private int visibleEnd; 
    private int pageSize;
    private Command okCommand;
    private Command cancelCommand;
    private TextBox nameBox;
    /**
     * 10 or 11 shows the up or down arrow in its pressed cell; set only by a tap on that arrow.
     */
    private int hoveredButton;
    private int listIndex = -1; //选择条目行
    /**
     * Set on release and acted on by the polling thread, so the screen switch happens outside the
     * touch callback.
     */
    private boolean pendingExit;    

    public HnCanvas(int selected)
    {
        // false keeps key events flowing to this canvas, and the off-screen buffer is fetched once
        // so renderCurrent can always draw into the same Graphics.
        super(false);
        setFullScreenMode(true);
        screenGraphics = getGraphics();
        menuX = 40;
        menuY = 30;
        mode = selected;
        // labelCount becomes 1 and the array holds 2 strings, the layout that drawPanel receives
        // for a single-button panel.
        labels = new String[(labelCount = 1) << 1];
        labels[0] = "1";
        labels[1] = "确认";
        loadAllImages();
    }

    private void loadAllImages()
    {
        try
        {
            Image image = Image.createImage("/dig/boxe.png");
            final int boxHeight = 100;

            boxImage = Image.createImage(image.getWidth(), boxHeight);
            Graphics boxGraphics = boxImage.getGraphics();
            // Draw top, middle, and bottom sections of the box
            boxGraphics.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Stamps the box piece at the top, the bottom and the middle of a 100 px tall image;
            // the loop below fills the gaps between these pieces.
            boxGraphics.drawImage(image, 0, boxHeight + 1 - image.getHeight(), Graphics.TOP | Graphics.LEFT);
            boxGraphics.drawImage(image, 0, boxHeight / 2 - image.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

            // Draw the spacing between the start and the middle
            Image stripImage = Image.createImage(image, 0, 3, 13, 1, 0);
            final int startY = 6;
            final int endY = boxHeight / 2 - 16;
            // Repeats a 13x1 row taken from y 3 of the piece. Rows 6 to 33 are filled, since endY
            // is 100/2-16 = 34, and their mirrors at 101-i, rows 95 down to 68, are filled too.
            for (int i = startY; i < endY; i++) {
                boxGraphics.drawImage(stripImage, 0, i, Graphics.TOP | Graphics.LEFT);
                boxGraphics.drawImage(stripImage, 0, boxHeight + 1 - i, Graphics.TOP | Graphics.LEFT);
            }

            // Create a mirrored image
            boxImageRight = Image.createImage(boxImage, 0, 0, boxImage.getWidth(),
                boxImage.getHeight(), Sprite.TRANS_MIRROR);

            // Create shade image
            int imageWidth = 240;
            int imageHeight = boxHeight;
            int[] rgbData = new int[imageWidth * imageHeight];
            // Every pixel is black with alpha 0xA8 in ARGB, so the 240x100 shade darkens what lies
            // under the notice without hiding it.
            final int alpha = 0xA8000000;
            for (int i = 0; i < rgbData.length; i++) {
                rgbData[i] = alpha;
            }
            shade = Image.createRGBImage(rgbData, imageWidth, imageHeight, true);

            //Load Images
            switch (mode)
            {
                case 0: //首页面
                    images = new Image[10];
                    images[0] = Image.createImage("/hn/bg.png");
                    images[1] = Image.createImage("/hn/L_title.png");
                    images[2] = Image.createImage("/hn/R_title.png");
                    images[3] = Image.createImage("/hn/dl.png");
                    images[4] = Image.createImage("/hn/flower.png");
                    images[5] = Image.createImage("/hn/sendBtn1.png");
                    images[6] = Image.createImage("/hn/sendBtn.png");
                    images[7] = Image.createImage("/hn/exitBtn1.png");
                    images[8] = Image.createImage("/hn/exitBtn.png");
                    images[9] = Image.createImage("/hn/boss.png");
                    GameData.sessionToken = "发表交友信息要50两服务费哦!(限70字内)";
                    textLines = wrapText(3,9);
                    break;
                case 1:
                case 2:
                    images = new Image[3];
                    images[0] = Image.createImage("/common/imgBack.png");
                    images[1] = Image.createImage("/common/imgDragArrow.png");
                    images[2] = Image.createImage("/spFunc/imgPanel2.png");
                    
                    //请求列表信息
                    byte[] requestData = GameRequestBuilder.receiveMmByGender(
                        GameData.defaultSeat, GameData.focusText, String.valueOf(mode-1));
                    AlteTro.instance.writerThread.setPendingData(requestData);
                    GameData.isSelected = true;
                    break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            // A failure here is only printed; any image not yet loaded stays null.
            System.out.println("load Images in hncanvas error!");
        }
    }
    
    /**
     * Resets the text paging state: scrollOffset goes to 0 and visibleEnd
     * to min(pageSize, lines). With 5 lines and pageSize 3, visibleEnd is 3; with 2 lines it is 2.
     */
    private String[] wrapText(int pageSize,int width)
    {
        this.pageSize = pageSize; //设置显示文本行数
        scrollOffset = 0; //设置显示起始行
        scrollBase = scrollOffset;
        String[] lines = PanelDrawer.wrapText(GameData.sessionToken, width);
        
        //显示末尾行
        visibleEnd = scrollOffset + this.pageSize > lines.length
            ? lines.length
            : scrollOffset + this.pageSize;
        return lines;
    }
    
    private String[] loadRecords(int rowCount)
    {
        String[] array = null;
        // Without a table the window is left as it was; either way the method returns null.
        if (GameData.itemTable == null) {
            System.out.println("null is here");
            return null;
        }
        this.rowCount = rowCount;
        visibleStart = 0;    
        // The window is [visibleStart, listEnd); with 13 rows asked, a table of 20 gives listEnd
        // 13 and a table of 5 gives 5.
        listEnd = visibleStart + this.rowCount > GameData.itemTable.length
            ? GameData.itemTable.length
            : visibleStart + this.rowCount;
        return array;
    }

    public void paint(Graphics _g)
    {
        // GameCanvas.paint copies the off-screen buffer, which renderCurrent has already drawn.
        super.paint(_g);
    }

    public void renderCurrent() 
    {
        switch (mode)
        {
            case 0: //首页面界面            
                drawMainMenu(screenGraphics);
                break;
            case 1: //列表
                drawListScreen(screenGraphics);
                break;
            case 2: //列表
                drawListScreen(screenGraphics);
                break;
            case 3: //列表上的提示框
                drawListScreen(screenGraphics);
                // The base screen is drawn first so the panel overlays it, and the returned bounds
                // let handleTouch test taps against the panel as last drawn.
                itemBounds = PanelDrawer.drawPanel(screenGraphics,
                    GameData.sessionToken, menuX, menuY, 8, labelCount, labels, null, pressedItem);
                break;
            case 4: //首页上的提示框
                drawMainMenu(screenGraphics);
                itemBounds = PanelDrawer.drawPanel(screenGraphics,
                    GameData.sessionToken, menuX, menuY, 8, labelCount, labels, null, pressedItem);
                break;
            default:
                break;
        }
    }

    public void run()
    {
        Runtime.getRuntime();
        while (running)
        {
            try
            {
                // Each pass checks the flags in a fixed order, so when several are set in one pass
                // the later assignments to mode and sessionToken win.
                Thread.sleep(50);  
                if (GameData.isHighlighted)
                {
                    GameData.sessionToken = "您的信息已经发布成功,保留7天";
                    mode = 4;
                    ready = true;
                    GameData.isHighlighted = false;
                }
                if (GameData.isRed)
                {
                    GameData.sessionToken = "很遗憾您的信息此次发布失败,请稍后再试!";
                    mode = 4;
                    ready = true;
                    GameData.isRed = false;
                }
                if (GameData.isCaptured && GameData.itemTable != null)
                {
                    // A list reply is kept only if its sceneIndex matches the list showing (mode 1
                    // needs 0, mode 2 needs 1); otherwise it is dropped. 13 rows of 20 px fill the
                    // list area from y 25 to 285.
                    if (GameData.sceneIndex == mode - 1)
                    {
                        textLines = loadRecords(13);//获取列表
                    }
                    else
                    {
                        GameData.itemTable = null;
                    }
                    GameData.isCaptured = false;                    
                }
                if (GameData.isPrivate)
                {
                    GameData.sessionToken = "对方信息获取失败,请稍后再试!";
                    textLines = wrapText(6,9);
                    GameData.isPrivate = false;
                }
                if (GameData.isSent)
                {
                    GameData.isSent = false;
                    // On the main page mode stays 0; on a list the confirmation panel of mode 3 is
                    // shown.
                    if (mode > 0) mode = 3;
                    ready = true;//画布准备
                }
                if (pendingExit) //返回上一个界面
                {
                    // exitToMenu clears running, so the redraw below is skipped and the loop ends
                    // after this pass.
                    exitToMenu();
                }
                // After 20 passes the notice slides down 5 px per pass. From 220 it passes 320
                // after 21 steps (220+5*21 = 325). Both flags are then false, and nothing in this
                // class sets them true again.
                if (++frameCount > 20 && flashing && flashActive)
                {
                    flashY += 5;
                    if (flashY > 320)
                    {
                        flashing = false; //提示框移出屏幕后停止显示
                        frameCount = 0;
                        flashActive = false;
                        flashY = 220;//重置位置
                    }
                }
                if (running)
                {
                    renderCurrent();
                    repaint();
                    serviceRepaints();
                }
            }
            catch (Exception e)
            {
                System.out.println("run error in hncanvas!");
            }
        }
    }

    //首页渲染 
    private void drawMainMenu(Graphics _g)
    {
        _g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        _g.setColor(146, 18, 15);
        _g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        // Tiles images[0] across x 40 to 200 in 10 px steps along y 20.
        for (int i = 40; i < 210; i += 10)
        {
            _g.drawImage(images[0], i, 20, Graphics.TOP | Graphics.LEFT);
        }
        _g.setColor(0xE4C197);
        _g.drawRect(50, 30, 135, 225);
        _g.drawImage(images[4], 40, 190, Graphics.TOP | Graphics.LEFT);
        _g.drawImage(images[1], 190, 30, Graphics.TOP | Graphics.LEFT);
        _g.drawImage(images[2], 0, 0, Graphics.TOP | Graphics.LEFT);
        _g.drawImage(images[3], 0, 0, Graphics.TOP | Graphics.LEFT);
        _g.drawImage(images[3], 217, 0, Graphics.TOP | Graphics.LEFT);
        // Each button has a pressed image and a normal image, and selected picks which one is
        // drawn.
        if (selected == 1)
        {
            _g.drawImage(images[5], 155, 260, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            _g.drawImage(images[6], 155, 260, Graphics.TOP | Graphics.LEFT);
        }
        if (selected == 2)
        {
            _g.drawImage(images[7], 90, 260, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            _g.drawImage(images[8], 90, 260, Graphics.TOP | Graphics.LEFT);
        }
        // Shows the profile text entered in the TextBox, wrapped at 8 per line in commandAction.
        if (wrappedText != null)
        {
            _g.setColor(0x000000);
            for (int i = 0; i < wrappedText.length; i++)
            {
                _g.drawString(wrappedText[i], 55,35 + 18 * i, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (flashing && flashActive)
        {            
            //Draw shade
            _g.drawImage(shade, 0, flashY, Graphics.TOP | Graphics.LEFT);                
            //Draw folding panel
            _g.drawImage(boxImage, 0, flashY, Graphics.TOP | Graphics.LEFT);
            _g.drawImage(boxImageRight,
                240 - boxImageRight.getWidth(), flashY, Graphics.TOP | Graphics.LEFT);
            // The notice figure sits 37 px above the panel and moves with flashY; the message is
            // rewrapped at 8 on every frame, so changes to sessionToken appear at once.
            _g.drawImage(images[9], 0, flashY - 37, Graphics.TOP | Graphics.LEFT);

            String[] lines = PanelDrawer.wrapText(GameData.sessionToken, 8);
            _g.setColor(0xFFFFFF);
            for (int i = 0; i < lines.length; ++i)
            {
                _g.drawString(lines[i], 95,flashY + 10 + 20 * i, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    //列表渲染
    private void drawListScreen(Graphics _g)
    {        
        //背景图
        int w = 40;
        int h = 40;
        // Fills the 240x320 screen with 40x40 tiles, clipping each cell so only the first 40x40 of
        // images[0] shows.
        for (int i = 0; i < 240; i = i + w)
        {
            for (int j = 0; j < 320; j = j + h)
            {
                _g.setClip(i, j, w, h);
                _g.drawImage(images[0], i, j, Graphics.TOP | Graphics.LEFT);
                // The 5 px (w/8) edge strips draw the image 40 px further back, so the visible
                // pixels come from its columns 40 to 44: the left strip draws at x -40, the right
                // at 195. The top and bottom strips below do the same with rows 40 to 44.
                _g.setClip(0, j, w / 8, h);
                _g.drawImage(images[0], 0 - w, j, Graphics.TOP | Graphics.LEFT);
                _g.setClip(240 - w / 8, j, w / 8, h);
                _g.drawImage(images[0], 240 - w / 8 - w, j, Graphics.TOP | Graphics.LEFT);
            }
            _g.setClip(i, 0, w, h / 8);
            _g.drawImage(images[0], i, 0 - h, Graphics.TOP | Graphics.LEFT);
            _g.setClip(i, 320 - h / 8, w, h / 8);
            _g.drawImage(images[0], i, 320 - h / 8 - h, Graphics.TOP | Graphics.LEFT);
        }
        
        //顶部
        _g.setClip(5, 5, 230, 20);
        _g.setColor(0xEEEEAA);
        _g.drawString("姓    名", 10,7, Graphics.TOP | Graphics.LEFT);
        _g.drawString("门    派", 90,7, Graphics.TOP | Graphics.LEFT);
        _g.drawString("大    号", 180,7, Graphics.TOP | Graphics.LEFT);
        
        // The arrows appear only when rows exist before or after the page. images[1] is cut into
        // 14x15 cells. Shifting 14 px left shows the next cell when hovered. The down arrow is
        // drawn at 275 under a clip at 290, which shows the cell row starting 15 px down.
        if (GameData.itemTable != null && GameData.itemTable.length > 0)
        {
            if (visibleStart > 0)
            {
                if (hoveredButton == 10)
                {
                    _g.setClip(35, 290, 14, 15);
                    _g.drawImage(images[1], 35 - 14, 290, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    _g.setClip(35, 290, 14, 15);
                    _g.drawImage(images[1], 35, 290, Graphics.TOP | Graphics.LEFT);
                }
            }
            if (listEnd < GameData.itemTable.length)
            {
                if (hoveredButton == 11)
                {
                    _g.setClip(75, 290, 14, 15);
                    _g.drawImage(images[1], 75 - 14, 275, Graphics.TOP | Graphics.LEFT);
                }
                else
                {
                    _g.setClip(75, 290, 14, 15);
                    _g.drawImage(images[1], 75, 275, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        // 底部返回按钮
        _g.setClip(120, 280, 120, 40);
        _g.drawImage(images[2], 120, 285, Graphics.TOP | Graphics.LEFT);
        if (selected == 14)
        {
            _g.setColor(0xFF0000);
        }
        else
        {
            _g.setColor(0xEEEEAA);
        }
        _g.drawString("返  回", 155,288, Graphics.TOP | Graphics.LEFT);
        _g.setClip(5, 25, 230, 260);
        _g.setColor(0x000000);//条目背景
        _g.fillRect(5, 25, 230, 255);
        _g.setColor(0xFF0000);//选中背景
        // With listIndex -1 the bar lands at y 5, outside the clip that starts at 25, so no row is
        // marked.
        _g.fillRect(5, 25 + listIndex * 20, 230, 20);
        if (GameData.itemTable != null)//画列表条目
        {
            for (int i = visibleStart; i < listEnd; ++i)
            {
                if (i - visibleStart == listIndex)
                {
                    _g.setColor(0xFFFFFF);//当前选中条目用白色
                }
                else
                {
                    _g.setColor(0xEEEEAA);
                }
                _g.drawString(GameData.itemTable[i][0], 10, 25 + (i - visibleStart) * 20, Graphics.TOP | Graphics.LEFT);
                // Column 1 holds a sect code; codes "0" to "3" get names, and any other code
                // leaves the middle column empty.
                if (GameData.itemTable[i][1].equals("1"))
                {
                    _g.drawString("方寸山", 90, 25 + (i - visibleStart) * 20, Graphics.TOP | Graphics.LEFT);
                }
                else if (GameData.itemTable[i][1].equals("2"))
                {
                    _g.drawString("月宫", 90, 25 + (i - visibleStart) * 20, Graphics.TOP | Graphics.LEFT);
                }
                else if (GameData.itemTable[i][1].equals("3"))
                {
                    _g.drawString("雪山派", 90, 25 + (i - visibleStart) * 20, Graphics.TOP | Graphics.LEFT);
                }
                else if (GameData.itemTable[i][1].equals("0"))
                {
                    _g.drawString("无门无派", 90, 25 + (i - visibleStart) * 20, Graphics.TOP | Graphics.LEFT);
                }
                _g.drawString(GameData.itemTable[i][2], 180, 25 + (i - visibleStart) * 20, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private int handleTouch(int x, int y)
    {        
        // Every test uses strict bounds, so a tap exactly on a rectangle's edge misses it; a tap
        // outside all rectangles returns -1.
        pendingAction = -1;
        //首页
        if(mode == 0)
        {            
            if (40 < x && x < 210 && 20 < y && y < 255) //填写个人信息
            {
                // The TextBox takes at most 70 characters. Its OK and Cancel commands go to
                // commandAction, and this branch returns -1, so the press causes no redraw.
                nameBox = new TextBox("请输入您的个人资料",inputText, 70, TextField.ANY);
                okCommand = new Command("确定", Command.OK, 0);
                cancelCommand = new Command("取消", Command.CANCEL, 1);                
                nameBox.addCommand(okCommand);
                nameBox.addCommand(cancelCommand);
                nameBox.setCommandListener(this);
                AlteTro.instance.display.setCurrent(nameBox);
            }
            else if (155 < x && x < 195 && 260 < y && y < 285) //发表信息
            {                          
                // Empty text gives action 3 and fewer than 50 gold gives 4; only with both checks
                // passed does the post (action 1) happen.
                if (inputText.equals(""))
                {
                    selected = 1;
                    pendingAction = 3;
                }
                else
                {
                    if (Integer.parseInt(GameData.gold) < 50)
                    {
                        selected = 1;
                        pendingAction = 4;
                    }
                    else
                    {
                        selected = 1;
                        pendingAction = 1;
                    }
                }                
            }
            else if (90 < x && x < 130 && 260 < y && y < 285) //退出
            {
                selected = 2;
                pendingAction = 2;
            }
        }
        else if (mode == 1 || mode ==2)//列表界面
        {
            if (5 < x && x < 235 && 25 < y && y < 280 && GameData.itemTable != null)//列表被点中某一条
            {
                // Rows are 20 px tall from y 25; a tap at y 68 gives (68-25)/20 = 2, and a row
                // past the table's end clears the choice.
                listIndex = (y - 25) / 20;
                if(listIndex + visibleStart < GameData.itemTable.length)//越界保护
                {
                    pendingAction = 13;//阅读该条
                }
                else
                {
                    listIndex = -1;
                }                
            }
            else if (35 < x && x < 49 && 290 < y && y < 305 && GameData.itemTable != null//列表条目向上一页
                && visibleStart > 0)
            {
                hoveredButton = 10;
                pendingAction = 10;
                listIndex = -1;

            }
            else if (75 < x && x < 89 && 290 < y && y < 305 && GameData.itemTable != null//列表条目向下一页
                && listEnd < GameData.itemTable.length)
            {
                hoveredButton = 11;
                pendingAction = 11;
                listIndex = -1;
            }
            else if (120 < x && x < 225 && 285 < y && y < 310) //返回上一个界面
            {
                selected = 14;
                pendingAction = 14;
            }
        }
        else if (mode == 3)// 列表上的提示框
        {
            // The button's rectangle is rebuilt from menuX, menuY and the bounds drawPanel
            // returned.
            if (menuX + itemBounds[0] < x && x < menuX + itemBounds[0] + itemBounds[labelCount + 1] &&
                menuY + itemBounds[labelCount] < y && y < menuY + itemBounds[labelCount] + itemBounds[labelCount + 2])
            {
                pressedItem = 0;
                pendingAction = 30;// 返回列表
            }
        }
        else if (mode == 4)//首页上的提示框
        {            
            if (menuX + itemBounds[0] < x && x < menuX + itemBounds[0] + itemBounds[labelCount + 1] &&
                menuY + itemBounds[labelCount] < y && y < menuY + itemBounds[labelCount] + itemBounds[labelCount + 2])
            {
                pressedItem = 0;
                // Returns at once instead of through pendingAction.
                return 0x63; //返回首页
            }
        }    
        return pendingAction;
    }

    public void pointerPressed(int x, int y)
    {
        pendingAction = -1;
        if (ready)
        {
            pendingAction = handleTouch(x, y);
            // A hit redraws at once, so the pressed look shows before release.
            if (pendingAction != -1)
            {
                ready = true;//画布准备就绪
                if (running)
                {
                    renderCurrent();
                    repaint();
                    serviceRepaints();
                }
            }
            else
            {
                ready = true;//画布准备就绪
            }
        }
    }

    public void pointerReleased(int x, int y)
    {
        // Runs the action that the last press stored; pointerPressed resets it to -1 each time, so
        // a release without a hit does nothing.
        switch (pendingAction)
        {        
            case 1:
                GameData.sessionToken = "请您稍等片刻,我去通报一声";
                mode = 0x04;
                //发表信息
                byte[] requestData = GameRequestBuilder.postMmResume(
                    GameData.defaultSeat, GameData.focusText, inputText);
                AlteTro.instance.writerThread.setPendingData(requestData);
                GameData.isSelected = true;
                ready = true;
                break;
            case 2:
                GameData.sessionToken = "您慢走，有空再来。。。";
                // Only raises the flag; the polling thread makes the switch.
                pendingExit = true;
                break;
            case 3:
                GameData.sessionToken = "您先别急,把自己的信息输一下嘛!";
                mode = 0x04;
                ready = true;
                break;
            case 4:
                GameData.sessionToken = "这位客官,您身上银两好像不够啊,还是先去赚钱吧";
                mode = 0x04;
                ready = true;
                break;
            // Example with rowCount 3 and visibleStart 2: 2-3 < 0, so the page snaps to 0 and
            // listEnd to min(3, rows).
            case 10: //上一页 - 列表条目
                if (visibleStart - rowCount < 0)
                {
                    visibleStart = 0;
                    listEnd = rowCount > GameData.itemTable.length
                        ? GameData.itemTable.length
                        : rowCount;                        
                }            
                else
                {
                    visibleStart -= rowCount;
                    listEnd = visibleStart + rowCount;
                }
                ready = true;
                break;
            // Example with 7 rows and rowCount 3: from listEnd 6, 6+3 > 7, so listEnd
            // becomes 7 and visibleStart 6.
            case 11: //下一页 - 列表条目
                if (listEnd + rowCount > GameData.itemTable.length)
                {
                    listEnd = GameData.itemTable.length;
                    // visibleStart still advances by a full rowCount, so the last page can show
                    // fewer rows than rowCount.
                    visibleStart += rowCount;                    
                }
                else
                {
                    listEnd += rowCount;
                    visibleStart += rowCount; 
                }
                ready = true;
                break;
            case 13://阅读该条
                // Row index plus visibleStart gives the table row; its first column is sent to
                // request the detail.
                byte[] data1 = GameRequestBuilder.getMmDetail(GameData.defaultSeat,
                    GameData.focusText, GameData.itemTable[listIndex + visibleStart][0]);
                AlteTro.instance.writerThread.setPendingData(data1);
                GameData.isSelected = true;
                break;
            case 14:
                GameData.sessionToken = "您慢走，有空再来。。。";
                textLines = wrapText(3,9);
                pendingExit = true;
                break;
            case 30: //返回列表
                mode = 1;
                ready = true;
                break;
            case 0x63: //返回首页
                mode = 0;
                ready = true;
                break;
        }
        // Clears the highlights set on press, so the next frame draws the buttons in their normal
        // state.
        if (pressedItem != -1) pressedItem = -1;
        if (selected != -1) selected = -1;
    }

    private void exitToMenu() //返回上一个界面
    {
        running = false;
        // The list flags and table are cleared before leaving, so a later list screen starts
        // without stale data.
        GameData.isDrawn = false;
        GameData.isCaptured = false;
        GameData.itemTable = null;
        // AlteTro.setScreen replaces this canvas with a new MainCanvas.
        AlteTro.instance.setScreen(this, new MainCanvas());
    }

    
    public void showNotify() //显示通知
    {
        if (pressedItem != -1) pressedItem = -1;
        if (selected != -1) selected = -1;
        running = true;
        // A thread is started only when none is recorded; hideNotify drops the reference, and the
        // next showNotify then starts a new one.
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void hideNotify()
    {
        // The loop notices the cleared flag after its current pass and ends.
        running = false;
        thread = null;
    }

    public void commandAction(Command command, Displayable displayable)
    {
        if (command == okCommand)
        {
            // The display returns to this canvas, and the text is stored and wrapped for
            // drawMainMenu.
            inputText = nameBox.getString();
            AlteTro.instance.display.setCurrent(this);
            wrappedText = PanelDrawer.wrapText(inputText, 8);
        }
        else if (command == cancelCommand)
        {
            // Cancel keeps the previous text.
            AlteTro.instance.display.setCurrent(this);
        }
    }
}
