/*
 * Runs the online game's MIDlet. The constructor picks the server, reads whether the build is
 * free, opens the settings store, and then shows either a terms form (when GameData.isLoggedIn
 * holds) or the splash screen straight away. The form's agree command takes the same splash path,
 * and its other command ends the app. destroyApp queues a logout for the writer thread, waits for
 * it, and then closes the threads, connection and streams.
 */
package altetro;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseGameCanvas;
import unnamed.GameData;
import unnamed.GameRequestBuilder;
import unnamed.LoginCanvas;
import unnamed.MainCanvas3;
import unnamed.NetworkClient;
import unnamed.RmsStore;
import unnamed.SplashScreen;

public class AlteTro extends MIDlet {
  /**
   * Set first in the constructor, because the display lookup and the form's listener both go
   * through it; destroyApp clears it again.
   */
  public static AlteTro instance = null;
  public static boolean isFree = true;

  public Display display;

  public SplashScreen splashScreen;
  public LoginCanvas loginCanvas;
  public MainCanvas3 menuScreen;
  public Form declarationForm;
  public Object pendingData;

  public RmsStore settings;
  public NetworkClient networkClient;
  public NetworkClient.ReaderThread readerThread;
  public NetworkClient.WriterThread writerThread;

  public AlteTro() {
    instance = this;
    display = Display.getDisplay(instance);
    // A setting points the game at another server, e.g. -Daltetro.server=socket://127.0.0.1:8338.
    if (System.getProperty("altetro.server") != null)
      GameData.primaryServerUrl = System.getProperty("altetro.server");
    try {
      // getAppProperty gives null when the attribute is absent, so equals throws and the catch
      // marks the build as not free; only an exact "free" selects the free text below.
      isFree = getAppProperty("MIDlet-Description").equals("free");
    } catch (Exception e) {
      isFree = false;
    }
    try {
      // If the record store can't be opened, the exception is dropped and settings stays null.
      settings = new RmsStore();
    } catch (Exception ex) {
    }

    if (GameData.isLoggedIn) {
      // show the declaration first; agreeing opens the splash screen
      declarationForm = new Form("声明");
      // The free build's text mentions only carrier data fees; the other text adds a fixed monthly
      // fee.
      if (AlteTro.isFree) {
        declarationForm
          .append(
              "您将要开始的游戏是由星河互娱开发、拥有并运营的大型角色扮演类联网游戏。远航通讯不承担该程序任何方面的任何责任，包括但不限于其性能、知识产权、支持、服务及内容。此游戏目前免费，但在使用过程中可能还会产生须付给移动运营商的GPRS数据流量费等费用。与移动运营商相关的费用请参看移动运营商公布的收费标准。以上服务、内容和收费如有改变，恕不另行通知，欲了解有关信息请阅读“帮助”。选“同意”表示您了解并接受以上与使用本服务相关的条款，并同意承担由此产生的流量费等费用。选“不同意”退出服务。本服务目前只面向已开通GPRS服务的用户。");

      } else {
        declarationForm
          .append(
              "您将要开始的游戏是由星河互娱开发、拥有并运营的大型角色扮演类联网游戏。远航通讯不承担该程序任何方面的任何责任，包括但不限于其性能、知识产权、支持、服务及内容。除了固定的包月信息费以外(目前为12元/月)，在游戏过程中可能还会产生须付给移动运营商的GPRS数据流量等费用。以上服务、内容和收费如有改变，恕不另行通知，欲了解有关信息请阅读“帮助”。选“同意”表示您了解并接受以上与使用本服务相关的条款，并同意承担由此产生的流量费等费用。选“不同意”退出服务。本应用目前只面向开通了GPRS服务的用户。");
      }
      final Command exitCommand = new Command("不同意", Command.OK, 1);
      declarationForm.addCommand(exitCommand);

      final Command agreeCommand = new Command("同意", Command.EXIT, 1);
      declarationForm.addCommand(agreeCommand);
      display.setCurrent(declarationForm);
      // Nothing happens after the form is shown until a command is chosen: one ends the app, the
      // other starts the splash screen.
      declarationForm.setCommandListener(new CommandListener() {
        public void commandAction(Command c, Displayable d) {
          if (c == exitCommand) {
            instance.destroyApp(true);
          } else if (c == agreeCommand) {
            
            splashScreen = new SplashScreen(display);
            splashScreen.setFullScreenMode(true);
            instance.setScreen(null, splashScreen);
            splashScreen.start();
            System.gc();
          }
        }
      });
    } else {
      splashScreen = new SplashScreen(display);
      splashScreen.setFullScreenMode(true);
      instance.setScreen(null, splashScreen);
      splashScreen.start();
      System.gc();
    }

  }

  public void setScreen(Object requestData, Displayable screen) {
    // Any non-null request data clears the held pendingData and asks for a collection; the request
    // data itself is not kept.
    if (requestData != null) {
    	
      pendingData = null;
      System.gc();
    }
    // A null screen fails this test, so the current display stays unchanged.
    if ((Canvas) screen instanceof Canvas)
      display.setCurrent(screen);

  }

  public void startApp() {
  }

  public void pauseApp() {
    // The cast throws when the current screen is not a game canvas, such as the terms form, and
    // the catch then skips the key reset.
    try {
      ((BaseGameCanvas) instance.display.getCurrent()).clearKeyState();
    } catch (Exception ex) {
    }
  }

  public void destroyApp(boolean unconditional) {
    try {
      if (networkClient!=null) {
        byte[] data = GameRequestBuilder.logout(GameData.defaultSeat, GameData.focusText);
        instance.writerThread.setPendingData(data);
        // Set after the logout is queued; the loop below waits until the flag turns false again,
        // or until isRunning or isDirty does.
        GameData.isSelected=true;
        // The writer sends it on its next tick while it runs and the connection is up.
        while (GameData.isSelected && GameData.isRunning && GameData.isDirty)
          Thread.sleep(50L);
      }
      if (readerThread!=null) readerThread.close();
      if (writerThread!= null) writerThread.close();
      if (NetworkClient.connection != null)
        NetworkClient.connection.close();
      if (NetworkClient.input != null) {
        NetworkClient.input.close();
        NetworkClient.input = null;
      }
      if (NetworkClient.output != null) {
        NetworkClient.output.close();
        NetworkClient.output = null;
      }
    } catch (Exception ex) {
    } finally {
      // The MIDlet ends even when a send or a close above fails.
      instance = null;
      notifyDestroyed();
    }
  }

}
