/*
 * Plays the jokes stand in room 23 and the quiz in room 7 for one player. Each joke is paid for
 * from the starting 1000 silver, so the client's gold drops by 10 per joke. The quiz question is
 * answered wrong three times, the answer is requested and then given, and the next question must
 * start with a fresh count of tries. Answers are only entered through submit(), which waits for
 * the server's verdict in GameData.sessionToken.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuizTest {
    /**
     * Waits until the answer box is unhidden, types the answer, then submits it and waits for a
     * verdict beginning with 答.
     */
    static void submit(String answer) throws Exception {
        Emulator.waitFor("the answer box shows", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return !((Boolean) Emulator.field(Emulator.current(), "isHidden")).booleanValue();
            }
        });
        Emulator.tap(170, 215);
        Emulator.type(answer, "确定");
        Emulator.waitFor("the quiz is back", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof QuestionCanvas;
            }
        });
        // Preset to a text that does not begin with 答; otherwise the previous verdict would
        // satisfy the wait at once.
        GameData.sessionToken = "等待中";
        Emulator.tap(170, 267);
        Emulator.waitFor("the answer is judged", new Emulator.Condition() {
            public boolean holds() {
                return GameData.sessionToken.startsWith("答");
            }
        });
    }

    @Test
    public void jokesForSilverThenAQuizWithItsAnswerAndTheNextQuestion() throws Exception {
        Online.start();
        Online.enter("书生", "1234");
        RoomTest.backOnTheMap();
        // 看笑话: each joke costs 10 silver; 下一条 buys the next.
        Online.walkTo(23);
        Online.action("看笑话");
        MainCanvas3 map = (MainCanvas3) Emulator.current();
        // Waits for the map state that 看笑话 leads to before its hit regions are read.
        MasterTest.mapState(230);
        int[] at = (int[]) Emulator.field(map, "hitRegions");
        // As used here, hitRegions holds x, y, width and height from index 1; the tap aims at the
        // region's centre, with 50 added to y.
        Emulator.tap(at[1] + at[3] / 2, 50 + at[2] + at[4] / 2);
        Emulator.waitFor("a joke is told", new Emulator.Condition() {
            public boolean holds() {
                // 990 is 1000 less the first joke's 10 silver.
                return Emulator.current() instanceof QuestionCanvas && GameData.gold.equals("990");
            }
        });
        // A second joke brings the gold to 980.
        Emulator.tap(170, 262);
        Emulator.waitFor("the next joke is told", new Emulator.Condition() {
            public boolean holds() {
                return GameData.gold.equals("980");
            }
        });
        Emulator.tap(170, 297);
        RoomTest.backOnTheMap();
        // 趣味问答: three wrong answers, then 查看答案 gives the answer.
        Online.walkTo(7);
        Online.action("趣味问答");
        Emulator.waitFor("a question is asked", new Emulator.Condition() {
            public boolean holds() {
                // A question ends in a full-width question mark, which tells it apart from a
                // verdict.
                return Emulator.current() instanceof QuestionCanvas && GameData.sessionToken.endsWith("？");
            }
        });
        submit("不知道");
        submit("不知道");
        submit("不知道");
        // The third miss is still judged 答错了, after which the button at (170, 267) fetches the
        // answer.
        assertTrue(GameData.sessionToken.startsWith("答错了"));
        Emulator.tap(170, 267);
        Emulator.waitFor("the answer is given", new Emulator.Condition() {
            public boolean holds() {
                return GameData.sessionToken.startsWith("答案是：");
            }
        });
        // The answer given here is the one the next submit uses.
        assertEquals("答案是：二十四", GameData.sessionToken);
        // The right answer: the button turns to 下一道题, which asks the next question.
        submit("二十四");
        assertEquals("答对了！", GameData.sessionToken);
        Emulator.tap(170, 267);
        Emulator.waitFor("the next question is asked", new Emulator.Condition() {
            public boolean holds() {
                return GameData.sessionToken.equals("银庄叫什么名字？");
            }
        });
        // Its tries count from none: the third wrong answer is still judged.
        submit("不知道");
        submit("不知道");
        submit("不知道");
        // The same three misses as on the first question must give the same verdict.
        assertTrue(GameData.sessionToken.startsWith("答错了"));
    }
}
