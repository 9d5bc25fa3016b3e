/*
 * Shows a touch-driven leaderboard screen: a menu of five ranking types, and for the chosen one a
 * table parsed from text the game server sends back. A tap released on a menu row sets
 * currentState to row + 1 and sends a request through the writer thread. A background loop started
 * in showNotify polls GameData every 200 ms, stores the reply in rankingData when its id matches
 * the chosen row, and repaints. paint draws the current state into the GameCanvas off-screen
 * buffer and then shows it, adding the loading overlay while GameData.isLoading is set. Leaving
 * from the menu state stops the loop, drops most images and hands the display to a new
 * MainCanvas3.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import altetro.AlteTro;

public class RankCanvas extends GameCanvas implements Runnable {
    // ==========================================
    // 1. Fields Section (成员变量)
    // ==========================================
    private Image phb_dh_img; // 道行按钮
    private int phb_dh_pressed;
    private Image phb_ks_img, phb_bq_img, phb_cf_img, phb_bh_img;
    private Image right_frame_img;
    private Image top_frame_img;
    private Image me_frame_img; // md_frame
    private Image bkGroud_img;
    private Image exit_img;
    private Image icon_img;
    private Image phb_bar;
    private Image selBar;

    /**
     * Menu row 0–4 whose list was last requested, or -1 before any choice; run compares reply ids
     * against it, and a list state is this value plus one.
     */
    private int selectedRankIndex; // 选中的排行榜索引
    /**
     * Each press flag holds 1 while its row or the exit button is highlighted and 0 otherwise;
     * pointerPressed sets them and pointerReleased clears them.
     */
    private int phb_bh_pressed, phb_ks_pressed, phb_bq_pressed, phb_cf_pressed, exit_pressed;
    /**
     * Menu row i maps to state i + 1: 1 is 道行, 2 and 3 are both drawn by drawMartialRanking, 4 is
     * money and 5 is sect.
     */
    private int currentState; // 当前状态 (0: 主菜单, 1-5: 具体排行榜)
    private Image selexit_img;
    /**
     * Parsed from GameData.lastSceneName in run and compared with selectedRankIndex.
     */
    private int rankingId; // 排行榜 ID
    /**
     * Records end in ';' and their fields are split by '|'; null means no reply yet, so the draw
     * methods show a downloading message instead of rows.
     */
    private String rankingData; // 存储下载的排行榜原始数据
    private Canvas previousScreen;

    /**
     * Condition of the run loop; showNotify sets it and openMenuScreen clears it.
     */
    private boolean isThreadRunning;
    /**
     * showNotify starts a thread only while this is null, so once the loop has ended a later
     * showNotify sets the flag but starts no new thread.
     */
    private Thread gameLoopThread = null;

    // ==========================================
    // 2. Constructors (构造函数)
    // ==========================================
    public RankCanvas() {
        // With suppressKeyEvents false the standard key callbacks still fire. This constructor
        // loads no images and leaves selectedRankIndex at 0 rather than -1.
        super(false);
        this.setFullScreenMode(true);
    }

    public RankCanvas(Canvas parent) {
        super(false);
        this.setFullScreenMode(true);

        // -1 keeps replies for rows 0–4 from matching in run until a row is chosen.
        selectedRankIndex = -1;
        currentState = 0;
        previousScreen = parent;

        // 初始化按钮状态
        phb_ks_pressed = phb_bq_pressed = phb_cf_pressed = phb_bh_pressed = phb_dh_pressed = exit_pressed = 0;

        // 初始化资源引用
        me_frame_img = right_frame_img = phb_ks_img = phb_bq_img = phb_cf_img = phb_bh_img = phb_dh_img = null;
        bkGroud_img = top_frame_img = me_frame_img = phb_bar = null;
        exit_img = icon_img = selBar = selexit_img = null;

        // Images are loaded before setCurrent because showing the canvas leads to showNotify and
        // paint calls, which draw them.
        loadImages();
        AlteTro.instance.display.setCurrent(this);
    }

    // ==========================================
    // 3. Paint Logic (绘图逻辑)
    // ==========================================
    public void drawMainMenu(Graphics g) {
        // 绘制边框
        this.drawFrame(g);

        // 绘制菜单项背景条
        int startY = 40, gap = 40, count = 5;
        // Five bars at x 25 and y 40, 80, 120, 160, 200; these are the bands hitTestItem maps to
        // rows 0–4.
        for (int i = 0; i < count; i++) {
            g.drawImage(phb_bar, 25, startY, Graphics.LEFT | Graphics.TOP);
            startY += gap;
        }

        // 绘制菜单文字
        startY = 44;
        // Labels sit 4 px below the top of each bar and 20 px in from its left edge, in row order
        // dh, bq, ks, cf, bh for rows 0 to 4.
        int textOffset = 45;
        g.drawImage(phb_dh_img, textOffset, startY, Graphics.LEFT | Graphics.TOP);
        startY += gap;
        g.drawImage(phb_bq_img, textOffset, startY, Graphics.LEFT | Graphics.TOP);
        startY += gap;
        g.drawImage(phb_ks_img, textOffset, startY, Graphics.LEFT | Graphics.TOP);
        startY += gap;
        g.drawImage(phb_cf_img, textOffset, startY, Graphics.LEFT | Graphics.TOP);
        startY += gap;
        g.drawImage(phb_bh_img, textOffset, startY, Graphics.LEFT | Graphics.TOP);

        // 绘制选中/按下状态
        if (phb_dh_pressed == 1) {
            // The highlight bar covers the plain bar and its label, so the label is drawn again on
            // top; the coordinates repeat those of the matching row above.
            g.drawImage(selBar, 25, 40, Graphics.LEFT | Graphics.TOP);
            g.drawImage(phb_dh_img, 45, 44, Graphics.LEFT | Graphics.TOP);
        }
        if (phb_bq_pressed == 1) {
            g.drawImage(selBar, 25, 80, Graphics.LEFT | Graphics.TOP);
            g.drawImage(phb_bq_img, 45, 84, Graphics.LEFT | Graphics.TOP);
        }
        if (phb_ks_pressed == 1) {
            g.drawImage(selBar, 25, 120, Graphics.LEFT | Graphics.TOP);
            g.drawImage(phb_ks_img, 45, 124, Graphics.LEFT | Graphics.TOP);
        }
        if (phb_cf_pressed == 1) {
            g.drawImage(selBar, 25, 160, Graphics.LEFT | Graphics.TOP);
            g.drawImage(phb_cf_img, 45, 164, Graphics.LEFT | Graphics.TOP);
        }
        if (phb_bh_pressed == 1) {
            g.drawImage(selBar, 25, 200, Graphics.LEFT | Graphics.TOP);
            g.drawImage(phb_bh_img, 45, 204, Graphics.LEFT | Graphics.TOP);
        }
        if (exit_pressed == 1) {
            // The pressed exit image covers the plain exit image that drawFrame draws at the same
            // spot.
            g.drawImage(selexit_img, 100, 284, Graphics.LEFT | Graphics.TOP);
        }
    }

    public void paint(Graphics g) {
        switch (currentState) {
            case 0:
                // Each drawer gets getGraphics(), the off-screen buffer, rather than the g passed
                // in; super.paint(g) at the end copies that buffer to the screen, so all drawing
                // has to happen before it.
                this.drawMainMenu(this.getGraphics());
                break;
            case 1:
                this.drawTaoistRanking(this.getGraphics());
                break; // 道行
            case 2:
                this.drawMartialRanking(this.getGraphics());
                break; // 武功
            // State 3 reuses the martial layout and header text; only the reply data differs from
            // state 2.
            case 3:
                this.drawMartialRanking(this.getGraphics());
                break; // 武功
            case 4:
                this.drawMoneyRanking(this.getGraphics());
                break; // 金钱
            case 5:
                this.drawSectRanking(this.getGraphics());
                break; // 门派
        }
        // isLoading is on while a request is pending and adds the loading overlay on top of the
        // table.
        if (GameData.isLoading) {
            LoadingBar.drawLoading(this.getGraphics(), this);
        }
        super.paint(g);
    }

    // ==========================================
    // 4. Ranking Drawing Methods (各种排行榜绘制)
    // ==========================================

    /**
     * 绘制门派排行榜
     */
    public void drawSectRanking(Graphics g) {
        // Expects records "factionId|count;", for example "1|35;2|20;" gives row 1 with 方寸 and 35,
        // then row 2 with 月宫 and 20, rows starting at y 30 and 20 px apart.
        this.drawFrame(g);
        g.drawString("门派", 40, 10, Graphics.LEFT | Graphics.TOP);
        g.drawString("门派人数", 120, 10, Graphics.LEFT | Graphics.TOP);

        // Null until run stores a matching reply; requestRanking resets it on every request.
        if (rankingData == null) {
            g.drawString("正在下传门派排行数据....", 20, 30, Graphics.LEFT | Graphics.TOP);
            return;
        }

        int y = 30, index = 0, start = 0, end, delimiterPos, rank = 0;
        String line;

        // Searching for ';' from one past the record start assumes each record has at least one
        // character.
        end = rankingData.indexOf(";", start + 1);
        while (end != -1) {
            try {
                // The rank is counted and drawn before parsing, so a record that fails to parse
                // still takes a number and a row.
                rank++;
                line = rankingData.substring(index, end);

                // 绘制名次
                g.drawString(String.valueOf(rank), 18, y, Graphics.LEFT | Graphics.TOP);

                // 解析门派 ID
                delimiterPos = line.indexOf("|", start + 1);
                // A record without '|' gives delimiterPos -1, so substring throws and the empty
                // catch skips the rest of that row.
                String factionId = line.substring(start, delimiterPos);

                // 绘制门派名称 (硬编码 ID 映射)
                switch (Integer.parseInt(factionId)) {
                    // Ids 0–3 are the only ones with names; any other number draws nothing in this
                    // column, and a non-number throws and is swallowed.
                    case 0X0: g.drawString("无", 40, y, Graphics.LEFT | Graphics.TOP); break;
                    case 0X1: g.drawString("方寸", 40, y, Graphics.LEFT | Graphics.TOP); break;
                    case 0X2: g.drawString("月宫", 40, y, Graphics.LEFT | Graphics.TOP); break;
                    case 0X3: g.drawString("雪山", 40, y, Graphics.LEFT | Graphics.TOP); break;
                }

                // 绘制人数
                g.drawString(line.substring(delimiterPos + 1, line.length()), 120, y, Graphics.LEFT | Graphics.TOP);

            } catch (Exception e) {
            }
            // start is reset for the next record's field scan while index moves past the ';' just
            // used; text after the last ';' is never drawn.
            start = 0;
            index = end + 1;
            end = rankingData.indexOf(";", index + 1);
            // There is no row limit: every record adds 20 px to y.
            y += 20;
        }
    }

    /**
     * 绘制金钱排行榜
     */
    public void drawMoneyRanking(Graphics g) {
        // Records are "name|money|factionId;". Trace for "A|100|1;": end is 7, line is "A|100|1",
        // the first '|' at 1 gives name "A", start 2 and the next '|' at 5 give "100", and start 6
        // gives faction 1, drawn as 方寸.
        this.drawFrame(g);
        int y = 30, index = 0, start = 0, end, delimiterPos, rank = 0;
        String line;

        g.drawString("姓名", 40, 10, Graphics.LEFT | Graphics.TOP);
        g.drawString("金钱数", 110, 10, Graphics.LEFT | Graphics.TOP);
        g.drawString("门派", 185, 10, Graphics.LEFT | Graphics.TOP);

        if (rankingData == null) {
            g.drawString("正在下传金钱排行数据....", 20, 30, Graphics.LEFT | Graphics.TOP);
            return;
        }

        // With start at 0 the first search begins at position 1.
        end = rankingData.indexOf(";", start + 1);
        while (end != -1) {
            try {
                rank++;
                line = rankingData.substring(index, end);

                g.drawString(String.valueOf(rank), 18, y, Graphics.LEFT | Graphics.TOP);

                // 姓名
                delimiterPos = line.indexOf("|", start + 1);
                g.drawString(line.substring(start, delimiterPos), 40, y, Graphics.LEFT | Graphics.TOP);

                // 金钱
                start = delimiterPos + 1;
                delimiterPos = line.indexOf("|", start + 1);
                g.drawString(line.substring(start, delimiterPos), 110, y, Graphics.LEFT | Graphics.TOP);

                // 门派
                start = delimiterPos + 1;
                // Everything after the second '|' must parse as an int; anything else throws and
                // leaves that row's faction column empty.
                switch (Integer.parseInt(line.substring(start, line.length()))) {
                    case 0X0: g.drawString("无", 185, y, Graphics.LEFT | Graphics.TOP); break;
                    case 0X1: g.drawString("方寸", 185, y, Graphics.LEFT | Graphics.TOP); break;
                    case 0X2: g.drawString("月宫", 185, y, Graphics.LEFT | Graphics.TOP); break;
                    case 0X3: g.drawString("雪山", 185, y, Graphics.LEFT | Graphics.TOP); break;
                }

            } catch (Exception e) {
            }
            // Same per-record reset as in drawSectRanking; a failed row still advances y.
            start = 0;
            index = end + 1;
            end = rankingData.indexOf(";", index + 1);
            y += 20;
        }
    }

    /**
     * 绘制武功排行榜
     */
    public void drawMartialRanking(Graphics g) {
        // Same record layout and parsing as drawMoneyRanking, with the middle field drawn as the
        // martial value; used by states 2 and 3.
        this.drawFrame(g);
        int y = 30, index = 0, start = 0, end, delimiterPos, rank = 0;
        String line;

        g.drawString("姓名", 40, 10, Graphics.LEFT | Graphics.TOP);
        g.drawString("武功值", 110, 10, Graphics.LEFT | Graphics.TOP);
        g.drawString("门派", 185, 10, Graphics.LEFT | Graphics.TOP);

        if (rankingData == null) {
            g.drawString("正在下传武功排行数据....", 20, 30, Graphics.LEFT | Graphics.TOP);
            return;
        }

        end = rankingData.indexOf(";", start + 1);
        while (end != -1) {
            try {
                rank++;
                line = rankingData.substring(index, end);
                g.drawString(String.valueOf(rank), 18, y, Graphics.LEFT | Graphics.TOP);

                delimiterPos = line.indexOf("|", start + 1);
                g.drawString(line.substring(start, delimiterPos), 40, y, Graphics.LEFT | Graphics.TOP);

                start = delimiterPos + 1;
                delimiterPos = line.indexOf("|", start + 1);
                g.drawString(line.substring(start, delimiterPos), 110, y, Graphics.LEFT | Graphics.TOP);

                start = delimiterPos + 1;
                // Faction ids 0–3 get names; other values leave the column blank.
                switch (Integer.parseInt(line.substring(start, line.length()))) {
                    case 0X0: g.drawString("无", 185, y, Graphics.LEFT | Graphics.TOP); break;
                    case 0X1: g.drawString("方寸", 185, y, Graphics.LEFT | Graphics.TOP); break;
                    case 0X2: g.drawString("月宫", 185, y, Graphics.LEFT | Graphics.TOP); break;
                    case 0X3: g.drawString("雪山", 185, y, Graphics.LEFT | Graphics.TOP); break;
                }
            } catch (Exception e) { }
            start = 0;
            index = end + 1;
            end = rankingData.indexOf(";", index + 1);
            y += 20;
        }
    }

    /**
     * 绘制道行排行榜
     */
    public void drawTaoistRanking(Graphics g) {
        // Same record layout and parsing as drawMoneyRanking, with the middle field as the 道行
        // value; used by state 1, menu row 0.
        this.drawFrame(g);
        int y = 30, index = 0, start = 0, end, delimiterPos, rank = 0;
        String line;

        g.drawString("姓名", 40, 10, Graphics.LEFT | Graphics.TOP);
        g.drawString("道行值", 110, 10, Graphics.LEFT | Graphics.TOP);
        g.drawString("门派", 185, 10, Graphics.LEFT | Graphics.TOP);

        if (rankingData == null) {
            g.drawString("正在下传道行数据....", 20, 30, Graphics.LEFT | Graphics.TOP);
            return;
        }

        end = rankingData.indexOf(";", start + 1);
        while (end != -1) {
            try {
                rank++;
                line = rankingData.substring(index, end);
                g.drawString(String.valueOf(rank), 18, y, Graphics.LEFT | Graphics.TOP);

                delimiterPos = line.indexOf("|", start + 1);
                g.drawString(line.substring(start, delimiterPos), 40, y, Graphics.LEFT | Graphics.TOP);

                start = delimiterPos + 1;
                delimiterPos = line.indexOf("|", start + 1);
                g.drawString(line.substring(start, delimiterPos), 110, y, Graphics.LEFT | Graphics.TOP);

                start = delimiterPos + 1;
                switch (Integer.parseInt(line.substring(start, line.length()))) {
                    case 0X0: g.drawString("无", 185, y, Graphics.LEFT | Graphics.TOP); break;
                    case 0X1: g.drawString("方寸", 185, y, Graphics.LEFT | Graphics.TOP); break;
                    case 0X2: g.drawString("月宫", 185, y, Graphics.LEFT | Graphics.TOP); break;
                    case 0X3: g.drawString("雪山", 185, y, Graphics.LEFT | Graphics.TOP); break;
                }
            } catch (Exception e) { }
            start = 0;
            index = end + 1;
            end = rankingData.indexOf(";", index + 1);
            y += 20;
        }
    }

    // ==========================================
    // 5. Event Handling & Interaction (事件与交互)
    // ==========================================

    public void pointerPressed(int x, int y) {
        // hitTestItem does not look at currentState, so row flags can be set even while a list is
        // shown.
        int index = hitTestItem(x, y);
        if (index != -1) {
            switch (index) {
                case 0: phb_dh_pressed = 1; break;
                case 1: phb_bq_pressed = 1; break;
                case 2: phb_ks_pressed = 1; break;
                case 3: phb_cf_pressed = 1; break;
                case 4: phb_bh_pressed = 1; break;
            }
        }
        // hitTestExit also clears GameData.isLoading, so pressing on exit removes the loading
        // overlay before the release.
        if (hitTestExit(x, y) != 0) {
            exit_pressed = 1;
        }
    }

    public void pointerReleased(int x, int y) {
        int index = this.hitTestItem(x, y);
        if (index != -1) {
            // Rows open a list only from the menu state; a release over a row while a list is
            // shown does nothing here.
            if (currentState == 0) {
                selectedRankIndex = index;
                // The state changes before the reply arrives, so paint shows the list's
                // downloading text under the loading overlay until run stores data.
                currentState = selectedRankIndex + 1; // 切换到对应排行榜状态
                requestRanking(selectedRankIndex); // 请求下载排行数据
                // Clears every row highlight so the menu is drawn plain when exit returns to it.
                phb_dh_pressed = phb_bq_pressed = phb_ks_pressed = phb_cf_pressed = phb_bh_pressed = 0;
            }
        }

        if (hitTestExit(x, y) != 0) {
            // Exit from the menu leaves this screen; exit from a list only goes back to state 0,
            // keeping the images and the loop running.
            if (currentState == 0) {
                exit_pressed = 0;
                openMenuScreen(); // 返回主菜单
            } else {
                exit_pressed = 0;
                currentState = 0; // 返回排行榜主界面
            }
        }
    }

    /**
     * 返回主菜单界面
     */
    public void openMenuScreen() {
        // Clearing the flag first ends the run loop after its current pass.
        isThreadRunning = false;
        // System.gc is requested right after the references are dropped, before the new menu
        // canvas is built.
        releaseImages();
        System.gc();
        AlteTro.instance.menuScreen = new MainCanvas3();
        AlteTro.instance.menuScreen.setFullScreenMode(true);
        AlteTro.instance.setScreen(this, AlteTro.instance.menuScreen);
        // Cleared so no loading state carries over to the next screen.
        GameData.isLoading = false;
    }

    /**
     * 发送请求获取排行榜数据
     */
    public void requestRanking(int typeIndex) {
        // 构建请求包
        byte[] data = GameRequestBuilder.getOnlineList(GameData.defaultSeat, GameData.focusText, String.valueOf(typeIndex));
        // typeIndex is the menu row 0–4 sent as text; run expects the reply's id in the same
        // numbering.
        AlteTro.instance.writerThread.setPendingData(data);
        GameData.isSelected = true;
        // Clearing here makes the draw methods fall back to the downloading message until run
        // stores a matching reply.
        rankingData = null; // 清空旧数据
        GameData.isLoading = true; // 开启加载动画
    }

    /**
     * 判断是否点击退出按钮区域
     */
    public int hitTestExit(int x, int y) {
        // Returns 1 for a point strictly inside x 101–149 and y 285–312, the area of the exit
        // image drawn at (100, 284), and 0 otherwise; a hit also clears GameData.isLoading.
        int hit = 0;
        if (x > 100 && x < 150 && y > 284 && y < 313) {
            hit = 1;
            GameData.isLoading = false;
        }
        return hit;
    }

    /**
     * 判断点击的是哪一项菜单
     */
    public int hitTestItem(int x, int y) {
        // Accepts x from 25 to 207, the 182 px bar width starting at x 25.
        if (x < 25 || x > (25 + 182)) return -1;

        int itemHeight = 40;
        int startY = 40;
        int hitIndex = -1;
        int count = 5;

        for (int i = 0; i < count; i++) {
            // Row i spans y strictly between 40 + 40i and 62 + 40i, so only the top 22 px of each
            // 40 px step count: y 85 gives row 1, while y 70 falls in a gap and returns -1.
            if (y > startY && y < (startY + 22)) {
                hitIndex = i;
                break;
            }
            startY += itemHeight;
        }
        return hitIndex;
    }

    // ==========================================
    // 6. Resource Management (资源管理)
    // ==========================================

    /**
     * 绘制通用边框
     */
    public void drawFrame(Graphics g) {
        // A null Graphics draws nothing.
        if (g == null) return;
        g.setColor(0, 0, 0);
        // Clears a fixed 240×320 area, the screen size the whole layout assumes.
        g.fillRect(0, 0, 240, 320);
        g.drawImage(top_frame_img, 0, 0, Graphics.LEFT | Graphics.TOP);

        // 绘制侧边背景
        int y = 8;
        // 17 tiles 18 px apart cover y 8 to 296, and one more at 302 fills the bottom edge.
        int rows = 17;
        for (int i = 0; i < rows; i++) {
            g.drawImage(bkGroud_img, 2, y, Graphics.LEFT | Graphics.TOP);
            y += 18;
        }
        g.drawImage(bkGroud_img, 2, 287 + 15, Graphics.LEFT | Graphics.TOP);

        // 绘制图标
        y = 16;
        // Seven icons 44 px apart, from y 16 to 280.
        rows = 7;
        for (int i = 0; i < rows; i++) {
            g.drawImage(icon_img, 8, y, Graphics.LEFT | Graphics.TOP);
            y += 44;
        }

        g.drawImage(right_frame_img, 233, 4, Graphics.LEFT | Graphics.TOP);
        g.drawImage(me_frame_img, 16, 275, Graphics.LEFT | Graphics.TOP);
        // The exit image at (100, 284) lines up with hitTestExit's area and the pressed image
        // drawn in drawMainMenu.
        g.drawImage(exit_img, 100, 284, Graphics.LEFT | Graphics.TOP);
    }

    public void loadImages() {
        // One try covers every load, so a failure stops the rest: images after the failing one
        // stay null and the printed message is the only sign.
        try {
            right_frame_img = Image.createImage("/pub/rtFrame.png");
            phb_dh_img = Image.createImage("/phb/dh.png");
            phb_ks_img = Image.createImage("/phb/ks.png");
            phb_bq_img = Image.createImage("/phb/bq.png");
            phb_cf_img = Image.createImage("/phb/cf.png");
            phb_bh_img = Image.createImage("/phb/bh.png");
            phb_bar = Image.createImage("/phb/bar.png");
            bkGroud_img = Image.createImage("/pub/bkGroud.png");
            me_frame_img = Image.createImage("/pub/mdFrame.png");
            top_frame_img = Image.createImage("/pub/topFrame.png");
            exit_img = Image.createImage("/pub/exit.png");
            icon_img = Image.createImage("/pub/icon.png");
            selBar = Image.createImage("/phb/bar1.png");
            selexit_img = Image.createImage("/pub/selExit.png");
        } catch (Exception e) {
            System.out.println("Phb Image Create Failed!!");
        }
    }

    public void releaseImages() {
        // Drops the labels, background tile, bottom frame, exit and icon images; the other images
        // keep their references. Called from openMenuScreen after the loop flag is cleared.
        phb_dh_img = phb_ks_img = phb_bq_img = phb_cf_img = phb_bh_img = null;
        bkGroud_img = me_frame_img = exit_img = icon_img = null;
    }

    // ==========================================
    // 7. Lifecycle / Thread Logic (生命周期与线程)
    // ==========================================

    public void showNotify() {
        // The platform calls this when the canvas is shown, which the constructor's setCurrent
        // leads to; the flag is set even when the thread already exists.
        isThreadRunning = true;
        if (gameLoopThread == null) {
            gameLoopThread = new Thread(this);
            gameLoopThread.start();
        }
    }

    public void run() {
        Runtime runtime = Runtime.getRuntime();
        while (isThreadRunning) {
            try {
                // The threshold is 500 bytes of free heap, checked on every pass.
                if (runtime.freeMemory() < 500) {
                    System.gc();
                }

                if (GameData.isEnabled) {
                    // The flag is cleared before handling, so each reply is consumed once; the
                    // reply's id arrives as text in lastSceneName.
                    GameData.isEnabled = false;
                    // A non-numeric id throws; the catch below logs it and the loop goes on,
                    // skipping that pass's repaint and sleep.
                    rankingId = Integer.parseInt(GameData.lastSceneName);

                    // 如果ID匹配，切换状态准备绘制; a reply for another ranking is not kept.
                    if (rankingId == selectedRankIndex) {
                        // 从 GameData 接收数据
                        rankingData = GameData.sessionToken;
                        // This also switches into the list state, so a matching reply that arrives
                        // after exit returned to the menu shows that list again.
                        currentState = selectedRankIndex + 1;
                    }
                }

                // Repaints on every pass, about five times a second, whether or not a reply
                // arrived.
                repaint();
                Thread.sleep(200);
            } catch (Exception e) {
                System.out.println("thread run error in spFuncanvas! " + e.getMessage());
            }
        }
    }
}
