/*
 * Runs the end-of-round result panel and its leaderboard view. loadScores snapshots player stats
 * from GameData as a baseline and, for modes under 100, queues a play-start request. open() arms
 * the panel so that the next drawPanel sends a play-end request with the score. Each drawPanel
 * lays out the buttons through PanelDrawer and stores their rectangles for handlePointer.
 * handleKey and handlePointer only set selection and pressed flags, and close() carries out the
 * pressed action on the stage.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import altetro.AlteTro;

public class ScorePanel {

    /**
     * Set by open() and cleared by the first drawPanel while open, so the play-end request goes
     * out once per opening.
     */
    private boolean requestPending;
    private int textSize = 14;
    private int originX = 3,
            originY = 50,
            button0X = 0,
            button0Y = 0,
            button0W = 0,
            button0H = 0,
            button1X = 0,
            button1Y = 0,
            button1W = 0,
            button1H = 0,
            button2X = 0,
            button2Y = 0,
            button2W = 0,
            button2H = 0,
            button3X = 0,
            button3Y = 0,
            button3W = 0,
            button3H = 0,
            extraOffset = 0,
            borderColor = 0xff0000;
    private String message = "";
    private boolean open = false;
    /**
     * selected is 0 to 2 for the result buttons and 3 for the leaderboard's back button.
     */
    private int selected = 1, mode;
    private boolean button1Pressed = false,
            button0Pressed = false,
            button2Pressed = false,
            button3Pressed = false;
    private DigitFont scoreNumbers;
    private Image scoreImage;
    private char[] digitChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
    /**
     * X offsets into score.png, paired by index with digitChars: '1' starts at 0 and '0' at 89.
     */
    private int[] digitOffsets = {0, 8, 18, 28, 38, 49, 59, 69, 79, 89};
    private String[] menuLabels = {"1", "退出", "2", "再来", "3", "排行榜"};
    private int buttonCount = 2;
    private String[] backLabels = {"1", "返回"};
    /**
     * True while the leaderboard view replaces the result view.
     */
    private boolean submitting = false;
    private String scoreText = "请稍候...                                                                                                                                            ";
    private String padding = "";
    private int baseBlood, baseMoney, baseSkill, baseWeapon, baseCash, highlight, baseWeaponLevel, baseSkillLevel;
    private int[] layout;

    public ScorePanel(int mode) {
        this.mode = mode;
        if (mode == 3) {
            menuLabels[1] = "吃饱了";
        }
        // Modes under 100 get a third button, except mode 7, which keeps two.
        if (mode < 100) {
            buttonCount = 3;
        }
        if (mode == 7) {
            buttonCount = 2;
        }
        try {
            scoreImage = Image.createImage("/common/score.png");
            scoreNumbers = new DigitFont(scoreImage, digitChars, digitOffsets);
        } catch (IOException e) {
        }
        loadScores();
    }

    public void drawPanel(Graphics g, String caption, int finalScore, int scoreX, int scoreY) {
        message = caption;
        // Mode 7 with a score of 1 collapses to a single button selected at index 0.
        if (mode == 7 && finalScore == 1) {
            buttonCount = 1;
            selected = 0;
            menuLabels[1] = "返回";
        }
        scoreNumbers.drawString("" + finalScore, g, scoreX, scoreY);
        if (!open) {
            return;
        }
        // message was reset to the caption above, so the lines appended below do not pile up
        // across frames.
        if (!submitting) {
            textSize = 12;
            if (mode < 100) {
                message += "|";
                // Each stat is parsed in its own try block, so a non-numeric field drops only its
                // own line; a gain shows only for the stat tied to the current mode.
                if (GameData.isFull) {
                    try {
                        if (baseMoney < Integer.parseInt(GameData.exp)) {
                            // The gain is scaled by 365/100 before display: a rise of 40 shows as
                            // 146.
                            message += "你的道行增加" + ((Integer.parseInt(GameData.exp) - baseMoney) * 365 / 100) + "天|";
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (baseSkill < Integer.parseInt(GameData.skill) && mode == 6) {
                            message += "你的空手武功增加" + (Integer.parseInt(GameData.skill) - baseSkill) + "点|";
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (baseWeapon < Integer.parseInt(GameData.weaponSkill) && mode == 5) {
                            message += "你的兵器武功增加" + (Integer.parseInt(GameData.weaponSkill) - baseWeapon) + "点|";
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (baseCash < Integer.parseInt(GameData.gold) && (mode == 1 || mode == 2)) {
                            message += "你的现金增加" + (Integer.parseInt(GameData.gold) - baseCash) + "两银子|";
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (baseSkillLevel < Integer.parseInt(GameData.skillLevel) && mode == 6) {
                            message += "你的空手武功升了" + (Integer.parseInt(GameData.skillLevel) - baseSkillLevel) + "级|";
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (baseWeaponLevel < Integer.parseInt(GameData.weaponSkillLevel) && mode == 5) {
                            message += "你的兵器武功升了" + (Integer.parseInt(GameData.weaponSkillLevel) - baseWeaponLevel) + "级|";
                        }
                    } catch (Exception e) {
                    }
                    try {
                        if (baseBlood < GameData.maxHp && mode == 3) {
                            message += "你的最大气血增加" + (GameData.maxHp - baseBlood) + "点|";
                        }
                    } catch (Exception e) {
                    }
                    if (mode == 7) {
                        message += GameData.sessionToken;
                    }
                } else {
                    if (mode != 7 || finalScore == 1) {
                        message += "请稍候...";
                    }
                }
            } else {
                // Modes of 100 and above write the gold total directly: a baseline of 50 and a
                // score of 30 give "80".
                GameData.gold = (baseCash + finalScore) + "";
            }
            // Flags are checked in the order 1, 0, 2, so the later one wins the highlight.
            highlight = -1;
            if (button1Pressed) {
                highlight = 1;
            }
            if (button0Pressed) {
                highlight = 0;
            }
            if (button2Pressed) {
                highlight = 2;
            }
            // The array holds each button's X first, then one Y, width and height shared by all.
            // With three buttons these sit at 0 to 2 and 3 to 5; with two, at 0 to 1 and 2 to 4;
            // with one, at 0 and 1 to 3.
            layout = PanelDrawer.drawPanel(g, message, originX, originY, textSize, buttonCount, menuLabels, g.getFont(), highlight);
            button1X = layout[1];
            if (buttonCount > 2) {
                button1Y = layout[3];
                button1W = layout[4];
                button1H = layout[5];
            } else {
                if (buttonCount > 1) {
                    button1Y = layout[2];
                    button1W = layout[3];
                    button1H = layout[4];
                } else {
                    // One button: button 1 has no area.
                    button1Y = layout[1];
                    button1W = 0;
                    button1H = 0;
                }
            }
            button0X = layout[0];
            if (buttonCount > 2) {
                button0Y = layout[3];
                button0W = layout[4];
                button0H = layout[5];
            } else {
                if (buttonCount > 1) {
                    button0Y = layout[2];
                    button0W = layout[3];
                    button0H = layout[4];
                } else {
                    button0Y = layout[1];
                    button0W = layout[2];
                    button0H = layout[3];
                }
            }
            // Elsewhere button 2 keeps its previous rectangle, which starts empty.
            if (buttonCount > 2) {
                button2X = layout[2];
                button2Y = layout[3];
                button2W = layout[4];
                button2H = layout[5];
            }
        } else {
            textSize = 14;
            highlight = -1;
            if (button3Pressed) {
                highlight = 0;
            }
            int startPos = 0,
                    endPos = -1,
                    lineNumber = 0;
            // Until the list is loaded, the previous scoreText is shown, at first the waiting
            // placeholder.
            if (GameData.isLoaded) {
                padding = "";
                scoreText = "";
                // 排行榜数据: 每条以;结尾, 名字与分数以|分隔
                while (startPos > endPos) {
                    lineNumber++;
                    if (startPos > 0) {
                        endPos = startPos;
                    }
                    startPos = GameData.nameText.indexOf(";", endPos + 1);
                    if (startPos > endPos) {
                        String entry = GameData.nameText.substring(endPos + 1, startPos);
                        padding = "";
                        // At size 14, a 6-character entry gets 2 spaces before its score, and
                        // shorter entries get more.
                        for (int p = 0; p < textSize - 6 - entry.length(); p++) {
                            padding += " ";
                        }
                        String rankPadding = "";
                        // Ranks 1 to 9 get one extra space to match two-digit ranks.
                        if (lineNumber / 10 < 1) {
                            rankPadding = " ";
                        }
                        scoreText += "第" + lineNumber + "名 " + rankPadding + entry.substring(0, entry.indexOf("|")) + padding + entry.substring(entry.indexOf("|") + 1, entry.length()) + "分|";
                    }
                }
            }
            // The leaderboard is drawn 50 pixels higher, so button3Y subtracts the same 50 to stay
            // relative to originY, which the outline and hit tests add back.
            layout = PanelDrawer.drawPanel(g, scoreText, originX, originY - 50, textSize, 1, backLabels, g.getFont(), highlight);
            selected = 3;
            button3X = layout[0];
            button3Y = layout[1] - 50;
            button3W = layout[2];
            button3H = layout[3];
        }
        if (requestPending) {
            requestPending = false;
            try {
                byte data[] = GameRequestBuilder.playEnd(GameData.defaultSeat, GameData.focusText, String.valueOf(mode), String.valueOf(finalScore));
                AlteTro.instance.writerThread.setPendingData(data);
                GameData.isSelected = true;
            } catch (Exception e) {
            }
        }
        g.setColor(borderColor);
        switch (selected) {
            case 0:
                // drawRect spans width+1 by height+1 pixels, hence the -1.
                g.drawRect(originX + button0X, originY + button0Y, button0W - 1, button0H - 1);
                break;
            case 1:
                g.drawRect(originX + button1X, originY + button1Y, button1W - 1, button1H - 1);
                break;
            case 2:
                g.drawRect(originX + button2X, originY + button2Y, button2W - 1, button2H - 1);
                break;
            case 3:
                g.drawRect(originX + button3X, originY + button3Y, button3W - 1, button3H - 1);
                break;
        }
        if (GameData.isLoading) {
            LoadingBar.drawLoading(g, AlteTro.instance.menuScreen);
        }
    }

    public boolean handleKey(int keyCode) {
        // Returns false so the caller knows the key was not used.
        if (!open) {
            return false;
        }
        switch (keyCode) {
            // The selection wraps around the buttonCount buttons.
            case Canvas.LEFT:
                selected--;
                if (selected < 0) {
                    selected = buttonCount - 1;
                }
                break;
            case Canvas.RIGHT:
                selected++;
                if (selected >= buttonCount) {
                    selected = 0;
                }
                break;
            // FIRE only marks the selected button as pressed; close() performs the action.
            case Canvas.FIRE:
                switch (selected) {
                    case 0:
                        button0Pressed = true;
                        break;
                    case 1:
                        button1Pressed = true;
                        break;
                    case 2:
                        button2Pressed = true;
                        break;
                    case 3:
                        button3Pressed = true;
                        break;
                }
                break;
        }
        // In the leaderboard view the selection stays on the back button whatever key was pressed.
        if (submitting) {
            selected = 3;
        }
        return true;
    }

    public boolean handlePointer(int px, int py) {
        if (!open) {
            return false;
        }
        // Button rectangles are relative to the panel origin, and the strict comparisons leave
        // edge pixels out.
        px -= originX;
        py -= originY;
        if (submitting) {
            if (px > button3X && px < button3X + button3W && py > button3Y && py < button3Y + button3H) {
                selected = 3;
                button3Pressed = true;
            }
            return true;
        }
        // Rectangles come from the last drawPanel, so hits register only after the panel has been
        // drawn while open.
        if (px > button0X && px < button0X + button0W && py > button0Y && py < button0Y + button0H) {
            selected = 0;
            button0Pressed = true;
        }
        if (px > button1X && px < button1X + button1W && py > button1Y && py < button1Y + button1H) {
            selected = 1;
            button1Pressed = true;
        }
        if (px > button2X && px < button2X + button2W && py > button2Y && py < button2Y + button2H) {
            selected = 2;
            button2Pressed = true;
        }
        return true;
    }

    public void open() {
        open = true;
        requestPending = true;
        button1Pressed = false;
        button0Pressed = false;
        button2Pressed = false;
        button3Pressed = false;
    }

    public boolean isOpen() {
        return open;
    }

    public void close(Resettable stage) {
        if (!open) {
            return;
        }
        message = message.trim();
        // Only the first set flag, in the order 0, 1, 2, 3, is acted on.
        if (button0Pressed) {
            stage.onExit();
            open = false;
        } else if (button1Pressed) {
            // The baseline is taken again before restarting, so the next round's gains start from
            // current stats, and a new play-start request is queued.
            loadScores();
            stage.onRestart();
            open = false;
        } else if (button2Pressed) {
            try {
                // The panel stays open in leaderboard view; clearing isLoaded keeps the old text
                // until the list arrives, and isLoading shows the loading bar.
                submitting = true;
                byte data[] = GameRequestBuilder.getScList(GameData.defaultSeat, GameData.focusText, String.valueOf(mode));
                AlteTro.instance.writerThread.setPendingData(data);
                GameData.isSelected = true;
                GameData.isLoaded = false;
                GameData.isLoading = true;
            } catch (Exception e) {
            }
        } else if (button3Pressed) {
            GameData.isLoading = false;
            submitting = false;
            selected = 0;
        }
        // Clearing every flag makes each press act once.
        button1Pressed = false;
        button0Pressed = false;
        button2Pressed = false;
        button3Pressed = false;
    }

    public void loadScores() {
        // Clearing isFull hides the gain lines until new values are reported.
        GameData.isFull = false;
        GameData.isLoaded = false;
        baseBlood = GameData.maxHp;
        // A value that fails to parse keeps the previous baseline, 0 on the first call.
        try {
            baseMoney = Integer.parseInt(GameData.exp);
        } catch (Exception e) {
        }
        try {
            baseSkill = Integer.parseInt(GameData.skill);
        } catch (Exception e) {
        }
        try {
            baseWeapon = Integer.parseInt(GameData.weaponSkill);
        } catch (Exception e) {
        }
        try {
            baseWeaponLevel = Integer.parseInt(GameData.weaponSkillLevel);
        } catch (Exception e) {
        }
        try {
            baseSkillLevel = Integer.parseInt(GameData.skillLevel);
        } catch (Exception e) {
        }
        try {
            baseCash = Integer.parseInt(GameData.gold);
        } catch (Exception e) {
        }
        if (mode < 100) {
            try {
                byte data[] = GameRequestBuilder.playStart(GameData.defaultSeat, GameData.focusText, String.valueOf(mode));
                AlteTro.instance.writerThread.setPendingData(data);
                GameData.isSelected = true;
            } catch (Exception e) {
            }
        }
    }
}
