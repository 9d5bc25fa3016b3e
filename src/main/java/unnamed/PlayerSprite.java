/*
 * Draws a 20×30 sprite that plays a four-frame animation in one of five directions and then
 * returns to its standing image. The constructor picks one of two image and offset sets from
 * LevelGameCanvas.level. A caller starts an animation with setDirection, setFrameTick(0) and
 * setFinished(false), and each draw call then advances frameTick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerSprite extends Sprite2 {
    /**
     * Indexed [direction][frame] as {y offset, x offset}: draw adds element 0 to y and element 1
     * to x.
     */
    private int[][][] frameOffsets;
    /**
     * Indexed [direction][frame]. Direction 0 holds the standing image in all four slots, and
     * finished animations always draw frames[0][0].
     */
    private Image[][] frames;
    /**
     * True while no animation runs, in which case draw shows only the standing image.
     */
    private boolean finished;
    private int direction;
    /**
     * Counts draw calls within the current animation; it runs from 0 to 8.
     */
    private int frameTick;

    public void setFrameTick(int frameTick) {
        this.frameTick = frameTick;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public PlayerSprite() {
        super(20, 30);
        this.frames = new Image[5][];
        this.frameOffsets = ((int[][][]) null);
        this.frames[0] = new Image[4];
        this.frames[1] = new Image[4];
        this.frames[2] = new Image[4];
        this.frames[3] = new Image[4];
        this.frames[4] = new Image[4];

        // Starts at (220, -20); the standing frame's offsets are then added on every draw.
        setPosition(220, -20);
        // Level 6 loads the plain image set and any other level loads the weapon set. Offsets
        // differ per set and per frame, so each image lines up with the standing pose.
        if (LevelGameCanvas.level == 6) {
            this.frameOffsets = new int[][][]{{{64, 0}, {64, 0}, {64, 0}, {64, 0}}, {{64, 0}, {51, 0}, {35, 0}, {64, 0}},

                    {{62, 0}, {60, 0}, {22, 0}, {64, 0}}, {{62, 0}, {64, 0}, {57, 0}, {55, 0}},

                    {{59, 0}, {48, 0}, {11, 0}, {52, 0}}};

            this.frames[0][0] = ImageLoader.loadCachedImage("/followme/stand_hero.png");
            this.frames[0][1] = ImageLoader.loadCachedImage("/followme/stand_hero.png");
            this.frames[0][2] = ImageLoader.loadCachedImage("/followme/stand_hero.png");
            this.frames[0][3] = ImageLoader.loadCachedImage("/followme/stand_hero.png");
            this.frames[1][0] = ImageLoader.getCachedImage("/followme/1_1_hero.png");
            this.frames[1][1] = ImageLoader.getCachedImage("/followme/1_2_hero.png");
            this.frames[1][2] = ImageLoader.getCachedImage("/followme/1_3_hero.png");
            this.frames[1][3] = ImageLoader.loadCachedImage("/followme/stand_hero.png");
            this.frames[2][0] = ImageLoader.getCachedImage("/followme/2_1_hero.png");
            this.frames[2][1] = ImageLoader.getCachedImage("/followme/2_2_hero.png");
            this.frames[2][2] = ImageLoader.getCachedImage("/followme/2_3_hero.png");
            this.frames[2][3] = ImageLoader.loadCachedImage("/followme/stand_hero.png");
            this.frames[3][0] = ImageLoader.getCachedImage("/followme/3_1_hero.png");
            this.frames[3][1] = ImageLoader.getCachedImage("/followme/3_2_hero.png");
            this.frames[3][2] = ImageLoader.getCachedImage("/followme/3_3_hero.png");
            this.frames[3][3] = ImageLoader.getCachedImage("/followme/3_4_hero.png");
            this.frames[4][0] = ImageLoader.getCachedImage("/followme/4_1_hero.png");
            this.frames[4][1] = ImageLoader.getCachedImage("/followme/4_2_hero.png");
            this.frames[4][2] = ImageLoader.getCachedImage("/followme/4_3_hero.png");
            this.frames[4][3] = ImageLoader.getCachedImage("/followme/4_4_hero.png");
        } else {
            this.frameOffsets = new int[][][]{{{62, 0}, {62, 0}, {62, 0}, {62, 0}}, {{62, 0}, {55, 0}, {64, 0}, {64, 0}},

                    {{62, 0}, {63, 0}, {52, 0}, {52, -6}}, {{47, 0}, {53, 0}, {46, 0}, {54, -6}},

                    {{47, 0}, {44, 0}, {62, 0}, {62, 0}}};

            // Slots share image references. For example, direction 4's first frame is direction
            // 2's first, and direction 1's first is the standing image.
            this.frames[0][0] = ImageLoader.getCachedImage("/followme/weapon/stand_hero.png");
            this.frames[0][1] = this.frames[0][0];
            this.frames[0][2] = this.frames[0][0];
            this.frames[0][3] = this.frames[0][0];
            this.frames[1][0] = this.frames[0][0];
            this.frames[1][1] = ImageLoader.getCachedImage("/followme/weapon/2_1_hero.png");
            this.frames[1][2] = ImageLoader.getCachedImage("/followme/weapon/2_2_hero.png");
            this.frames[1][3] = this.frames[1][2];
            this.frames[2][0] = ImageLoader.getCachedImage("/followme/weapon/3_1_hero.png");
            this.frames[2][1] = ImageLoader.getCachedImage("/followme/weapon/3_2_hero.png");
            this.frames[2][2] = ImageLoader.getCachedImage("/followme/weapon/3_3_hero.png");
            this.frames[2][3] = ImageLoader.getCachedImage("/followme/weapon/3_4_hero.png");
            this.frames[3][0] = this.frames[0][0];
            this.frames[3][1] = ImageLoader.getCachedImage("/followme/weapon/1_1_hero.png");
            this.frames[3][2] = ImageLoader.getCachedImage("/followme/weapon/1_2_hero.png");
            this.frames[3][3] = ImageLoader.getCachedImage("/followme/weapon/1_3_hero.png");
            this.frames[4][0] = this.frames[2][0];
            this.frames[4][1] = ImageLoader.getCachedImage("/followme/weapon/4_1_hero.png");
            this.frames[4][2] = ImageLoader.getCachedImage("/followme/weapon/4_2_hero.png");
            this.frames[4][3] = this.frames[4][2];
        }
        // A new sprite is idle: direction 0, finished, tick 0.
        setDirection(0);

        this.finished = true;
        this.frameTick = 0;
    }

    /**
     * Each frame shows for two calls: ticks 0 and 1 draw frame 0, 2 and 3 frame 1, 4 and 5 frame
     * 2, and 6 and 7 frame 3. The ninth call draws the standing image and sets finished. For
     * example, in the weapon set direction 2 at tick 5 draws frames[2][2] at x + 0, y + 52.
     * direction must be 0 to 4.
     */
    public void draw(Graphics g) {
        if (!this.finished) {
            if (this.frameTick < 2) {
                // Anchor 24 is TOP|RIGHT, so the offsets place the image's top-right corner.
                g.drawImage(this.frames[this.direction][0], getX() + this.frameOffsets[this.direction][0][1],
                        getY() + this.frameOffsets[this.direction][0][0], 24);
                this.frameTick += 1;
            } else if (this.frameTick < 4) {
                g.drawImage(this.frames[this.direction][1], getX() + this.frameOffsets[this.direction][1][1],
                        getY() + this.frameOffsets[this.direction][1][0], 24);
                this.frameTick += 1;
            } else if (this.frameTick < 6) {
                g.drawImage(this.frames[this.direction][2], getX() + this.frameOffsets[this.direction][2][1],
                        getY() + this.frameOffsets[this.direction][2][0], 24);
                this.frameTick += 1;
            } else if (this.frameTick < 8) {
                g.drawImage(this.frames[this.direction][3], getX() + this.frameOffsets[this.direction][3][1],
                        getY() + this.frameOffsets[this.direction][3][0], 24);
                this.frameTick += 1;
            } else {
                // frameTick is left at 8, so calling setFinished(false) without setFrameTick(0)
                // ends the animation on the very next call.
                g.drawImage(this.frames[0][0], getX() + this.frameOffsets[0][0][1],
                        getY() + this.frameOffsets[0][0][0], 24);
                this.finished = true;
            }
        } else {
            g.drawImage(this.frames[0][0], getX() + this.frameOffsets[0][0][1],
                    getY() + this.frameOffsets[0][0][0], 24);
        }
    }
}
