/*
 * Full-screen canvas running at 15 fps. At startup and on each reset it places a score panel and a
 * score bar in the shared registry, and its first screen is a BetScene. Key and pointer events are
 * recorded by the base class first and then passed to the score panel, which is closed on every
 * release.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import altetro.AlteTro;

public class MainCanvas2 extends BaseGameCanvas implements Resettable {
	
	private ScorePanel scoreManager;
	private ScoreBar stateManager;
	
	public MainCanvas2 (MIDlet midlet) {
		super(true, false, midlet);
		setFrameRate(15);
	}
	
	/**
	 * Restarts only when the current screen is a BetScene; other screens ignore the call.
	 */
	public void onRestart () {
		if(getCurrentScreen() != null && getCurrentScreen() instanceof BetScene)
			((BetScene)getCurrentScreen()).restart();
	}
	
	public void onExit () {
		stop();
		// Stops the loop before leaving; when no AlteTro instance exists, the MIDlet is destroyed,
		// and otherwise control returns to AlteTro with a new MainCanvas.
		if (endMidlet()) return;
		AlteTro.instance.setScreen(this, new MainCanvas());
	}
	
	public void onInit () {
		scoreManager = new ScorePanel(255);
		getRegistry().put("score_mgr", scoreManager);
		stateManager = new ScoreBar();
		try {
			// A missing or non-numeric gold value starts the score at 0.
			stateManager.setScore(Integer.parseInt(GameData.gold));
		}
		catch(Exception e) {
			stateManager.setScore(0);
		}
		getRegistry().put("state_mgr", stateManager);
	}
	
	public Panel createFirstScreen () {
		return new BetScene();
	}

	public void keyPressed (int keyCode) {
		
		super.keyPressed(keyCode);
		if (scoreManager.handleKey(getGameAction(keyCode))) {
			return;
		}
		
	}

	public void keyReleased (int keyCode) {
		super.keyReleased(keyCode);
		scoreManager.close(this);
	}
	
	public void pointerPressed (int x, int y) {
		
		super.pointerPressed(x, y);
		if (scoreManager.handlePointer(x, y)) {
			return;
		}
		
	}

	public void pointerReleased (int x, int y) {
		super.pointerReleased(x, y);
		scoreManager.close(this);
	}

}
