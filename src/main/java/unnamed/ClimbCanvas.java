/*
 * Hosts the climbing level. Its first screen is a ClimbScene, and a restart rebuilds that scene
 * through onShow. Exiting stops the canvas, then either ends the MIDlet or switches to MainCanvas.
 * Key and pointer events reach the base canvas first and then the scene's overlay, and every
 * release closes the overlay.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import altetro.AlteTro;

public class ClimbCanvas extends BaseGameCanvas implements Resettable {

	public ClimbCanvas(MIDlet midlet) {

		super(true, false, midlet);
	}

	@Override
	public void onRestart() {
		Panel currentScreen = getCurrentScreen();
		if (currentScreen != null && currentScreen instanceof ClimbScene) {
			((ClimbScene) currentScreen).onShow();
		}
	}

	@Override
	public void onExit() {
		stop();
		if (endMidlet()) return;
		AlteTro.instance.setScreen(this, new MainCanvas());
	}

	@Override
	public void onInit() {

	}

	@Override
	public Panel createFirstScreen() {
		return new ClimbScene();
	}

	@Override
	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		// Assumes the current screen is a ClimbScene whose overlay already exists, which is only
		// true after its initLevel has run.
		if (((ClimbScene)getCurrentScreen()).getOverlay().handleKey(getGameAction(keyCode))) {
			return;
		}
	}
	
	@Override
	public void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
		((ClimbScene)getCurrentScreen()).getOverlay().close(this);
	}

	@Override
	public void pointerPressed(int x, int y) {		
		super.pointerPressed(x, y);
		if (((ClimbScene)getCurrentScreen()).getOverlay().handlePointer(x, y)) {
			return;
		}
	}

	@Override
	public void pointerReleased(int x, int y) {			
		super.pointerReleased(x, y);
		((ClimbScene)getCurrentScreen()).getOverlay().close(this);
	}

}
