package unnamed;

import javax.microedition.midlet.MIDlet;

import altetro.AlteTro;

public class MainCanvas2 extends BaseGameCanvas implements Resettable {
	
	private ScorePanel scoreManager;
	private ScoreBar stateManager;
	
	public MainCanvas2 (MIDlet paramMIDlet) {
		super(true, false, paramMIDlet);
		// 1000/15 gives a 66 ms frame.
		setFrameRate(15);
	}
	
	public void onRestart () {
		if(getCurrentScreen() != null && getCurrentScreen() instanceof BetScene)
			((BetScene)getCurrentScreen()).restart();
	}
	
	public void onExit () {
		stop();
		if (endMidlet()) return;
		AlteTro.instance.setScreen(this, new MainCanvas());
	}
	
	/**
	 * Called from the base constructor. Both managers go into the static registry under these
	 * keys, and stop() clears them.
	 */
	public void onInit () {
		scoreManager = new ScorePanel(255);
		getRegistry().put("score_mgr", scoreManager);
		stateManager = new ScoreBar();
		try {
			// A missing or non-numeric bet amount throws, and the score falls back to 0.
			stateManager.setScore(Integer.parseInt(GameData.betAmount));
		}
		catch(Exception e) {
			stateManager.setScore(0);
		}
		getRegistry().put("state_mgr", stateManager);
	}
	
	public Panel createFirstScreen () {
		return new BetScene();
	}

	public void keyPressed (int paramInt) {
		
		// Base key state is recorded before the score manager sees the key.
		super.keyPressed(paramInt);
		if (scoreManager.handleKey(getGameAction(paramInt))) {
			return;
		}
		
	}

	public void keyReleased (int paramInt) {
		super.keyReleased(paramInt);
		// Any key release closes the score manager.
		scoreManager.close(this);
	}
	
	public void pointerPressed (int paramInt1, int paramInt2) {
		
		super.pointerPressed(paramInt1, paramInt2);
		if (scoreManager.handlePointer(paramInt1, paramInt2)) {
			return;
		}
		
	}

	public void pointerReleased (int paramInt1, int paramInt2) {
		super.pointerReleased(paramInt1, paramInt2);
		scoreManager.close(this);
	}

}
