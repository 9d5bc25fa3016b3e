/*
 * Mutable integer rectangle with a top-left corner and a size, used for hit areas and clip
 * regions. Point containment and rectangle overlap both add the size onto the corner in int
 * arithmetic and accept wrap-around when a right or bottom edge passes Integer.MAX_VALUE.
 */
package unnamed;

public class Bounds {
   public int x;
   public int y;
   public int width;
   public int height;

   public Bounds() {
      this(0, 0, 0, 0);
   }

   public Bounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }

   public void setBounds(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public void moveTo(int x, int y) {
      this.setPosition(x, y);
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void resize(int width, int height) {
      this.setSize(width, height);
   }

   public void setSize(int width, int height) {
      this.width = width;
      this.height = height;
   }

   /**
    * Reads the point's x and y fields and applies the same exclusive-edge test as the int form.
    */
   public boolean fitsWithin(Point point) {
      return this.fitsWithin(point.x, point.y);
   }

   public boolean fitsWithin(int px, int py) {
      return this.fitsWithinBounds(px, py);
   }

   // Containment test that stays correct when right/bottom edges overflow int
   public boolean fitsWithinBounds(int px, int py) {
      int right = this.width;
      int bottom = this.height;
      // OR-ing the two sizes keeps any sign bit, so a negative width or height fails here; a zero
      // size passes this check but then fails the edge test.
      if ((right | bottom) < 0) {
         return false;
      } else {
         int left = this.x;
         int top = this.y;
         if (px >= left && py >= top) {
            // If x + width passes Integer.MAX_VALUE, right wraps negative, and right < left then
            // counts every px at or past left as inside. Example: x=10, width=5 gives right=15, so
            // px=14 is inside and px=15 is not; right and bottom edges are exclusive.
            right += left;
            bottom += top;
            return (right < left || right > px) && (bottom < top || bottom > py);
         } else {
            return false;
         }
      }
   }

   public boolean intersects(Bounds other) {
      int right = this.width;
      int bottom = this.height;
      int otherRight = other.width;
      int otherBottom = other.height;
      // A zero or negative size on either rectangle means no overlap, checked before any edge is
      // computed.
      if (otherRight > 0 && otherBottom > 0 && right > 0 && bottom > 0) {
         int left = this.x;
         int top = this.y;
         int otherLeft = other.x;
         int otherTop = other.y;
         otherRight += otherLeft;
         otherBottom += otherTop;
         right += left;
         bottom += top;
         // Edges are exclusive, so rectangles that only touch do not intersect. Example: this at
         // x=0, width=10 and other at x=10 gives right=10 > otherLeft=10, which is false; the <
         // tests let a wrapped edge reach past every coordinate.
         return (otherRight < otherLeft || otherRight > left) && (otherBottom < otherTop || otherBottom > top) && (right < left || right > otherLeft) && (bottom < top || bottom > otherTop);
      } else {
         return false;
      }
   }
}
