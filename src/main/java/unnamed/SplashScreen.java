/*
 * Start-up splash canvas that runs a fixed sequence of screens and then hands over to the login
 * canvas. The start method launches a thread that repaints roughly every 80 ms, and each paint
 * draws the current phase and may advance it. A timer task runs once a second and holds a count
 * that phases 2 and 3 wait to reach 2, resetting it when they advance. Phase 1 reveals the slogan
 * from left to right, phase 2 draws the image above it, phase 3 shows the box and logo, and phase
 * 4 stops the loop and switches screens.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import altetro.AlteTro;

public class SplashScreen extends GameCanvas
	implements Runnable
{

    public static Graphics graphics = null;

    private Image logoImage;
	private int logoWidth;
	private int logoHeight;	
	private boolean startFlag = true;
	private int screenWidth;
	private int screenHeight;
    public Image monternetImage;
    public Image sloganImage;
	public Image boxImage;
	public int revealWidth;
    public int phase;
    public int startPhase;
    public CounterTask ticker;
    public Timer timer;
    public Display display;
    public volatile Thread thread;

    public SplashScreen(Display display)
    {
        // Passing false means key events are not suppressed, so they are still delivered to
        // keyPressed.
        super(false);
		timer = new Timer();
        thread = null;
       setFullScreenMode(true);
        this.display = display;
        ticker = new CounterTask();
        // Runs the task after 50 ms and then every 1000 ms.
        timer.schedule(ticker, 50L, 1000L);				
        screenHeight = getHeight();
        screenWidth = getWidth();
        
        try
        {
			monternetImage = Image.createImage("/monternet.png");
			sloganImage = Image.createImage("/slogan.png");					
			boxImage = Image.createImage("/bbox50.png");
           
            logoImage = Image.createImage("/login/logo.png");
            graphics = null;
        }
        catch(IOException e)
        {
            
        }

        logoWidth = logoImage.getWidth();
        logoHeight = logoImage.getHeight(); 		
		
		revealWidth = 0;
		// Both phase fields start at 1, the slogan reveal; a revealWidth of 0 means none of the
		// slogan shows yet.
		startPhase= phase = 1;	      
		ticker.count = 0;
    }

    public void run()
    {
        Thread t = Thread.currentThread();
        int frameRate = 80;
        // The loop ends when start replaces the thread field or when phase 4 clears startFlag;
        // reading the volatile field lets a newer thread take over.
        while(t == thread && startFlag) 
        {
            try
            {
                long startTime = System.currentTimeMillis();
				// Calling serviceRepaints makes paint finish before the elapsed time is measured,
				// so the wait only fills the rest of the 80 ms frame. Example: a 30 ms paint
				// leaves a 50 ms wait.
				repaint(0,0,getWidth(),getHeight());
				serviceRepaints();

                long elapsed = System.currentTimeMillis() - startTime;
                if(elapsed < frameRate)
                {
                    // Calling wait requires holding this object's lock; an interrupt ends the
                    // pause early and the loop simply continues.
                    synchronized(this)
                    {
                        wait(frameRate - elapsed);
                    }
                }
            }
            catch(InterruptedException e)
            {
            }
        }
    }   
    
    public void keyRepeated(int keyCode)
    {
        // Held keys are treated as repeated presses, and keyPressed ignores both.
        keyPressed(keyCode);
    }

    public void keyPressed(int keyCode)
    {
    }

    public void paint(Graphics g)
    {    			
		switch (phase)
		 {
			case 1 : g.setColor( 0xffffff );
					 g.fillRect(0,0,screenWidth, screenHeight);
					// A clip width of revealWidth exposes only the left part of the slogan. The
					// slogan is centred horizontally and placed 4 pixels below the top image, with
					// the two images centred vertically as a block.
					g.setClip( (screenWidth - sloganImage.getWidth()) / 2, ((screenHeight-sloganImage.getHeight()-monternetImage.getHeight()) / 2)+ monternetImage.getHeight()+4, revealWidth, sloganImage.getHeight());
					g.drawImage(sloganImage, (screenWidth - sloganImage.getWidth()) / 2, (((screenHeight-sloganImage.getHeight()-monternetImage.getHeight()) / 2) +  monternetImage.getHeight()+4) , Graphics.TOP | Graphics.LEFT);
				    // Each frame widens the reveal by 10; once it reaches the image width, the
				    // phase advances and the count resets. Example: a 95-pixel-wide slogan reaches
				    // 100 after ten frames and advances on the eleventh.
				    if ( revealWidth  < sloganImage.getWidth() )
					  { 
							revealWidth+=10;
						
					  }
					      else { phase++;
						  ticker.count =0;
						  }
			break;
			
			case 2:
				// This phase draws without clearing the screen first.
				g.drawImage(monternetImage,(screenWidth - monternetImage.getWidth()) / 2, ((screenHeight-sloganImage.getHeight()-monternetImage.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
                    if ( ticker.count >=2 ) 
					{
					  
					  ticker.count = 0; 
					  phase++;
					}
	        break;
					
			case 3: g.setColor(0xffffff);			
					g.fillRect(0,0,screenWidth, screenHeight);		
					g.drawImage(boxImage,0, 0, Graphics.TOP | Graphics.LEFT);
					// Centres the logo on a fixed 240 by 320 area rather than the measured screen
					// size; >> 1 halves the remaining gap.
					g.drawImage(logoImage, (240 -logoWidth) >> 1, (320-logoHeight) >> 1, Graphics.TOP | Graphics.LEFT);					
					if ( ticker.count >=2 ) 
					{
					  ticker.count = 0; 
					  phase++;
					}	
			break;
			
			// Clearing startFlag ends the run loop after this paint; the login canvas is created
			// only if it does not exist yet, otherwise the existing one is reused.
			case 4:  startFlag = false; 	                    
                    if(AlteTro.instance.loginCanvas == null)
                    {
                        AlteTro.instance.loginCanvas = new LoginCanvas();
                        AlteTro.instance.loginCanvas.setFullScreenMode(true);
                    }
                     AlteTro.instance.setScreen(this, AlteTro.instance.loginCanvas);
			 break;
		 
		 }  
    }

    /**
     * Each call creates a new thread; storing it in the thread field makes any earlier loop exit
     * on its next check.
     */
    public synchronized void start()
    {
        thread = new Thread(this);
        thread.start();
    }  
	      
}
