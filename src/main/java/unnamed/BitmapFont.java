/*
 * Draws text from one glyph image in which characters are stacked top to bottom, with rowOffsets
 * giving the y where each charSet entry starts. drawString passes each character to drawChar and
 * adds up the advances it returns. drawChar finds the glyph by linear search, clips to its band
 * and draws the whole image shifted up so only that band shows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont {

    public int charSpacing = 1;
    public int spaceWidth = 6;
    private Image glyphImage;
    private char[] charSet;
    /**
     * Parallel to charSet: entry i is the top row of glyph i in glyphImage, so the entries must
     * rise in order.
     */
    private int[] rowOffsets;

    public BitmapFont(Image glyphImage, char[] charSet, int[] rowOffsets) {
        this.glyphImage = glyphImage;
        this.charSet = charSet;
        this.rowOffsets = rowOffsets;
    }

    public int drawString(String strChar, Graphics g, int x, int y) {
        // 传入为空时不绘制
        if (strChar == null) {
            return 0;
        }
        // 如果全是空格
        if (strChar.trim().equals("")) {
            // trim removes every leading and trailing character up to U+0020, so tabs and other
            // control characters here also advance as spaces.
            return strChar.length() * (spaceWidth + charSpacing);
        }
        int offset = 0;
        int i;
        for (i = 0; i < strChar.length(); i++) {
            // Characters are placed down along y, each one moved by the previous character's advance.
            offset += drawChar(strChar.charAt(i), g, x, y + offset);
        }
        return offset;
    }

    public int drawChar(char _char, Graphics g, int x, int y) {
        // 空格只占宽度
        if (_char == ' ') {
            return spaceWidth + charSpacing;
        }
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        int sourceX = 0;
        int index = indexOf(_char);
        // 字符不在字符表中
        if (index == -1) {
            // An unknown character draws nothing and advances 0, so the next character lands in
            // its place.
            return 0;
        }
        int characterHeight = 0;
        // Glyph height is the gap to the next offset, and the last glyph runs to the bottom of the
        // image; e.g. offsets {0, 12, 25} in a 40-px image give heights 12, 13 and 15.
        if (index == rowOffsets.length - 1) {
            characterHeight = glyphImage.getHeight() - rowOffsets[index];
        } else {
            characterHeight = rowOffsets[index + 1] - rowOffsets[index];
        }
        // 截取出字符所在区域，并把该区域画到上面
        g.setClip(x, y, glyphImage.getWidth(), characterHeight);
        g.drawImage(glyphImage, x, y - rowOffsets[index], Graphics.TOP | Graphics.LEFT);
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
        return characterHeight + charSpacing;
    }

    private int indexOf(char _char) {
        int i = 0;
        for (i = 0; i < charSet.length; i++) {
            if (charSet[i] == _char) {
                return i;
            }
        }
        return -1;
    }

}
