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
   * The canvas is made current before its thread starts. Any Error from the thread start ends the
   * MIDlet.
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
   * The game is stopped before the display is cleared.
   */
  public void destroyApp(boolean unconditional) {
    game.stop();
    display.setCurrent(null);
    notifyDestroyed();
  }
}
