package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen canvas painted at fixed 240x320 coordinates. Most sprites are strips: the clip is
 * set to one cell and the strip is drawn shifted so that only the wanted frame lands inside it.
 * Anchor 20 is Graphics.TOP | Graphics.LEFT.
 */
public class MainCanvas3 extends GameCanvas implements Runnable, CommandListener {

    private Thread gameThread = null;
    /**
     * Field initialisers run after the GameCanvas constructor, so getGraphics() already has a
     * buffer to return here.
     */
    private Graphics screenGraphics = getGraphics();
    private Image[] buttonImages = null;
    private Image backgroundImage = null;
    private Image[] itemImages = null;
    private Image labelImage = null;
    private boolean firstRun = true;
    private int selectedIndex = 0;
    private boolean menuVisible = false;
    private String[] menuLabels = null;
    private int listCount;
    private int highlightedSlot = -1;
    private int focusIndex = -1;
    private int menuSelection = -1;
    private int offsetX2 = 0;
    /**
     * Top edge of the direction pad on the map screens. offsetX2 is its left edge, and each pad
     * cell is 22 px.
     */
    private int clipY = 145;
    private int offsetX = 0;
    private int offsetY = 0;
    public int currentRoom;
    public int loadTimer;
    public int direction;
    private int[] hitRegions;
    private String[] buttonLabels2;
    private int battleRound;
    private int dialogResult;
    private int dialogTimer;
    private Image backBuffer;
    private Graphics bufferGraphics;
    private Graphics cellGraphics;

    private void paintMainScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.drawImage(backgroundImage, 0, 20, 20);
        g.setClip(0, 0, 240, 20);
        g.drawImage(buttonImages[1], 0, -140, 20);
        // Selection 5 is the top-right button rather than a menu row. Drawing the strip at 198
        // instead of 222 shows the frame 24 px further right.
        if (menuSelection == 5) {
            g.setClip(222, 0, 22, 22);
            g.drawImage(buttonImages[2], 198, -46, 20);
        } else {
            g.setClip(222, 0, 22, 22);
            g.drawImage(buttonImages[2], 222, -46, 20);
        }
        g.setColor(0);
        g.setClip(0, 0, 240, 20);
        // The character in the escape is placed between statusText and hintText.
        g.drawString(GameData.userToken + GameData.statusText + "\u5728" + GameData.hintText, 18, 1, 20);
        g.setClip(0, 150, 240, 200);
        g.setColor(0);
        g.fillRect(0, 210, 60, 140);
        // Gradient behind the text area
        int stripe = 0;
        int shade = 0;
        while (stripe < 110) {
            g.setColor(255 - shade, 255 - shade, 255);
            g.fillRect(60, 210 + stripe, 240, 1);
            stripe++;
            shade++;
        }
        g.drawImage(buttonImages[1], 0, 180, 20);
        g.setClip(42, 170, 22, 22);
        // The frame 22 px further right in the strip is shown when damageValue is zero or this
        // button (focus 0) has focus. The next three buttons follow the same rule for focus 1 to
        // 3.
        if (GameData.damageValue != 0 && focusIndex != 0) {
            g.drawImage(buttonImages[2], 42, 148, 20);
        } else {
            g.drawImage(buttonImages[2], 20, 148, 20);
        }
        g.setClip(22, 190, 22, 22);
        if (GameData.defenseValue != 0 && focusIndex != 1) {
            g.drawImage(buttonImages[2], 22, 146, 20);
        } else {
            g.drawImage(buttonImages[2], 0, 146, 20);
        }
        g.setClip(0, 170, 22, 22);
        if (GameData.speedValue != 0 && focusIndex != 2) {
            g.drawImage(buttonImages[2], 0, 104, 20);
        } else {
            g.drawImage(buttonImages[2], -22, 104, 20);
        }
        g.setClip(22, 148, 22, 22);
        if (GameData.rankValue != 0 && focusIndex != 3) {
            g.drawImage(buttonImages[2], 22, 148, 20);
        } else {
            g.drawImage(buttonImages[2], 0, 148, 20);
        }
        g.setClip(23, 172, 20, 20);
        if (focusIndex == 4) {
            g.drawImage(buttonImages[2], 23, 84, 20);
        } else {
            g.drawImage(buttonImages[2], 1, 84, 20);
        }
        if (focusIndex == 6) {
            g.setClip(225, 245, 14, 15);
            g.drawImage(buttonImages[3], 211, 245, 20);
        } else {
            g.setClip(225, 245, 14, 15);
            g.drawImage(buttonImages[3], 225, 245, 20);
        }
        if (focusIndex == 7) {
            g.setClip(225, 275, 14, 15);
            g.drawImage(buttonImages[3], 211, 260, 20);
        } else {
            g.setClip(225, 275, 14, 15);
            g.drawImage(buttonImages[3], 225, 260, 20);
        }
        // The clip covers y 215 to 300, so at most four 20 px lines fit.
        g.setClip(70, 215, 150, 85);
        if (GameData.menuItems != null) {
            if (GameData.menuItems.length > 4) {
                // Show at most four lines, starting at the scroll position
                int end = 4 + selectedIndex;
                int last = end < GameData.menuItems.length ? end : GameData.menuItems.length;
                int line = selectedIndex;
                int y = 220;
                while (line < last) {
                    g.setColor(0);
                    g.drawString(GameData.menuItems[line], 75, y, 20);
                    line++;
                    y += 20;
                }
            } else {
                // Short lists never scroll and start at y 240, one line lower than scrolled lists.
                if (GameData.menuItems.length > 0) {
                    int line = 0;
                    int y = 240;
                    while (line < GameData.menuItems.length) {
                        g.setColor(0);
                        g.drawString(GameData.menuItems[line], 75, y, 20);
                        line++;
                        y += 20;
                    }
                }
            }
        }

        // Two columns of three slot icons
        int cellX = 14;
        int cellY = 222;
        int srcX = 0;
        int srcY = 0;
        while (cellX <= 37) {
            while (cellY <= 270) {
                g.setClip(cellX, cellY, 19, 19);
                g.drawImage(buttonImages[0], cellX - srcX, cellY - srcY, 20);
                cellY += 24;
                srcY += 19;
            }
            srcY = 0;
            cellY = 222;
            cellX += 23;
            srcX += 38;
        }

        // A highlighted slot shows the frame 19 px right of its normal one. For example, slot 4
        // gives column 1 and row 1, so the clip is at (37,246) and the strip is drawn at
        // (-20,227), showing source (57,19). Values outside 0 to 5 draw nothing.
        if (0 <= highlightedSlot && highlightedSlot <= 5) {
            int column = highlightedSlot / 3;
            int slotRow = highlightedSlot % 3;
            g.setClip(14 + column * 23, 222 + slotRow * 24, 19, 19);
            g.drawImage(buttonImages[0], 14 + column * 23 - (column * 38 + 19), 222 + slotRow * 24 - slotRow * 19, 20);
        }
        // The selected slot is drawn highlighted only when direction is a multiple of four.
        if (direction % 4 == 0 && GameData.selectedIndex != -1) {
            if (0 <= GameData.selectedIndex && GameData.selectedIndex <= 5) {
                int column = GameData.selectedIndex / 3;
                int slotRow = GameData.selectedIndex % 3;
                g.setClip(14 + column * 23, 222 + slotRow * 24, 19, 19);
                g.drawImage(buttonImages[0], 14 + column * 23 - (column * 38 + 19), 222 + slotRow * 24 - slotRow * 19, 20);
            }
        }
        // The menu is drawn last so it overlays everything else on this screen.
        if (menuVisible) {
            paintMenu(g);
        }
    }

    private void paintMapScene(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(16635280);
        g.fillRect(0, 0, 240, 320);
        // GameData.focusIndex picks which map is drawn. Any value other than 0 to 3 leaves only
        // the background fill.
        switch (GameData.focusIndex) {
            case 0:
                // This case alone draws into the back buffer and copies it to g at the end.
                // backBuffer and bufferGraphics must already exist.
                bufferGraphics.setClip(0, 0, 240, 320);
                bufferGraphics.setColor(16635280);
                bufferGraphics.fillRect(0, 0, 240, 320);
                bufferGraphics.drawImage(itemImages[0], 0, 0, 20);
                bufferGraphics.setColor(0);
                for (int i = 0; i < GameData.pathSegments.length; i++) {
                    bufferGraphics.drawLine(GameData.pathSegments[i][0] + offsetX, GameData.pathSegments[i][1] + offsetY, GameData.pathSegments[i][2] + offsetX, GameData.pathSegments[i][3] + offsetY);
                }
                // Each layout row holds the room id in column 0, x in 1, y in 2 and the name in 5.
                // Columns 0 to 2 must parse as integers, or parseInt throws NumberFormatException.
                for (int i = 0; i < GameData.sceneLayout.length; i++) {
                    // A fresh image the size of the name is built for every label on every paint.
                    labelImage = Image.createImage(g.getFont().stringWidth(GameData.sceneLayout[i][5]), g.getFont().getHeight());
                    cellGraphics = labelImage.getGraphics();
                    // The current room gets red behind yellow text. Rooms 101, 201 and 300 get
                    // purple behind white. All others use the map background colour behind brown
                    // text.
                    if (Integer.parseInt(GameData.sceneLayout[i][0]) == currentRoom) {
                        bufferGraphics.setColor(16711680);
                        cellGraphics.setColor(16711680);
                    } else if (Integer.parseInt(GameData.sceneLayout[i][0]) == 101 || Integer.parseInt(GameData.sceneLayout[i][0]) == 201 || Integer.parseInt(GameData.sceneLayout[i][0]) == 300) {
                        bufferGraphics.setColor(111, 30, 157);
                        cellGraphics.setColor(111, 30, 157);
                    } else {
                        bufferGraphics.setColor(16635280);
                        cellGraphics.setColor(16635280);
                    }
                    cellGraphics.fillRect(0, 0, labelImage.getWidth(), labelImage.getHeight());
                    if (Integer.parseInt(GameData.sceneLayout[i][0]) == 101 || Integer.parseInt(GameData.sceneLayout[i][0]) == 201 || Integer.parseInt(GameData.sceneLayout[i][0]) == 300) {
                        bufferGraphics.setColor(16777215);
                        cellGraphics.setColor(16777215);
                    } else {
                        if (Integer.parseInt(GameData.sceneLayout[i][0]) == currentRoom) {
                            bufferGraphics.setColor(255, 255, 0);
                            cellGraphics.setColor(255, 255, 0);
                        } else {
                            bufferGraphics.setColor(5585418);
                            cellGraphics.setColor(5585418);
                        }
                    }

                    cellGraphics.drawString(GameData.sceneLayout[i][5], 0, 0, 20);
                    bufferGraphics.drawImage(labelImage, Integer.parseInt(GameData.sceneLayout[i][1]) + offsetX, Integer.parseInt(GameData.sceneLayout[i][2]) + offsetY, 20);
                }

                // This is the pad centre. It shows its second frame only while focus 4 is held.
                bufferGraphics.setClip(offsetX2 + 23, clipY + 24, 22, 22);
                if (focusIndex == 4) {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 + 23, clipY - 64, 20);
                } else {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 + 1, clipY - 64, 20);
                }

                bufferGraphics.setClip(offsetX2 + 42, clipY + 22, 22, 22);
                // The right arrow also switches frame when offsetX has reached screenWidth - 580.
                // The other arrows check their own limits: offsetY at screenHeight - 456, offsetX
                // at 100 and offsetY at 120.
                if (offsetX != GameData.screenWidth - 580 && focusIndex != 0) {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 + 42, clipY, 20);
                } else {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 + 20, clipY, 20);
                }
                bufferGraphics.setClip(offsetX2 + 22, clipY + 42, 22, 22);
                if (offsetY != GameData.screenHeight - 456 && focusIndex != 1) {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 + 22, clipY - 2, 20);
                } else {
                    bufferGraphics.drawImage(itemImages[1], offsetX2, clipY - 2, 20);
                }

                bufferGraphics.setClip(offsetX2, clipY + 22, 22, 22);
                if (offsetX != 100 && focusIndex != 2) {
                    bufferGraphics.drawImage(itemImages[1], offsetX2, clipY - 44, 20);
                } else {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 - 22, clipY - 44, 20);
                }
                bufferGraphics.setClip(offsetX2 + 22, clipY, 22, 22);
                if (offsetY != 120 && focusIndex != 3) {
                    bufferGraphics.drawImage(itemImages[1], offsetX2 + 22, clipY, 20);
                } else {
                    bufferGraphics.drawImage(itemImages[1], offsetX2, clipY, 20);
                }
                // The screen is cleared again before the buffer is copied, so nothing drawn to g
                // earlier in this method stays visible.
                g.setClip(0, 0, 240, 320);
                g.setColor(16635280);
                g.fillRect(0, 0, 240, 320);
                g.drawImage(backBuffer, 0, 0, 20);
                break;
            case 1:
                // This map is drawn straight to g. Its arrows always show one fixed frame, and
                // only the centre reacts to focus.
                g.drawImage(itemImages[0], 0, 0, 20);
                g.setColor(0);
                for (int i = 0; i < GameData.mapSegments.length; i++) {
                    g.drawLine(GameData.mapSegments[i][0] + offsetX, GameData.mapSegments[i][1] + offsetY, GameData.mapSegments[i][2] + offsetX, GameData.mapSegments[i][3] + offsetY);
                }
                for (int i = 0; i < GameData.mapLayout.length; i++) {
                    if (Integer.parseInt(GameData.mapLayout[i][0]) == currentRoom) {
                        g.setColor(16711680);
                    } else if (Integer.parseInt(GameData.mapLayout[i][0]) == 25) {
                        g.setColor(111, 30, 157);
                    } else {
                        g.setColor(16635280);
                    }

                    g.fillRect(Integer.parseInt(GameData.mapLayout[i][1]) + offsetX, Integer.parseInt(GameData.mapLayout[i][2]) + offsetY, g.getFont().stringWidth(GameData.mapLayout[i][5]), g.getFont().getHeight());
                    if (Integer.parseInt(GameData.mapLayout[i][0]) == 25) {
                        g.setColor(16777215);
                    } else {
                        if (Integer.parseInt(GameData.mapLayout[i][0]) == currentRoom) {
                            g.setColor(255, 255, 0);
                        } else {
                            g.setColor(5585418);
                        }
                    }

                    g.drawString(GameData.mapLayout[i][5], Integer.parseInt(GameData.mapLayout[i][1]) + offsetX, Integer.parseInt(GameData.mapLayout[i][2]) + offsetY, 20);
                }

                g.setClip(offsetX2 + 23, clipY + 24, 22, 22);
                if (focusIndex == 4) {
                    g.drawImage(itemImages[1], offsetX2 + 23, clipY - 64, 20);
                } else {
                    g.drawImage(itemImages[1], offsetX2 + 1, clipY - 64, 20);
                }
                g.setClip(offsetX2 + 22, clipY, 22, 22);
                g.drawImage(itemImages[1], offsetX2, clipY, 20);
                g.setClip(offsetX2 + 42, clipY + 22, 22, 22);
                g.drawImage(itemImages[1], offsetX2 + 20, clipY, 20);
                g.setClip(offsetX2 + 22, clipY + 42, 22, 22);
                g.drawImage(itemImages[1], offsetX2, clipY - 2, 20);
                g.setClip(offsetX2, clipY + 22, 22, 22);
                g.drawImage(itemImages[1], offsetX2 - 22, clipY - 44, 20);
                break;
            case 2:
                g.drawImage(itemImages[0], 0, 0, 20);
                g.setColor(0);
                for (int i = 0; i < GameData.townSegments.length; i++) {
                    g.drawLine(GameData.townSegments[i][0] + offsetX, GameData.townSegments[i][1] + offsetY, GameData.townSegments[i][2] + offsetX, GameData.townSegments[i][3] + offsetY);
                }
                for (int i = 0; i < GameData.townLayout.length; i++) {
                    if (Integer.parseInt(GameData.townLayout[i][0]) == currentRoom) {
                        g.setColor(16711680);
                    } else if (Integer.parseInt(GameData.townLayout[i][0]) == 20) {
                        g.setColor(111, 30, 157);
                    } else {
                        g.setColor(16635280);
                    }
                    g.fillRect(Integer.parseInt(GameData.townLayout[i][1]) + offsetX, Integer.parseInt(GameData.townLayout[i][2]) + offsetY, g.getFont().stringWidth(GameData.townLayout[i][5]), g.getFont().getHeight());
                    if (Integer.parseInt(GameData.townLayout[i][0]) == 20) {
                        g.setColor(16777215);
                    } else {
                        if (Integer.parseInt(GameData.townLayout[i][0]) == currentRoom) {
                            g.setColor(255, 255, 0);
                        } else {
                            g.setColor(5585418);
                        }
                    }

                    g.drawString(GameData.townLayout[i][5], Integer.parseInt(GameData.townLayout[i][1]) + offsetX, Integer.parseInt(GameData.townLayout[i][2]) + offsetY, 20);
                }

                g.setClip(offsetX2 + 23, clipY + 24, 22, 22);
                if (focusIndex == 4) {
                    g.drawImage(itemImages[1], offsetX2 + 23, clipY - 64, 20);
                } else {
                    g.drawImage(itemImages[1], offsetX2 + 1, clipY - 64, 20);
                }
                g.setClip(offsetX2 + 22, clipY, 22, 22);
                g.drawImage(itemImages[1], offsetX2, clipY, 20);
                g.setClip(offsetX2 + 42, clipY + 22, 22, 22);
                g.drawImage(itemImages[1], offsetX2 + 20, clipY, 20);
                g.setClip(offsetX2 + 22, clipY + 42, 22, 22);
                g.drawImage(itemImages[1], offsetX2, clipY - 2, 20);
                g.setClip(offsetX2, clipY + 22, 22, 22);
                g.drawImage(itemImages[1], offsetX2 - 22, clipY - 44, 20);
                break;
            case 3:
                g.drawImage(itemImages[0], 0, 0, 20);
                g.setColor(0);
                for (int i = 0; i < GameData.routeSegments.length; i++) {
                    g.drawLine(GameData.routeSegments[i][0] + offsetX, GameData.routeSegments[i][1] + offsetY, GameData.routeSegments[i][2] + offsetX, GameData.routeSegments[i][3] + offsetY);
                }

                for (int i = 0; i < GameData.cityLayout.length; i++) {
                    if (Integer.parseInt(GameData.cityLayout[i][0]) == currentRoom) {
                        g.setColor(16711680);
                    } else if (Integer.parseInt(GameData.cityLayout[i][0]) == 20) {
                        g.setColor(111, 30, 157);
                    } else {
                        g.setColor(16635280);
                    }
                    g.fillRect(Integer.parseInt(GameData.cityLayout[i][1]) + offsetX, Integer.parseInt(GameData.cityLayout[i][2]) + offsetY, g.getFont().stringWidth(GameData.cityLayout[i][5]), g.getFont().getHeight());
                    if (Integer.parseInt(GameData.cityLayout[i][0]) == 20) {
                        g.setColor(16777215);
                    } else {
                        if (Integer.parseInt(GameData.cityLayout[i][0]) == currentRoom) {
                            g.setColor(255, 255, 0);
                        } else {
                            g.setColor(5585418);
                        }
                    }
                    g.drawString(GameData.cityLayout[i][5], Integer.parseInt(GameData.cityLayout[i][1]) + offsetX, Integer.parseInt(GameData.cityLayout[i][2]) + offsetY, 20);
                }

                g.setClip(offsetX2 + 23, clipY + 24, 22, 22);
                if (focusIndex == 4) {
                    g.drawImage(itemImages[1], offsetX2 + 23, clipY - 64, 20);
                } else {
                    g.drawImage(itemImages[1], offsetX2 + 1, clipY - 64, 20);
                }
                g.setClip(offsetX2 + 22, clipY, 22, 22);
                g.drawImage(itemImages[1], offsetX2, clipY, 20);
                g.setClip(offsetX2 + 42, clipY + 22, 22, 22);
                g.drawImage(itemImages[1], offsetX2 + 42 - 22, clipY, 20);
                g.setClip(offsetX2 + 22, clipY + 42, 22, 22);
                g.drawImage(itemImages[1], offsetX2, clipY - 2, 20);
                g.setClip(offsetX2, clipY + 22, 22, 22);
                g.drawImage(itemImages[1], offsetX2 - 22, clipY - 44, 20);
        }
    }

    private void paintTextBox(Graphics g) {
        if (GameData.sessionToken != null) {
            // The returned array replaces hitRegions. With no session token, the previous regions
            // are kept.
            hitRegions = PanelDrawer.drawPanel(g, GameData.sessionToken, dialogResult, dialogTimer, 12, battleRound, buttonLabels2, null, menuSelection);
        }
    }

    private void paintMenu(Graphics g) {
        // Draws listCount rows 25 px apart from y 20, on a background image in the right-hand
        // column starting at x 156.
        int i = 20;
        int i1 = 0;
        while (i1 < listCount) {
            g.setClip(156, i, 84, 25);
            g.drawImage(buttonImages[4], 156, i, 20);
            i1++;
            i += 25;
        }
        // Neither -1 (no selection) nor 5 (the top-right button) gets a row highlight.
        if (menuSelection != -1 && menuSelection != 5) {
            g.setColor(16711680);
            g.setClip(160, 20 + menuSelection * 25, 74, 24);
            g.fillRect(160, 20 + menuSelection * 25, 74, 20);
        }
        int i2 = 20;
        int i3 = 0;
        while (i3 < listCount) {
            g.setColor(0);
            g.setClip(160, i2, 84, 25);
            // Labels are stored in pairs; the second entry of each pair is shown
            g.drawString(menuLabels[(i3 << 1) + 1], 162, i2, 20);
            i3++;
            i2 += 25;
        }
    }

    /**
     * Returns null when the resource cannot be loaded, so callers must handle null.
     */
    private Image loadTalkBackImage(int i) {
        Image image = null;
        Object reservedFirst = null;
        Object reservedSecond = null;
        Object reservedThird = null;
        Object reservedFourth = null;
        try {
            image = Image.createImage("/common/imgTalkBack.png");
        } catch (Exception ignored) {
        }

        return image;
    }
}
