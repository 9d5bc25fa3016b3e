package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MasterTest {
    static void mapState(final int state) throws Exception {
        Emulator.waitFor("the map's state " + state, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.current() instanceof MainCanvas3
                    && ((Integer) Emulator.field(Emulator.current(), "state")).intValue() == state;
            }
        });
    }

    /** Waits for the server's gains in the result panel, then 退出 back to the map. */
    static void gainsThenLeave() throws Exception {
        Emulator.waitFor("the server's gains arrive", new Emulator.Condition() {
            public boolean holds() {
                return GameData.isFull;
            }
        });
        Emulator.action(Canvas.LEFT);
        Emulator.action(Canvas.FIRE);
        RoomTest.backOnTheMap();
    }

    @Test
    public void becomeADiscipleLearnEatTrainAndLeaveTheSchool() throws Exception {
        Online.start();
        Online.enter("小明", "1234");
        RoomTest.backOnTheMap();
        Online.walkTo(110);
        // Learning needs a master first.
        Online.action("学拳法");
        mapState(-3);
        assertEquals("你得先拜师父才能来学艺。", GameData.sessionToken);
        Emulator.tap(120, 100);
        mapState(1);
        // 拜师: the master takes the player into 方寸山.
        Online.action("拜师");
        Emulator.waitFor("the master answers", new Emulator.Condition() {
            public boolean holds() {
                return GameData.isConnecting;
            }
        });
        assertEquals("1", GameData.rawResponse);
        assertTrue(GameData.userToken.startsWith("方寸山"));
        Emulator.tap(120, 200);
        mapState(1);
        // With the master in the room, 学拳法 starts the lesson; its result is booked.
        Online.action("学拳法");
        Emulator.waitFor("the lesson starts", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof LevelGameCanvas && LevelGameCanvas.level == 6;
            }
        });
        GameData.isFull = false;
        EvvariaTest.leaveRound();
        gainsThenLeave();
        // A disciple may eat in the school's kitchen; the meal ends in the result panel.
        Online.walkTo(112);
        Online.action("吃饭");
        Emulator.waitFor("the meal starts", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof FoodGameCanvas;
            }
        });
        GameData.isFull = false;
        FeedingTest.endRound();
        gainsThenLeave();
        // 修行 in the school's hall is a hunt whose result is booked too.
        Online.walkTo(114);
        Online.action("修行");
        Emulator.waitFor("the training starts", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.current() instanceof MainGameCanvas && HuntTest.someGame() != null;
            }
        });
        GameData.isFull = false;
        HuntTest.endRound();
        gainsThenLeave();
        // 叛师 asks first; confirmed, the player leaves the school.
        Online.walkTo(110);
        Online.action("叛师");
        mapState(90);
        Emulator.tap(205, 300);
        Emulator.waitFor("the master lets the player go", new Emulator.Condition() {
            public boolean holds() {
                return GameData.rawResponse.equals("0");
            }
        });
        assertEquals("布衣", GameData.userToken);
        Emulator.tap(120, 200);
        mapState(1);
        // No longer a disciple, the kitchen turns the player away.
        Online.walkTo(112);
        Online.action("吃饭");
        mapState(-3);
        assertEquals("你不是我方寸山的弟子,如何敢来偷食。", GameData.sessionToken);
    }
}
