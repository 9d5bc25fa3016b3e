/*
 * Shows an inbox page on a fixed 240x320 layout: a list of up to 20 messages with 8 rows visible,
 * and under it a pane showing 5 wrapped lines of the selected message's body. The constructor
 * sends the first list request and makes the canvas current. showNotify then starts a thread that
 * checks GameData.isMoving and GameData.isFinished every 200 ms. A list reply goes to
 * parseMessages and a body reply goes to setItemBody. Touch handling is split: pointerPressed
 * selects rows, scrolls and pages at once, and only marks the bottom buttons as held, while
 * pointerReleased runs next page or exit and clears every held flag. Every request goes out
 * through the writer thread's setPendingData and sets GameData.isSelected.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import altetro.AlteTro;

/**
 * 查看消息
 * 
 */
public class MessageCanvas2 extends GameCanvas implements Runnable {

    /**
     * Keeps the run loop going; showNotify sets it and returnToList clears it, which lets the
     * thread finish after its current pass.
     */
    private boolean isRun;
    /**
     * False while a body request for an unread message is outstanding; pointerPressed ignores row
     * taps then, and the run loop sets it back once the body arrives.
     */
    private boolean isReadMessage;
    /**
     * Incremented once for each list reply that holds at least one message.
     */
    public int loadCount;
    // 显示图片
    private Image bkImage;
    private Image downImage;
    private Image upImage;
    private Image exitImage;
    private Image iconImage;
    private Image frameImage;
    private Image nextImage;
    private Image rightFrame;
    private Image topFrame;
    private Image noReadImage;
    private Image yesReadImage;
    private Image preReadImage;
    private Image sendImage;
    /**
     * The sel* images are drawn by paint over the plain button image at the same coordinates while
     * that button's held flag is 1.
     */
    private Image selNextImage;
    private Image selExitImage;
    private Image selUpImage;
    private Image selDownImage;
    //------页面元素----
    private String loadingLabel="读取消息数据";
    
    //刷新线程
    private Thread thread = null;
    //   类引用
    public Canvas parentCanvas;
    /**
     * Index of the message shown in row 0 of the list; pointerPressed only raises it while
     * scrollTop + 8 < itemCount, so the last message never scrolls above row 7.
     */
    public int scrollTop;
    // 选中的内容
    public int selectedIndex;
    //正文显示的起始行
    public int linePage;
    //正文的总行数
    public int lineCount;
    // 下一页
    public int nextPressed;
    // 退出
    public int exitPressed;
    /**
     * Once set, releasing the next button does nothing, and the current list stays on screen.
     */
    private boolean msgEmpty;//没有更多消息
    /**
     * Set by requestMessage and cleared when the list reply arrives; while it is true, paint draws
     * LoadingBar over the whole screen.
     */
    private boolean isWaiting;//等待数据时显示加载动画
    /**
     * Held-button flags: 1 from pointerPressed until pointerReleased, 0 otherwise.
     */
    public int upPressed;
    public int downPressed;
    public int itemUpPressed;
    public int itemDownPressed;
    /**
     * Number of messages from the last non-empty list reply; a reply with count 0 returns from
     * parseMessages before this is assigned, so the old value stays.
     */
    public int itemCount;

    /**
     * Sequence number sent with the next list request; the constructor sends 0 and each next page
     * sends the following number.
     */
    public int msgSeq;
    //在屏幕上显示
    public int screenWidth;
    public int screenHeight;
    /**
     * 1 marks a message whose body has been received and 0 one still unread; sendSelection reports
     * the ids of the entries that are 1.
     */
    public int[] itemRead;
    //最多20条消息
    public String[] itemIds;
    public String[] itemTitles;
    /**
     * A body stays "" until it is fetched, and drawItems treats "" as still loading.
     */
    public String[] itemBodies;
    public String[] itemSenders;
    //收到的消息列表数据
    public String currentMsg;
    /**
     * Cycles 0, 1, 2 to choose one, two or three dots after the loading label.
     */
    public int dotPhase;
    /**
     * Creates the 20 empty slots and loads the images, then requests list page 0 before showing
     * itself; itemCount is reset to 0 after the request, so nothing is listed until parseMessages
     * fills it.
     */
    public MessageCanvas2(Canvas referer)
    {
        super(false);
        //设置成全屏
        setFullScreenMode(true);
        isReadMessage = true;
        loadCount = 0;
        msgEmpty=false;
        isWaiting=false;
        GameData.isLoading=false;
        isRun=false;

        bkImage=null;
        downImage=null;
        upImage=null;
        frameImage=null;
        rightFrame=null;
        exitImage=null;
        iconImage=null;
        nextImage=null;
        topFrame=null;

        parentCanvas = referer;
        nextPressed = 0;
        exitPressed = 0;
        upPressed = 0;
        upPressed = 0;
        itemUpPressed = 0;
        itemDownPressed = 0;
        msgSeq = 0;
        dotPhase=0;
        scrollTop = 0;

        // -1 means no message is selected; drawItems then leaves the body pane empty.
        selectedIndex = -1;
        screenWidth =this.getWidth();
        screenHeight = this.getHeight();
        itemRead = new int[20];
        {
            itemIds = new String[20];
            itemTitles = new String[20];
            itemBodies = new String[20];
            itemSenders = new String[20];
            // Every slot starts as an empty string, so the length and substring calls in drawItems
            // work on slots that were never filled.
            for (int i = 0; i < 20; i++) {
                itemIds[i] = "";
                itemTitles[i] = "";
                itemBodies[i] = "";
                itemSenders[i] = "";
                itemRead[i] = 0;
            }
        }
        loadImages();//分配空间
        requestMessage(msgSeq);
        msgSeq++;
        itemCount = 0;
        AlteTro.instance.display.setCurrent(this);
    }

    /**
     * Draws into the GameCanvas off-screen buffer from getGraphics() in layers: chrome, then list
     * and body, then held-button highlights, then the loading bar. super.paint(g) copies that
     * buffer to the screen, and each layer covers the one before it.
     */
    public void paint(Graphics g) {
        // Drops the reference to the menu screen once this canvas is painted.
        if(AlteTro.instance.menuScreen!=null){
            AlteTro.instance.menuScreen = null;//清空内存
        }
        drawChrome(getGraphics());

        drawItems(getGraphics());

        //按下的按钮
        {

            if (nextPressed == 1) {
                //函数调用,画图片
                getGraphics().drawImage(selNextImage, 140, 288,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (exitPressed == 1) {
                getGraphics().drawImage(selExitImage, 60, 288,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (upPressed == 1) {
                getGraphics().drawImage(selUpImage, 210, 25,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (downPressed == 1) {
                getGraphics().drawImage(selDownImage, 210, 160,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (itemUpPressed == 1) {
                getGraphics().drawImage(selUpImage, 210, 190,
                        Graphics.TOP | Graphics.LEFT);
            }
            if (itemDownPressed == 1) {
                getGraphics().drawImage(selDownImage, 210, 255,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        // While a list request is pending, the loading bar is drawn last so that it sits over
        // everything else.
        if (isWaiting) {
            //画加载动画
            GameData.isLoading=true;
            LoadingBar.drawLoading(getGraphics(),this);
        }
        super.paint(g);
    }

    /**
     * Hit tests run in a fixed order: list rows, list scroll buttons, body paging buttons, then
     * the bottom buttons. The first test that acts repaints and returns.
     */
    public void pointerPressed(int x, int y) {
        int selectedItem = itemAt(x, y);
        if (selectedItem != -1&&isReadMessage) {
            // 选中的索引
            if (selectedItem+scrollTop<itemCount){
            if (selectedItem + scrollTop != selectedIndex) {
                selectedIndex = selectedItem + scrollTop;
                if (itemRead[selectedIndex] == 0) {//还未读,那么请求数据
                    byte[] data = GameRequestBuilder.getUid(GameData.defaultSeat,
                                                 GameData.focusText, itemIds[selectedIndex]);
                    AlteTro.instance.writerThread.setPendingData(data);
                    GameData.isSelected = true;
                    isReadMessage = false;
                } else {
                    //正文的行数
                    lineCount=countLines(itemBodies[selectedIndex]);
                    linePage=0;           
                }
                repaint();
                return;
            }
            }
        }
        int scrollAt = scrollButtonAt(x, y);
        if (scrollAt != -1) {
            //上下滚动消息列表
            if (scrollAt == 1) {
                if (scrollTop > 0) {
                    scrollTop--;
                    upPressed = 1;
                    repaint();
                    return;
                }
            }
            if (scrollAt == 2) {
                // With 12 messages, scrollTop can go from 0 to 4.
                if (scrollTop + 8 < itemCount) {
                    scrollTop++;
                    downPressed = 1;
                    repaint();
                    return;
                }
            }
        }
        scrollAt = itemPagerButtonAt(x, y);
        if (scrollAt != -1) {
            //正文上下翻行
            if (scrollAt == 1) {
                if (linePage > 0) {
                    linePage--;
                    itemUpPressed = 1;
                    repaint();
                    return;
                }
            }
            if (scrollAt == 2) {
                // The pane shows 5 lines, so a 7-line body lets linePage go from 0 to 2.
                if (linePage + 5 < lineCount) {
                    linePage++;
                    itemDownPressed = 1;
                    repaint();
                    return;
                }
            }
        }
        // The bottom buttons only show as held here; their action runs in pointerReleased.
        int buttonIndex = buttonAtBottom(x, y);
        if (buttonIndex != -1) {//下一页或者退出
            if (buttonIndex == 1) {
                nextPressed = 1;
                repaint();
            } else {
                exitPressed = 1;
                repaint();
            }
        }
    }

    /**
     * Runs the action of the bottom button under the lifted finger, then clears all held flags and
     * repaints if any of them was set.
     */
    public void pointerReleased(int x, int y) {
    	int tick=0;
    	int buttonIndex = buttonAtBottom(x, y);
        if (buttonIndex != -1) {//位于哪个按钮
        	if (buttonIndex == 1) {
        	    // Next page reports the read ids and spins until GameData.isSelected is false. It
        	    // then requests the list page numbered msgSeq.
        	    if (!msgEmpty) {
                    //发送数据.保持在当前界面
           	        sendSelection();
                    //等待应答结束
                    while (GameData.isSelected) {
                	    tick++;
                    }
               
                    requestMessage(msgSeq);// 请求数据
                    msgSeq++;
                }
            } else {
           	 // Exit reports the read ids and then leaves without waiting for the reply.
           	 sendSelection();
             returnToList();
            }
        }
        if ((nextPressed == 1) || (exitPressed == 1) || (upPressed == 1)
                  || (downPressed == 1) || (itemUpPressed == 1)
                  || (itemDownPressed == 1)) {
           nextPressed = 0;
           exitPressed = 0;
           upPressed = 0;
           downPressed = 0;
           itemUpPressed = 0;
           itemDownPressed = 0;
           repaint();
       }
    }

    /**
     * Stops the run loop and drops the message bodies and images. It then creates a fresh
     * MainCanvas3 and switches to it through AlteTro.setScreen.
     */
    public void returnToList() {

        GameData.isLoading=false;
        isRun=false;

        itemBodies=null;
        //删掉所有图片
        releaseImages();
        System.gc();

        AlteTro.instance.menuScreen = new MainCanvas3();
        AlteTro.instance.menuScreen.setFullScreenMode(true);
        AlteTro.instance.setScreen(this, AlteTro.instance.menuScreen);
    }

    /**
     * Joins the ids of read messages among the first itemCount, each followed by ';': ids 7 and 9
     * read gives "7;9;", and nothing read gives "". The result is sent with deleteIdList.
     */
    public void sendSelection() {{
                StringBuffer stringbuffer = new StringBuffer("");
                //收集已读消息的编号
                for (int i = 0; i < itemCount; i++) {
                    if (itemRead[i] == 1) {
                        stringbuffer.append(itemIds[i]);
                        stringbuffer.append(";");
                    }
                }
            byte[] data =GameRequestBuilder.deleteIdList(GameData.defaultSeat, GameData.focusText, stringbuffer.toString());
            AlteTro.instance.writerThread.setPendingData(data);
            GameData.isSelected = true;// 等待应答
        }
    }

    /**
     * count is the page sequence number. The request also starts the loading animation, which the
     * run loop stops when GameData.isMoving is seen.
     */
    public void requestMessage(int count) {
        //发送数据
       byte[] data =GameRequestBuilder.getUi(GameData.defaultSeat, GameData.focusText, String.valueOf(count));
       AlteTro.instance.writerThread.setPendingData(data);
        //此句话,是为了设置推动结束标志,
        GameData.isSelected = true;
        //等待数据期间显示加载动画
        isWaiting = true;
        //显示加载动画
        GameData.isLoading=true;
    }

    /**
     * Within y 288 to 316, returns 2 for exit (x 61 to 107) and 1 for next (x 141 to 187),
     * matching where drawChrome puts exitImage and nextImage. Otherwise it returns -1, including
     * for the gaps inside that band.
     */
    public int buttonAtBottom(int x, int y) {
        int selectId=-1;
        //通过比较x,y来定,每个图片对应一个区域,这个区域有点小.
        if ((y >= 288) && (y <= 316)) {//上下扫描到，才进入分支
            if ((x > 60) && (x < 108)) {
                selectId = 2;
            } else if ((x > 140) && (x < 188)) {
                selectId = 1;
            }
            return selectId;
        } else {
            return -1;
        }
    }

    /**
     * Covers the list scroll images at x 210 to 228: returns 1 for y 26 to 42 (up), 2 for y 161 to
     * 177 (down), and -1 elsewhere.
     */
    public int scrollButtonAt(int x, int y) {
    	int selectId=-1;
        if ((x >= 210) && (x <= 228)) {
            if ((y > 25) && (y < 43)) {
                selectId = 1;
            } else if ((y > 160) && (y < 178)) {
                selectId = 2;
            }
            return selectId;
        } else {
            return -1;
        }
    }

    /**
     * Uses the same x band for the body paging images: returns 1 for y 191 to 207 and 2 for y 256
     * to 272.
     */
    public int itemPagerButtonAt(int x, int y) {
    	int selectId=-1;
        if ((x >= 210) && (x <= 228)) {
            if ((y > 190) && (y < 208)) {
                selectId = 1;
            } else if ((y > 255) && (y < 273)) {
                selectId = 2;
            }
            return selectId;
        } else {
            return -1;
        }
    }

    /**
     * Maps a tap to visible row 0 to 7. Row i covers y strictly between 19 + 19i and 38 + 19i, so
     * y 50 is row 1, and a y exactly on a boundary such as 38 returns -1.
     */
    public int itemAt(int x, int y) {
        if ((x >= 18) && (x <= 205)) {//x位于列表范围内
        	int selected  = -1;
            int fromY = 19;// 列表起始
            for (int i = 0; i < 8; i++) {
                int temp = fromY;
                if ((y > temp) && (y < temp + 19)) {//位于哪一行
                    selected = i;
                    break;
                }
                fromY += 19;
            }
            return selected;
        } else {
            return -1;
        }
    }

    /**
     * Stores a fetched body in the selected slot and resets paging to the first line; a null body
     * is ignored.
     */
    public void setItemBody(String _body) {
        if (_body == null) {
            return;
        }
        itemBodies[selectedIndex] = _body;
        lineCount=countLines(itemBodies[selectedIndex]);//正文有多少行字
        linePage=0;
        this.repaint();
    }

    /**
     * 解析消息列表：括号内为消息条数，每条以';'结尾，字段为 编号|发送人|标题
     */
    public void parseMessages(String body) {
        if (body == null) {
            return;
        }
        int count;
        // All slots and the selection are cleared before the count is checked, so an empty reply
        // still empties the list.
        scrollTop = 0;
        selectedIndex = -1;
        for (int i = 0; i < 20; i++) {
            itemIds[i] = "";
            itemTitles[i] = "";
            itemBodies[i] = "";
            itemSenders[i] = "";
            itemRead[i] = 0;
        }
        // The count is the integer between the first '(' and the first ')'.
        count = Integer.parseInt(body.substring(body.indexOf('(') + 1,body.indexOf(')')));
        if (count <= 0) {
            return;
        }
        loadCount++;
        itemCount = count;
        int fromIndex = 0;
        int nextDot;
        int substrFromIndex = 0;
        String line;
        int i1 ,i2;
        // Each record ends at the next ';' found after fromIndex, and fromIndex then moves past
        // that ';'.
        for (int i = 0; i < count; i++) {
            nextDot = body.indexOf(';', fromIndex + 1);
            line = body.substring(fromIndex, nextDot);
            i1 = 0;
            // Fields split on '|': record "12|Tom|Hi" gives id "12", sender "Tom" and title "Hi".
            // Each search starts one past the field start, so the id and the sender each take at
            // least one character.
            i2 = line.indexOf('|', i1 + 1);
            itemIds[i] = line.substring(i1, i2);
            i2++ ;
            i1 = line.indexOf('|', i2 + 1);
            itemSenders[i] = line.substring(i2, i1);
            i1++;
            substrFromIndex = line.length();
            itemTitles[i] = line.substring(i1, substrFromIndex);
            fromIndex = nextDot + 1;
        }
    }

    //分行绘制正文
    public void drawWrappedText(Graphics g, String text, int x, int y){
        if(  lineCount<=0){
            return;
        }
      	// Draws at most 5 lines starting at linePage, 16 px apart. With lineCount 3 and linePage
      	// 0, the end is clamped from 5 to 3.
      	int endLine=linePage+5;
      	if(endLine>lineCount){
      		endLine=lineCount;
      	}
      	// Makes the same wrapText call with 11 as countLines, so lines.length equals lineCount for
      	// the same text.
      	String[] lines = PanelDrawer.wrapText(text, 11);
      	for (int i=linePage;i<endLine;i++)
      	{
     		  g.drawString(lines[i], x, y, Graphics.LEFT|Graphics.TOP);
     		  y += 16;
      	}
    }

  
   
   /**
    * Gives the body's length in lines as split by PanelDrawer.wrapText with argument 11.
    */
   public int  countLines(String text){
      	 return PanelDrawer.wrapText(text, 11).length;
   }

    /**
     * Rows are 19 px apart from y 26. Each row shows a read or unread icon at x 18, the first 4
     * title characters plus "..." at x 40, and the sender at x 140. The selected row gets a blue
     * bar with white text, and below the list the body pane shows its wrapped text or a loading
     * label.
     */
    public void drawItems(Graphics g) {
        if (itemCount <= 0) {
            return;
        }
        int y = 26;//y坐标
        int end;
        int x=5;
        //如果消息个数小于最大消息数量
        if (itemCount <= 8) {
            end = itemCount;
        } else {
            end = scrollTop + 8;
            if (end > 20) {
                end = 20;//最大值为20条消息
            }
        }
        
        g.setColor(0x000000);
        //开始扫描
        for (int i = scrollTop; i < end; i++) {//上下移动
        	StringBuffer s = new StringBuffer();
          if (i == selectedIndex) {
            g.setColor(0x0000ff);
            g.fillRect(37, y, 170, 19);//选中的加蓝色背景。
            g.setColor(0xffffff);

            if (itemRead[i] == 1) {//已读
                g.drawImage(yesReadImage, 18, y, Graphics.TOP | 4);
            } else {
               g.drawImage(noReadImage, 18, y, Graphics.TOP | 4);
            }
            String subStr;
            if (itemTitles[i].length()>4){
              subStr=itemTitles[i].substring(0,4);
            }else{
              subStr=itemTitles[i];
            }
            g.drawString(s.append(subStr).append("...").toString(),x+35, y, Graphics.TOP | 4);
            g.drawString(itemSenders[i],140, y, Graphics.TOP | 4);//发送人
            g.setColor(0x000000);
            } else {
              if (itemRead[i] == 1) {//已读
                  g.drawImage(yesReadImage, 18, y, Graphics.TOP | 4);
              } else {
                 g.drawImage(noReadImage, 18, y, Graphics.TOP | 4);
              }
              String subStr;
              if (itemTitles[i].length()>4){
                subStr=itemTitles[i].substring(0,4);
              }else{
                subStr=itemTitles[i];
              }
              g.drawString(s.append(subStr).append("...").toString(),x+35, y, Graphics.TOP | 4);
              g.drawString(itemSenders[i],140, y, Graphics.TOP | 4);//发送人
            }
            y += 19;
        }
        if (selectedIndex != -1) {//如果选中的一个消息
        	// An empty body means its request is outstanding. Each paint adds one more dot,
        	// wrapping after three, and the run loop's repaints make the dots cycle.
        	if (itemBodies[selectedIndex].compareTo("")!=0){
	            drawWrappedText(g, itemBodies[selectedIndex],20,188); 
        	}else {//动画进度条，通过画字符实现
        		try {
					if(dotPhase==0){
						displayText=loadingLabel+".";
						dotPhase++;
					}else if(dotPhase==1){
						displayText=loadingLabel+"..";
						dotPhase++;
					}else if(dotPhase==2){
						displayText=loadingLabel+"...";
						dotPhase=0;
					}
				} catch (NullPointerException e) {
					System.out.println("字符串为空");
				}
        		//画字符串
        		g.drawString(displayText, 20, 188, Graphics.TOP|Graphics.LEFT);
        	}
        }
    }
    /**
     * Holds the loading label that drawItems draws, replaced there with the dotted versions.
     */
    private String displayText="读取消息数据";//加载动画的文字
    /**
     * Clears the whole 240x320 area to black and draws the static frame. This is 17 background
     * tiles 18 px apart plus one at y 302, 7 icons 44 px apart, and the panel frames. The button
     * images go at the same coordinates that the hit tests and paint's held highlights use.
     */
    public void drawChrome(Graphics g) {
        g.setColor(0,0,0);
        g.fillRect(0,0,240,320);
        // drawn top line
        g.drawImage(topFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
        // left; scroll
        int h = 8;
        for (int i = 0; i < 17; i++) {
            g.drawImage(bkImage,
                        2, h,
                        Graphics.TOP | Graphics.LEFT);
            h += 18;
        }
        //  bottom
        g.drawImage(bkImage, 2, 302,
                    Graphics.TOP | Graphics.LEFT);
        // 左侧图标列
        h = 16;
        for (int i = 0; i < 7; i++) {
            g.drawImage(iconImage, 8, h,
                        Graphics.TOP | Graphics.LEFT);
            h += 44;
        }
        // right,主面板框线
        g.drawImage(rightFrame,233, 4,
                    Graphics.TOP | Graphics.LEFT);
        g.drawImage(frameImage, 16, 180, Graphics.TOP | Graphics.LEFT);
        g.drawImage(frameImage, 16, 275, Graphics.TOP | Graphics.LEFT);
        g.drawImage(exitImage, 60, 288,
                    Graphics.TOP | Graphics.LEFT);
        g.drawImage(nextImage, 140, 288,
                    Graphics.TOP | Graphics.LEFT);
        g.drawImage(upImage, 210, 25,
                    Graphics.TOP | Graphics.LEFT);
        g.drawImage(downImage, 210, 160,
                    Graphics.TOP | Graphics.LEFT);
        g.drawImage(upImage, 210, 190,
                    Graphics.TOP | Graphics.LEFT);
        g.drawImage(downImage, 210, 255,
                    Graphics.TOP | Graphics.LEFT);
        // 预读  发送
        g.drawImage(preReadImage, 45, 10,
                    Graphics.TOP | Graphics.LEFT);
        g.drawImage(sendImage, 150, 10,
                    Graphics.TOP | Graphics.LEFT);

    }

    /**
     * Loads the images from /pub in order. An exception is caught and ends loading at that point,
     * leaving the remaining fields null.
     */
    public void loadImages() {
        try {
            bkImage = Image.createImage("/pub/bkGroud.png");
            downImage = Image.createImage("/pub/down.png");
            upImage = Image.createImage("/pub/up.png");
            frameImage = Image.createImage("/pub/mdFrame.png");
            rightFrame = Image.createImage("/pub/rtFrame.png");
            exitImage=Image.createImage("/pub/exit.png");
            iconImage=Image.createImage("/pub/icon.png");
            nextImage=Image.createImage("/pub/next.png");
            topFrame=Image.createImage("/pub/topFrame.png");

            noReadImage=Image.createImage("/pub/noRead.png");
            yesReadImage=Image.createImage("/pub/yesRead.png");
            preReadImage=Image.createImage("/pub/preRead.png");
            sendImage=Image.createImage("/pub/send.png");

            selNextImage=Image.createImage("/pub/selNext.png");
            selExitImage=Image.createImage("/pub/selExit.png");
            selUpImage=Image.createImage("/pub/selUp.png");
            selDownImage=Image.createImage("/pub/selDown.png");
        } catch (Exception e) {
        }
    }

    //释放所有图片
    public void releaseImages() {
    	// Clears all 17 image fields so their memory can be reclaimed; returnToList follows this
    	// with System.gc().
    	bkImage=null;
        downImage=null;
        upImage=null;
        frameImage=null;
        rightFrame=null;
        exitImage=null;
        iconImage=null;
        nextImage=null;
        topFrame=null;

        noReadImage=null;
        yesReadImage=null;
        preReadImage=null;
        sendImage=null;

        selNextImage=null;
        selExitImage=null;
        selUpImage=null;
        selDownImage=null;

    }

    /**
     * Runs when the canvas is shown. The thread is created only once; later calls just set isRun
     * again.
     */
    public void showNotify() {
        isRun = true;//控制线程启动循环
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Polls every 200 ms until isRun is false. A list reply comes as GameData.isMoving with its
     * text in GameData.sessionToken, and a body reply comes as GameData.isFinished. Each flag is
     * cleared before it is handled, so each reply is processed once, and any exception is caught
     * so the loop carries on.
     */
    public void run() {
    	Runtime r = Runtime.getRuntime();
        while (isRun) {
            try {
            	// Forces a collection when fewer than 500 bytes are free.
            	if(r.freeMemory()<500){
        			System.gc();
        		}
                if(GameData.isMoving) {
                	//消息列表返回
	               	GameData.isMoving = false;
	            	isWaiting = false;//停止加载动画
	            	GameData.isLoading=false;
	            	if(GameData.sessionToken.compareTo("")!=0){
	            		currentMsg=GameData.sessionToken;
	            		parseMessages(currentMsg);
	            	}else{
	            		msgEmpty=true;//没有更多消息
	            	}
	            	this.repaint();
                }
            	//对正文返回进行处理
                if(GameData.isFinished) {
                	GameData.isFinished = false;
                    setItemBody(GameData.sessionToken);
                    //在内容已读返回后,可以进行选择
                    isReadMessage=true;
                    // Marks the message read only after its body is stored, so sendSelection
                    // reports it from then on.
                    itemRead[selectedIndex]=1;

                }
                // 不在等待数据的时候,刷新画面
                if (!GameData.isFinished && !GameData.isMoving) {
                	this.repaint();
                }
                this.thread.sleep(200);
            } catch (Exception exception) {
            }
        }
    }
}
