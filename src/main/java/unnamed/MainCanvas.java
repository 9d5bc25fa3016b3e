/*
 * Shows a loading bar while it frees memory, then switches screens. A thread started in the
 * constructor drops the app's screen references, requests garbage collection, waits 200 ms and
 * forces a repaint. It repeats this until free memory passes a threshold chosen by exitState. It
 * then clears GameData.isLoading and opens the screen that exitState selects.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import altetro.AlteTro;

public class MainCanvas extends Canvas implements Runnable {
    private boolean running;
    private Thread loopThread;
    private String exitText;
    /**
     * Values below 2 need over 500000 bytes free, and 2 or 3 need over 800000. It then opens the
     * menu for 0, level 6 for 2, level 5 for 3 and a chat canvas otherwise.
     */
    private int exitState;

    public MainCanvas() {
        this.running = true;
        this.exitText = "\u6b63\u5728\u9000\u51fa";
        this.exitState = 0;
        this.setFullScreenMode(true);
        this.loopThread = new Thread(this);
        this.loopThread.start();
    }

    public void paint(Graphics g) {
        GameData.isLoading = true;
        LoadingBar.drawLoading(g, this);
    }

    public void run() {
        // release screens and collect garbage until enough memory is free
        while (this.running) {
            AlteTro.instance.pendingData = null;
            AlteTro.instance.splashScreen = null;
            AlteTro.instance.loginCanvas = null;
            AlteTro.instance.menuScreen = null;
            System.gc();
            try {
                Thread.sleep(200L);
            }
            catch (Exception ex) {}
            this.repaint();
            // serviceRepaints blocks until paint has run, so the loading bar is drawn on each pass
            // before memory is checked.
            this.serviceRepaints();
            if (this.exitState < 2 && Runtime.getRuntime().freeMemory() > 500000L) {
                this.running = false;
            }
            if (this.exitState == 2 && Runtime.getRuntime().freeMemory() > 800000L) {
                this.running = false;
            }
            if (this.exitState == 3 && Runtime.getRuntime().freeMemory() > 800000L) {
                this.running = false;
            }
        }
        GameData.isLoading = false;
        if (this.exitState == 0) {
            AlteTro.instance.menuScreen = new MainCanvas3();
            AlteTro.instance.menuScreen.setFullScreenMode(true);
            AlteTro.instance.setScreen(this, AlteTro.instance.menuScreen);
        } else if (this.exitState == 2) {
            AlteTro.instance.setScreen(this, new LevelGameCanvas(AlteTro.instance, 6));
        } else if (this.exitState == 3) {
            AlteTro.instance.setScreen(this, new LevelGameCanvas(AlteTro.instance, 5));
        } else {
            AlteTro.instance.setScreen(this, new ChatCanvas());
        }
    }

    /**
     * The loop thread runs from construction, so a new value is only seen at the next memory
     * check.
     */
    public void setExitState(int state) {
        this.exitState = state;
    }
}
