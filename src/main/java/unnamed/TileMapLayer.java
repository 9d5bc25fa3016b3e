/*
 * Draws a staggered tile map as a Sprite2. The constructor sizes a square grid from the input
 * array, cuts the image into equal tiles numbered from 1, and copies the cells in. A cell holds 0
 * for empty, a positive tile id, or a negative handle into the extra-id table filled by addExtra.
 * paintTiles walks the grid one diagonal at a time and, for each cell and depth, draws the tile
 * and then the scene sprites and tile animations that the GameView given to setSprites holds for
 * that cell, so setSprites has to run before any draw.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMapLayer extends Sprite2 implements TileBoard
{
    private static final int INITIAL_CAPACITY = 4;
	
    private int tileWidth;
    private int tileHeight;
	private int mapRows;
	private int mapColumns;
	private int mapDepth;
	/**
	 * Indexed [row][column][depth]; the constructor makes the row and column counts equal.
	 */
	private int[][][] cells;
    public Image tileImage;
    private int tileCount;
    public int[] tileOffsetX;
    public int[] tileOffsetY;
    /**
     * Slot 0 of extraIds stays unused, so extraCount is one more than the number of handles handed
     * out.
     */
    private int extraCount;
	private int[] extraIds;
	private int pixelShift = 0;  //横向相邻的格子在z方向（图上y坐标）上位移的像素数
	private GameView sprites = null;
	/**
	 * offsetX and offsetY are the extra shift that getX and getY give to odd columns and rows.
	 */
	private int offsetX;
	private int offsetY;
    
    public TileMapLayer( int[][][] cells , int[] idMap , Image image , int tileWidth , int tileHeight )
    {
        super( 0 , 0 );
        // Each size becomes one more than the highest index that holds any depth entry, and then
        // rows and columns are both cut to the smaller of the two, so 4 rows of 3 columns become a
        // 3×3 map.
        for( int i = 0 ; i < cells.length ; i++ )
        {
            for( int j = 0; j < cells[i].length ; j++ )
            {
                for(int k = 0; k < cells[i][j].length ; k++ )
                {
                    if(this.mapRows < i)
                    {
                        this.mapRows = i;
                    }
                    if(this.mapColumns < j)
                    {
                        this.mapColumns = j;
                    }
                    if(this.mapDepth < k)
                    {
                        this.mapDepth = k;
                    }
                }
            }
        }
        this.mapRows++;
        this.mapColumns++;
        this.mapDepth++;
        this.mapRows = this.mapColumns = Math.min(this.mapRows, this.mapColumns);
        this.setWidth(this.mapColumns * tileWidth);
        this.setHeight(this.mapRows * tileHeight);
        if(image.getWidth() % tileWidth != 0 || image.getHeight() % tileHeight != 0)
        {
            throw new IllegalArgumentException();
        }
        this.cells = new int[this.mapRows][this.mapColumns][this.mapDepth];
        // The +1 reserves id 0 for empty: a 64×32 image of 32×16 tiles gives a count of 5, with
        // ids 1 to 4.
        this.initTiles(image, image.getWidth() / tileWidth * (image.getHeight() / tileHeight) + 1, tileWidth, tileHeight, true);
        if(idMap != null)
        {
            for(int i = 0; i < idMap.length; i++)
            {
                this.addExtra(idMap[i]);
            }
        }
        // The loops are bounded by the square size, so input entries beyond it are not copied;
        // setCell(j, i) stores input [i][j] at the same [row][column].
        for(int i = 0; i < this.mapColumns; i++)
        {
            for(int j = 0; j < this.mapRows; j++)
            {
                for(int k = 0; k < cells[i][j].length; k++)
                {
                    this.setCell(j, i, k, cells[i][j][k]);
                }
            }
        }
    }

    /**
     * Returns 2 whatever mapDepth is.
     */
    public int getLayerCount() {
        return 2;
    }

	/* 设置X偏移量 */
	
	public void setOffsetX( int omx )
	{
		this.offsetX = omx;
	
	}
	
	/* 设置Y偏移量 */
	
	public void setOffsetY( int omy )
	{
		this.offsetY = omy;
	
	}
    
	/* 设置位置偏移像素数 */
	
    public void setPixelShift( int slp )
	{
        this.pixelShift = slp;
    
    }

    /**
     * Stores a tile id and returns its negative handle: the first call fills slot 1 and returns
     * −1, and later calls return −2, −3 and so on, with the table doubling when full.
     */
    public int addExtra( int idx )
	{
	
		if( idx < 0 || idx >= tileCount )
		{
		
			throw new IndexOutOfBoundsException();
		
		}
		
		if( this.extraIds == null )
		{
		
			this.extraIds = new int[ TileMapLayer.INITIAL_CAPACITY ];  //数组类似ArrayList
			this.extraCount = 1;
		
		}
		
		else if( this.extraCount == this.extraIds.length )
		{
		
			final int[] newExtras = new int[ this.extraIds.length * 2 ];
			System.arraycopy( this.extraIds , 0 , newExtras , 0 , this.extraIds.length );
			this.extraIds = newExtras;
		
		}
		
		this.extraIds[ this.extraCount ] = idx;
		this.extraCount++;
		return -( this.extraCount - 1 );
	
	}
	
    public int getExtra( int idx )
	{
	
		// Negating the handle gives the slot; slot 0 and slots not yet filled are rejected.
		idx = -idx;
		if( this.extraIds == null || idx <= 0 || idx >= this.extraCount )
		{
		
			throw new IndexOutOfBoundsException();  //索引超出范围
		
		}
		
		return this.extraIds[ idx ];
	
	}
	
    public void setCell( int column , int row , int index , int num )
	{	
		if(column < 0 || column >= this.mapColumns || row < 0 || row >= this.mapRows || index < 0 || index >= this.mapDepth)
        {
            throw new IndexOutOfBoundsException();  //坐标错误
        }
        // Positive values must be existing tile ids and negative ones existing handles, while 0
        // passes the value checks.
        if(num > 0)
        {
            if(num >= this.tileCount)
            {
                throw new IndexOutOfBoundsException();
            }
        }
        else if(num < 0 && (this.extraIds == null || -num >= this.extraCount))
        {
            throw new IndexOutOfBoundsException();
        }
        this.cells[row][column][index] = num;
	}
	
    public int getCell( int column , int row , int index )
	{
	
		if(column < 0 || column >= this.mapColumns || row < 0 || row >= this.mapRows || index < 0 || index >= this.mapDepth)
        {
            throw new IndexOutOfBoundsException();  //坐标错误
        }
        return this.cells[row][column][index];
	
	}

    public final int getColumns(){
        return this.mapColumns;
    }

    public final int getRows(){
        return this.mapRows;
    }

    public final int getDepth(){
        return this.mapDepth;
    }

    public Point getPosition(int column, int row, int depth)
    {
        return new Point(this.getX(depth, column, row), this.getY(depth, column, row));
    }

    public int getX(int depth, int column, int row)
    {
        // Columns and rows step one tile width per pair, odd ones adding offsetX, and rows shift
        // left: with tileWidth 32 and offsetX 16, column 3 row 0 is 32 + 16 = 48 px right of
        // getX(), and column 0 row 1 is 32 − 16 = 16 px left of it.
        return this.getX() - row / 2 * tileWidth - (row % 2) * (tileWidth - offsetX) + column / 2 * tileWidth + (column % 2) * offsetX;
    }

    public int getY(int depth, int column, int row)
    {
        // Each depth level lifts the tile by pixelShift, and each pair of rows or columns lowers
        // it by tileHeight − pixelShift, with odd ones adding offsetY.
        return getY() - depth * pixelShift + row / 2 * (tileHeight - pixelShift) + (row % 2) * offsetY + column / 2 * (tileHeight - pixelShift) + (column % 2) * offsetY ;
    }

    public void draw( Graphics g ){
        paintTiles( g );
    }
    
    public void paintTiles( Graphics g )
	{
	
		/* 按对角线顺序绘制 */
		
		for( int rect = 0 ; rect <= ( this.mapRows + this.mapColumns - 2 ); rect++ )
		{
		
			/* 计算有效范围 */
		
			final int lo = rect - ( ( this.mapRows + this.mapColumns - 2) / 2 );
			// rect is row + column, and with square size N the half-span is N − 1, so pos runs
			// from max(0, rect − N + 1) to min(rect, N − 1) and index = rect − pos stays in range;
			// for N = 3, rect 3 visits (row 1, column 2) and (row 2, column 1).
			final int startIndex = ( lo < 0 ) ? 0 : lo;
			final int endIndex = ( rect > ( ( this.mapRows + this.mapColumns - 2 ) / 2 ) ) ? ( ( this.mapRows + this.mapColumns - 2 ) / 2 ) : rect;
			
			for( int pos = startIndex ; pos <= endIndex ; pos++ )
			{
			
				final int index = rect - pos;
				
				// Within a cell, depth levels are drawn bottom to top, and each level is followed
				// by that cell's sprites and animations.
				for( int k = 0 ; k < this.cells[ pos ][ index ].length ; k++ )
				{
				
					final int tileId = this.cells[ pos ][ index ][ k ];
					if( tileId != 0 )
					{
						final int cid = ( tileId < 0 ) ? this.getExtra( tileId ) : tileId;
                        int clipX = g.getClipX();
                        int clipY = g.getClipY();
                        int clipW = g.getClipWidth();
                        int clipH = g.getClipHeight();
            
                        int pX = this.getX( k , index , pos );
                        int pY = this.getY( k , index , pos );
  
                        // Clipping to the tile rectangle and shifting the whole sheet by the
                        // tile's origin shows just that tile; the saved clip is restored
                        // afterwards.
                        g.setClip( pX , pY , this.tileWidth , this.tileHeight );
                        g.drawImage(this.tileImage, pX - this.tileOffsetX[cid], pY - this.tileOffsetY[cid],  Graphics.TOP | Graphics.LEFT);
                        g.setClip(clipX, clipY, clipW, clipH);
                    }
                    
					/* 绘制该格子上的精灵 */
                    
					ImageSprite shadowSprites = null;
                    Vector vectorShadow = this.sprites.getScene().getCell( index , pos , k );
                    if( vectorShadow != null && vectorShadow.size() > 0 )
					{

                        for( int i = 0; i < vectorShadow.size(); i++ )
                        {
                            shadowSprites = (ImageSprite) vectorShadow.elementAt( i );
                            if( shadowSprites.hitTest( (this.sprites.getCanvas()).getWidth() , 
                                    ( this.sprites.getCanvas()).getHeight() ) )
					        {
						        shadowSprites.draw( g );
					        }
                        }
					
					}
                    
                    /* 绘制tile动画 */
                    Vector vectorTransform = this.sprites.getTileMap().cellAt( index , pos , k );
                    if( vectorTransform != null )
                    {
                        for( int i = 0; i < vectorTransform.size(); i++ )
                        {
                            // Animations get a full-canvas clip, and that clip is left in place
                            // after they draw.
                            g.setClip( 0 , 0 , ( this.sprites.getCanvas()).getWidth() , ( this.sprites.getCanvas()).getHeight() );
                            ((NamedSprite) vectorTransform.elementAt( i )).drawSprite( g );
                        }
                    }
					
                    
                    
				}
				
			}
		
		}
	
	
	}
    
    public void setSprites( GameView sprites ){
        this.sprites = sprites;
    }
    
    private void initTiles( Image image , int count , int tileWidth , int tileHeight , boolean clearCache )
	{
		
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
        int ofsBlockW = image.getWidth();
        int ofsBlockH = image.getHeight();
		this.tileImage = image;
        this.tileCount = count;
        
		/* 初始化整张图片中每个tile的对应数据   首先根据tile的数目开偏移量数组尺寸 */
        
        this.tileOffsetX = new int[ this.tileCount ];
        this.tileOffsetY = new int[ this.tileCount ];
        // The constructor passes true, so the clearing of cells and extra ids is skipped there.
        if( !clearCache )
        {
            for( int i = 0; i < this.mapDepth; i++)
            {
                for( int j = 0; j < this.cells.length; j++)
                {
                    for( int k = 0; k < this.cells[j].length; k++)
                    {
                        this.cells[j][k][i] = 0;
                    }
                }
            }
            this.extraIds = null;
        }
        // Offsets are filled row by row across the sheet, so tile ids run left to right and then
        // top to bottom, from 1 to count − 1.
        int tileIndex = 1;  //0号是空
		
        for( int y = 0 ; y < ofsBlockH ; y += this.tileHeight )
		{
		
			for( int x = 0 ; x < ofsBlockW ; x += this.tileWidth )
			{
			
				this.tileOffsetX[ tileIndex ] = x;
				this.tileOffsetY[ tileIndex ] = y;
				tileIndex++;
			
			}
		
		}
	
	}
    
}
