/*
 * Animates one gem jumping out of a DigGameScene: each draw call advances one frame, picks a cell
 * from the owner's 3×3 gem sheet, and moves the sprite 3 px right along a parabola. On landing it
 * sends a BarEvent to its listener and removes itself from the owner, and the constructor makes
 * the owner that listener.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BouncingSprite extends Sprite2
{
	private Image image;
	
	private int frameIndex;
	
	private float offsetY;
	private int startY;

    private DigGameScene owner;
    private BarListener listener;
    private boolean upward;
	
	private int initialSpeed = 45;  //控制跳起高度
	private int gravity = 10;       //重力加速度
	private int direction;          //方向
	private int drawStep;           //当前帧所在列

	public BouncingSprite( int startX , int startY , int direction , boolean front , DigGameScene owner )
	{
		super( 0 , 0 );
		
		image = owner.getGemImage();
		width = image.getWidth() / 3;                             // 总宽度除以图片的列数
        height = image.getHeight() / 3;                           // 总高度除以图片的行数
        x = startX;
        y = startY;
        this.startY = startY;
		
		this.owner = owner;
		this.direction = direction;		
		setListener( owner );  //把owner设为监听器
		upward = front;
		
	
	}
	
	/* 设置监听 */
	
	public void setListener( BarListener listener )
	{
		this.listener = listener;
	
	}
	
	public void draw( Graphics g )
	{
	
		// The pre-increment makes the first call frame 1; frames 1 and 8 on use column 0, frames 2
		// and 7 column 1, and frames 3 to 6 column 2.
		if ( ++frameIndex > 1 && frameIndex < 8 )
		{
		
			if( frameIndex > 2 && frameIndex < 7 )
			{
			
				drawStep = 2;
				
			}
			
			else
				{
				
					drawStep = 1;
					
				}
			
		}
		
		else
			{
			
				drawStep = 0;
				
			}
		
		// Only sprites built with front false are drawn; the clip centres one cell on (x, y), and
		// the sheet is shifted by drawStep columns and direction rows.
		if( !upward )
		{
			g.setClip( x - ( width / 2 ) , y - ( height / 2 ) , width , height );
			g.drawImage( image , x - ( width / 2 ) - ( width * drawStep ) , y - ( height / 2 ) - ( direction * height ) , Graphics.TOP|Graphics.LEFT );
		
		}
		
		x += 3;
		// The height is 45f − 5f², which gives 40 px at frame 1, 100 at frame 5, 40 at frame 8 and
		// 0 at frame 9, so the landing test first passes on frame 9.
		offsetY = initialSpeed * frameIndex - 0.5f * gravity * frameIndex * frameIndex;  //控制跳起高度
		y =  startY - ( int )offsetY;
		
		if( y > ( startY - 30 ) )
		{
		
			listener.onBarEvent( new BarEvent( 3 , 2 , this ) );
			owner.removeChild( this );
		
		}
	
	}

}
