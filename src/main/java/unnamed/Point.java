/*
 * Mutable integer 2D coordinate with value equality; copyFrom and setPosition both end in assign,
 * which writes x and y together.
 */
package unnamed;

public class Point
{

    /** x值*/
    public int x;
    /** y值*/
    public int y;

    public Point()
    {
        this(0, 0);
    }

    public Point(int i, int j)
    {
        x = i;
        y = j;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public void copyFrom(Point point)
    {
   		setPosition(point.x, point.y);
    }

    public void setPosition(int i, int j)
    {
        assign(i, j);
    }

    public void assign(int i, int j)
    {
        x = i;
        y = j;
    }

    /**
     * Two Points are equal when both coordinates match; any other object is compared by identity.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof Point)
        {
            Point point = (Point)obj;
           	return	(x == point.x) && (y == point.y);
        }
        return super.equals(obj);
	}
}
