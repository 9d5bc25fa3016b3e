/*
 * Builds and animates one platform of the climbing level. The chained constructor places each
 * floor relative to the previous one and picks one of three types, which fixes its size and
 * images. It may also make the floor patrol sideways around the x it had when setMoving was
 * called. Each draw keeps the collision bounds on the floor and steps an active dropping floor
 * through a 240-draw cycle. On every second draw it moves a patrolling floor.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IceFloor extends Sprite2 {

    private int range;
    private boolean moving;
    private int anchorX;
    private byte direction;
    private int speed;
    private Bounds body=null;
    private Image images[];
    private byte type;
    private boolean touched;
    /**
     * Only an active dropping floor runs its drop cycle; otherwise the floor always draws its
     * single image.
     */
    private boolean active;
    private int phase, frame;

    /**
     * setType is not called here, so type stays 0 and the size comes from the superclass call.
     */
    public IceFloor() {
        super(100, 5);
        Random r = new Random();
        setSpeed(0);
        setMoving(false);
        setRange(0);
        setDirection((byte) 1);
        setActive(false);
        frame = 0;
        // A negative start delays the first drop, because the drop cycle counts phase upward from
        // this value.
        phase = -(Math.abs(r.nextInt() % 200));
        body = new Bounds(this.getX(), this.getY(), this.getWidth2(), this.getHeight2());
        this.images = new Image[5];
        this.images[0] = ImageLoader.getCachedImage("/climb/ice_long.png");
        this.images[1] = ImageLoader.getCachedImage("/climb/ice_short.png");
        this.images[2] = ImageLoader.getCachedImage("/climb/floor_dropping1.png");
        this.images[3] = ImageLoader.getCachedImage("/climb/floor_dropping2.png");
        this.images[4] = ImageLoader.getCachedImage("/climb/floor_dropping3.png");
    }

    public IceFloor(Random r, int ox, IceFloor prev, boolean reg) {
        super(100, 5);
        if (!reg) {
            // The new floor sits one step up: 63 pixels higher plus r.nextInt() % 8, which ranges
            // from -7 to 7. Only under reg with a still previous floor does it keep the same
            // height.
            setPosition(prev.getX() + ox, prev.getY() - 63 + r.nextInt() % 8);
        } else {
            if (!prev.isMoving()) {
                setPosition(prev.getX() + ox, prev.getY());
            } else {
                setPosition(prev.getX() + ox, prev.getY() - 63 + r.nextInt() % 8);
            }
        }
        // Type is 0, 1 or 2, and only the image slots that type draws are filled.
        setType((byte) (Math.abs(r.nextInt() % 3)));
        this.images = new Image[5];
        if (getType() == 0) {
            this.images[0] = ImageLoader.getCachedImage("/climb/ice_long.png");
            this.images[1] = null;
            this.images[2] = null;
            this.images[3] = null;
            this.images[4] = null;

        } else if (getType() == 1) {
            this.images[0] = null;
            this.images[1] = ImageLoader.getCachedImage("/climb/ice_short.png");
            this.images[2] = null;
            this.images[3] = null;
            this.images[4] = null;

        } else {
            this.images[0] = null;
            this.images[1] = null;
            this.images[2] = ImageLoader.getCachedImage("/climb/floor_dropping1.png");
            this.images[3] = ImageLoader.getCachedImage("/climb/floor_dropping2.png");
            this.images[4] = ImageLoader.getCachedImage("/climb/floor_dropping3.png");

        }
        body = new Bounds(this.getX(), this.getY(), this.getWidth2(), this.getHeight2());
        // About one floor in three patrols, and none when reg is set; setMoving runs after
        // setPosition, so anchorX records the final x.
        if (Math.abs(r.nextInt() % 3) == 0 && !reg) {
            setMoving(true);
            setSpeed(Math.abs(r.nextInt() % 3) + 1);
            if (getBody().getX() >= 40 && getBody().getX() <= 160) {
                // Floors between x 40 and 160 patrol 20 or 30 pixels either way; other floors
                // patrol 20.
                setRange((Math.abs(r.nextInt() % 2) + 1) * 10 + 10);
                if (getBody().getX() - getRange() < 0) {
                    setRange(0);
                    setSpeed(0);
                    setMoving(false);
                }
            } else {
                setRange(20);
            }
        } else {
            setSpeed(0);
            setMoving(false);
            setRange(0);
        }
        setDirection((byte) 1);
        setActive(false);
        frame = 0;
        phase = -(Math.abs(r.nextInt() % 200));
    }

    public boolean isTouched() {
        return touched;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }

    public byte getType() {
        return type;
    }

    /**
     * Sizes per type are 62×13, 38×12 and 54×10; a dropping floor starts untouched.
     */
    public void setType(byte type) {
        this.type = type;
        if (type == 0) {
            this.setWidth(62);
            this.setHeight(13);
        } else if (type == 1) {
            this.setWidth(38);
            this.setHeight(12);

        } else {
            this.setWidth(54);
            this.setHeight(10);
            this.setTouched(false);
        }
    }

    public void setRange(int range) {
        this.range = range;
    }

    public int getRange() {
        return range;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
        // The current x becomes the patrol centre, so this must follow any setPosition.
        anchorX = getX();
    }

    public boolean isMoving() {
        return moving;
    }

    public Bounds getBody() {
        return body;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public byte getDirection() {
        return direction;
    }

    public void draw(Graphics g) {
        if (getX() < 0) {
            setDirection((byte) 1);
        } else if (getX() > 200) {
            setDirection((byte) -1);
        }
        // Reset before frame++ can overflow, so frame % 2 keeps alternating.
        if (frame == Integer.MAX_VALUE) {
            frame = 0;
        }
        frame++;
        body.setBounds(getX(), getY(), this.getWidth2(), this.getHeight2());
        if (getType() == 2 && isActive()) {
            phase++;
            // phase % 240 gives three stages: 0 to 199 draws the intact image, 200 to 219 the
            // second image, and 220 to 239 the third image with touched set and empty bounds. A
            // negative phase has magnitude under 200, so the floor stays intact until phase passes
            // zero; starting at -120, the third stage begins after about 340 active draws.
            if (Math.abs(phase % 240) < 200) {
                g.drawImage(images[getType()], getX(), getY(), Graphics.TOP | Graphics.LEFT);
                if (isTouched()) {
                    setTouched(false);
                    body.setBounds(getX(), getY(), this.getWidth2(), this.getHeight2());
                }
            } else if (Math.abs(phase % 240) < 220) {
                g.drawImage(images[getType() + 1], getX(), getY(), Graphics.TOP | Graphics.LEFT);
            } else if (Math.abs(phase % 240) < 240) {
                g.drawImage(images[getType() + 2], getX(), getY(), Graphics.TOP | Graphics.LEFT);
                if (!isTouched()) {
                    setTouched(true);
                }
                body.setBounds(0, 0, 0, 0);
            }

        } else {

            g.drawImage(images[getType()], getX(), getY(), Graphics.TOP | Graphics.LEFT);
        }
        // With anchor 100, range 20 and speed 2, the floor turns once it passes 122 and again at
        // 78.
        if (frame % 2 == 0 && isMoving()) {
            if (Math.abs(getX() - anchorX) > range) {
                setDirection((byte) (getDirection() * -1));
            }
            translate(getSpeed() * getDirection(), 0);
        }
    }
}
