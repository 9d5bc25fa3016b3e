package unnamed;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import altetro.AlteTro;


/**
 * Canvas for the room and NPC screen. Menu actions are turned into dialogs, server requests or a
 * switch to another canvas.
 */
public class MainCanvas3 extends GameCanvas implements Runnable, CommandListener {
    private boolean running;
    private int state;
    private Image[] roomImages = null;
    private Image[] npcImages = null;
    private Image npcImage = null;
    private Image bgImage = null;
    private boolean firstRun = true;
    private String errorString = "";

    private int npcTabIndex;
    private int menuMode;
    private int selectedButtonIndex = -1;
    private int pageIndex = 0;
    public int roomIndex;
    private boolean busy;
    private boolean npcVisible;

    private String playerName;
    private String[] buttonLabels;

    private int buttonCount;
    private int dialogResult;
    private int dialogTimer;
    public int lastChoice = -1;
    public static boolean needsRefresh = true;
    private boolean waitingResponse = false;

    /**
     * Runs one menu action code. Failed checks set GameData.message and state -3. Codes that match
     * no case fall through to default and do nothing.
     */
    private void processPendingAction(int action) {
        switch (action) {
            case 70: {
                state = 0;
                // The NPC image references are dropped and a collection is requested before the
                // next screen is built, so both sets of images need not be held at once. This
                // pattern repeats in every screen-changing branch.
                npcImages = null;
                npcImage = null;
                System.gc();

                QuestionCanvas qCanvas = new QuestionCanvas(3);
                qCanvas.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, qCanvas);
                qCanvas = null;
                break;
            }

            case 140:
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                // No setScreen call here, unlike the branches that build HnCanvas or
                // DiceGameCanvas. The canvas receives this and is only set to full screen.
                new PanelCanvas(this).setFullScreenMode(true);
                break;

            case 160:
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                new FortuneCanvas(this, 3).setFullScreenMode(true);
                break;

            case 192:
                state = 0;
                // No silver check happens in this branch; the dialog opens directly in state 190
                // with an empty playerName.
                GameData.message = "改名要5000两银子，而且会减少100年道行，请千万慎重啊！|您的新名字：|";
                buttonCount = 2;
                // Two slots per button (buttonCount << 1, so 2 buttons give 4 slots). Slots 0 and
                // 2 get the key digits and slots 1 and 3 the texts, in the order written below.
                // Every slot must be filled.
                buttonLabels = new String[(2) << 1];
                buttonLabels[0] = "1";
                buttonLabels[3] = "确定";

                buttonLabels[2] = "2";
                buttonLabels[1] = "取消";

                playerName = "";
                menuMode = 2;
                dialogResult = 0;
                dialogTimer = 0;
                state = 190;
                break;

            case 230:
                state = 0;
                GameData.message = "看每一条笑话要10两银子，客官你愿意看否？";
                // Unlike the betting branches 240 to 242, this parse is not wrapped in a try. A
                // non-numeric betAmount throws out of this method.
                if (java.lang.Integer.parseInt(GameData.betAmount) < 10) {
                    GameData.message = "抱歉客官，您身上没有足够的银两，请下次再来。";
                    buttonCount = 1;
                    // With one button the array has 2 slots: the digit "2" in slot 0 and the text
                    // in slot 1.
                    buttonLabels = new String[(buttonCount) << 1];

                    buttonLabels[0] = "2";
                    buttonLabels[1] = "确定";
                } else {
                    buttonCount = 2;

                    buttonLabels = new String[(buttonCount) << 1];
                    buttonLabels[0] = "1";
                    buttonLabels[3] = "确定";

                    buttonLabels[2] = "2";
                    buttonLabels[1] = "取消";
                }
                state = 230;

                dialogResult = 0;
                // This dialog starts its timer at 50, while the rename dialog starts at 0.
                dialogTimer = 50;

                break;

            case 240: {
                // A non-numeric betAmount throws NumberFormatException, which is swallowed here,
                // so the game below is entered anyway.
                try {
                    if (java.lang.Integer.parseInt(GameData.betAmount) < 10) {
                        GameData.message = "最小赌注10两银子，先去赚点银子再来吧。";
                        state = -3;
                        // This break leaves the whole switch, not just the try. State stays -3 and
                        // the game canvas is never built.
                        break;
                    }
                } catch (Exception e) {
                }
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                DiceGameCanvas diceGameCanvas = new DiceGameCanvas(this);
                diceGameCanvas.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, diceGameCanvas);

                diceGameCanvas = null;
                break;
            }

            case 241: {
                try {
                    if (java.lang.Integer.parseInt(GameData.betAmount) < 10) {
                        GameData.message = "最小赌注10两银子，先去赚点银子再来吧。";
                        state = -3;
                        break;
                    }
                } catch (Exception e) {
                }
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                MainCanvas2 mainGameCanvas = new MainCanvas2(AlteTro.instance);
                mainGameCanvas.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, mainGameCanvas);

                mainGameCanvas = null;
                break;
            }

            case 242: {
                try {
                    if (java.lang.Integer.parseInt(GameData.betAmount) < 10) {
                        GameData.message = "最小赌注10两银子，先去赚点银子再来吧。";
                        state = -3;
                        break;
                    }
                } catch (Exception e) {
                }
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                GuessCanvas guessCanvas = new GuessCanvas();
                guessCanvas.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, guessCanvas);

                guessCanvas = null;
                break;
            }

            case 260:
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                new MessageCanvas2(this).setFullScreenMode(true);
                break;

            case 261:
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                new MessageCanvas(this).setFullScreenMode(true);
                break;

            case 262:
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                new RankCanvas(this).setFullScreenMode(true);
                break;

            case 270: {
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();
                HnCanvas highRank = new HnCanvas(0);
                highRank.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, highRank);
                highRank = null;
                break;
            }

            case 271: {
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                HnCanvas hnCanvas_1 = new HnCanvas(1);
                hnCanvas_1.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, hnCanvas_1);

                hnCanvas_1 = null;
                break;
            }

            case 272: {
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                HnCanvas hnCanvs2 = new HnCanvas(2);
                hnCanvs2.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, hnCanvs2);

                hnCanvs2 = null;
                break;
            }

            case 290:
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                new FortuneCanvas(this, 0).setFullScreenMode(true);
                break;

            case 302: {
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                // No setFullScreenMode call for this screen, nor for 303 and 3000.
                TileMatchCanvas tileMatchGameCanvas2 = new TileMatchCanvas();
                AlteTro.instance.setScreen(this, tileMatchGameCanvas2);

                tileMatchGameCanvas2 = null;
                break;
            }

            case 303: {
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                GameScreen2 pChar = new GameScreen2(AlteTro.instance);
                AlteTro.instance.setScreen(this, pChar);

                pChar = null;
                break;
            }

            case 1030: {
                needsRefresh = true;
                waitingResponse = true;
                // Sends the action code "703" with the current seat, focus text and
                // timeoutSeconds. waitingResponse and the static needsRefresh are set first.
                byte[] requestData = GameRequestBuilder.buildActionRequest(GameData.defaultSeat, GameData.focusText, "703", String.valueOf(GameData.timeoutSeconds));
                AlteTro.instance.connection.send(requestData);
                GameData.isSelected = true;
                // requestSent is only ever set to true here, never cleared.
                if (!GameData.requestSent) {
                    GameData.requestSent = true;
                }
                break;
            }

            // asking a master to be taken on as disciple
            case 1100:
            case 1130:
            case 1170:
            case 2010:
            case 2070:
            case 2110:
            case 3010:
            case 3040:
            case 3080:
                state = 0;
                menuMode = 0;
                this.busy = true;
                this.npcVisible = false;
                try {
                    // Background is picked by action code. If loading fails, the exception is
                    // dropped and the previous bgImage stays.
                    if (action == 2110) {
                        this.bgImage = Image.createImage("/npc/2112.png");
                    } else if (action == 2010 || action == 2070) {
                        this.bgImage = Image.createImage("/npc/1100.png");
                    } else if (action == 1100 || action == 1130) {
                        this.bgImage = Image.createImage("/npc/110.png");
                    } else if (action == 1170) {
                        this.bgImage = Image.createImage("/npc/117.png");
                    } else {
                        this.bgImage = Image.createImage("/npc/9999.png");
                    }
                } catch (Exception e) {

                }
                GameData.message = "你若真要入本门派,待为师先看看你的资质如何。";
                state = 90;
                // The enter request goes out only while isConnecting is false. State is set to 90
                // either way.
                if (GameData.isConnecting == false) {
                    byte[] socketData_100_acts = GameRequestBuilder.buildEnterRequest(GameData.defaultSeat, GameData.focusText, String.valueOf(GameData.timeoutSeconds));
                    AlteTro.instance.connection.send(socketData_100_acts);
                    GameData.isSelected = true;
                }
                break;

            case 1101:
            case 1131:
            case 1171:
            case 2011:
            case 2071:
            case 2111:
            case 3011:
            case 3041:
            case 3081: {
                // "0" is tested first, so a player with no master gets this message rather than
                // the wrong-school one.
                if (GameData.rawResponse.equals("0")) {
                    GameData.message = "你得先拜师父才能来学艺。";
                    state = -3;
                    break;
                }
                // Each group of three codes accepts only one rawResponse value ("1", "2" or "3").
                // Any other value stops here with state -3.
                if (action == 1101 || action == 1131 || action == 1171) {
                    if (!GameData.rawResponse.equals("1")) {
                        GameData.message = "你不是我方寸山的弟子,如何敢来偷师学艺。";
                        state = -3;
                        break;
                    }
                }
                if (action == 2011 || action == 2111 || action == 2071) {
                    if (!GameData.rawResponse.equals("2")) {
                        GameData.message = "你不是我月宫的弟子,如何敢来偷师学艺。";
                        state = -3;
                        break;
                    }
                }
                if (action == 3081 || action == 3041 || action == 3011) {
                    if (!GameData.rawResponse.equals("3")) {
                        GameData.message = "你不是我雪山派的弟子,如何敢来偷师学艺。";
                        state = -3;
                        break;
                    }
                }
                // The skill screen opens only when eventCount equals timeoutSeconds. Otherwise the
                // player is told the master is not here.
                if (GameData.eventCount == GameData.timeoutSeconds) {
                    // This path stops the loop through running instead of resetting state like the
                    // other screen changes.
                    running = false;
                    npcImages = null;
                    npcImage = null;
                    System.gc();

                    SkillCanvas skillCanvas = new SkillCanvas();
                    // Exit state 2 is the only difference from the 11010 group, which passes 3.
                    skillCanvas.setExitState(2);
                    AlteTro.instance.setScreen(this, skillCanvas);

                    skillCanvas = null;
                } else {
                    GameData.message = "你师父" + GameData.hostAddress + "不在这儿。";
                    state = -3;
                }
                break;
            }

            // leaving the current master
            case 1102:
            case 1132:
            case 1172:
            case 2012:
            case 2072:
            case 2112:
            case 3012:
            case 3042:
            case 3082:
                state = 0;
                menuMode = 2;
                try {
                    // Same image choice as the 1100 group. A failed load leaves the old bgImage in
                    // place.
                    if (action == 2112) {
                        this.bgImage = Image.createImage("/npc/2112.png");
                    } else if (action == 2012 || action == 2072) {
                        this.bgImage = Image.createImage("/npc/1100.png");
                    } else if (action == 1102 || action == 1132) {
                        this.bgImage = Image.createImage("/npc/110.png");
                    } else if (action == 1172) {
                        this.bgImage = Image.createImage("/npc/117.png");
                    } else {
                        this.bgImage = Image.createImage("/npc/9999.png");
                    }
                } catch (Exception e) {
                }
                // Same eventCount == timeoutSeconds test as the learning branches, but success
                // here only sets the message and state 90. No screen is opened.
                if (GameData.eventCount == GameData.timeoutSeconds) {

                    GameData.message = "叛师乃是各门各派最大逆不道之事，为师将要废去你的武功。";
                    this.busy = true;
                    state = 90;
                } else {
                    // An eventCount of 0 gets its own message; any other mismatch names
                    // hostAddress.
                    if (GameData.eventCount == 0) {
                        GameData.message = "你还没拜过师呢";
                    } else {
                        GameData.message = "你师父" + GameData.hostAddress + "不在这儿。";
                    }
                    state = -3;
                }
                break;

            case 1120:
            case 2100:
            case 3060: {
                if (action == 1120) {
                    if (!GameData.rawResponse.equals("1")) {
                        GameData.message = "你不是我方寸山的弟子,如何敢来偷食。";
                        state = -3;
                        break;
                    }
                }
                if (action == 2100) {
                    if (!GameData.rawResponse.equals("2")) {
                        GameData.message = "你不是我月宫的弟子,如何敢来偷食。";
                        state = -3;
                        break;
                    }
                }
                if (action == 3060) {
                    if (!GameData.rawResponse.equals("3")) {
                        GameData.message = "你不是我雪山派的弟子,如何敢来偷食。";
                        state = -3;
                        break;
                    }
                }

                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                FoodGameCanvas foodGameCanvas = new FoodGameCanvas(AlteTro.instance);
                foodGameCanvas.setFullScreenMode(true);
                AlteTro.instance.setScreen(this, foodGameCanvas);

                foodGameCanvas = null;
                break;
            }

            case 1140:
            case 2090:
            case 3070: {
                if (action == 1140) {
                    if (!GameData.rawResponse.equals("1")) {
                        GameData.message = "你不是我方寸山的弟子,不能在此修行。";
                        state = -3;
                        break;
                    }
                }
                if (action == 2090) {
                    if (!GameData.rawResponse.equals("2")) {
                        GameData.message = "你不是我月宫的弟子,不能在此修行。";
                        state = -3;
                        break;
                    }
                }
                if (action == 3070) {
                    if (!GameData.rawResponse.equals("3")) {
                        GameData.message = "你不是我雪山派的弟子,不能在此修行。";
                        state = -3;
                        break;
                    }
                }
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                MainGameCanvas mainGameCanvas = new MainGameCanvas(AlteTro.instance);
                // Here setScreen is called before setFullScreenMode; the other branches switch to
                // full screen first.
                AlteTro.instance.setScreen(this, mainGameCanvas);
                mainGameCanvas.setFullScreenMode(true);
                mainGameCanvas = null;
                break;
            }

            case 2040: {
                needsRefresh = true;
                waitingResponse = true;
                byte[] requestData = GameRequestBuilder.buildActionRequest(GameData.defaultSeat, GameData.focusText, "209", String.valueOf(GameData.timeoutSeconds));
                AlteTro.instance.connection.send(requestData);
                GameData.isSelected = true;
                if (!GameData.requestSent) {
                    GameData.requestSent = true;
                }
                break;
            }

            case 3000: {
                state = 0;
                npcImages = null;
                npcImage = null;
                System.gc();

                SceneCanvas sceneCanvas = new SceneCanvas(AlteTro.instance);
                AlteTro.instance.setScreen(this, sceneCanvas);

                sceneCanvas = null;
                break;
            }

            case 3020: {
                needsRefresh = true;
                waitingResponse = true;
                byte[] requestData = GameRequestBuilder.buildActionRequest(GameData.defaultSeat, GameData.focusText, "308", String.valueOf(GameData.timeoutSeconds));
                AlteTro.instance.connection.send(requestData);
                GameData.isSelected = true;
                if (!GameData.requestSent) {
                    GameData.requestSent = true;
                }
                // Besides sending "308", this branch also sets firstRun back to true.
                this.firstRun = true;
                break;
            }

            case 3031:
                // timeoutSeconds must be set before initGame and loadRoom, since loadRoom is given
                // the new value, 300.
                GameData.timeoutSeconds = 300;
                initGame();
                loadRoom(GameData.timeoutSeconds);
                break;

            case 11010:
            case 11310:
            case 11710:
            case 20110:
            case 20710:
            case 21110:
            case 30110:
            case 30410:
            case 30810: {
                if (GameData.rawResponse.equals("0")) {
                    GameData.message = "你得先拜师父才能来学艺。";
                    state = -3;
                    break;
                }
                if (action == 11010 || action == 11310 || action == 11710) {
                    if (!GameData.rawResponse.equals("1")) {
                        GameData.message = "你不是我方寸山的弟子,如何敢来偷师学艺。";
                        state = -3;
                        break;
                    }
                }
                if (action == 20110 || action == 21110 || action == 20710) {
                    if (!GameData.rawResponse.equals("2")) {
                        GameData.message = "你不是我月宫的弟子,如何敢来偷师学艺。";
                        state = -3;
                        break;
                    }
                }
                if (action == 30810 || action == 30410 || action == 30110) {
                    if (!GameData.rawResponse.equals("3")) {
                        GameData.message = "你不是我雪山派的弟子,如何敢来偷师学艺。";
                        state = -3;
                        break;
                    }
                }
                if (GameData.eventCount == GameData.timeoutSeconds) {
                    running = false;
                    npcImages = null;
                    npcImage = null;
                    System.gc();

                    SkillCanvas skillCanvas = new SkillCanvas();
                    // Exit state 3; the 1101 group passes 2 and is otherwise identical.
                    skillCanvas.setExitState(3);
                    AlteTro.instance.setScreen(this, skillCanvas);

                    skillCanvas = null;
                } else {
                    GameData.message = "你师父" + GameData.hostAddress + "不在这儿。";
                    state = -3;
                }
                break;
            }

            // Unknown action codes leave all fields unchanged.
            default:
                break;
        }
    }
}
