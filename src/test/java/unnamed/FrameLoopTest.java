/*
 * Counts the threads that are inside BaseGameCanvas.run. It checks that each of three standalone
 * MIDlets has exactly one such thread after it starts, again after a pause and resume through the
 * MIDletAccess, and none after destroyApp. The 500 ms sleeps give any extra loop time to appear
 * before the count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class FrameLoopTest {
    /** Threads that run a game canvas's frame loop. */
    static int loops() {
        int n = 0;
        // The count covers a snapshot of all threads; the break counts a thread once even if run
        // appears in several of its frames.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().equals(BaseGameCanvas.class.getName()) && frame.getMethodName().equals("run")) {
                    n++;
                    break;
                }
        return n;
    }

    static void waitForLoops(String what, final int count) throws Exception {
        Emulator.waitFor(what + " runs " + count + " frame loops", new Emulator.Condition() {
            public boolean holds() {
                return loops() == count;
            }
        });
    }

    @Test
    public void eachStandaloneMidletRunsOneFrameLoopAlsoAfterResuming() throws Exception {
        for (String midlet : new String[] {"climb.Climb", "evvaria.Evvaria", "feeding.Feeding"}) {
            Emulator.start(midlet);
            waitForLoops(midlet, 1);
            Thread.sleep(500);
            assertEquals(midlet, 1, loops());
            MIDletAccess access = MIDletBridge.getMIDletAccess();
            // pauseApp and startApp run back to back, so a resume that starts a loop while the old
            // one still runs would count 2.
            access.pauseApp();
            access.startApp();
            Thread.sleep(500);
            assertEquals(midlet + " resumed", 1, loops());
            access.destroyApp(true);
            waitForLoops(midlet + " ended", 0);
        }
    }
}
