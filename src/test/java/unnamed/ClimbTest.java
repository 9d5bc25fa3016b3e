package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClimbTest {
    @Test
    public void startsAndPaintsItsCanvas() throws Exception {
        Emulator.start("climb.Climb");
        Emulator.waitFor("the climb canvas is current", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof ClimbCanvas;
            }
        });
        Emulator.waitFor("the canvas paints", new Emulator.Condition() {
            public boolean holds() {
                for (int p : Emulator.screen())
                    if ((p & 0xFFFFFF) != 0xFFFFFF && (p & 0xFFFFFF) != 0)
                        return true;
                return false;
            }
        });
    }
}
