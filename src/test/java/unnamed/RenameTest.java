/*
 * Checks the rename office in room 19, first when the player can pay and then when it cannot. The
 * test writes 6000 silver and 20000 experience into the server's account record through reflection
 * and lets 自身情报 bring them to the client. A rename then costs 5000 silver and 10000 experience,
 * and a second try with 1000 silver left must be refused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;


import org.junit.Test;

public class RenameTest {
    /**
     * Opens 改名 and types the name, then taps the dialog's button at its centre from hitRegions (x,
     * y, width, height from index 1); mapState(190) waits for the dialog before each step.
     */
    static void rename(String name) throws Exception {
        Online.action("改名");
        MasterTest.mapState(190);
        // The field's upper half: its lower half lies under the dialog's buttons.
        Emulator.tap(70, 113);
        Emulator.type(name, "确定");
        MasterTest.mapState(190);
        int[] at = (int[]) Emulator.field(Emulator.current(), "hitRegions");
        Emulator.tap(at[1] + at[3] / 2, at[2] + at[4] / 2);
    }

    @Test
    public void renameWithTheSilverAndExperienceThenWithoutThem() throws Exception {
        Online.start();
        Online.enter("旧名", "1234");
        RoomTest.backOnTheMap();
        // The player has earned 6000 silver and 200 years of 道行; 自身情报 brings them from the server.
        Object me = Online.account(GameData.focusText);
        java.lang.reflect.Field gold = me.getClass().getDeclaredField("gold"), exp = me.getClass().getDeclaredField("exp");
        gold.setAccessible(true);
        exp.setAccessible(true);
        // Written straight into the server's record, so the client only learns of them through
        // 自身情报.
        gold.setInt(me, 6000);
        exp.setInt(me, 20000);
        Emulator.tap(23, 255);
        Emulator.waitFor("the server's account arrives", new Emulator.Condition() {
            public boolean holds() {
                return GameData.gold.equals("6000") && GameData.exp.equals("20000");
            }
        });
        Emulator.tap(157, 302);
        RoomTest.backOnTheMap();
        Online.walkTo(19);
        rename("新名");
        Emulator.waitFor("the new name is taken", new Emulator.Condition() {
            public boolean holds() {
                return GameData.statusText.equals("新名");
            }
        });
        // 6000 less 5000, and 20000 less 10000.
        assertEquals("1000", GameData.gold);
        assertEquals("10000", GameData.exp);
        // Without 5000 silver left, the office sends the player away.
        Emulator.tap(120, 100);
        MasterTest.mapState(1);
        rename("再改");
        // State -2 shows the office's refusal, whose text is checked below.
        MasterTest.mapState(-2);
        assertEquals("没钱,还敢来胡闹。", GameData.sessionToken);
    }
}
