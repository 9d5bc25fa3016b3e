/*
 * Animates one tile of a dig scene. Each draw call advances the tile's age and shows one frame cut
 * from a sheet of 3 columns by 2 rows. When the age reaches the lifetime, the tile reports a
 * reveal to its scene and removes itself. Tiles above layer 0 first wait a random number of draw
 * calls.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HighTile extends Sprite2
{
    private Image img;
    private int stackIndex;
    private DigGameScene parent;
    private int lifetime;
    private int age;

    public HighTile(int x, int y, int layerIndex, Random rand, DigGameScene parent)
    {
        super(0, 0);
        img = ImageLoader.loadCachedImage("dig/hightile.png");
        width = (img.getWidth()/3);
        height = (img.getHeight()/2);
        this.parent = parent;
        stackIndex = layerIndex;

        this.x = x;
        this.y = y;
        lifetime = 25;

        if (layerIndex == 0)
        {
            age = 0;
        }
        else
        {
            // nextInt() >>> 1 is never negative, so the wait is 10 to 19 draws; a draw of 7 gives
            // age -17, and the tile first appears on the 17th call.
            age = -((rand.nextInt() >>> 1) % 10 + 10);
        }
    }

    public void draw(Graphics g)
    {
        // Update age
        ++age;
        if (age < 0) return;

        g.setClip(x, y, width, height);
        // The clip keeps drawing to one cell, and shifting the sheet left picks the column: ages
        // up to 1 and from 24 show the third column, ages 2 and 23 the second, and ages 3 to 22
        // the first. The row comes from stackIndex.
        if (age <= 1 | age >= lifetime - 1)
        {
            g.drawImage(img, x - width * 2, y - stackIndex * height, Graphics.LEFT | Graphics.TOP);
        }
        else if (age <= 2 | age >= lifetime - 2)
        {
            g.drawImage(img, x - width, y - stackIndex * height, Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            g.drawImage(img, x, y - stackIndex * height, Graphics.LEFT | Graphics.TOP);
        }
        
        // At the end of its lifetime the tile is counted once and leaves the parent scene.
        if (age >= lifetime)
        {
            parent.countReveal();
            parent.removeChild(this);
        }
    }
}
