/*
 * Running character sprite that cycles through three frames for each facing direction, showing
 * each frame for three draw calls. Direction is 1 for right and -1 for left. A hitbox rectangle is
 * built once at construction from the starting position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Runner extends Sprite2 {
   private Bounds hitbox = null;
   private byte direction = 1;
   private int state;
   private Image[][] frames = null;
   private int frameCounter = 0;

   public Runner() {
      super(20, 30);
      this.setPosition(20, 200);
      this.setState(6);
      // The hitbox starts 18 pixels left of the sprite's x, at its y, and is 38 wide and 12 high,
      // taken from the position set just above.
      this.hitbox = new Bounds(this.getX() - 18, this.getY(), 38, 12);
      // Row 0 holds the right-facing frames and row 1 the left-facing ones.
      this.frames = new Image[2][3];
      this.frames[0][0] = ImageLoader.getCachedImage("/jf/run_right_1.png");
      this.frames[0][1] = ImageLoader.getCachedImage("/jf/run_right_2.png");
      this.frames[0][2] = ImageLoader.getCachedImage("/jf/run_right_3.png");
      this.frames[1][0] = ImageLoader.getCachedImage("/jf/run_left_1.png");
      this.frames[1][1] = ImageLoader.getCachedImage("/jf/run_left_2.png");
      this.frames[1][2] = ImageLoader.getCachedImage("/jf/run_left_3.png");
   }

   public Bounds getHitbox() {
      return this.hitbox;
   }

   public void setFacingRight(boolean right) {
      if (right) {
         this.direction = 1;
      } else {
         this.direction = -1;
      }

   }

   public int getState() {
      return this.state;
   }

   public void setState(int state) {
      this.state = state;
   }

   public byte getDirection() {
      return this.direction;
   }

   public void draw(Graphics g) {
      // Resetting at Integer.MAX_VALUE before the increment keeps the counter positive, so % 9
      // stays in 0..8.
      if (this.frameCounter == 2147483647) {
         this.frameCounter = 0;
      }

      ++this.frameCounter;

      // The value of frameCounter % 9 splits a nine-draw cycle into three slices: 0–2 shows the
      // first frame, 3–5 the second and 6–8 the third. Example: a counter of 16 gives 7, the third
      // frame.
      if (this.getDirection() == 1) {
          if (this.frameCounter % 9 < 3) {
             // Anchor 16 | 1 is TOP | HCENTER, so x is the image's horizontal centre.
             g.drawImage(this.frames[0][0], this.getX(), this.getY(), 16 | 1);
          } else if (this.frameCounter % 9 >= 3 && this.frameCounter % 9 < 6) {
             g.drawImage(this.frames[0][1], this.getX(), this.getY(), 16 | 1);
          } else {
             g.drawImage(this.frames[0][2], this.getX(), this.getY(), 16 | 1);
          }
       } else if (this.frameCounter % 9 < 3) {
          // Any direction other than 1 uses the left-facing row.
          g.drawImage(this.frames[1][0], this.getX(), this.getY(), 16 | 1);
       } else if (this.frameCounter % 9 >= 3 && this.frameCounter % 9 < 6) {
          g.drawImage(this.frames[1][1], this.getX(), this.getY(), 16 | 1);
       } else {
          g.drawImage(this.frames[1][2], this.getX(), this.getY(), 16 | 1);
       }
   }
}
