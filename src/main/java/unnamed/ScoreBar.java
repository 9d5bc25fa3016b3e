/*
 * Keeps a countdown value drawn as a bar whose width follows value / maxValue, plus a score moved
 * up or down by a stake step and drawn with stake through DigitFont. setMaxValue and
 * setBarListener must come before draw, since draw divides by maxValue and may notify the
 * listener. Each draw lowers value by reduceBloodRate and sends BarEvent(1, 2) once it reaches
 * zero. adjustScore sends BarEvent(3, 3) when the score lands exactly on zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bar that shrinks as value runs down, with score and stake drawn by DigitFont. It sends events to
 * barListener.
 */
public class ScoreBar extends Sprite2{
    private Image barImage;          // 纯颜色背景/填充条
    private int value;                   // 当前值
    private int maxValue;                // 最大值
    private int reduceBloodRate;         // 减少值的速率

    private int barX = 145;                 // 血条的起始坐标
    private int barY = 12;
    private int barWidth = 88;
    private int barHeight = 20;


    // 数字对应的字符
    private char[] numberBoard = new char[]{
            '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'
    };

    /**
     * Paired by index with numberBoard and passed to DigitFont together, so both arrays keep the
     * same order and ten entries.
     */
    private int[] numberXCoordinate = new int[]{
            0, 8, 17, 26, 35, 43, 52, 60, 69, 77
    };

    private DigitFont df;  // 数字渲染工具

    // 分数
    private int score;
    // 分数增减的步长
    private int stake;

    private BarListener barListener;



    public ScoreBar() {
        super(0, 0);

        barImage = ImageLoader.getCachedImage("dual/timebar.png");

        x = 10;
        y = 10;

        // 初始化为int的最小值
        score = Integer.MIN_VALUE;

        // 减少的速率
        reduceBloodRate = 0;

        // step
        stake = 10;

        // 数字渲染工具
        df = new DigitFont(ImageLoader.getCachedImage("dig/score.png"), this.numberBoard, this.numberXCoordinate);

    }


    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        this.value = maxValue;
    }

    public void setBarListener(BarListener barListener) {
        this.barListener = barListener;
    }

    public void setScore(int score) {
        // Until this is called the score is Integer.MIN_VALUE, and a decrease from there wraps to
        // a large positive number.
        this.score = score;
    }

    public int getScore() {
        return this.score;
    }

    public void adjustScore(boolean positive) {
        if (positive) {
            score += stake;
        } else {
            score -= stake;
        }
        // Only an exact 0 fires event (3, 3): with score 5 and stake 10, the score goes to -5 and
        // nothing fires. barListener must be set first.
        if (score == 0) {
            barListener.onBarEvent(new BarEvent(3, 3, this));
        }
    }

    public int getValue() {
        return value;
    }

    public void decreaseValue(int subtraction) {
        // Lowers value without sending any event; only draw sends the zero event.
        this.value -= subtraction;
    }

    public void setReduceBloodRate(int reduceBloodRate) {
        this.reduceBloodRate = reduceBloodRate;
    }

    public int getStake() {
        return stake;
    }

    public void increaseStake(int increase) {
        stake += increase;
    }

    public void setStake(int stake) {
        this.stake = stake;
    }

    public void draw(Graphics g) {
        // 设置裁剪区域为精灵的显示区域，防止绘制超出范围
        g.setClip(x, y, width, height);

        // 计算当前值对应的血条宽度（根据比例）
        int filledWidth = barWidth * value / maxValue;
        // 设置裁剪区域为血条区域，防止绘制超出范围
        g.setClip(barX, barY, filledWidth, barHeight);

        // 绘制填满横幅宽度的血条
        g.drawImage(barImage, barX, barY, Graphics.TOP | Graphics.LEFT);

        // 绘制stepX
        df.drawString(String.valueOf(stake), g, 28,298);

        //绘制score
        df.drawString(String.valueOf(score), g, 24,6);

        // The guard stops both the decrease and the event once value is at or below zero, so the
        // event fires once. For example, value 5 with rate 3 becomes 2, then -1 with the event,
        // and then stays there. With rate 0 it never fires.
        if (value > 0) {
            value -= reduceBloodRate;
            if (value <= 0) {
                // 数值归零，通知监听器
                barListener.onBarEvent(new BarEvent(1, 2, this));
            }
        }
    }
}
