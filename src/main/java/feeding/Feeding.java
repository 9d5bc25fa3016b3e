package feeding;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.FoodGameCanvas;

public class Feeding extends MIDlet {
  private Display display;
  private FoodGameCanvas game;

  public Feeding() {
    display = Display.getDisplay(this);
    game = new FoodGameCanvas(this);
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
   * The game is stopped before the display is cleared.
   */
  public void destroyApp(boolean unconditional) {
    game.stop();
    display.setCurrent(null);
    notifyDestroyed();
  }
}
