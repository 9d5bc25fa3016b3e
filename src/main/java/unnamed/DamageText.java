/*
 * Shows a floating damage number that pops up in an arc and then removes itself from its scene.
 * The constructor loads the digit strip, picks a sideways drift toward the screen centre and
 * builds a DigitFont over the strip. Each draw call renders at the current position first and only
 * then advances the motion, so the first frame appears exactly at the spawn point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DamageText extends Sprite2 {

    private Image damageImage;
    private int age;
    private float offsetY;
    private float velocityX;
    private int baseY;
    private GameScene stage;
    private float initialVelocity = 9;
    private float gravity = 2;
    private int damage;
    /**
     * Each character pairs by index with an entry in digitOffsets, eleven of each, so the two
     * arrays must keep the same length and order.
     */
    private char[] digitChars = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '-'};
    private int[] digitOffsets = new int[]{0, 8, 17, 26, 35, 43, 52, 60, 69, 77, 87};
    private DigitFont digitRenderer;
    private Image superImage;
    private boolean superHit;

    public DamageText(int x, int y, int damage, boolean superHit, GameScene stage) {
        super(0, 0);
        this.damageImage = ImageLoader.loadCachedImage("hunt/damage.png");
        this.superImage = ImageLoader.loadCachedImage("hunt/super.png");
        this.width = damageImage.getWidth();
        this.height = damageImage.getHeight();
        this.x = x;
        this.y = y;
        this.baseY = y;
        this.stage = stage;
        this.damage = damage;
        this.superHit = superHit;
        // Text spawned right of the game's horizontal middle drifts left 2 px per frame; otherwise
        // it drifts right.
        if (((Panel) stage).getGame().getWidth() / 2 < x) {
            this.velocityX = -2;
        } else {
            this.velocityX = 2;
        }
        digitRenderer = new DigitFont(damageImage, digitChars, digitOffsets);
    }

    public void draw(Graphics g) {
        age++;
        stage.applyClip(g);

        if (superHit) {
            g.drawImage(superImage, x + 3, y - 10, Graphics.TOP | Graphics.LEFT);
        }
        digitRenderer.drawString("-" + damage, g, x, y);
        x += velocityX;
        // Parabola with gravity 2, so offsetY = (9*age - age*age) * 1.5: age 1 gives 12, ages 4
        // and 5 peak at 30, age 8 gives 12 and age 9 gives 0.
        offsetY = (initialVelocity * age - 0.5f * gravity * age * age) * 1.5f;
        y = baseY - (int) offsetY;
        // Removal comes once the text is back within 10 px of its start; by the trace above that
        // happens on the ninth draw.
        if (y > baseY - 10) {
            stage.removeChild(this);
        }
    }
}
