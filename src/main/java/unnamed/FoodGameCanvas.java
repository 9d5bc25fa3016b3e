/*
 * Runs the food game on a full-screen canvas whose first screen is a FoodGameScreen. Restart
 * resumes that screen, which rebuilds it. Exit stops the canvas and, unless endMidlet reports the
 * MIDlet ended, switches the host to MainCanvas. Each key and pointer handler runs the base
 * handling first and then passes the event to the screen's score panel: presses go to handle,
 * releases close it.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import altetro.AlteTro;

public class FoodGameCanvas extends BaseGameCanvas implements Resettable
{
    public FoodGameCanvas( MIDlet midlet ) 
	{
        super( true, false, midlet );
		setFullScreenMode( true );
    }
	
    public void onRestart() 
	{
        if (getCurrentScreen() != null && getCurrentScreen() instanceof FoodGameScreen) 
		{
            ((FoodGameScreen)getCurrentScreen()).resume();
			
        }
    }
    
    public void onExit()
	{
        stop();
        if (endMidlet()) return;
        AlteTro.instance.setScreen( this , new MainCanvas() );
    }
    
    public void onInit() {
		
	}
    
    public Panel createFirstScreen()
	{
    	
        return new FoodGameScreen();
    	
    }
	
	 public void keyPressed( int keyCode )
	{
	
		super.keyPressed( keyCode );
		// The cast relies on the current screen being the FoodGameScreen made by
		// createFirstScreen.
		if( ((FoodGameScreen) getCurrentScreen()).getTextPanel().handleKey( getGameAction( keyCode ) ) )
		{
		
			return;
			
		}
	
	}
	
	public void keyReleased( int keyCode )
	{
	
		super.keyReleased( keyCode );
		((FoodGameScreen) getCurrentScreen()).getTextPanel().close( this );
	
	}
	
	public void pointerPressed( int x , int y )
	{
	
		super.pointerPressed( x , y );
		if( ( (FoodGameScreen) getCurrentScreen() ).getTextPanel().handlePointer( x , y ) )
		{
		
			return;
			
		}
	
	}
	
	public void pointerReleased( int x , int y )
	{
	
		super.pointerReleased( x , y );
		( (FoodGameScreen) getCurrentScreen() ).getTextPanel().close( this );
	
	}
}
