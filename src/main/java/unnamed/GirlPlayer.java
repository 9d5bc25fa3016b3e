/*
 * A climbing character whose draw call both animates and moves it. An integer state picks
 * standing, running right, running left, dropping or swinging frames, and the swing state also
 * displaces the sprite on every draw along a curve. Once state 4 is reached, setState refuses any
 * later change. After each draw the hitbox is moved to match the sprite, inset 3 px from the left,
 * so collision checks see the position from the latest draw. The grip count and the derived
 * gripping flag stay consistent only when grip is written through setGrip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GirlPlayer extends Sprite2
{
    /**
     * Collision rectangle, kept in step with the sprite position by the constructor and by each
     * draw.
     */
    private Bounds hitbox = null;
    private byte direction = 1;
    /**
     * Row 0 holds the run-right frames and row 1 the run-left frames; row 2 holds two dropping
     * frames plus the standing frame at [2][2].
     */
    private Image[][] frames = null;
    private int tick = 0;
    /**
     * Counts draws while swinging and drives both the frame choice and the displacement in state
     * 4.
     */
    private int swingTick;
    private boolean grabbed;
    private int grip;
    /**
     * Derived from grip by updateGripping: true whenever grip is nonzero.
     */
    private boolean gripping;
    private int climbIndex;
    private IceFloor rope;
    private int state;

    public GirlPlayer()
    {
        super(19, 33);
        setPosition(100, 200);
        setGrip(3);
        hitbox = new Bounds(getX() + 3, getY(), getWidth2(), getHeight2());
        frames = new Image[3][3];

        frames[0][0] = ImageLoader.getCachedImage("/climb/girl_run_right1.png");
        frames[0][1] = ImageLoader.getCachedImage("/climb/girl_run_right2.png");
        frames[0][2] = ImageLoader.getCachedImage("/climb/girl_run_right3.png");
        frames[1][0] = ImageLoader.getCachedImage("/climb/girl_run_left1.png");
        frames[1][1] = ImageLoader.getCachedImage("/climb/girl_run_left2.png");
        frames[1][2] = ImageLoader.getCachedImage("/climb/girl_run_left3.png");
        frames[2][0] = ImageLoader.getCachedImage("/climb/girl_dropping1.png");
        frames[2][1] = ImageLoader.getCachedImage("/climb/girl_dropping2.png");
        frames[2][2] = ImageLoader.getCachedImage("/climb/girl_stand.png");

        setGrabbed(false);
        climbIndex = 0;
        swingTick = 0;
        state = 0;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        // Once swinging, every later state request is ignored.
        if (getState() != 4) {
            this.state = state;
        }
    }

    public IceFloor getRope()
    {
        return rope;
    }

    public void setRope(IceFloor rope)
    {
        this.rope = rope;
    }

    public Bounds getHitbox()
    {
        return hitbox;
    }

    public void draw(Graphics g)
    {
        // Resets before overflow so the modulo checks below keep working on non-negative counts.
        if (tick == Integer.MAX_VALUE) {
            tick = 0;
        }
        tick++;
        switch (getState()) {
            case 0://stay
                g.drawImage(frames[2][2], getX(), getY(), Graphics.TOP | Graphics.LEFT);
                break;
            case 1:// right
                // Nine-tick cycle with three ticks per frame: remainders 0-2 show the first frame,
                // 3-5 the second and 6-8 the third.
                if (tick % 9 < 3) {
                    g.drawImage(frames[0][0], getX(), getY(), Graphics.TOP | Graphics.LEFT);
                } else if ((tick % 9 >= 3) && (tick % 9 < 6)) {
                    g.drawImage(frames[0][1], getX(), getY(), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(frames[0][2], getX(), getY(), Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 2:// left
                if (tick % 9 < 3) {
                    g.drawImage(frames[1][0], getX(), getY(), Graphics.TOP | Graphics.LEFT);
                } else if ((tick % 9 >= 3) && (tick % 9 < 6)) {
                    g.drawImage(frames[1][1], getX(), getY(), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(frames[1][2], getX(), getY(), Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 3:// drop
                // The two dropping frames alternate every two ticks.
                if (tick % 4 < 2) {
                    g.drawImage(frames[2][0], getX(), getY(), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(frames[2][1], getX(), getY(), Graphics.TOP | Graphics.LEFT);
                }
                break;
            case 4:// swing
                // While swinging, the frames flip on every draw, twice as fast as in the drop
                // state.
                if (swingTick % 2 == 0) {
                    g.drawImage(frames[2][0], getX(), getY(), Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(frames[2][1], getX(), getY(), Graphics.TOP | Graphics.LEFT);
                }
                // The vertical step -6 - t/4 + t*t/25 rises and then sinks: t=0 gives -6, t=10
                // gives -4 and t=25 gives 13; the horizontal step is always 3 px.
                translate(3, -6 - (swingTick / 4) + (swingTick * swingTick) / 25);
                swingTick++;
                break;
            default:
                break;
        }
        hitbox.setBounds(getX() + 3, getY(), getWidth2(), getHeight2());
    }

    public void setDirection(boolean direction)
    {
        // true maps to 1 and false to -1.
        if (direction) {
            this.direction = 1;
        } else {
            this.direction = -1;
        }
    }

    public void updateGripping()
    {
        gripping = (getGrip() != 0);
    }

    public boolean isGrabbed()
    {
        return grabbed;
    }

    public void setGrabbed(boolean grabbed)
    {
        this.grabbed = grabbed;
    }

    public int getGrip()
    {
        return grip;
    }

    public void setGrip(int grip)
    {
        // updateGripping must follow every grip change, or the gripping flag would go stale.
        this.grip = grip;
        updateGripping();
    }

    public byte getDirection()
    {
        return direction;
    }

}
