/*
 * Draws a card sprite at (106, 58) from a sheet that holds two frames side by side. While state is
 * below 2 it swaps frames every tenth draw, and from state 2 on it stays on the second frame. It
 * overlays the start picture at state 0 or the open picture at state 1 and above, and a negative
 * state hides the card and stops the tick count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FlipCard extends Sprite2
{
    private Image cardImage;
    private Image startImage;
    private Image openImage;
    private int flipFrame = 0;
    private int state; // 状态，小于0时不绘制
    
    private long tick;
    
    private Bounds hitArea = null;
    
    public FlipCard(){
        super( 0 , 0 );
        this.cardImage = ImageLoader.getCachedImage( "dual/card.png" );
        this.startImage = ImageLoader.getCachedImage( "dual/start.png" );
        this.openImage = ImageLoader.getCachedImage( "dual/open.png" );
        this.width = this.cardImage.getWidth() / 2;
        this.height = this.cardImage.getHeight();
        this.x = 106;
        this.y = 58;
        this.state = 0;
    }
    
    public void setState(int state){
        this.state = state;
    }

    /**
     * The bounds are built from the position at the first call and then kept, so moving the card
     * later leaves the hit area where it was.
     */
    public Bounds getHitArea(){
        if( hitArea == null )
        {
            hitArea = new Bounds( x , y , width , height );
        }
        return hitArea;
    }
    
    public void draw(Graphics g)
    {
        if( state <= -1 ){
            return;
        }
        tick ++;
        // The clip is one frame wide, so shifting the sheet left by flipFrame widths at the
        // drawImage below selects which frame shows.
        g.setClip( x , y , width , height );

        if( state < 2 ){
            if( tick % 10 == 0 )
            {
                if( flipFrame == 0 )
                {
                    flipFrame = 1;
                }
                else
                {
                    flipFrame = 0;
                }
            }
        }
        else
        {
            flipFrame = 1;
        }
        g.drawImage( cardImage , x - flipFrame * width , y , Graphics.TOP|Graphics.LEFT );
        
        if( state == 0 )
        {
            g.drawImage( startImage , x + 3 , y + 5 , Graphics.TOP|Graphics.LEFT );
        }
        else
        if( state >= 1 )
        {
            g.drawImage( openImage , x + 2 , y + 13 , Graphics.TOP|Graphics.LEFT );
        }
    }
}
