/*
 * Draws text from one strip image in which each character's glyph starts at the x offset stored at
 * the same index as that character. A glyph's width runs to the next offset, or to the image's
 * right edge for the last character. To draw a glyph, the whole image is shifted left under a clip
 * the size of that glyph. The original clip is then restored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DigitFont {
	
	public DigitFont(Image i, char c[], int ai[]) {
		letterSpacing = 1;
		spaceWidth = 6;
		sourceImage = i;
		sourceChars = c;
		sourceX = ai;
	}

	public int drawString(String s, Graphics g, int i, int j) {
		if (s == null)
			return 0;
		// A blank or whitespace-only string draws nothing and advances by one space width per
		// character, so "  " returns 2 × 7 = 14.
		if (s.trim().equals(""))
			return s.length() * (spaceWidth + letterSpacing);
		int k = 0;
		for (int l = 0; l < s.length(); l++)
			k += drawChar(s.charAt(l), g, i + k, j);

		return k;
	}

	public int drawChar(char c, Graphics g, int i, int j) {
		if (c == ' ')
			return spaceWidth + letterSpacing;
		int k = g.getClipX();
		int l = g.getClipY();
		int i1 = g.getClipWidth();
		int j1 = g.getClipHeight();
		int k1 = indexOf(c);
		// A character missing from the table draws nothing and advances by 0.
		if (k1 == -1)
			return 0;
		int l1 = 0;
		// With offsets {0, 8, 17, …}, index 1 is 17 − 8 = 9 pixels wide and advances by 10 with
		// the default spacing of 1.
		if (k1 == sourceX.length - 1)
			l1 = sourceImage.getWidth() - sourceX[k1];
		else
			l1 = sourceX[k1 + 1] - sourceX[k1];
		g.setClip(i, j, l1, sourceImage.getHeight());
		g.drawImage(sourceImage, i - sourceX[k1], j, Graphics.TOP | Graphics.LEFT);
		g.setClip(k, l, i1, j1);
		return l1 + letterSpacing;
	}

	private int indexOf(char c) {
		for (int i = 0; i < sourceChars.length; i++)
			if (sourceChars[i] == c)
				return i;

		return -1;
	}

	public int letterSpacing;
	public int spaceWidth;
	private Image sourceImage;
	private char sourceChars[];
	private int sourceX[];
}
