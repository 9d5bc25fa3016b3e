/*
 * Animates a figure whose health falls by damagePerTick on every live draw call. While health is
 * above 500 it plays the current weapon row's four images, two calls each, then holds the standing
 * pose. At or below 500 it shows the standing pose and sets hurt. When health reaches zero, the
 * next call draws nothing and restarts at 1200 with a random weapon row. Level 6 uses its own
 * images and offsets, and every other level shares a second set.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PlayerSprite2 extends Sprite2 {
    /**
     * Rows are weapon indices 0..4 and columns the four animation steps. Row 0 is all standing
     * images, and frames[0][0] serves as the idle and hurt pose.
     */
    private Image[][] frames = new Image[5][4];
    private int weaponIndex;
    private int health;
    private boolean ready;
    private boolean hurt;
    private int animStep;
    private boolean attackDone;
    private int damagePerTick;
    /**
     * Per weapon row and step, a pair of {y offset, x offset}. draw adds element 0 to y and
     * element 1 to x.
     */
    private int[][][] hitOffsets = (int[][][])null;

    public void setDamagePerTick(int value) {
        this.damagePerTick = value;
    }

    public int getDamagePerTick() {
        return this.damagePerTick;
    }

    public PlayerSprite2() {
        super(20, 30);
        this.setPosition(220, 120);
        if (LevelGameCanvas.level == 6) {
            this.hitOffsets = new int[][][]{{{64, 0}, {64, 0}, {64, 0}, {64, 0}}, {{64, 0}, {51, 0}, {35, 0}, {64, 0}}, {{62, 0}, {60, 0}, {22, 0}, {64, 0}}, {{62, 0}, {64, 0}, {57, 0}, {55, 0}}, {{59, 0}, {48, 0}, {11, 0}, {52, 0}}};
            this.frames[0][0] = ImageLoader.loadCachedImage("/followme/stand.png");
            this.frames[0][1] = ImageLoader.loadCachedImage("/followme/stand.png");
            this.frames[0][2] = ImageLoader.loadCachedImage("/followme/stand.png");
            this.frames[0][3] = ImageLoader.loadCachedImage("/followme/stand.png");
            this.frames[1][0] = ImageLoader.getCachedImage("/followme/1_1.png");
            this.frames[1][1] = ImageLoader.getCachedImage("/followme/1_2.png");
            this.frames[1][2] = ImageLoader.getCachedImage("/followme/1_3.png");
            this.frames[1][3] = ImageLoader.loadCachedImage("/followme/stand.png");
            this.frames[2][0] = ImageLoader.getCachedImage("/followme/2_1.png");
            this.frames[2][1] = ImageLoader.getCachedImage("/followme/2_2.png");
            this.frames[2][2] = ImageLoader.getCachedImage("/followme/2_3.png");
            this.frames[2][3] = ImageLoader.loadCachedImage("/followme/stand.png");
            this.frames[3][0] = ImageLoader.getCachedImage("/followme/3_1.png");
            this.frames[3][1] = ImageLoader.getCachedImage("/followme/3_2.png");
            this.frames[3][2] = ImageLoader.getCachedImage("/followme/3_3.png");
            this.frames[3][3] = ImageLoader.getCachedImage("/followme/3_4.png");
            this.frames[4][0] = ImageLoader.getCachedImage("/followme/4_1.png");
            this.frames[4][1] = ImageLoader.getCachedImage("/followme/4_2.png");
            this.frames[4][2] = ImageLoader.getCachedImage("/followme/4_3.png");
            this.frames[4][3] = ImageLoader.getCachedImage("/followme/4_4.png");
        } else {
            this.hitOffsets = new int[][][]{{{62, 0}, {62, 0}, {62, 0}, {62, 0}}, {{62, 0}, {55, 0}, {64, 0}, {64, 0}}, {{62, 0}, {63, 0}, {52, 0}, {52, -6}}, {{47, 0}, {53, 0}, {46, 0}, {54, -6}}, {{47, 0}, {44, 0}, {62, 0}, {62, 0}}};
            this.frames[0][0] = ImageLoader.getCachedImage("/followme/weapon/stand.png");
            // Steps that reuse an earlier pose share its image reference instead of fetching the
            // file again.
            this.frames[0][1] = this.frames[0][0];
            this.frames[0][2] = this.frames[0][0];
            this.frames[0][3] = this.frames[0][0];
            this.frames[1][0] = this.frames[0][0];
            this.frames[1][1] = ImageLoader.getCachedImage("/followme/weapon/2_1.png");
            this.frames[1][2] = ImageLoader.getCachedImage("/followme/weapon/2_2.png");
            this.frames[1][3] = this.frames[1][2];
            this.frames[2][0] = ImageLoader.getCachedImage("/followme/weapon/3_1.png");
            this.frames[2][1] = ImageLoader.getCachedImage("/followme/weapon/3_2.png");
            this.frames[2][2] = ImageLoader.getCachedImage("/followme/weapon/3_3.png");
            this.frames[2][3] = ImageLoader.getCachedImage("/followme/weapon/3_4.png");
            this.frames[3][0] = this.frames[0][0];
            this.frames[3][1] = ImageLoader.getCachedImage("/followme/weapon/1_1.png");
            this.frames[3][2] = ImageLoader.getCachedImage("/followme/weapon/1_2.png");
            this.frames[3][3] = ImageLoader.getCachedImage("/followme/weapon/1_3.png");
            this.frames[4][0] = this.frames[2][0];
            this.frames[4][1] = ImageLoader.getCachedImage("/followme/weapon/4_1.png");
            this.frames[4][2] = ImageLoader.getCachedImage("/followme/weapon/4_2.png");
            this.frames[4][3] = this.frames[4][2];
        }
        this.weaponIndex = 0;
        this.animStep = 0;
        this.setHealth(1200);
        // Starts at 1200 - 800 = 400, already below the 500 threshold. The first 16 calls (400 /
        // 25) therefore show the standing pose before the first reset.
        this.takeDamage(800);
        this.setDamagePerTick(25);
        this.ready = true;
        this.setHurt(false);
        this.attackDone = false;
    }

    public boolean isHurt() {
        return this.hurt;
    }

    public void setHurt(boolean value) {
        this.hurt = value;
    }

    public void setHealth(int value) {
        this.health = value;
    }

    public void takeDamage(int amount) {
        this.health -= amount;
    }

    public int getHealth() {
        return this.health;
    }

    public boolean isDead() {
        return this.health <= 0;
    }

    public int getWeaponIndex() {
        return this.weaponIndex;
    }

    public void setReady(boolean value) {
        this.ready = value;
    }

    public boolean isReady() {
        return this.ready;
    }

    private int pickWeapon() {
        Random rng = new Random();
        // nextInt() % 4 lies in -3..3, abs gives 0..3 and +1 gives 1..4, so a reset never picks
        // the standing row 0.
        int index = Math.abs(rng.nextInt() % 4) + 1;
        return index;
    }

    public void draw(Graphics g) {
        // At 25 per call, a reset to 1200 gives 28 attacking calls (1200 down to 525). It then
        // gives 20 hurt calls (500 down to 25) before health hits 0.
        if (!this.isDead()) {
            if (this.getHealth() > 500) {
                if (!this.attackDone) {
                    // animStep 0..7 covers four images at two calls each. At 8 it stops counting
                    // and the final else holds the standing pose.
                    if (this.animStep < 2) {
                        // Anchor 24 is TOP | RIGHT, so the x coordinate places the image's right
                        // edge.
                        g.drawImage(this.frames[this.getWeaponIndex()][0], this.getX() + this.hitOffsets[this.getWeaponIndex()][0][1], this.getY() + this.hitOffsets[this.getWeaponIndex()][0][0], 24);
                        ++this.animStep;
                    } else if (this.animStep < 4) {
                        g.drawImage(this.frames[this.getWeaponIndex()][1], this.getX() + this.hitOffsets[this.getWeaponIndex()][1][1], this.getY() + this.hitOffsets[this.getWeaponIndex()][1][0], 24);
                        ++this.animStep;
                    } else if (this.animStep < 6) {
                        g.drawImage(this.frames[this.getWeaponIndex()][2], this.getX() + this.hitOffsets[this.getWeaponIndex()][2][1], this.getY() + this.hitOffsets[this.getWeaponIndex()][2][0], 24);
                        ++this.animStep;
                    } else if (this.animStep < 8) {
                        g.drawImage(this.frames[this.getWeaponIndex()][3], this.getX() + this.hitOffsets[this.getWeaponIndex()][3][1], this.getY() + this.hitOffsets[this.getWeaponIndex()][3][0], 24);
                        ++this.animStep;
                    } else {
                        g.drawImage(this.frames[0][0], this.getX() + this.hitOffsets[0][0][1], this.getY() + this.hitOffsets[0][0][0], 24);
                    }
                }
                this.setHurt(false);
            } else {
                g.drawImage(this.frames[0][0], this.getX() + this.hitOffsets[0][0][1], this.getY() + this.hitOffsets[0][0][0], 24);
                this.setHurt(true);
            }
            // Applied in both the attacking and hurt branches, so health drops on every live call.
            this.takeDamage(this.getDamagePerTick());
        } else {
            // This call draws nothing and only resets the cycle state.
            this.setHealth(1200);
            this.weaponIndex = this.pickWeapon();
            this.attackDone = false;
            this.ready = true;
            this.setHurt(true);
            this.animStep = 0;
        }
    }
}
