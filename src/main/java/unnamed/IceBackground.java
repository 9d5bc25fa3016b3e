/*
 * Draws a scrolling ice-wall scene: fixed back and front layers across the top, then left and
 * right rock columns. The columns creep down one pixel on every fifth draw and wrap without a
 * visible jump, because their rows repeat every 150 px.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IceBackground extends Sprite2{
    private Image[] iceTiles = null;
    private int frameCount;
    private int scrollY;

    public IceBackground() {
        super(0, 0);
        iceTiles = new Image[4];
        iceTiles[0] = ImageLoader.getCachedImage("/climb/ice_left.png");
        iceTiles[1] = ImageLoader.getCachedImage("/climb/ice_right.png");
        iceTiles[2] = ImageLoader.getCachedImage("/climb/ice_front.png");
        iceTiles[3] = ImageLoader.getCachedImage("/climb/ice_back.png");
        frameCount = 0;
        scrollY = -150;
    }


    public void draw(Graphics g) {
        if (frameCount == Integer.MAX_VALUE) {
            frameCount = 0;
        }
        frameCount++;
        // Back layer first, then front, then rocks, so each later image overlaps the earlier ones.
        g.drawImage(iceTiles[3], 170, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(iceTiles[3], 30, 0, Graphics.TOP | Graphics.LEFT);
        //middle
        g.drawImage(iceTiles[2], 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(iceTiles[2], 50, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(iceTiles[2], 120, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(iceTiles[2], 230, 0, Graphics.TOP | Graphics.LEFT);
        //icerock's
        for (int i = 0; i < 4; i++) {
            // Four rows 150 px apart, starting at scrollY; with scrollY between -150 and -1, the
            // first row starts above the top edge.
            g.drawImage(iceTiles[0], 0, 150 * i + scrollY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(iceTiles[1], 210, 150 * i + scrollY, Graphics.TOP | Graphics.LEFT);
        }

        // On every fifth frame the rocks move down one pixel; reaching 0 snaps them back to -150,
        // which looks identical because the rows are 150 px apart.
        if (Math.abs(frameCount % 5) == 0) {
            scrollY++;
            if (scrollY == 0) {
                scrollY = -150;
            }
        }

    }
}
