package climb;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ClimbCanvas;

public class Climb extends MIDlet {
  private Display display;
  private ClimbCanvas game;

  public Climb() {
    display = Display.getDisplay(this);
    game = new ClimbCanvas(this);
  }

  /**
   * If the game thread cannot be started, the MIDlet tears itself down instead of showing a canvas
   * with no thread.
   */
  public void startApp() {
    display.setCurrent(game);
    try {
      new Thread(game).start();
    }
    catch (Error e) {
      destroyApp(false);
      notifyDestroyed();
    }
  }

  public void pauseApp() {
    notifyPaused();
  }

  /**
   * Stops the game before letting go of the display, then tells the platform it is done.
   */
  public void destroyApp(boolean unconditional) {
    game.stop();
    display.setCurrent(null);
    notifyDestroyed();
  }
}
