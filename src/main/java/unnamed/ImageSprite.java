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
    public boolean visible2 = true;

    /**
     * Size comes from the image, so image must not be null.
     */
    public ImageSprite(Image image) {
        super(image.getWidth(), image.getHeight());
        this.image = image;
    }

    public void setFrame(int aFrameIndex, int aRowIndex, int aColumnIndex) {
        this.frameIndex = aFrameIndex;
        this.rowIndex = aRowIndex;
        this.columnIndex = aColumnIndex;
    }

    /**
     * Returns a new array each call, so changing it leaves the sprite unchanged.
     */
    public int[] getFrame() {
        int[] tmp = new int[]{frameIndex, rowIndex, columnIndex};
        return tmp;
    }

    public void setTile(int tileX, int tileY, int tileLayer) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.tileLayer = tileLayer;
    }

    public int[] getTile() {
        int[] tmp = new int[]{tileX, tileY, tileLayer};
        return tmp;
    }

    /**
     * Only stored; draw here does not apply the offset.
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public int getOffsetX() {
        int tmp = offsetX;
        return tmp;
    }

    public int getOffsetY() {
        int tmp = offsetY;
        return tmp;
    }

    public boolean hitTest(int posx, int posy) {
        if (!isOutside(posx, posy, getX(), getY()) && !isOutside(posx, posy, getX() + getWidth2(), getY())
                && !isOutside(posx, posy, getX(), getY() + getHeight2()) && !isOutside(posx, posy, getX() + getWidth2(), getY() + getHeight2())) {
            return false;
        } else {
            return true;
        }
    }

    private boolean isOutside(int x, int y, int newx, int newy) {
        int ix = x;
        int iy = y;
        if ((ix | iy) < 0) {
            return false;
        }
        int flipx1 = 0;
        int flipy1 = 0;
        int flipx2 = newx;
        int flipy2 = newy;
        if (flipx2 >= flipx1 && flipy2 >= flipy1) {
            ix += flipx1;
            iy += flipy1;
            return (ix < flipx1 || ix > flipx2)
                    && (iy < flipy1 || iy > flipy2);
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
        g.setClip(getX(), getY(), getWidth2(), getHeight2());
        g.drawImage(image, getX(), getY(), Graphics.TOP | Graphics.LEFT);
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }
}
