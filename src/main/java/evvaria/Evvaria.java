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
   * Shows the canvas, also on resuming; its one frame loop was started by BaseGameCanvas's
   * constructor.
   */
  public void startApp() {
    display.setCurrent(game);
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
