/*
 * Runs a treasure-digging minigame on a 15×15 tile map in two stages. init builds a random level
 * through generateLevel and placeItems, and loads it into the shared MapManager through setupMap.
 * While gameOver is false, each render call runs spawnEffects, which uncovers hidden items and
 * adds FallingBean or HighTile children, until countReveal has been called treasureTotal times.
 * After that, render handles digging, movement, the pause menu and screen shake, and onBarEvent
 * reacts to level 1 and level 2 events forwarded by the GameView. Play ends when the ScoreHud is
 * empty, which opens the score board.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DigGameScene extends Panel {
    /**
     * Incremented by every drawChildren call and reset to 0 when the score board opens.
     */
    private int frameCount;
    /**
     * Item code per cell, indexed [row][col]. 0 is empty, -1 to -5 is an item still hidden, and 1
     * to 5 is the same item after spawnEffects uncovered it. Digging sets the cell back to 0.
     * Types 1 to 3 are collected, and onBarEvent handles 4 as a mine and 5 as a trap.
     */
    private int[][] grid;
    private int levelIndex;
    private MapManager map;
    private ObjectGrid scene;
    private GameView view;
    /**
     * Side panel state read by drawChildren. Phase 0 parks the panel at x 140 with the legend.
     * Phase 1, set when the reveal stage ends, slides it right past the screen edge. Phase 2
     * slides it back to rest at x 180, now showing the collected counts.
     */
    private int slideX;
    private int slidePhase;
    private Random random;
    private HeroSprite hero;
    /**
     * Only levels[0] is used, as [y][x][layer]. Layer 0 starts as tile codes 4 to 6, and layer 1
     * as 7 or 0.
     */
    private int[][][][] levels;
    /**
     * False during the opening reveal stage; once it is true, render accepts play input. The pause
     * menu's exit entry also sets it.
     */
    private boolean gameOver;
    private SlidingPanel messageBox;
    private ScorePanel scoreBoard;
    /**
     * A y coordinate computed once in init and passed to every FallingBean.
     */
    private int bombDamage;
    private Image beanImage;
    private boolean paused;
    private MenuPanel menu;
    private TileMapLayer tileLayer;
    /**
     * Counts down in shakeView and is set to 8 by a mine. drawChildren shows the first bomb frame
     * at 6 to 8 and the second at 4 and 5. It becomes -1 once render has moved the view back.
     */
    private int shakeTimer;
    /**
     * Hero controller animation saved before a dig, mine or trap animation; a level 2 event
     * restores it.
     */
    private int savedDirection;
    private int savedState;
    private ScoreHud hud;
    private int cellCount;
    private Image bombImage;
    /**
     * Sum of the shake offsets applied since the view was last moved back.
     */
    private int shakeOffsetX;
    private int shakeOffsetY;
    /**
     * Number of items placed: 95 for 225 cells, that is 33 + 22 + 11 + 11 + 18.
     */
    private int treasureTotal;
    private Image gemImage;
    /**
     * True from the start of a dig until the next level 2 event; it blocks both digging and
     * moving.
     */
    private boolean busy;
    /**
     * Counts countReveal calls; the reveal stage ends when it reaches treasureTotal.
     */
    private int revealCount;
    /**
     * Counts cells uncovered by spawnEffects, which stops once this reaches treasureTotal.
     */
    private int foundCount;
    private final int tileSize = 8;
    private int clickCount;
    /**
     * Dug counts for item types 1 to 3, shown in the side panel after it slides back.
     */
    private int[] collected;
    /**
     * Hit area of the quit image drawn at the bottom-right corner.
     */
    private Bounds quitButton;
    private Image quitImage;

    public void handle(Result result) {
        // Only logs the result and its message.
        System.out.println("action  : " + result + "   " + result.getMessage());
    }

    public DigGameScene() {
        this.levels = (int[][][][]) null;
        this.grid = (int[][]) null;
        this.gameOver = false;
        this.paused = false;
        this.tileLayer = null;
        this.collected = null;
        this.menu = null;
    }

    public void drawChildren(Graphics g) {
        this.frameCount++;
        applyClip(g);
        this.view.draw(g);
        // Anchor 40 is BOTTOM|RIGHT, so the image's corner sits on the screen's bottom-right
        // corner, exactly where quitButton is placed.
        g.drawImage(this.quitImage, this.game.getWidth(), this.game.getHeight(), 40);
        super.drawChildren(g);
        // For example, on a 240 px wide screen phase 1 passes 240 after 13 frames of 8 px. Phase 2
        // then takes 15 frames of 4 px to reach 180.
        if (this.slidePhase == 0) {
            this.slideX = 140;
        }
        if (this.slidePhase == 1) {
            this.slideX += 8;
            if (this.slideX > this.game.getWidth()) {
                this.slidePhase = 2;
                this.slideX = this.game.getWidth();
            }
        }
        if (this.slidePhase == 2) {
            this.slideX -= 4;
            if (this.slideX <= 180) {
                this.slideX = 180;
                this.slidePhase = 2;
            }
        }
        // The clip windows cut one image into parts. The two hightile windows show rows 0 to 13
        // and rows 14 to 27. The three gem windows show rows from 0, 30 and 60 onward. Text uses
        // anchor 36, BOTTOM|LEFT.
        if (this.slidePhase < 2) {
            g.setClip(this.slideX, 40, 28, 14);
            g.drawImage(ImageLoader.getCachedImage("dig/hightile.png"), this.slideX, 40, 20);
            g.setClip(this.slideX, 70, 28, 14);
            g.drawImage(ImageLoader.getCachedImage("dig/hightile.png"), this.slideX, 56, 20);
            applyClip(g);
            g.setColor(0, 0, 0);
            g.drawString("宝藏区域", this.slideX + 33, 56, 36);
            g.drawString("危险区域", this.slideX + 33, 86, 36);
        } else {
            g.setClip(this.slideX, 30, 30, 33);
            g.drawImage(this.gemImage, this.slideX, 30, 20);
            g.setClip(this.slideX, 55, 30, 33);
            g.drawImage(this.gemImage, this.slideX, 25, 20);
            g.setClip(this.slideX, 80, 30, 33);
            g.drawImage(this.gemImage, this.slideX, 20, 20);
            applyClip(g);
            g.setColor(0, 0, 0);
            g.drawString("" + this.collected[0], this.slideX + 36, 57, 36);
            g.drawString("" + this.collected[1], this.slideX + 36, 84, 36);
            g.drawString("" + this.collected[2], this.slideX + 36, 114, 36);
        }
        // the bomb image is a strip: the first frame while the timer is high, then the second one
        if (this.shakeTimer >= 6) {
            // Both frames are centred on hero x + 10. The 42 px first frame starts 21 px left of
            // that point. The 58 px second frame starts 29 px left and is drawn a further 42 px
            // left, so only image columns 42 to 99 show.
            int boltX = this.hero.getX() + 10 - 21;
            int boltY = this.hero.getY() + 15 - this.bombImage.getHeight() / 2;

            g.setClip(boltX, boltY, 42, 60);
            g.drawImage(this.bombImage, boltX, boltY, 20);
        } else if (this.shakeTimer >= 4) {
            int boltX = this.hero.getX() + 10 - 29;
            int boltY = this.hero.getY() + 15 - this.bombImage.getHeight() / 2;

            g.setClip(boltX, boltY, 58, 60);
            g.drawImage(this.bombImage, boltX - 42, boltY, 20);
        }
        // Once the hud has nothing left, the score board panel shows the final score.
        if (hud.isEmpty()) {
            scoreBoard.drawPanel(g, "你得了" + hud.getScore() + "分", hud.getScore(), 0, -100);
        }
    }

    /**
     * Fills the background with 6 px bands shading from blue to white. Band n gets red and green n
     * × 8, capped at 255. For example, band 10 (y 60) is (80, 80, 255), and every band from 32 (y
     * 192) onward is white. The do-while always draws at least one band.
     */
    public void draw(Graphics g) {
        applyClip(g);
        int t = 0;
        int i = 6;
        do {
            int red = t / i * 8;
            if (red > 255) {
                red = 255;
            }
            g.setColor(red, red, 255);
            g.fillRect(0 + this.offsetX, t + this.offsetY, this.game.getWidth(), i);
            t += i;
        } while (t < this.game.getHeight());
    }

    /**
     * Order matters. setupMap needs levels from generateLevel and the hero created here. The hud
     * size needs grid. bombDamage needs the tileLayer that setupMap fetches. The registry must
     * hold the four entries read below.
     */
    public void init() {
        this.gameOver = false;
        this.busy = false;
        // A fresh array on every call, so restart begins with zero counts.
        this.collected = new int[3];
        this.slidePhase = 0;
        this.clickCount = 0;

        generateLevel();
        this.map = ((MapManager) BaseGameCanvas.getRegistry().get("game_map"));
        this.scene = ((ObjectGrid) BaseGameCanvas.getRegistry().get("game_scene"));
        this.view = ((GameView) BaseGameCanvas.getRegistry().get("game_view"));
        this.view.setListener(this);
        this.scoreBoard = ((ScorePanel) BaseGameCanvas.getRegistry().get("score_mgr"));
        this.view.setViewport(60, 140, 120, 140);
        this.messageBox = new SlidingPanel(this.game);
        this.messageBox.setListener(this);
        addChild(this.messageBox);
        this.hero = new HeroSprite();
        this.hero.setVisible(false);
        setupMap();
        // grid.length squared, which is 225 for the 15×15 grid.
        this.hud = new ScoreHud(this.grid.length * this.grid.length, this);

        addChild(this.hud);
        for (int i = 0; i < 3; i++) {
            addChild(new Cloud(this.random, this, 0));
        }
        this.shakeTimer = 0;
        this.foundCount = 0;
        this.revealCount = 0;
        this.bombImage = ImageLoader.getCachedImage("dig/bomb.png");
        this.beanImage = ImageLoader.getCachedImage("dig/bean.png");
        this.gemImage = ImageLoader.getCachedImage("dig/gem.png");

        // Takes the y of the position tileLayer gives for cell (15, 15), one past the last row and
        // column, and adds 20.
        this.bombDamage = (this.tileLayer.getPosition(this.grid.length, this.grid.length, 0).getY() + 20);

        this.quitImage = ImageLoader.getCachedImage("common/quit1.png");
        // Same corner and size as the quit image drawn with anchor 40 in drawChildren.
        this.quitButton = new Bounds(this.game.getWidth() - this.quitImage.getWidth(), this.game
                .getHeight() - this.quitImage.getHeight(), this.quitImage.getWidth(), this.quitImage
                .getHeight());
    }

    public Image getGemImage() {
        return this.gemImage;
    }

    /**
     * clearChildren runs first so that the message box, hud, clouds and effect sprites of the last
     * round are gone before init adds new ones.
     */
    public void restart() {
        clearChildren();
        init();
    }

    private void generateLevel() {
        // Seeded with the current time, so each run gets a new layout.
        this.random = new Random(System.currentTimeMillis());
        this.levelIndex = 0;

        this.levels = new int[1][15][15][2];
        for (int y = 0; y < this.levels[this.levelIndex].length; y++) {
            for (int x = 0; x < this.levels[this.levelIndex][y].length; x++) {
                // >>> 1 clears the sign bit, so % 3 yields 0 to 2 and the tile code is 4 to 6.
                this.levels[0][y][x][0] = ((this.random.nextInt() >>> 1) % 3 + 4);
            }
        }
        for (int y = 0; y < this.levels[this.levelIndex].length; y++) {
            for (int x = 0; x < this.levels[this.levelIndex][y].length; x++) {
                int occupied;
                // Cells in row 0 or column 0 draw from 0 to 49 instead of 0 to 99, so value 7
                // lands there with chance 8/50 rather than 8/100.
                if ((y != 0) && (x != 0)) {
                    occupied = (this.random.nextInt() >>> 1) % 100;
                } else {
                    occupied = (this.random.nextInt() >>> 1) % 50;
                }
                int block = occupied < 8 ? 7 : 0;
                this.levels[0][y][x][1] = block;
            }
        }
        this.grid = new int[this.levels[this.levelIndex].length][this.levels[this.levelIndex].length];
        this.cellCount = this.grid.length * this.grid.length;
        // After float truncation for 225 cells this places 33 of type 1, 22 of type 2, 11 each of
        // types 3 and 4, and 18 of type 5, each stored negated as hidden.
        placeItems(1, (int) (this.cellCount * 0.15F));
        placeItems(2, (int) (this.cellCount * 0.1F));
        placeItems(3, (int) (this.cellCount * 0.05F));
        placeItems(4, (int) (this.cellCount * 0.05F));
        placeItems(5, (int) (this.cellCount * 0.08F));
        // Must equal the sum of the amounts placed above, because render ends the reveal stage
        // only when exactly this many reveals are counted.
        this.treasureTotal = ((int) (this.cellCount * 0.15F) + (int) (this.cellCount * 0.1F) + (int) (this.cellCount * 0.05F) + (int) (this.cellCount * 0.05F) + (int) (this.cellCount * 0.08F));
    }

    /**
     * Draws random indices 0 to 224, where row is pos / 15 and column is pos % 15. It retries
     * until amount empty cells hold -type, so it needs at least that many empty, allowed cells
     * left.
     */
    private void placeItems(int type, int amount) {
        int remaining = amount;
        while (remaining > 0) {
            int pos = Math.abs(this.random.nextInt() % this.cellCount);
            if ((type == 4) || (type == 5)) {
                // mines and traps stay off the centre row and column
                if ((pos / this.grid.length != this.levels[this.levelIndex].length / 2) && (pos % this.grid.length != this.levels[this.levelIndex].length / 2)) {
                    // Row 7 and column 7 also hold the hero's start cell, set in setupMap.
                    if (this.grid[(pos / this.grid.length)][(pos % this.grid.length)] == 0) {
                        this.grid[(pos / this.grid.length)][(pos % this.grid.length)] = (-type);
                        remaining--;
                    }
                }
            } else if (this.grid[(pos / this.grid.length)][(pos % this.grid.length)] == 0) {
                this.grid[(pos / this.grid.length)][(pos % this.grid.length)] = (-type);
                remaining--;
            }
        }
    }

    /**
     * Picks a random start index and a direction of +1 or -1, then walks the row-major order until
     * it has uncovered 1 to 5 hidden items or has left the grid. Each hidden item is made positive
     * and counted. Types 1 to 3 get a FallingBean and types 4 and 5 a HighTile. The walk crosses
     * row ends: from pos 14 with +1 it moves on to row 1, column 0.
     */
    private void spawnEffects() {
        // Stops once every item is uncovered; render still waits for revealCount before play
        // starts.
        if (this.foundCount == this.treasureTotal) {
            return;
        }
        if (this.frameCount % 1 == 0) {
            int pos = (this.random.nextInt() >>> 1) % this.cellCount;
            int remaining = (this.random.nextInt() >>> 1) % 5 + 1;
            int direction = (this.random.nextInt() >>> 1) % 2;
            if (direction == 0) {
                direction = -1;
            }
            do {
                int row = pos / this.grid.length;
                int col = pos % this.grid.length;
                if (this.grid[row][col] < 0) {
                    this.grid[row][col] = (-this.grid[row][col]);
                    remaining--;
                    this.foundCount += 1;
                    Point loc = this.tileLayer.getPosition(row, col, 0);
                    if ((this.grid[row][col] != 5) && (this.grid[row][col] != 4)) {
                        addChild(new FallingBean(loc.x, loc.y, this.bombDamage, this.random, this));
                    } else {
                        addChild(new HighTile(loc.x, loc.y, 1, this.random, this));
                    }
                }
                pos += direction;
            } while ((pos >= 0) && (pos < this.cellCount) && (remaining > 0));
        }
    }

    public void countReveal() {
        this.revealCount += 1;
    }

    /**
     * Clears the view, loads levels[0] with the 3dmap image into the MapManager and keeps its grid
     * as tileLayer. It then puts the hero on cell (7, 7) of layer 1 and centres the view on a
     * point 20 px above the middle of the hero's top edge.
     */
    public void setupMap() {
        this.view.reset();
        this.map.load(this.levels[this.levelIndex], null, ImageLoader.getCachedImage("dig/3dmap.png"), 28, 23);
        this.tileLayer = ((TileMapLayer) this.map.getGrid());
        this.tileLayer.setOffsetX(14);
        this.tileLayer.setOffsetY(7);
        this.tileLayer.setPixelShift(8);
        this.tileLayer.setPosition(this.game.getWidth() / 2, 5);
        this.hero.getController().setAnimation(1, 1);
        this.view.getTileMap().place(this.hero, this.levels[this.levelIndex].length / 2, this.levels[this.levelIndex].length / 2, 1);
        this.view.centerOn(this.hero.getX() + this.hero.getWidth() / 2, this.hero.getY() - 20);
        this.hero.getController().setSpeed(SpriteMover.tileSize * 6 / 2);
    }

    /**
     * Alternates on each tick. On an even timer it moves the view by a random -5 to 5 on each axis
     * and adds that to the running offset. On an odd timer it moves everything back by the sum.
     * For example, 8 might shift by (3, -2) and 7 then shifts by (-3, 2).
     */
    private void shakeView() {
        if (this.shakeTimer % 2 == 0) {
            int offsetX = this.random.nextInt() % 6;
            int offsetY = this.random.nextInt() % 6;

            this.shakeOffsetX += offsetX;
            this.shakeOffsetY += offsetY;
            this.view.moveAll(offsetX, offsetY);
        } else {
            this.view.moveAll(-this.shakeOffsetX, -this.shakeOffsetY);
            this.shakeOffsetX = 0;
            this.shakeOffsetY = 0;
        }
        this.shakeTimer -= 1;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void render(Graphics g) {
        // Key code -10 or a tap on quitButton toggles the pause menu, except while the score board
        // is open. The frame ends after the toggle, so the same input is not handled as play as
        // well.
        if ((!this.scoreBoard.isOpen()) && ((this.game.getKeyCode() == -10) || ((this.game.getPointer() != null) && (this.quitButton.fitsWithin(this.game.getPointer()))))) {
            this.game.saveKeyState();
            this.game.clearPointer();
            if (!this.paused) {
                if (this.menu == null) {
                    // The menu is created once and then reused for every pause.
                    this.menu = new MenuPanel(this.game);
                }
                addChildAt(this.menu, 0);
                this.paused = true;
            } else {
                removeChild(this.menu);
                this.paused = false;
            }
            return;
        }
        if (this.paused) {
            if (this.game.getPointer() != null) {
                if (this.menu.getStartButton().fitsWithin(this.game.getPointer())) {
                    removeChild(this.menu);
                    this.paused = false;
                } else if (this.menu.getExitButton().fitsWithin(this.game.getPointer())) {
                    this.paused = false;
                    this.gameOver = true;
                    // Reducing the hud by all it has left empties it, and an empty hud makes
                    // render open the score board.
                    this.hud.reduce(this.hud.getRemaining());
                }
                this.game.clearPointer();
            } else {
                // 256, 64 and 2 match the GameCanvas key-state bits for fire, down and up. Fire
                // picks the selected entry, where index 0 resumes and any other index exits.
                switch (this.game.getKeyStates()) {
                    case 256:
                        if (this.menu.getSelectedIndex() == 0) {
                            removeChild(this.menu);
                            this.paused = false;
                        } else {
                            this.paused = false;
                            this.gameOver = true;
                            this.hud.reduce(this.hud.getRemaining());
                        }
                        this.game.saveKeyState();
                        break;
                    case 64:
                        this.menu.moveSelection(1);
                        break;
                    case 2:
                        this.menu.moveSelection(-1);
                }
            }
        }
        if (!this.gameOver) {
            spawnEffects();
            // The reveal stage ends here: the hero shows, play starts, the side panel starts
            // sliding and the registry drops two image entries.
            if (this.revealCount == this.treasureTotal) {
                this.hero.setVisible(true);
                this.gameOver = true;
                this.slidePhase += 1;
                BaseGameCanvas.getRegistry().remove("dig/hightile.png");
                BaseGameCanvas.getRegistry().remove("dig/bean.png");

                this.hud.setDrain(1);
            }
        } else {
            // The shake runs every frame while the timer is positive. At 0 the view moves back by
            // any offset left, and the timer drops to -1 so the move back happens only once.
            if (this.shakeTimer > 0) {
                shakeView();
            } else if (this.shakeTimer == 0) {
                this.view.moveAll(-this.shakeOffsetX, -this.shakeOffsetY);
                this.shakeTimer -= 1;
            }
            if (this.paused) {
                return;
            }
            if (this.hud.isEmpty()) {
                // The score board opens only once, and frameCount restarts from 0 at that moment.
                if (!this.scoreBoard.isOpen()) {
                    this.scoreBoard.open();
                    this.frameCount = 0;
                }
                this.game.saveKeyState();
            } else {
                switch (this.game.getKeyStates()) {
                    case 256:
                        this.game.saveKeyState();
                        // Fire digs the cell the hero's controller targets, but only when the hero
                        // stands still, no message is sliding and no dig is in progress.
                        if ((!this.hero.getController().isMoving()) && (!this.messageBox.isSliding()) && (!this.busy)) {
                            int[] t = this.hero.getController().getTarget();
                            int mapType = this.tileLayer.getCell(t[0], t[1], 0);
                            // Tile codes 1, 2 and 3 are written for dug, trap and mine cells, so
                            // those cells can't be dug again.
                            if ((mapType != 2) && (mapType != 1) && (mapType != 3)) {
                                this.savedDirection = this.hero.getController().getDirection();
                                this.savedState = this.hero.getController().getState();
                                this.hero.getController().setAnimation(9, 3);
                                // Items 1 to 3 score, show a bouncing sprite of that item index
                                // and add to collected. Any other value, including 4, 5 and 0,
                                // takes the default branch, which only clears the cell and shows
                                // the other kind of bouncing sprite.
                                switch (this.grid[t[0]][t[1]]) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        this.hud.addBonus(this.grid[t[0]][t[1]]);
                                        addChild(new BouncingSprite(this.hero.getX() + this.hero.getWidth() / 2, this.hero.getY() + this.hero.getHeight() - 15, this.grid[t[0]][t[1]] - 1, false, this));

                                        this.collected[(this.grid[t[0]][t[1]] - 1)] += 1;
                                        this.grid[t[0]][t[1]] = 0;
                                        break;
                                    default:
                                        this.grid[t[0]][t[1]] = 0;
                                        addChild(new BouncingSprite(this.hero.getX() + this.hero.getWidth() / 2, this.hero.getY() + this.hero.getHeight() - 15, this.grid[t[0]][t[1]] - 1, true, this));
                                }
                                // busy stays true until onBarEvent receives a level 2 event. The
                                // tile becomes code 1 and its layer 1 entry is cleared.
                                this.busy = true;
                                this.tileLayer.setCell(t[0], t[1], 0, 1);
                                this.tileLayer.setCell(t[0], t[1], 1, 0);
                            }
                        }
                        break;
                    default:
                        // Any other nonzero key state moves the hero, under the same three
                        // conditions as digging.
                        if ((this.game.getKeyStates() != 0) && (!this.messageBox.isSliding()) && (!this.busy)) {
                            this.hero.move(this.game.getKeyStates());
                        }
                }
                this.view.getTileMap().updateAll();
            }
        }
    }

    /**
     * Level 1 looks up the item at the hero's target cell. A mine (4) shows a message, plays
     * animation 9/5, starts an 8-tick shake, clears the cell, marks the tile 3 and takes a fifth
     * of the hud's maximum. A trap (5) shows a message held four times longer, raises the hud
     * drain to 3 and marks the tile 2. The trap leaves the grid value as it is.
     */
    public void onBarEvent(BarEvent e) {
        int[] t;
        switch (e.getLevel()) {
            case 1:
                t = this.hero.getController().getTarget();
                switch (this.grid[t[0]][t[1]]) {
                    case 4:
                        this.messageBox.setText("天哪,踩到地雷了。#%!");
                        this.savedDirection = this.hero.getController().getDirection();
                        this.savedState = this.hero.getController().getState();
                        this.hero.getController().setAnimation(9, 5);
                        this.messageBox.setHoldTicks(5);
                        this.messageBox.show();
                        this.shakeTimer = 8;
                        this.grid[t[0]][t[1]] = 0;
                        this.tileLayer.setCell(t[0], t[1], 0, 3);
                        this.tileLayer.setCell(t[0], t[1], 1, 0);
                        this.hud.reduce(this.hud.getMaxValue() / 5);
                        // Runs once here so the first offset applies at once; the timer goes from
                        // 8 to 7.
                        shakeView();
                        break;
                    case 5:
                        this.messageBox.setText("不好,这里有陷阱,救命!");
                        this.savedDirection = this.hero.getController().getDirection();
                        this.savedState = this.hero.getController().getState();
                        this.hero.getController().setAnimation(9, 4);
                        this.messageBox.setHoldTicks(20);
                        this.messageBox.show();
                        this.hud.setDrain(3);
                        this.tileLayer.setCell(t[0], t[1], 0, 2);
                        this.tileLayer.setCell(t[0], t[1], 1, 0);
                }
                break;
            // Level 2 ends the episode. It allows input again and stops a running shake, so render
            // moves the view back. It also resets the drain to 1 and restores the saved animation.
            case 2:
                this.busy = false;
                if (this.shakeTimer > 0) {
                    this.shakeTimer = 0;
                }
                this.hud.setDrain(1);
                this.hero.getController().setAnimation(this.savedDirection, this.savedState);
                this.savedDirection = (this.savedState = 0);
                this.messageBox.setHidden(false);
        }
    }

    public void dispose() {
        // Clears every registry entry, including the four that init reads, so those entries must
        // be registered again before another init.
        BaseGameCanvas.getRegistry().clear();
    }
}
