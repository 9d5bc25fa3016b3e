/*
 * Wraps one image as a sprite sized to it and draws it cropped to the sprite rectangle. It also
 * carries plain frame, tile and offset values that other code sets and reads; nothing here uses
 * them. hitTest reports whether any of the four corners lies on a canvas of a given size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSprite extends Sprite2 {

    public Image image = null;
    public int frameIndex;
    public int rowIndex;
    public int columnIndex;
    public int tileX;
    public int tileY;
    public int tileLayer;
    public int offsetX;
    public int offsetY;

    public ImageSprite(Image image) {
        super(image.getWidth(), image.getHeight());
        this.image = image;
    }

    public void setFrame(int aFrameIndex, int aRowIndex, int aColumnIndex) {
        this.frameIndex = aFrameIndex;
        this.rowIndex = aRowIndex;
        this.columnIndex = aColumnIndex;
    }

    public int[] getFrame() {
        // Returns a new array on each call, so changing the array does not alter the fields.
        return new int[]{frameIndex, rowIndex, columnIndex};
    }

    public void setTile(int tileX, int tileY, int tileLayer) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.tileLayer = tileLayer;
    }

    public int[] getTile() {
        // Also a fresh array on each call.
        return new int[]{tileX, tileY, tileLayer};
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * True when a corner of the sprite lies on a canvas of the given size.
     */
    public boolean hitTest(int canvasWidth, int canvasHeight) {
        // The far corners are tested at x+width and y+height, one pixel past the sprite. For
        // example, with a 240x320 canvas and a 20x20 sprite at (-10,-10), only corner (10,10) is
        // on the canvas, so the result is true.
        if (!isCornerOnCanvas(canvasWidth, canvasHeight, getX(), getY())
                && !isCornerOnCanvas(canvasWidth, canvasHeight, getX() + getWidth2(), getY())
                && !isCornerOnCanvas(canvasWidth, canvasHeight, getX(), getY() + getHeight2())
                && !isCornerOnCanvas(canvasWidth, canvasHeight, getX() + getWidth2(), getY() + getHeight2())) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isCornerOnCanvas(int canvasWidth, int canvasHeight, int cornerX, int cornerY) {
        // A negative width or height sets the sign bit of the OR, which rejects the canvas.
        if ((canvasWidth | canvasHeight) < 0) {
            return false;
        }
        if (cornerX >= 0 && cornerY >= 0) {
            // Bounds are half-open, so a cornerX equal to canvasWidth counts as off the canvas.
            return canvasWidth > cornerX && canvasHeight > cornerY;
        }
        return false;
    }

    /**
     * Clips to the sprite bounds while drawing and then restores the caller's clip.
     */
    public void draw(Graphics g) {
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        // Crops the image to the sprite's width2 by height2 area, so any part of the image beyond
        // it is not drawn.
        g.setClip(getX(), getY(), getWidth2(), getHeight2());
        g.drawImage(image, getX(), getY(), Graphics.TOP | Graphics.LEFT);
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }
}
