/*
 * Static helpers for drawing a framed text dialog. readInt decodes integers from byte arrays.
 * wrapText splits text into lines on '|' markers and on width limits. drawPanel wraps the text,
 * builds the left edge and its mirrored right edge from image tiles, fills a dark backing, draws
 * the lines with a shadow and lays out optional buttons. It then returns the button geometry so
 * callers can locate the buttons. The static image and line fields are shared and overwritten on
 * every drawPanel call.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PanelDrawer {
    /**
     * Lines from the most recent drawPanel call.
     */
    public static String[] lines = null;
    public static Image[] panelParts = new Image[2];   
    public static Image panelBuffer = null;
    public static Image panelEdge = null;
    public static Image boxTile = null;

    /**
     * Size 2 reads little-endian and size 4 big-endian; any other size returns 0. The masks cancel
     * the sign extension of Java bytes: {0xFF, 0x01} with size 2 gives 0x01FF = 511, not a
     * negative value.
     */
    public static int readInt(byte[] bytes, int offset, int size) {
        int value = 0;
        if (size == 2) {
            value = 0 + ((bytes[(offset) + 1] << 8) & 0x0000FF00) +
                    ((bytes[(offset) + 0] << 0) & 0x000000FF);
        } else if (size == 4) {
            value = 0 + ((bytes[(offset) + 0] << 24) & 0xFF000000) +
                    ((bytes[(offset) + 1] << 16) & 0x00FF0000) +
                    ((bytes[(offset) + 2] << 8) & 0x0000FF00) +
                    ((bytes[(offset) + 3] << 0) & 0x000000FF);
        }
        return value;
    }

    /**
     * '|' forces a line break and is dropped from the output; width is counted in characters.
     */
    public static String[] wrapText(String src, int width)
    {
        if (src.length() < 0) return null;
        int lines = 0;
        int i = 0;
        int line_ptr = 0;
        // Counts one line per '|' and one each time width characters pass since the last break,
        // plus one for the tail; the array size is fixed from this count.
        for (i = 0; i < src.length(); i++) {
            if (src.charAt(i) == '|' || i >= line_ptr + width) {
                lines++;
                line_ptr = i;
            }
        }
        lines++;
        String[] l = new String[lines];
        for (i = 0; i < lines; i++) l[i] = "";
        int ptr = 0;
        Font f = Font.getDefaultFont();
        for (i = 0; i < lines && ptr < src.length(); i++) {
            // Takes up to width characters, stopping at a '|' and consuming it.
            for (int j = 0; j < width && ptr < src.length(); j++) {
                if (src.charAt(ptr) == '|') {
                    ptr++;
                    break;
                }
                l[i] = l[i] + src.charAt(ptr++);
            }
            while (f.stringWidth(l[i]) <=
                    (width-1) * f.charWidth('好') && ptr < src.length() && src.charAt(ptr - 1) != '|') {
                if (src.charAt(ptr) == '|') {
                    ptr++;
                    continue;
                }
                l[i] = l[i] + src.charAt(ptr++);
            }
        }
        // Entries never reached stay as empty strings, not null.
        return l;
    }

    /**
     * text is the text shown and w its line length in characters. Returns button x offsets
     * from the panel left, then button top relative to y, button width and height. Returns null
     * without buttons or text.
     */
    public static int[] drawPanel(Graphics g, String text, int x, int y, int w,
            int buttons, String[] strings, Font f, int selbutton) {
        int[] button_x = null;
        int button_w = 54;
        int button_h = 25;
        int tile_size = 40;
        if (text == null) return null;
        lines = wrapText(text, w);
        if (f == null) {
            f = Font.getDefaultFont();
        }
        int fw = f.charWidth('好');
        int fh = f.getHeight();
        int panel_w, panel_h;
        int ln = lines.length;
        // Height is counted in 40 px tiles. For example, 3 lines at font height 16 give 48/40+1 =
        // 2, plus 1 with buttons = 3, plus 1 because that is under 7 = 4, so panel_h = 160.
        int min_height = ln * fh / tile_size + 1;
        if (buttons > 0) min_height++;
        if (min_height < 7) min_height++;
        
        // Width caps at 12 wide characters plus 30 px of margin; without buttons, the panel is
        // centred on the screen.
        panel_w = Math.min(w, 12) * fw + 30;
        if (buttons <= 0) x = (GameData.screenWidth - panel_w) / 2;
        panel_h = min_height * tile_size;
        
        // Both images are reloaded on every call, and load failures are swallowed.
        try {
            panelParts[1] = Image.createImage("/common/panel_E_O.png");
            boxTile = Image.createImage("/dig/boxe.png");
        } catch (Exception e) {}
        // Left edge strip, one boxTile wide and the full panel height, with the tile placed at the
        // top, the bottom and the middle.
        panelBuffer = Image.createImage(boxTile.getWidth(), panel_h);
        Graphics gg = panelBuffer.getGraphics();
        gg.drawImage(boxTile, 0, 0, Graphics.LEFT | Graphics.TOP);
        gg.drawImage(boxTile, 0, panel_h + 1 - boxTile.getHeight(), Graphics.LEFT | Graphics.TOP);
        gg.drawImage(boxTile, 0, panel_h / 2 - boxTile.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
        // A 13x1 slice from row 3 of the tile is repeated from row 6 down toward the middle and
        // mirrored up from the bottom, filling the gaps between tiles.
        panelParts[0] = Image.createImage(boxTile, 0, 3, 13, 1, 0);
        for (int d_y = 6; d_y < panel_h / 2 - 16; d_y++) {
            gg.drawImage(panelParts[0], 0, d_y, Graphics.LEFT | Graphics.TOP);
            gg.drawImage(panelParts[0], 0, panel_h + 1 - d_y, Graphics.LEFT | Graphics.TOP);
        }
        // mirrored copy of the left edge for the right side
        panelEdge = Image.createImage(panelBuffer, 0, 0, panelBuffer.getWidth(), panelBuffer.getHeight(), 2);
        g.setClip(x, y, panel_w, panel_h + 2);
        // Panels under 40000 pixels get a black backing with alpha 0xA8 through an ARGB image;
        // larger ones get an opaque fill, which avoids allocating a panel_w*panel_h int array.
        if ((panel_w * panel_h) < 200 * 200) {
            int[] pix = new int[panel_w * panel_h];
            int col = 0xA8000000;
            for (int i = 0; i < pix.length; i++) {
                pix[i] = col;
            }
            Image pixImg = Image.createRGBImage(pix, panel_w, panel_h, true);
            g.drawImage(pixImg, x, y, Graphics.LEFT | Graphics.TOP);
        } else {
            g.setColor(0);
            g.fillRect(x, y, panel_w, panel_h);
        }
        g.drawImage(panelBuffer, x, y, Graphics.LEFT | Graphics.TOP);
        g.drawImage(panelEdge, x + panel_w, y, Graphics.RIGHT | Graphics.TOP);

        // Three one-pixel rules along the top and bottom between the edge strips: dark brown, pale
        // yellow and near black, from the outside in.
        g.setColor(135, 109, 77);
        g.drawLine(x + panelBuffer.getWidth(), y, x + panel_w - panelBuffer.getWidth(), y);
        g.drawLine(x + panelBuffer.getWidth(), y + panel_h, x + panel_w - panelBuffer.getWidth(), y + panel_h);
        g.setColor(255, 255, 218);
        g.drawLine(x + panelBuffer.getWidth(), y + 1, x + panel_w - panelBuffer.getWidth(), y + 1);
        g.drawLine(x + panelBuffer.getWidth(), y + panel_h - 1, x + panel_w - panelBuffer.getWidth(), y + panel_h - 1);
        g.setColor(53, 32, 20);
        g.drawLine(x + panelBuffer.getWidth(), y + 2, x + panel_w - panelBuffer.getWidth(), y + 2);
        g.drawLine(x + panelBuffer.getWidth(), y + panel_h - 2, x + panel_w - panelBuffer.getWidth(), y + panel_h - 2);
        int start_x = x + 15;
        int start_y = y + 15;
        // Each line is drawn twice: a brown shadow offset by 1 px, then white on top.
        for (int i = 0; i < lines.length; i++) {
            // In panels wider than 13 characters with more than 2 lines, any line over 12
            // characters is split into three columns at x offsets 0, 65 and 150. They hold
            // characters 0-3, 5-8 and 9-12; character 4 and anything after 12 are not drawn.
            if (w > 13 && lines.length > 2 && lines[i].length() > 12) {
                g.setColor(100, 60, 20);
                g.drawString(lines[i].substring(0, 4), start_x + 1, start_y + i * fh + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(lines[i].substring(5, 9), start_x + 65 + 1, start_y + i * fh + 1, Graphics.TOP | Graphics.LEFT);
                g.drawString(lines[i].substring(9, 13), start_x + 150 + 1, start_y + i * fh + 1, Graphics.TOP | Graphics.LEFT);


                g.setColor(255, 255, 255);
                g.drawString(lines[i].substring(0, 4), start_x, start_y + i * fh, Graphics.TOP | Graphics.LEFT);
                g.drawString(lines[i].substring(5, 9), start_x + 65, start_y + i * fh, Graphics.TOP | Graphics.LEFT);
                g.drawString(lines[i].substring(9, 13), start_x + 150, start_y + i * fh, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(100, 60, 20);
                g.drawString(lines[i], start_x + 1, start_y + i * fh + 1, Graphics.TOP | Graphics.LEFT);

                g.setColor(255, 255, 255);
                g.drawString(lines[i], start_x, start_y + i * fh, Graphics.TOP | Graphics.LEFT);
            }
        }
        int button_y = 0;
        if (buttons > 0) {
            button_x = new int[buttons + 3];
            // Buttons sit 20 px above the panel bottom; button_y is an absolute screen y.
            button_y = y + (panel_h - 20 - button_h);
            for (int i = 0; i < buttons; i++) {
                // Each button is centred in an equal slot of the panel width minus two 13 px
                // margins. For panel_w 226 with 2 buttons, the slot is 100 and the half gap 23,
                // giving x = 36 and 136.
                button_x[i] = (i * 2 + 1) * ((((panel_w - 26) / buttons) - button_w) >> 1) + button_w * i + 13;
            }
            // The returned layout is the button x offsets, then the top relative to y, then the
            // width and the height.
            button_x[buttons] = button_y - y;
            button_x[buttons + 1] = button_w;
            button_x[buttons + 2] = button_h;
        }
        for (int k = 0; k < buttons; k++) {
            g.setClip(button_x[k] + x, button_y, button_w, button_h);
            g.setClip(button_x[k] + x, button_y, button_w, button_h);
            // The image is drawn one button width to the left, so the clip shows its second
            // button-wide slice; the selected button below is drawn at its own x and shows the
            // first slice.
            g.drawImage(panelParts[1], button_x[k] + x - button_w, button_y, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            // Labels come from the odd indexes of strings; the centring assumes every character is
            // as wide as '好'.
            g.drawString(strings[k * 2 + 1], button_x[k] + x + ((button_w - strings[k * 2 + 1].length() * fw) >> 1),
                    button_y + ((button_h - fh) >> 1), Graphics.TOP | Graphics.LEFT);
            // The selected button is redrawn with a red label inside each iteration; -1 or an
            // out-of-range index leaves every button plain.
            if (selbutton != -1 && selbutton < buttons) {
                g.setClip(button_x[selbutton] + x, button_y, button_w, button_h);
                g.drawImage(panelParts[1], button_x[selbutton] + x, button_y, Graphics.TOP | Graphics.LEFT);
                g.setColor(255, 0, 0);
                g.drawString(strings[selbutton * 2 + 1], button_x[selbutton] + x + ((button_w -
                        strings[selbutton * 2 + 1].length() * fw) >>
                        1), button_y + ((button_h - fh) >> 1), Graphics.TOP | Graphics.LEFT);
            }
        }
        // Resets the clip to the full screen rather than restoring the caller's clip.
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        return button_x;
    }
}
