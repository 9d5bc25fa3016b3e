/*
 * Draws a boxed 请稍候... label above a striped bar whose pattern slides back and forth. Each call
 * moves the pattern one step, so the rate at which the caller repaints sets the speed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * All state is static, so every caller shares one animation; it draws only when GameData.isLoading
 * is set.
 */
public class LoadingBar
{
	public static int centerX = 50 ;
	public static int width = 140 ;
	public static int slideX = centerX - width ;
	
	public static int centerY = 140 ;
	public static int slideDir = 1 ;
	public static int frame = 0 ;
	
	public static void drawLoading( Graphics g , Canvas canvas )
	{
		
		if( GameData.isLoading == false )
			return ;
		
		// loading bar
		
		if( frame % 1 == 0 )
		{
			// slideX starts at −90 and moves 6 px per call, turning at −230 (two widths left of
			// centerX) and at 50.
			slideX += 6 * slideDir ;
			if( slideX <= centerX - width - width )
			{
				slideX = centerX - width - width ;
				slideDir *= -1 ;
			}
			if( slideX >= centerX )
			{
				slideX = centerX ;
				slideDir *= -1 ;
			}
		}
		
		g.setClip( centerX - 10 , centerY - 46 , width + 19 , 76 ) ;
		g.setColor( 255 , 255 , 255 ) ;
		g.drawRect( centerX - 10 , centerY - 46 , width + 19 , 76 ) ;
		g.drawRect( centerX - 9 , centerY - 45 , width + 17 , 74 ) ;
		g.setColor( 100 , 100 , 100 ) ;
		g.drawRect( centerX - 5 , centerY - 42 , width + 9 , 68 ) ;
		
		g.setColor( 0 , 0 , 255 ) ;
		g.drawString( "请稍候...",  centerX , centerY - 5 , Graphics.LEFT|Graphics.BOTTOM ) ;
		
		// slide bar
		
		int colorSliderBase = 250 ;
		int range = 24 ;
		
		g.setClip( centerX , centerY , width , 20 ) ;	
		// Stripes are 20 px wide from slideX to the bar's right end. The shade starts at 250 and
		// steps by 24, clamping to 250 at the top and to 11 below zero before turning, which gives
		// 250, 226, …, 10, 11, 35. Only stripes reaching past centerX are filled.
		for( int i = slideX ; i < centerX + width ; i += 20 )
		{
			colorSliderBase += range ;
			if( colorSliderBase >= 250 )
			{
				colorSliderBase = 250 ;
				range *= -1 ;
			}
			if( colorSliderBase < 0 )
			{
				colorSliderBase = 11 ;
				range *= -1 ;
			}
			if( i + 20 > centerX )
			{
				
				g.setColor( colorSliderBase , colorSliderBase , 255 ) ;
				g.fillRect( i , centerY , 20 , 20 ) ;
				
			}
		}
		// The clip is reset to a 240×320 screen, not to the clip the caller had before.
		g.setClip( 0 , 0 , 240 , 320 ) ;
		g.setColor( 200 , 200 , 200 ) ;
		g.drawRect( centerX - 2 , centerY - 2 , width + 3 , 23 ) ;
		
	}
}
