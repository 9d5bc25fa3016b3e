/*
 * Draws the dig game toolbar, with a draining time-energy bar and a score in bitmap digits. The
 * bar starts full at five times the constructor argument. Each draw call lowers it by the
 * per-frame drain set through setDrain unless the DigGameScene reports a pause, while reduce takes
 * off extra amounts and isEmpty reports when it has run out. Bonuses add fixed points by level.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScoreHud extends Sprite2
{

    private Image toolbarImage;
    // 剩余时间能量值
    private int remaining;
    // 最大时间能量值
    private int maxValue;
    // 每帧消耗的时间能量
    private int drainPerFrame;

    private int fillX = 137;
    private int fillY = 6;
    private int fillWidth = 77;
    private int fillHeight = 4;

    // 数字字符
    private char[] digitChars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};
    // 这个字符的x坐标
    private int[] digitOffsets = {0, 8, 17, 26, 35, 43, 52, 60, 69, 77};
    // 画格式化文字
    private DigitFont scoreText;

    private int score;
    private DigGameScene gameState;

    public ScoreHud(int i, DigGameScene gameState)
    {
        super(0, 0);
        toolbarImage = ImageLoader.getCachedImage("dig/toolbar.png");
        x = 10;
        y = 10;
        score = 0;
        width = toolbarImage.getWidth();
        height = toolbarImage.getHeight();
        // Constructor argument times 5; for example, 60 gives a full bar of 300.
        maxValue = i * 5;
        remaining = maxValue;
        drainPerFrame = 0;
        scoreText = new DigitFont(ImageLoader.getCachedImage("dig/score.png"), digitChars, digitOffsets);
        this.gameState = gameState;
    }

    /**
     *  获取最大时间能量值
     */
    public int getMaxValue()
    {
        return maxValue;
    }

    /**
     * 时间能量值减少值
     */
    public void reduce(int i)
    {
        remaining -= i;
    }

    /**
     * 剩余时间能量
     */
    public int getRemaining()
    {
        return remaining;
    }

    /**
     *  设置每帧消耗的时间能量
     */
    public void setDrain(int i)
    {
        drainPerFrame = i;
    }

    public boolean isEmpty()
    {
        return remaining <= 0;
    }

    /**
     *  获取分数
     */
    public int getScore()
    {
        return score;
    }

    /**
     *  设置奖励的分数
     */
    public void addBonus(int i)
    {
        // Level 1 adds 10, level 2 adds 30 and level 3 adds 80, while other values add nothing.
        switch(i)
        {
        case 1: // '\001'
            score += 10;
            break;

        case 2: // '\002'
            score += 30;
            break;

        case 3: // '\003'
            score += 80;
            break;
        }
    }

    public void draw(Graphics g)
    {
        g.setClip(x, y, width, height);
        g.setColor(255, 202, 184);
        g.fillRect(x + fillX, y + fillY, fillWidth, fillHeight);
        // Bar length scales remaining to the 77 px track; remaining 150 of 300 gives 77 * 150 /
        // 300 = 38 px after integer division.
        int barWidth = ((fillWidth) * remaining) / maxValue;
        g.setColor(214, 73, 24);
        g.fillRect(x + fillX, y + fillY, barWidth, fillHeight);
        g.drawImage(toolbarImage, x, y, Graphics.TOP | Graphics.LEFT);
        String scoreString = (new StringBuffer()).append("").append(score).toString();
        scoreText.drawString(scoreString, g, 42, 13);
        // Drain happens while drawing, so the bar empties at the frame rate and stops while
        // paused.
        if(!gameState.isPaused())
        {
            remaining -= drainPerFrame;
        }
    }
}
