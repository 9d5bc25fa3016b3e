/*
 * A tile grid, addressed by column, row and depth, that maps cells to screen points, reports its
 * size and layer count, paints itself and can be moved.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface TileBoard
{
    public abstract Point getPosition( int column , int row , int depth );
    
    public abstract int getLayerCount();  //返回地图设定的层数
    
    public abstract void paintTiles( Graphics g );
    
    public abstract int getColumns();

    public abstract int getRows();

    public abstract int getDepth();

    public abstract void translate( int x , int y );
}
