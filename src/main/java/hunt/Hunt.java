/*
 * Starts a game MIDlet whose one screen is a MainGameCanvas built in the constructor. startApp
 * shows it, also on resume, and destroyApp stops it before clearing the display.
 */
package hunt;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainGameCanvas;

public class Hunt extends MIDlet {
  private Display display;
  private MainGameCanvas game;
  
  public Hunt() {
    display = Display.getDisplay(this);
    game = new MainGameCanvas(this);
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
