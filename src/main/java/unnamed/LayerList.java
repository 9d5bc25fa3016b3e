/*
 * Keeps an ordered, growable list of drawables that holds each sprite at most once and paints it
 * through a movable view. add and insert first drop any earlier entry for the sprite, so re-adding
 * it moves it. paint walks from the last entry to the first, so entry 0 is drawn last and ends up
 * on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

public class LayerList
{
	private int size;
	private Object[] items;
	private int originX;
	private int originY;
	private int viewWidth;
	private int viewHeight;
	
	public LayerList()
	{
		items = new Object[ 4 ];
		// A view at the origin with maximal size adds no clipping beyond the caller's own.
		setView( 0 , 0 , Integer.MAX_VALUE , Integer.MAX_VALUE );
	
	}
	
	public void clear()
	{
		items = new Object[ 4 ];
		size = 0;
	
	}
	
	public void add( Sprite2 sprite )
	{
		removeAll( sprite );
		insertAt( sprite , size );
	
	}
	
	public void insert( Sprite2 sprite , int index )
	{
		
		if( index < 0 || index > size )
		{	
			throw new IndexOutOfBoundsException();  //索引范围错误
		}
		
		/* 先移除已有的同一层，再插入到指定位置 */
		
		removeAll( sprite );
		// Removing the sprite may shorten the list; an index past its end then means the end.
		insertAt( sprite , index > size ? size : index );
	
	}
	
	public void remove( Sprite2 sprite )
	{
	
		removeAll( sprite );
	
	}
	
	public void paint( Graphics g , int x , int y )
	{
	
		int clipx = g.getClipX();
		int clipy = g.getClipY(); //保存原始的裁剪区
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// The translation maps the view origin to (x, y) and the clip confines drawing to the
		// view; after the loop the translation is undone and the saved clip is restored.
		g.translate( x - originX , y - originY );
		g.clipRect( originX , originY , viewWidth , viewHeight );
		
		for( int i = size ; --i >= 0; )
		{
		
			Object layer = items[ i ];
			// Layer is tested before Sprite2; invisible entries, and entries that are neither
			// type, are skipped.
			if( layer instanceof Layer )
			{
			
				if( ( (Layer) layer ).isVisible() )
				{
				
					( (Layer) layer ).paint( g );
				
				}
			
			}
			
			else if( layer instanceof Sprite2 )
			{
			
				if( ( (Sprite2) layer ).isVisible() )
				{
				
					((Sprite2) layer).draw(g);
				
				}
			
			}
		
		}
		
		g.translate( -x + originX , -y + originY );
		g.setClip( clipx , clipy , clipWidth , clipHeight );  //恢复原始裁剪区
	
	}
	
	public void setView( int x , int y , int w , int h )
	{
	
		if( w < 0 || h < 0 )
		{
		
			throw new IllegalArgumentException();
		
		}
		
		originX = x;
		originY = y;
		viewWidth = w;
		viewHeight = h;
	
	}
	
	private void insertAt( Sprite2 sprite , int index )
	{
	
		if( size == items.length )
		{
		
			// When full, the array grows by 4: the first copy takes every entry and the second
			// shifts the tail one slot right, so with size 4 and index 1 entries 1 to 3 move to 2
			// to 4.
			Object[] newLayers = new Object[ size + 4 ];
			System.arraycopy( items , 0 , newLayers , 0 , size );
			System.arraycopy( items , index , newLayers , index + 1 , size - index );
			
			this.items = newLayers;
			
		}
		
		else 
		{
		
			System.arraycopy( items , index , items , index + 1 , size - index );
		
		}
		
		items[ index ] = sprite;
		size++;
	
	}
	
	private void removeAll( Sprite2 sprite )
	{
	
		if( sprite == null )
		{
		
			throw new NullPointerException();
		
		}
		
		// Scanning from the end keeps the left shift in removeAt from skipping entries that are
		// still unchecked.
		for( int i = size ; --i >= 0; )
		{
		
			if( items[ i ] == sprite )
			{
			
				removeAt( i );
			
			}
		
		}
	
	}
	
	private void removeAt( int index )
	{
	
		System.arraycopy( items , index + 1 , items , index , size - index - 1 );
		size--;
		items[ size ] = null;
	
	}

}
