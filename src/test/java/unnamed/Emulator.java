package unnamed;

import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs one MIDlet in MicroEmulator's headless mode inside the test JVM, on the 240x320 device.
 * The emulator keeps its state in statics, so each test class starts one MIDlet in a JVM of its
 * own (see the surefire settings in pom.xml).
 */
public final class Emulator {
    public interface Condition {
        boolean holds() throws Exception;
    }

    private Emulator() {
    }

    public static MIDlet start(final String midletClass) throws Exception {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", "memory",
            "--appclassloader", "system", midletClass, "--propertiesjad", "src/main/jad/AlteTro.jad"});
        waitFor("the MIDlet starts", new Condition() {
            public boolean holds() {
                return midlet() != null && midlet().getClass().getName().equals(midletClass);
            }
        });
        return midlet();
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    /** True once the MIDlet has ended and the emulator has gone back to its launcher. */
    public static boolean ended(MIDlet started) {
        return midlet() != started;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases the key of a game action (Canvas.FIRE, Canvas.LEFT...). */
    public static void action(int gameAction) throws InterruptedException {
        key(((Canvas) current()).getKeyCode(gameAction));
    }

    public static void key(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        Thread.sleep(120);
        display().keyReleased(keyCode);
        Thread.sleep(120);
    }

    /**
     * Keeps the pointer down until the game has acted on it, as a player does: a game that reads the
     * pointer in its frame loop misses a tap that ends between two frames.
     */
    public static void press(int x, int y, String what, Condition until) throws Exception {
        display().pointerPressed(x, y);
        try {
            waitFor(what, until);
        } finally {
            display().pointerReleased(x, y);
        }
        Thread.sleep(120);
    }

    public static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        Thread.sleep(120);
        display().pointerReleased(x, y);
        Thread.sleep(120);
    }

    /** Fires the command with this label on the current screen (a Form's or a TextBox's). */
    public static void command(String label) throws Exception {
        Displayable screen = current();
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (java.util.Vector) commands.invoke(screen))
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, screen);
                Thread.sleep(120);
                return;
            }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Types into the TextBox that is current and confirms it with its OK command. */
    public static void type(final String text, String ok) throws Exception {
        waitFor("a text box opens", new Condition() {
            public boolean holds() {
                return current() instanceof TextBox;
            }
        });
        ((TextBox) current()).setString(text);
        command(ok);
    }

    /** The pixels last drawn on the device's screen, 0xAARRGGBB. */
    public static int[] screen() {
        BufferedImage shot = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        J2SEMutableImage display = (J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        if (display != null)
            shot.getGraphics().drawImage(display.getImage(), 0, 0, null);
        return shot.getRGB(0, 0, 240, 320, null, 0, 240);
    }

    /** Reads a field of the game's own objects, private ones included. */
    public static Object field(Object owner, String name) throws Exception {
        for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** True once the screen shows a picture rather than one blank colour. */
    public static boolean painted() {
        int[] pixels = screen();
        java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
        for (int p : pixels)
            colours.add(p);
        return colours.size() > 3;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        waitFor(what, condition, 15000);
    }

    public static void waitFor(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting until " + what);
            Thread.sleep(50);
        }
    }
}
