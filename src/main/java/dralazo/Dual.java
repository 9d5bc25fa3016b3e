/*
 * Starts a game MIDlet whose one screen is a MainCanvas2 built in the constructor. startApp shows
 * it, also on resume, and destroyApp stops it before clearing the display.
 */
package dralazo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas2;

public class Dual extends MIDlet {
  private Display display;
  private MainCanvas2 game;

  public Dual() {
    display = Display.getDisplay(this);
    game = new MainCanvas2(this);
  }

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
