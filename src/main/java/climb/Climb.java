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
   * Shows the canvas, also on resuming; its one frame loop was started by BaseGameCanvas's
   * constructor.
   */
  public void startApp() {
    display.setCurrent(game);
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
