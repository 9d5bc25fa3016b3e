/*
 * Starts a game MIDlet whose one screen is a GameScreen2 built in the constructor. startApp shows
 * it, also on resume, and destroyApp stops it before clearing the display.
 */
package dig;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen2;

public class Dig extends MIDlet {
  private Display display;
  private GameScreen2 game;

  public Dig() {
    display = Display.getDisplay(this);
    game = new GameScreen2(this);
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
