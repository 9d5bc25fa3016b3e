/*
 * Draws the climb toolbar at (10, 10) with a 77-by-4 progress strip at offset (137, 5) inside it,
 * and lowers remaining by drainRate on every draw, so the bar only drains while it is painted.
 * ClimbScene reads getRemaining and isExhausted to add its goal floor and to decide a win.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 进度条类，用于显示游戏中的攀爬进度
 */
public class ProgressBar extends Sprite2 {
    private Image toolbarImage; // 工具栏背景图像
    private int remaining;      // 当前剩余进度值
    private int maxValue;       // 进度条最大值
    private int drainRate;      // 进度条耗尽速度
    
    // 进度条在工具栏图像中的位置和尺寸
    private int barX = 137;     // 进度条X坐标
    private int barY = 5;       // 进度条Y坐标
    private int barWidth = 77;  // 进度条宽度
    private int barHeight = 4;  // 进度条高度
    
    /**
     * 构造函数
     * @param value 进度条初始最大值(实际maxValue为value*5)
     */
    public ProgressBar(int value) {
        super(0, 0);
        this.toolbarImage = ImageLoader.getCachedImage("/climb/toolbar.png");
        x=10;             // 设置精灵X坐标
        y=10;             // 设置精灵Y坐标
        this.width = toolbarImage.getWidth();   // 设置精灵宽度
        this.height= toolbarImage.getHeight();
        this.maxValue = value*5;
        this.remaining = maxValue;
        // Starts at 0, so the bar does not drain until setDrainRate is called.
        this.drainRate = 0;

    }
    
    /**
     * 设置进度条耗尽速度
     * @param drain 每次更新减少的值
     */
    public void setDrainRate(int drain) {
        drainRate = drain;
    }
    
    /**
     * 检查进度条是否耗尽
     * @return 如果进度条值小于0返回true，否则false
     */
    public boolean isExhausted() {
        // Strictly below zero, so a bar that sits at exactly 0 is not yet exhausted.
        return remaining < 0 ;
    }
    
    /**
     * 获取当前剩余进度值
     * @return 进度条当前值
     */
    public int getRemaining() {
        return remaining;
    }

    /**
     * 绘制进度条
     * @param g 图形上下文
     */
    public void draw(Graphics g) {
        // 设置绘制区域为整个工具栏图像
        g.setClip(x, y, this.width, this.height);

        // 绘制进度条背景(浅色)
        g.setColor(255, 202, 184);
        g.fillRect(x + barX, y + barY, barWidth, barHeight);

        // 计算并绘制进度条前景(深色)，宽度随剩余值变化
        int progressRemaining = barWidth - barWidth * remaining / maxValue;
        // The dark part grows as remaining falls: with a maximum of 5000, 2500 left gives 77 - 38
        // = 39 pixels, because integer division rounds 38.5 down.
        g.setColor(214, 73, 24);
        g.fillRect(x + barX, y + barY, progressRemaining, barHeight);

        // 绘制工具栏前景图像
        g.drawImage(toolbarImage, x, y, (Graphics.LEFT | Graphics.TOP));
        
        // 减少进度值
        remaining -= drainRate;
    }

}
