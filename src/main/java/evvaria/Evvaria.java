package evvaria;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.LevelGameCanvas;

public class Evvaria extends MIDlet {
  private Display display;
  private LevelGameCanvas game;

  public Evvaria() {
    display = Display.getDisplay(this);
    // The starting level is read from the static field at construction, so it must be set before
    // the MIDlet is built.
    game = new LevelGameCanvas(this, LevelGameCanvas.level);

  }

  /**
   * An Error from the thread start shuts the MIDlet down.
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

  public void destroyApp(boolean unconditional) {
    game.stop();
    display.setCurrent(null);
    notifyDestroyed();
  }
}
