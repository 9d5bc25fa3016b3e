/*
 * Runs a game loop on its own thread that shows one Panel at a time and swaps in a queued Panel
 * only after a frame has been painted. The constructor calls resetScene, which runs onInit, asks
 * the subclass for its first screen and switches to it, so a screen exists before the loop thread
 * starts. Each frame, run calls repaint and serviceRepaints, which run paint. Each screen draws
 * into the off-screen buffer, the effect manager updates, and the buffer is flushed. Key and
 * pointer callbacks store their state in fields that screens read through getters and clear.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

import altetro.AlteTro;

public abstract class BaseGameCanvas extends GameCanvas implements Runnable {

	private MIDlet midlet;
	private boolean running = false;
	/**
	 * Static, so every canvas instance shares the same table; stop clears it.
	 */
	private static Hashtable registry = new Hashtable();
	private Panel currentScreen;
	private boolean screenPending = false;
	private Panel nextScreen = null;
	private int lastKeyStates;
	private int gameAction;
	private Point pointer;
	private int keyCode;
	private EffectManager scene = null;
	private long frameDelay = 30L;
	private long frameCounter; // for fps counting
	private long fps;
	private long fpsStartTime;
	private int fpsSampleSize = 10;
	private boolean showFps = false;
	
	public BaseGameCanvas (boolean fullScreen, boolean suppressKeyEvents, MIDlet midlet) {
		super(suppressKeyEvents);
		this.midlet = midlet;
		setFullScreenMode(fullScreen);
		resetScene();
		new Thread(this).start();
	}
	
	public EffectManager getScene () {
		return scene;
	}
	
	/**
	 * Each call starts a fresh EffectManager, so effects from the previous scene are dropped
	 * before the new first screen is initialised.
	 */
	public void resetScene () {
		scene = new EffectManager();
		onInit();
		setNextScreen(createFirstScreen());
		switchScreen();
	}
	
	public static Hashtable getRegistry () {
		return registry;
	}
	
	/**
	 * Only queues the screen; the swap happens at the end of the next paint, so the current screen
	 * finishes drawing its frame first.
	 */
	public void setNextScreen (Panel nextScreen) {
		screenPending = true;
		this.nextScreen = nextScreen;
	}
	
	public Panel getCurrentScreen () {
		return currentScreen;
	}
	
	private void switchScreen () {
		
		// A pending flag with a null screen stays pending until a non-null screen is set.
		if (screenPending && nextScreen != null) {
			if (currentScreen != null) {
				// The old screen is disposed before the new one initialises, so the two never hold
				// resources at the same time.
				currentScreen.dispose();
				currentScreen = null;
				Thread.yield();
				System.gc();
			}
		
			try {
				currentScreen = nextScreen;
				currentScreen.setGame(this);
				currentScreen.init();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			nextScreen = null;
			screenPending = false;

		}
	}
	
	public void run () {
		running = true;
		while (running) {
			long frameTime = System.currentTimeMillis();
			repaint();
			serviceRepaints();
			frameTime = System.currentTimeMillis() - frameTime;
			// At 15 fps, frameDelay is 66 ms; a frame that took 20 ms sleeps for 46 ms, and a
			// frame slower than 66 ms does not sleep.
			if (frameTime < frameDelay) {
				try {
					Thread.sleep(frameDelay - frameTime);
				} catch (Exception e) {
					/* empty */
				}
			}
		}
	}
	
	public void setFrameRate (int framesPerSecond) {
		// Integer division, so 15 fps gives 66 ms rather than 66.7 ms.
		frameDelay = 1000 / framesPerSecond;
	}

	public void drawFps (Graphics g) {
		if (!showFps)
			return;
		if (frameCounter == 0L)
			fpsStartTime = System.currentTimeMillis();
		// After 10 frames in 500 ms this gives 10000/500 = 20 fps. The counter is set to -1 so the
		// increment below makes it 0, and the next call restarts the timer.
		if (frameCounter == fpsSampleSize) {
			fps = (1000 * fpsSampleSize / (System.currentTimeMillis() - fpsStartTime));
			frameCounter = -1L;
		}
		g.setColor(255, 0, 0);
		g.drawString("[" + fps + "]", 5,
				getHeight() - 5,
				Graphics.LEFT | Graphics.BOTTOM);
		frameCounter += 1L;
	}

	public void paint (Graphics g) {

		if (currentScreen == null) {
			return;
		}
		try {
			// Drawing goes to the GameCanvas off-screen buffer; super.paint below copies that
			// buffer onto g.
			currentScreen.draw(getGraphics());
			currentScreen.drawChildren(getGraphics());
			currentScreen.render(getGraphics());
			scene.update();
			// for showing fps
			drawFps(getGraphics());
			super.paint(g);
			// The swap runs last, so a screen queued during this frame's drawing first appears on
			// the next frame.
			switchScreen();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void saveKeyState () {
		gameAction = 0;
		keyCode = 0;
		// Takes the snapshot through the override below, so a key held since the last snapshot
		// reads as 0 and is stored as 0, while a newly changed state is stored in full.
		lastKeyStates = getKeyStates();
	}
	
	public void clearKeyState () {
		gameAction = 0;
		keyCode = 0;
	}
	
	public int getKeyStates () {
		
		// After saveKeyState, an unchanged held key reads as 0, so a hold counts once. keyReleased
		// resets the snapshot so the next press registers.
		// The states are read once: a read clears a tap that was already released.
		int states = super.getKeyStates();
		if (lastKeyStates == states) {
			return 0;
		}
		return states;

	}

	public int getKeyCode () {
		
		return keyCode;

	}
	
	public void keyPressed (int keyCode) {
		this.keyCode = keyCode;
		gameAction = getGameAction(keyCode);
		super.keyPressed(keyCode);
	}
	
	public void keyReleased (int keyCode) {
		this.keyCode = 0;
		gameAction = 0;
		super.keyReleased(keyCode);
		// Reset after the super call, so the next press differs from the snapshot even when it is
		// the same key.
		lastKeyStates = 0;
	}
	
	public void pointerPressed (int x, int y) {
		pointer = new Point(x, y);
	}
	
	public void pointerReleased (int x, int y) {
		pointer = null;
	}
	
	public Point getPointer () {
		return pointer;
	}
	
	public void clearPointer () {
		pointer = null;
	}
	
	public void stop () {
		// The loop exits after the frame in progress, but this disposal can run while that frame
		// is still drawing.
		running = false;
		if (currentScreen != null) {
			currentScreen.dispose();
		}
		getRegistry().clear();
	}
	
	/**
	 * Where no AlteTro runs, the game was started by a MIDlet of its own: leaving ends that MIDlet,
	 * and this returns true.
	 */
	public boolean endMidlet () {
		if (AlteTro.instance != null) {
			return false;
		}
		midlet.notifyDestroyed();
		return true;
	}
	
	/**
	 * Called from resetScene on every reset, after onInit, so it may rely on whatever onInit put
	 * in the registry.
	 */
	public abstract Panel createFirstScreen ();
	
	public void onInit () {}

}
