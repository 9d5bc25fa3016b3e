/*
 * Runs the climbing level: a player sprite rides ice floors that drift down the screen, jumps
 * between them, is hit by falling ice drops, and wins by standing on a goal floor after the
 * progress bar drains. initLevel builds the first seven floors. Each render call checks for a win
 * or loss, runs checkCollisions, scrollWorld and fallPlayer, spawns and culls drops, applies the
 * key state and advances any jump through updateJump. Every floor lives in floors, and those
 * currently on screen are also kept in platforms, which all landing and bounce tests scan.
 * createFloor replaces floors that scroll off the bottom, using where the last three floors sit.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class ClimbScene extends Panel implements Resettable {

    private GirlPlayer player;
    /**
     * Scratch slot for the floor most recently built in initLevel or checkCollisions; gameplay
     * reads floors and platforms instead.
     */
    private IceFloor currentFloor = null;
    /**
     * On-screen subset of floors, filled by checkCollisions when a floor's Y is between 0 and 340;
     * every landing, head-bump and bounce test iterates this list.
     */
    private Vector platforms;
    /**
     * All generated floors in creation order; createFloor reads the last three entries, so this
     * must hold at least three.
     */
    private Vector floors;
    /**
     * Frames into the current jump: calls with 1 to 20 rise, 21 to 40 descend, and reaching 40
     * ends the jump.
     */
    private int jumpTimer;
    /**
     * Pixels the player is pushed down on each even frame; floors always move 1, so at the initial
     * value of 1 player and floors drift together.
     */
    private int scrollSpeed;
    /**
     * Drives the even-frame scroll and the drop spawn every 130 frames; it wraps to 0 before
     * overflowing.
     */
    private int frameCount;
    /**
     * Separate counter for the cloud animation, advanced only in drawChildren.
     */
    private int tick;
    private Random random;
    /**
     * True while the player is in free fall; fallPlayer then moves him 3 pixels per frame, and a
     * fire press cannot start a jump.
     */
    private boolean falling;
    private int jumpStep;
    /**
     * Vertical slack for landing and head-bump tests, each accepting plus or minus half of it,
     * which is 2 pixels with the value 4 that initLevel computes.
     */
    private float jumpTolerance;
    private IceBackground background;
    private Image cloudImage = null;

    private Image quitImage = null;
    /**
     * Scroll of the cloud strip, kept between -176 and -1, so the stacked 176-pixel tiles always
     * cover at least y 0 to 352.
     */
    private int cloudOffset;
    /**
     * Live ice drops; render adds one every 130 frames and removes those whose Y passes 340.
     */
    private Vector hazards;
    private IceDrop hazard = null;

    // 奖励提示管理器
    private ScorePanel overlay;

    /**
     * Set by a win, by a pointer on the quit image, or by the player's Y passing 400; render then
     * tears the level down and shows the overlay.
     */
    private boolean gameOver;
    /**
     * Picks which message the overlay shows once gameOver is set.
     */
    private boolean won;
    /**
     * Box of the quit image that drawChildren paints at (200, 300).
     */
    private Bounds goalArea;
    /**
     * Floor added when the progress bar's remaining value reaches 200; standing on it once the bar
     * is exhausted wins.
     */
    private IceFloor goalFloor;

    private ProgressBar progressBar = null;

    /**
     * Only builds a level and never removes old children, so onShow and onRestart clear children
     * before calling it.
     */
    public void init() {
        initLevel();
    }

    /**
     * Paints the clouds before the scene's children so that they appear behind, then the quit
     * image on top at the spot goalArea covers.
     */
    public void drawChildren(Graphics g) {

        // 背景图片绘制，需要在组件绘制前
        if (this.tick == Integer.MAX_VALUE) {
            // Wrapping before the increment keeps tick positive, so tick % 10 cycles normally.
            this.tick = 0;
        }

        this.tick++;

        // Three copies at y = 176 * i - cloudOffset: with the offset at -176 they sit at 0, 176
        // and 352, and as the offset climbs toward 0 they slide upward.
        for (int i = -1; i < 2; i++) {
            g.drawImage(cloudImage, 0, 11 * 16 * i - this.cloudOffset,
                    Graphics.LEFT | Graphics.TOP);
        }

        // One pixel every 10 ticks; when the offset reaches 0 it jumps back to -176, which shows
        // the same picture because the tiles repeat every 176 pixels.
        if (Math.abs(this.tick % 10) == 0) {
            this.cloudOffset++;
            if (this.cloudOffset == 0) {
                this.cloudOffset = -(11 * 16);
            }
        }

        super.drawChildren(g);

        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner is at (200,
        // 300), matching goalArea.
        g.drawImage(quitImage, 200, 300, 20);

    }

    /**
     * Advances one frame of play; its only drawing is the end-game overlay. The win and loss
     * checks run first. Collisions and scrolling then settle the player's rope before the fall,
     * the key input and the jump step use it.
     */
    public void render(Graphics g) {

        // 添加过关区域
        if (progressBar.getRemaining() == 200) {
            // The bar starts at 5000 and loses 4 per draw, so it lands exactly on 200 after 1200
            // draws; from then on checkCollisions stops recycling floors, and this floor is
            // appended after the regular ones.
            goalFloor = createFloor();
            floors.addElement(goalFloor);
        }
        // 胜利判定
        if (progressBar.isExhausted() && player.getRope() != null
                && goalFloor != null && player.getRope() == goalFloor) {
            // A win needs the drained bar and the player's rope being the goal floor object
            // itself.
            won = true;
            gameOver = true;
        }
        // 点击退出按钮

        if (game.getPointer() != null && goalArea.fitsWithin(game.getPointer())) {
            // A pointer accepted by goalArea ends the run with won still false, so the loss
            // message is shown.
            gameOver = true;
        }
        if (gameOver) {

            // Emptying floors and platforms leaves the collision and landing loops below nothing
            // to scan; the overlay is redrawn every frame while gameOver stays set.
            removeChild(progressBar);
            removeChild(player);
            while (!floors.isEmpty()) {
                removeChild((IceFloor) floors.elementAt(0));
                floors.removeElementAt(0);
            }
            while (!platforms.isEmpty()) {
                removeChild((IceFloor) platforms.elementAt(0));
                platforms.removeElementAt(0);
            }
            if (won) {
                // The overlay is opened only once, and later frames just redraw the panel.
                if (!overlay.isOpen()) {
                    overlay.open();
                }

                overlay.drawPanel(g, "恭喜您登上山顶！！", 1, -30, -10);

            } else {
                if (!overlay.isOpen()) {
                    overlay.open();
                }

                overlay.drawPanel(g, "你一个失手，摔下了万丈深渊。", 0, -30, -10);
            }

            game.saveKeyState();

        }

        if (this.frameCount == Integer.MAX_VALUE) {
            this.frameCount = 0;
        }

        this.frameCount++;

        // Below Y 320 the player is put into state 4, the same state an ice-drop hit sets; past Y
        // 400 the run is lost.
        if (this.player.getState() != 4
                && player.getY() >= 320) {
            this.player.setState(4);
        }

        if (player.getY() > 400) {
            gameOver = true;
        }
        // move the player through the level on a constant speed
        // and handle sprite collisions

        checkCollisions();
        // checkCollisions has already set falling and the rope, scrollWorld carries the player
        // with that rope, and only then does fallPlayer move a falling player.
        scrollWorld();
        // make level scroll and player fall from floor

        if (this.falling) {
            fallPlayer();
        }

        // spawn an ice drop every 130 frames

        if ((this.frameCount % 130) == 0) {
            // One new drop every 130 frames, in addition to the one initLevel creates.
            this.hazard = new IceDrop();
            this.hazards.addElement(hazard);
            addChild(hazard);
        }

        // loop through list of ice drops and clean up dropped drops

        if (!this.hazards.isEmpty()) {
            for (int i = 0; i < this.hazards.size(); i++) {
                // A drop whose Y is past 340 is off screen and is removed from both the scene and
                // the list.
                if (((IceDrop) this.hazards.elementAt(i)).getY() > 340) {
                    removeChild(((IceDrop) this.hazards.elementAt(i)));
                    this.hazards.removeElement(this.hazards.elementAt(i));
                }
            }
        }

        // player jumps or moves left or right, depending which key is pressed

        switch (game.getKeyStates()) {
            // getKeyStates is compared as a whole bitmask, so only a lone left, right or fire
            // press matches; combined presses fall to the default branch.
            case GameCanvas.LEFT_PRESSED:

                // setDirection(false) selects direction -1, and each step moves the player grip
                // pixels times the direction.
                this.player.setState(2);

                // On a moving floor the direction is turned before the step, so the press moves
                // left at once; otherwise the step uses the previous direction and the turn
                // applies from the next frame.
                if ((this.player.getRope() != null)
                        && (this.player.getRope().isMoving())) {
                    if (this.player.getDirection() != -1) {
                        this.player.setDirection(false);
                    }

                    this.player.translate(
                            this.player.getGrip()
                                    * this.player.getDirection(), 0);
                } else {
                    this.player.translate(
                            this.player.getGrip()
                                    * this.player.getDirection(), 0);

                    if (this.player.getDirection() != -1) {
                        this.player.setDirection(false);
                    }
                }
                break;

            case GameCanvas.RIGHT_PRESSED:

                this.player.setState(1);

                if ((this.player.getRope() != null)
                        && (this.player.getRope().isMoving())) {
                    if (this.player.getDirection() != 1) {
                        this.player.setDirection(true);
                    }

                    this.player.translate(
                            this.player.getGrip()
                                    * this.player.getDirection(), 0);
                } else {
                    this.player.translate(
                            this.player.getGrip()
                                    * this.player.getDirection(), 0);

                    if (this.player.getDirection() != 1) {
                        this.player.setDirection(true);
                    }
                }
                break;

            case GameCanvas.FIRE_PRESSED:
                // Setting grabbed starts a jump, which render advances below through updateJump;
                // the press is ignored during a fall.
                if (!this.falling) {
                    this.player.setGrabbed(true);
                }

                break;

            default:
                // With no matching key the player returns to state 0, unless falling, which keeps
                // the fall state 3.
                if (!this.falling) {
                    this.player.setState(0);
                }
                break;
        }

        /**
         * if the player is about to collide with either side of the screen, the
         * direction is reversed, and he bounces off of the screen
         */

        if (this.player.getX() > 195) {

            // go leftwards
            this.player.setDirection(false);
        } else if (this.player.getX() < this.player.getWidth2()) {

            // go rightwards
            this.player.setDirection(true);
        }

        // this is the jumping chunk of code
        if (this.player.isGrabbed()) {

            // jumpTimer rises before each updateJump call, so the calls see 1 to 40: 20 rising and
            // 20 falling steps of jumpStep (4 pixels), 80 pixels each way.
            if (this.jumpTimer < 40) {
                this.jumpTimer++;
                updateJump();
            } else {
                // let the player go

                this.player.setGrabbed(false);
                // Back at 0 a new fire press starts a full jump; a landing in updateJump sets 40,
                // so this release happens on the next frame.
                this.jumpTimer = 0;
            }
        }

    }

    /**
     * Takes one jump step and handles two contacts: while rising, a head bump under a platform
     * cuts the climb short; while descending, feet near a platform top land the player on it. When
     * it takes a step without landing, it clears the rope.
     */
    public void updateJump() {
        if (this.player.getDirection() == 1) {
            this.player.setState(1);
        } else {
            this.player.setState(2);
        }

        // jump up
        if (this.jumpTimer <= 20) {
            // Head-bump test: the hitbox must overlap the platform horizontally, and its top must
            // be within jumpTolerance / 2 of the platform's underside (Y plus height).
            for (int i = 0; i < this.platforms.size(); i++) {
                if ((((IceFloor) this.platforms.elementAt(i))
                        .getX() <= this.player.getHitbox().getX()
                        + this.player.getHitbox().getWidth())
                        && (((IceFloor) this.platforms.elementAt(i)).getX() + (((IceFloor) this.platforms
                                .elementAt(i)).getWidth2()) >= this.player
                                .getHitbox().getX())
                        && (this.player.getHitbox().getY() <= ((IceFloor) this.platforms
                                .elementAt(i))
                                .getY()
                                + ((IceFloor) this.platforms.elementAt(i))
                                .getHeight2()
                                + jumpTolerance / 2)
                        && (this.player.getHitbox().getY() >= ((IceFloor) this.platforms
                                .elementAt(i))
                                .getY()
                                + ((IceFloor) this.platforms.elementAt(i))
                                .getHeight2()
                                - jumpTolerance / 2)) {

                    // Jumps ahead so the descent takes as many steps as the climb: a bump at 10
                    // adds 21, giving 31, which leaves the calls 32 to 40, nine descent steps
                    // after nine climbing steps.
                    this.jumpTimer += (40 - (this.jumpTimer) * 2 + 1);
                    return;
                }
            }
            this.player.translate(0, -this.jumpStep);
        }

        // fall back down
        else {

            // Landing test: the hitbox's horizontal centre must be over the platform, and its
            // bottom must be within jumpTolerance / 2 of the platform's top.
            for (int i = 0; i < this.platforms.size(); i++) {
                if ((((IceFloor) this.platforms.elementAt(i))
                        .getX() <= this.player.getHitbox().getX()
                        + this.player.getHitbox().getWidth() / 2)
                        && (((IceFloor) this.platforms.elementAt(i)).getX() + (((IceFloor) this.platforms
                                .elementAt(i)).getWidth2()) >= this.player
                                .getHitbox().getX()
                                + this.player.getHitbox().getWidth()
                                / 2)
                        && ((this.player.getHitbox().getY() + this.player
                                .getHitbox().getHeight())
                                <= ((IceFloor) this.platforms
                                .elementAt(i))
                                .getY()
                                + jumpTolerance / 2)
                        && ((this.player.getHitbox().getY() + this.player
                                .getHitbox().getHeight()) >= ((IceFloor) this.platforms
                                .elementAt(i))
                                .getY()
                                - jumpTolerance / 2)) {

                    // Snaps the player onto the platform's top edge, keeping his X, and makes the
                    // platform his rope.
                    this.player.setPosition(this.player.getX(),
                            ((IceFloor) this.platforms.elementAt(i)).getY()
                            - this.player.getHeight2());

                    this.player.setRope(((IceFloor) this.platforms
                            .elementAt(i)));
                    this.falling = false;
                    // Setting 40 makes render release the jump on the next frame instead of
                    // continuing the descent.
                    this.jumpTimer = 40;
                    return;

                }
            } // for
            this.player.translate(0, this.jumpStep);

        }
        // Reached only after a step with no contact, so a player in mid-jump never keeps a rope.
        this.player.setRope((IceFloor) null);
    }

    /**
     * Builds a fresh level. onRestart also calls it, so every field is reassigned here.
     */
    private void initLevel() {

        this.gameOver = false;
        this.won = false;

        // The squared terms are multiplied by 0, so this is 4t - 4(t - 1) = 4 whatever jumpTimer
        // holds; with no fraction, the rounding below gives jumpStep 4.
        this.jumpTolerance = (0 * this.jumpTimer * this.jumpTimer + 4 * this.jumpTimer)
                - (0 * (this.jumpTimer - 1) * (this.jumpTimer - 1) + 4 * (this.jumpTimer - 1));

        if ((this.jumpTolerance - (int) this.jumpTolerance) >= 0.5) {
            this.jumpStep = (int) this.jumpTolerance + 1;
        } else {
            this.jumpStep = (int) this.jumpTolerance;
        }

        this.quitImage = ImageLoader.getCachedImage("/common/quit1.png");
        this.goalArea = new Bounds(200, 300, quitImage.getWidth(),
                this.quitImage.getHeight());

        this.floors = new Vector();

        // 1000 becomes a 5000-point bar that loses 4 per draw, falling below zero after 1251
        // draws.
        progressBar = new ProgressBar(1000);
        progressBar.setDrainRate(4);
        addChild(progressBar);

        this.player = new GirlPlayer();
        this.random = new Random();
        addChild(player);

        // 写死生成初始平台
        this.currentFloor = new IceFloor();
        // Only this starting floor becomes a child here; the six generated ones join the scene
        // once checkCollisions finds them between Y 0 and 340.
        this.currentFloor.setPosition(100, 200 + this.player.getHeight2());
        this.currentFloor.setType((byte) 0);
        addChild(this.currentFloor);
        this.floors.addElement(this.currentFloor);

        // Each generated floor is built from the one before it with a fixed integer argument, so
        // the opening layout varies only by what IceFloor draws from random.
        this.currentFloor = new IceFloor(this.random, 30,
                (IceFloor) this.floors.lastElement(), false);
        this.floors.addElement(this.currentFloor);

        this.currentFloor = new IceFloor(this.random, -90,
                (IceFloor) this.floors.lastElement(), false);
        this.floors.addElement(this.currentFloor);

        this.currentFloor = new IceFloor(this.random, 110,
                (IceFloor) this.floors.lastElement(), true);
        this.floors.addElement(this.currentFloor);

        this.currentFloor = new IceFloor(this.random, -55,
                (IceFloor) this.floors.lastElement(), false);
        this.floors.addElement(this.currentFloor);

        this.currentFloor = new IceFloor(this.random, 50,
                (IceFloor) this.floors.lastElement(), false);
        this.floors.addElement(this.currentFloor);

        this.currentFloor = new IceFloor(this.random, -60,
                (IceFloor) this.floors.lastElement(), false);
        this.floors.addElement(this.currentFloor);

        this.cloudImage = ImageLoader.getCachedImage("/climb/cloud.png");

        // Starts empty; checkCollisions fills it on the first frame.
        this.platforms = new Vector();

        this.jumpTimer = 0;
        this.scrollSpeed = 1;

        // -176 is one cloud tile height, the same value drawChildren resets to.
        this.cloudOffset = -(11 * 16);

        this.falling = false;

        this.background = new IceBackground();
        addChild(this.background);

        this.hazards = new Vector();
        // One drop exists from the start, and render adds more every 130 frames.
        this.hazard = new IceDrop();
        this.hazards.addElement(this.hazard);
        addChild(this.hazard);

        // getOverlay hands this panel to ClimbCanvas, which routes input to it.
        overlay = new ScorePanel(7);

    }

    /**
     * Builds the next floor from the last three in floors, so at least three must exist. The
     * branch depends on how far the last floor reaches (X + width + range): under 90, under 150,
     * or more. Each branch picks a placement at random and rebuilds the floor when it would sit
     * too close to the second-last floor, reach too far right, or sit too near the left edge.
     */
    private IceFloor createFloor() {

        IceFloor lastFloor = (IceFloor) floors.lastElement();
        IceFloor secondLastFloor = (IceFloor) floors.elementAt(floors.size() - 2);
        IceFloor thirdLastFloor = (IceFloor) floors.elementAt(floors.size() - 3);
        IceFloor currentFloor;

        // Reach under 90: every choice in this branch passes a positive argument;
        // Math.abs(nextInt() % 10) adds 0 to 9.
        if ((lastFloor.getX() + lastFloor.getWidth2() + lastFloor.getRange()) < 90) {

            // The anchored placement is tried half the time, and only when the second-last floor's
            // Y differs from both its neighbours.
            if ((Math.abs(random.nextInt()) % 2 == 0)
                    && (secondLastFloor.getY() != lastFloor.getY())
                    && (secondLastFloor.getY() != thirdLastFloor.getY())) {
                System.out.println("in Condition1_1!!");
                boolean anchor = true;

                currentFloor = new IceFloor(this.random, lastFloor.getWidth2() + 40
                        + Math.abs(this.random.nextInt() % 10), lastFloor, anchor);

                // Rebuilt unanchored with 35 to 44 added to the width when a stationary
                // second-last floor would be within 30 of the new one at both the left-edge and
                // the right-edge difference.
                if (anchor
                        && ((!secondLastFloor.isMoving()) && (currentFloor.getX()
                        - secondLastFloor.getX() < 30)
                        && (secondLastFloor.getX() + secondLastFloor.getWidth2()
                        - currentFloor.getX() - currentFloor
                        .getWidth2() < 30))) {
                    currentFloor = new IceFloor(this.random, lastFloor.getWidth2()
                            + 35 + Math.abs(this.random.nextInt() % 10), lastFloor,
                            false);
                }

                if ((lastFloor.getY() == secondLastFloor.getY())
                        && ((currentFloor.getX() - secondLastFloor.getX() < 30) && (secondLastFloor
                        .getX() + secondLastFloor.getWidth2() - currentFloor.getX()
                        - currentFloor.getWidth2() < 30))) {
                    // 同一高度位置过近，与同一平台连体
                    currentFloor = new IceFloor(this.random,
                            secondLastFloor.getWidth2(), secondLastFloor, false);
                }

            } else {
                System.out.println("in Condition1_2!!");
                currentFloor = new IceFloor(this.random, 80
                        + Math.abs(this.random.nextInt() % 10), lastFloor, false);
            }

        } else if ((lastFloor.getX() + lastFloor.getWidth2() + lastFloor.getRange()) < 150) {
            // Reach 90 to 149: a coin toss picks a positive or a negative argument.
            boolean anchor = false;

            if ((Math.abs(random.nextInt()) % 2 == 0)) {

                currentFloor = new IceFloor(this.random, 55
                        + Math.abs(this.random.nextInt() % 10), lastFloor, anchor);
                System.out.println("in Condition2_1!!");
                // A reach past 220 is retried with the smaller 40 to 49.
                if ((currentFloor.getX() + currentFloor.getWidth2() + currentFloor
                        .getRange()) > 220) {
                    currentFloor = new IceFloor(this.random, 40
                            + Math.abs(this.random.nextInt() % 10), lastFloor,
                            anchor);
                }
            } else {
                System.out.println("in Condition2_2!!");
                // nextInt(10) also yields 0 to 9, so the argument runs from -70 to -79.
                currentFloor = new IceFloor(this.random, -70
                        - Math.abs(this.random.nextInt(10)), lastFloor, anchor);

                // Too near the left edge, so it is placed right of lastFloor instead, past its reach
                // plus 40.
                if ((currentFloor.getX() - currentFloor.getRange()) < 20) {
                    currentFloor = new IceFloor(this.random,
                            lastFloor.getWidth2() + lastFloor.getRange() + 40, lastFloor,
                            anchor);
                }
            }

        } else {
            // Reach 150 or more: every choice here passes a negative argument.
            if ((Math.abs(random.nextInt()) % 2 == 0)
                    && (secondLastFloor.getY() != thirdLastFloor.getY())
                    && (secondLastFloor.getY() != lastFloor.getY())) {

                System.out.println("in Condition3_1!!");
                boolean anchor = true;

                // Argument from -90 to -104.
                currentFloor = new IceFloor(this.random, -90
                        - Math.abs(this.random.nextInt() % 15), lastFloor, anchor);

                if (anchor && ((!secondLastFloor.isMoving()) && (currentFloor.getX()
                        - secondLastFloor.getX() < 30)
                        && (secondLastFloor.getX() + secondLastFloor.getWidth2()
                        - currentFloor.getX() - currentFloor
                        .getWidth2() < 30))) {
                    currentFloor = new IceFloor(this.random, -80
                            - Math.abs(this.random.nextInt() % 15), lastFloor, false);
                }
                // A floor with X below 20 is rebuilt with -70 to -84.
                if (currentFloor.getX() < 20) {
                    currentFloor = new IceFloor(this.random, -70
                            - Math.abs(this.random.nextInt() % 15), lastFloor, false);
                }
            }

            else {
                System.out.println("in Condition3_2!!");
                boolean anchor = false;

                // After a floor of type 1 or 2 the new one gets -90 to -104 and is made stationary
                // with setMoving(false); otherwise it gets -70 to -89.
                if ((lastFloor.getType() == 1)
                        || (lastFloor.getType() == 2)) {

                    currentFloor = new IceFloor(this.random, -90
                            - Math.abs(this.random.nextInt() % 15), lastFloor,
                            anchor);
                    currentFloor.setMoving(false);
                    System.out.println(" I am in! ");
                } else {
                    currentFloor = new IceFloor(this.random, -70
                            - Math.abs(this.random.nextInt() % 20), lastFloor,
                            anchor);
                    System.out.println(" I am in here !!! ");
                }

                // Falls back to minus the last floor's width when the result has X below 20.
                if (currentFloor.getX() < 20) {
                    currentFloor = new IceFloor(this.random, -lastFloor.getWidth2(),
                            lastFloor, anchor);

                }
                if ((lastFloor.getY() == secondLastFloor.getY())
                        && ((currentFloor.getX() - secondLastFloor.getX() < 30) && (secondLastFloor
                        .getX() + secondLastFloor.getWidth2() - currentFloor.getX()
                        - currentFloor.getWidth2() < 30))) {
                    // 同一高度位置过近，与同一平台连体
                    currentFloor = new IceFloor(this.random,
                            -secondLastFloor.getWidth2(), secondLastFloor, false);
                }

            }
        }

        System.out.println("new floor getX() = " + currentFloor.getX());

        return currentFloor;
    }

    // convenient method to check for intersections between sprites and with the
    // player

    private void checkCollisions() {

        // check player vs floor collisions
        for (int i = 0; i < this.floors.size(); i++) {
            // Floors strictly between Y 0 and 340 are added as children again, activated and
            // recorded once in platforms; a floor at Y 0 or above, or at exactly 340, is left
            // untouched this frame.
            if ((((IceFloor) this.floors.elementAt(i)).getY() > 0)
                    && (((IceFloor) this.floors.elementAt(i)).getY() < 340)) {

                // if the floor is on screen, add it to the player platforms
                // vector
                addChild((IceFloor) this.floors.elementAt(i));
                ((IceFloor) this.floors.elementAt(i)).setActive(true);

                if (!this.platforms.contains((IceFloor) this.floors
                        .elementAt(i))) {
                    this.platforms.addElement((IceFloor) this.floors
                            .elementAt(i));
                }
            } else if (((IceFloor) this.floors.elementAt(i)).getY() > 340) {

                // if the floor is off screen, remove it from the scene and
                // deactivate it
                removeChild((IceFloor) this.floors.elementAt(i));
                ((IceFloor) this.floors.elementAt(i)).setActive(false);
                // push new ice floors

                if (progressBar.getRemaining() > 200) {
                    // While more than 200 remains, the floor that has left the bottom is replaced
                    // by a new one appended at the end, so the list keeps its length; createFloor
                    // runs before the removal, so it still sees the full list.
                    this.currentFloor = this.createFloor();
                    this.platforms.removeElementAt(i);
                    this.floors.removeElementAt(i);
                    this.floors.addElement(this.currentFloor);
                }

            }
        }

        // Landing on a drifting floor needs the feet exactly level with the floor's top, the
        // hitbox's left edge no more than 10 before the floor's start, and that edge plus 20 no
        // more than 10 past its end.
        for (int i = 0; i < this.platforms.size(); i++) {

            // check for collisions between the player and a scrolling floor. If
            // there is an intersection, the player lands on the floor.

            if ((((IceFloor) this.platforms.elementAt(i)).getY() == (this.player
                    .getHitbox().getY() + this.player.getHitbox().getHeight()))
                    && (this.player.getHitbox().getX() >= (((IceFloor) this.platforms
                    .elementAt(i)).getX() - 10))
                    && ((this.player.getHitbox().getX()
                    + 20) <= ((((IceFloor) this.platforms
                    .elementAt(i)).getX() + (((IceFloor) this.platforms
                    .elementAt(i)).getWidth2())) + 10))) {

                // player lands on floor

                this.player.setRope((IceFloor) this.platforms.elementAt(i));
                this.falling = false;

            }

            /**
             * if the player is about to run into the left side of an ice floor,
             * direction is reversed, and he bounces off of the floor.
             */

            if (((this.player.getHitbox().getX() + this.player.getWidth2()) >= (((IceFloor) this.platforms
                    .elementAt(i)).getX()
                    - this.player.getGrip()
                    / 2 - 1))
                    && ((this.player.getHitbox().getX() + this.player
                    .getWidth2()) <= (((IceFloor) this.platforms
                    .elementAt(i)).getX()
                    + this.player.getGrip()
                    / 2 + 1))
                    && ((this.player.getHitbox().getY() + this.player
                    .getHitbox().getHeight()) >= ((IceFloor) this.platforms
                    .elementAt(i)).getY())
                    && (this.player.getHitbox().getY() <= (((IceFloor) this.platforms
                    .elementAt(i)).getY() + ((IceFloor) this.platforms
                    .elementAt(i)).getHeight2()))) {
                // The player's right edge (X plus width) within grip / 2 + 1 of the floor's left
                // end, while overlapping it vertically, turns him left; the next test mirrors this
                // at the floor's right end.
                this.player.setDirection(false);
            }

            if (((this.player.getHitbox().getX()) >= (((IceFloor) this.platforms
                    .elementAt(i)).getX()
                    + ((IceFloor) this.platforms.elementAt(i)).getWidth2()
                    - this.player.getGrip()
                    / 2 - 1))
                    && ((this.player.getHitbox().getX()) <= (((IceFloor) this.platforms
                    .elementAt(i)).getX()
                    + ((IceFloor) this.platforms.elementAt(i)).getWidth2()
                    + this.player.getGrip()
                    / 2 + 1))
                    && ((this.player.getHitbox().getY() + this.player
                    .getHitbox().getHeight()) >= ((IceFloor) this.platforms
                    .elementAt(i)).getY())
                    && (this.player.getHitbox().getY() <= (((IceFloor) this.platforms
                    .elementAt(i)).getY() + ((IceFloor) this.platforms
                    .elementAt(i)).getHeight2()))) {
                this.player.setDirection(true);
            }

        }

        // isTouched on the current rope puts the player into the falling state 3.
        if (this.player.getRope() != null) {
            if (this.player.getRope().isTouched()) {
                this.falling = true;
                this.player.setState(3);
            }
        }

        // the player falls when walking off either end of the floor

        if (this.player.getRope() != null) {

            // Walk-off: once more than half the hitbox has passed the rope's left end, the player
            // is moved fully clear of that end and starts falling; the right end is handled the
            // same way below.
            if (this.player.getHitbox().getX() < (this.player.getRope().getX() - this.player
                    .getHitbox().getWidth() / 2)) {

                // the player has fallen off of the left side of the ice floor

                this.player.setPosition((this.player.getRope().getX() - this.player
                        .getHitbox().getWidth()), this.player.getHitbox()
                        .getY());
                this.falling = true;

                this.player.setState(3);
            }

            if (this.player.getHitbox().getX() > (this.player.getRope().getX()
                    + this.player.getRope().getWidth2() - this.player
                    .getHitbox().getWidth() / 2)) {

                // the player has fallen off of the right side of the ice floor

                this.player.setPosition((this.player.getRope().getX() + this.player
                        .getRope().getWidth2()), this.player.getHitbox()
                        .getY());
                this.falling = true;

                this.player.setState(3);
            }

        }

        // With no rope and no jump, nothing supports the player.
        if (((this.player.getRope() == null) && (!this.player.isGrabbed()))) {
            // the player has fallen off of the ice floor
            this.falling = true;

            this.player.setState(3);
        }

        // check player versus ice drop collision

        for (int i = 0; i < this.hazards.size(); i++) {

            // Sets state 4, which scrollWorld checks before carrying the player with his floor;
            // the key handling in render may set another state afterwards.
            if (((IceDrop) this.hazards.elementAt(i)).getHitbox().intersects(
                    this.player.getHitbox())) {

                // draw the frozen player sprite

                this.player.setState(4);
            }
        }
    }

    /**
     * Moves a falling player down 3 pixels and lands him on the first platform whose body lies
     * under his hitbox centre, with its top within jumpTolerance / 2 of his feet; when nothing
     * matches, the rope is cleared.
     */
    private void fallPlayer() {

        // constantly move the player downwards

        this.player.translate(0, 3);

        for (int i = 0; i < this.platforms.size(); i++) {

            // land when the player's center is over the floor and his feet
            // are within the tolerance of the floor's top

            if ((((IceFloor) this.platforms.elementAt(i)).getBody().getX() <= (this.player
                    .getHitbox().getX() + this.player.getHitbox().getWidth()
                    / 2))
                    && ((((IceFloor) this.platforms.elementAt(i)).getBody()
                    .getX() + ((IceFloor) this.platforms.elementAt(i))
                    .getBody().getWidth()) >= (this.player.getHitbox()
                    .getX() + this.player.getHitbox().getWidth() / 2))
                    && ((this.player.getHitbox().getY() + this.player
                    .getHitbox().getHeight()) <= (((IceFloor) this.platforms
                    .elementAt(i)).getBody().getY() + (jumpTolerance / 2)))
                    && ((this.player.getHitbox().getY() + this.player
                    .getHitbox().getHeight()) >= (((IceFloor) this.platforms
                    .elementAt(i)).getBody().getY() - (jumpTolerance / 2)))) {

                // Places the player at the floor's Y minus his hitbox height, keeping his X, and
                // makes that floor his rope.
                this.player
                        .setPosition(this.player.getHitbox().getX(),
                                ((((IceFloor) this.platforms.elementAt(i))
                                        .getY()) - (this.player.getHitbox()
                                        .getHeight())));
                this.player.setRope(((IceFloor) this.platforms.elementAt(i)));
                this.falling = false;
                return;
            }
        }
        this.player.setRope((IceFloor) null);
    }

    /**
     * On even frames the player moves down by scrollSpeed and every floor moves down 1, so the
     * world drifts half a pixel per frame. A player on a rope who is not jumping and not in state
     * 4 is carried sideways by the rope's speed times its direction on those frames, and on a
     * moving floor is turned to face the same way.
     */
    private void scrollWorld() {

        // scroll with a constant speed along the y axis

        if ((this.frameCount % 2) == 0) {
            this.player.translate(0, this.scrollSpeed);

            for (int i = 0; i < this.floors.size(); i++) {
                ((IceFloor) this.floors.elementAt(i)).translate(0, 1);
            }
        }

        // move the player along with the floor he stands on

        if ((!this.player.isGrabbed()) && (this.player.getRope() != null)
                && (this.player.getState() != 4)) {
            if ((this.frameCount % 2) == 0) {
                this.player.translate(this.player.getRope().getSpeed()
                        * this.player.getRope().getDirection(), 0);
            }

            if (this.player.getRope().isMoving()) {
                this.player.setDirection((this.player.getRope().getDirection() == 1));
            }

        }
    }

    @Override
    public void onBarEvent(BarEvent data) {

    }

    @Override
    public void handle(Result data) {

    }

    /**
     * Clears children before init so that showing the scene always starts a fresh level.
     */
    public void onShow() {
        clearChildren();
        init();
    }

    /**
     * Empties the whole registry shared through BaseGameCanvas, including the entries
     * MainGameCanvas stores in onInit.
     */
    @Override
    public void dispose() {
        // 释放所有资源
        BaseGameCanvas.getRegistry().clear();
    }

    @Override
    public void onRestart() {

        // Clears children first, like onShow, so the new level does not stack on the old one.
        clearChildren();
        init();
    }

    @Override
    public void onExit() {

    }

    /**
     * Null until init has run; ClimbCanvas calls it on every key and pointer event.
     */
    public ScorePanel getOverlay() {
        return overlay;
    }

}
