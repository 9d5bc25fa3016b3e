/*
 * Animates one bean that drops from a start point to a floor line and bounces lower each time
 * while drifting sideways, moving one step per draw call. The constructor picks a random drift and
 * starting speed. Each draw advances the frame count and works out the position from the
 * projectile formula since the last floor contact. On touching the floor, the formula restarts
 * from the floor with 0.6 times the speed. Once the rebounds die out, the container gets a landing
 * event and the bean stays where it is.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FallingBean2 extends Sprite2 {

    // 豆子图片
    private Image beanImage;

    // 记录有多少帧数，在图片跳动最后落地的时候用
    private int bounceFrames;

    // 保存最新的移动距离，在向上移动的时候是移动了多少
    private float yOffset;

    // X轴偏移量
    private float posX;

    // 每帧X轴增量
    private float velocityX;

    // 豆子绘制的初始位置
    private int startX;

    // 豆子绘制的初始位置
    private int startY;

    // 地面高度线
    private int floorY;

    // 此豆子的容器，容器实现的 BarListener
    private Panel scene;

    // 上次弹起的速度
    private float lastVelocityY = 0;

    // 0 - n 落地次数
    private int bounceCount = 0;

    // 已落地的标记
    private boolean landed = false;

    // 监听对象
    private BarListener callback;

    /**
     * Vertical speed of the current arc, positive meaning up; the constructor picks 0 down to -3.8
     * in steps of 0.2, so a bean starts at rest or moving down.
     */
    private float velocityY;

    // 重力加速度
    private float gravity = 2.0f;

    public FallingBean2(int initialX, int initialY, int floor, Random rand, Panel container) {

        super(0, 0);

        // 载入豆子图片
        beanImage = ImageLoader.loadCachedImage("dig/bean.png");

        // 设置豆子的宽度与高度值
        width = beanImage.getWidth();
        height = beanImage.getHeight();
        // 左右弹跳的初始值
        posX = 0;
        // 上下弹跳的初始值
        yOffset = 0;

        // 设置起始位置
        x = initialX;
        y = initialY;
        startX = initialX;
        startY = initialY;

        // 设置地面高度线
        floorY = floor;

        // 设置隶属对象
        scene = container;

        // 左右弹跳值在random为负数的时候作为负值，在正数的时候作为正值
        velocityX = rand.nextInt() % 10 / 10.0f;

        // 上下弹跳值
        velocityY = -((rand.nextInt() >>> 1) % 20) / 5.0f;
        // 以容器作为落地监听
        setCallback(container);
    }

    // 设置回调
    public void setCallback(BarListener callback) {
        this.callback = callback;
    }

    // 四舍五入取整
    private int roundToInt(float num) {
        // Rounds halves up for positive values; for negative values the remainder is never 5 or
        // more, so -1.7 gives -1.
        return num * 10.0F % 10.0F >= 5.0F ? (int) num + 1 : (int) num;
    }

    public void draw(Graphics g) {
        bounceFrames++;
        // 绘制容器内容
        scene.applyClip(g);
        if (!landed) {
            // 处理豆子从绘制起始点到地面之间的左右弹跳值
            posX += velocityX;
            x = roundToInt(posX) + startX;

            // 竖直位移: v*t - 1/2*g*t*t，落地后以0.6倍的速度反弹
            yOffset = velocityY * bounceFrames - (gravity * 0.5F) * bounceFrames * bounceFrames;
            y = startY - (int) yOffset;

            // 弹起后第一帧位移为零，视为已停止
            if (bounceFrames == 1 && (int) yOffset == 0) {

                // At t = 1, yOffset = v - 1, whose integer part is 0 only when 0 < v < 2. A
                // rebound at 3 still lifts the bean 2 pixels, but after the decay to 1.8 the bean
                // counts as resting.
                landed = true;
                callback.onBarEvent(new BarEvent(1, 1, this));
            }

            if (y >= floorY) {
                // On first contact the falling speed is v - g * t. Later arcs are symmetric, so
                // the previous rebound speed already equals the landing speed.
                if (bounceCount == 0) {
                    // 先确定向上的速度
                    velocityY -= gravity * bounceFrames;
                    // 反弹后速度衰减为0.6倍
                    velocityY = Math.abs(velocityY) * 0.6f;
                    // 记录下最后的速度值
                    lastVelocityY = velocityY;

                } else {

                    // 反弹后速度衰减为0.6倍
                    velocityY = Math.abs(lastVelocityY) * 0.6f;
                    // 记录下最后的速度值
                    lastVelocityY = velocityY;
                }
                // 增加碰撞之后弹起次数
                bounceCount++;
                // Restarting from floorY with bounceFrames at 0 makes the next frame t = 1 of a
                // new arc.
                startY = floorY;
                y = floorY;

                // 重置弹跳帧数
                bounceFrames = 0;

            }


        }
        g.drawImage(beanImage, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
