/*
 * Runs a level-based game at 50 frames per second, with a GameScene2 as its first screen. Restart
 * resets that scene. Exit stops the canvas and, unless endMidlet reports the MIDlet ended,
 * switches the host to MainCanvas. Key and pointer events run the base handling first and then go
 * to the scene's message panel: presses go to handle, releases close it.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import altetro.AlteTro;

public class LevelGameCanvas extends BaseGameCanvas implements Resettable
{
    /**
     * The field is static, so all instances share one value and each constructor overwrites it.
     */
    public static int level;
	
    public LevelGameCanvas( MIDlet midlet , int level) 
	{
        super( true, false, midlet );
		LevelGameCanvas.level = level;
		setFrameRate( 50 );
	
    }
	
    public void onRestart() 
	{
        if (getCurrentScreen() != null && getCurrentScreen() instanceof GameScene2) 
		{
            ((GameScene2) getCurrentScreen()).reset();
			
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
    
    public Panel createFirstScreen() {
    	
        return new GameScene2();
    	
    }
	public void keyPressed( int keycode ) {
		
		super.keyPressed( keycode );
		if( ( (GameScene2) getCurrentScreen() ).getMessage().handleKey( getGameAction( keycode ) ) )
			return;
		
	}
	public void keyReleased( int keycode ) {
		
		super.keyReleased( keycode );
		( (GameScene2) getCurrentScreen() ).getMessage().close( this );
		
	}
	public void pointerPressed( int x , int y ) {
		
		super.pointerPressed( x , y );
		if( ( (GameScene2) getCurrentScreen() ).getMessage().handlePointer( x , y ) )
			return;
		
	}
	public void pointerReleased( int x , int y ) {
		
		super.pointerReleased( x , y );
		( (GameScene2) getCurrentScreen() ).getMessage().close( this );
		
	}
	
}
