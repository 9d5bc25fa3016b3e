package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

import altetro.AlteTro;

public class MainCanvas3 extends GameCanvas implements Runnable, CommandListener {

    private Thread gameThread = null;

    private int state;

    private Graphics screenGraphics = getGraphics();

    private int selectedIndex = 0;

    private boolean inBattle = false;

    private boolean hasRooms = false;

    private int lastScene = -1;

    private int listCount;

    private int menuMode = 0;

    private int menuIndex = -1;

    private int focusIndex = -1;

    private int menuSelection = -1;

    private int chapter = -1;

    private int gold;

    private int offsetX2 = 0;

    private int clipY = 145;

    private int offsetX = 0;

    private int offsetY = 0;

    public int currentRoom;

    public int errorCount = 0;

    private String playerName;
    private String notice;
    private TextBox nameBox;

    private Command okCommand;

    private Command backCommand;

	private int[] hitRegions;

	private int battleRound = 0;

	private int dialogResult = 0;

	private int dialogTimer = 0;

	private int[] dialogLayout = new int[5];

	private int dialogX = 20;

	private int dialogY = 50;

	public static boolean dataDirty = true;

	private boolean dialogDone = false;

    // Maps a touch position to an action code for the current screen state.
private int resolveTouch(int x, int y)
    {
        if(GameData.isDebug)
        {
            // hitRegions holds an x offset at [0] and [1], and a y offset, width and height at
            // [battleRound], [battleRound + 1] and [battleRound + 2]. It must have at least
            // battleRound + 3 entries. Changing battleRound shifts which entries are read.
            if(20 + hitRegions[0] < x && x < 20 + hitRegions[0] + hitRegions[battleRound + 1])        
            {
                if(50+ hitRegions[ battleRound] < y && y < 50 + hitRegions[ battleRound]  + hitRegions[battleRound + 2])
                {
                    GameData.isDebug = false;
                    dataDirty = false;
                    dialogDone = false;
                    byte request[];
                    request = GameRequestBuilder.sendFbi(GameData.defaultSeat, GameData.focusText);
                    AlteTro.instance.saveSlot.write(request);
                    GameData.isSelected = true;

                    // Returns -1 so the touch that sent the request triggers no other action.
                    return -1;
                    
                }
   
            }
        }
        else if(state == 1)
        {
            // The 64x64 pad at (0,148) is tested direction first, then centre. The 30x30 centre
            // square overlaps the 22x22 direction squares, so a touch in an overlap counts as a
            // direction when that direction's GameData value is nonzero, and otherwise falls
            // through to the centre. The codes 0 to 3 for right, down, left and up match the focus
            // values set in keyPressed.
            if(0 < x && x < 64 && 148 < y && y < 212)
            {

                if(42 < x && x < 64 && 170 < y && y < 192 && GameData.damageValue != 0)
                {
                    focusIndex = 0;
                    return 0;
                }
                if(22 < x && x < 44 && 190 < y && y < 212 && GameData.defenseValue != 0)
                {
                    focusIndex = 1;
                    return 1;
                }
                if(0 < x && x < 22 && 170 < y && y < 192 && GameData.speedValue != 0)
                {
                    focusIndex = 2;
                    return 2;
                }
                if(22 < x && x < 44 && 148 < y && y < 170 && GameData.rankValue != 0)
                {
                    focusIndex = 3;
                    return 3;
                }
                if(17 < x && x < 47 && 165 < y && y < 195)
                {
                    focusIndex = 4;
                    return 4;

                }
                return -1;

            }
            else if(14 < x && x < 56 && 222 < y && y < 289) {
                // A 2x3 grid of 19-pixel buttons on a 24-pixel pitch. Action codes are not in
                // menuIndex order. A touch in a gap matches nothing here and ends up returning -1.
                if(14 < x && x < 33)
                {
                    if(222 < y && y < 241)
                    {
                        menuIndex = 0;
                        return 5;
                    }
                    else if(246 < y && y < 265)
                    {
                        menuIndex = 1;
                        return 9;
                    }
                    else if(270 < y && y < 289)
                    {
                        menuIndex = 2;
                        return 7;
                    }
                }
                else if(37 < x && x < 56)
                {
                    if(222 < y && y < 241)
                    {
                        menuIndex = 3;
                        return 8;
                    }
                    else if(246 < y && y < 265)
                    {
                        menuIndex = 4;
                        return 6;
                    }
                    else if(270 < y && y < 289)
                    {
                        menuIndex = 5;
                        return 10;
                    }
                }
            }
            else if(200 < x && x < 240 && 235 < y && y < 300)
            {
                // The scroll arrows only respond when there are more than 3 items.
                if(GameData.menuItems == null || GameData.menuItems.length <= 3)
                {
                    return -1;
                }
                else
                {
                    if(235 < y && y < 265)
                    {
                        if(selectedIndex > 0)
                        {
                            focusIndex = 6;
                            return 11;
                        }
                    }
                    else if(270 < y && y < 300)
                    {
                        // Down scrolls only while four rows past selectedIndex remain. With 6
                        // items, selectedIndex 2 gives 6 < 6, which is false, so no further
                        // scrolling happens.
                        if(selectedIndex + 4 < GameData.menuItems.length)
                        {
                            focusIndex = 7;
                            return 12;
                        }
                    }
                }
            }
            else if(150 < x && x < 240 && hasRooms)
            {
                // The row comes from 24-pixel rows starting at y = 20. For example, y = 68 gives
                // (68 - 20) / 24 = 2.
                if(inBattle && 19 < y && y < 21 + listCount * 24)
                {
                    lastScene = (y - 20) / 24;
                    menuSelection = lastScene;
                   return 99;
                }
            }
            // This is checked after the branches above, so the top-right 20x22 corner still works
            // when none of them returned.
            if(220 < x && x < 240 && 0 < y && y < 22)
            {
                menuSelection = 5;
                return 13;
            }

        }
        else if(state == 2)
        {
            // Same pad layout as state 1, anchored at (offsetX2, clipY), which start at (0, 145).
            // Codes are the state-1 codes plus 20, as keyReleased produces in state 2. Directions
            // are refused while GameData.focusIndex is 1, 2 or 3, but the centre is always
            // accepted.
            if(offsetX2 < x && x < offsetX2 +64 && clipY < y && y < clipY + 64)
            {
                if(offsetX2 + 42 < x && clipY + 15 < y && y < clipY + 50
                        && GameData.focusIndex != 1 && GameData.focusIndex != 2 && GameData.focusIndex != 3)
                {
                    focusIndex = 0;
                    return 20;
                }
                if(offsetX2 + 15 < x && x < offsetX2 + 50 && clipY + 42 < y
                        && GameData.focusIndex != 1 && GameData.focusIndex != 2 && GameData.focusIndex != 3)
                {
                    focusIndex = 1;
                    return 21;
                }
                if(x < offsetX2 +22 && clipY + 15 < y && y < clipY + 50
                        && GameData.focusIndex != 1 && GameData.focusIndex != 2 && GameData.focusIndex != 3)
                {
                    focusIndex = 2;
                    return 22;
                }
                if( offsetX2 + 15 < x && x < offsetX2 +50 && y < clipY + 22
                        && GameData.focusIndex != 1 && GameData.focusIndex != 2 && GameData.focusIndex != 3)
                {
                    focusIndex = 3;
                    return 23;
                }
                if(offsetX2 + 17 < x && x < offsetX2 + 47 && clipY + 17 < y && y < clipY + 47)
                {

                    focusIndex = 4;
                    return 24;

                }
                return -1;

            }
            else
            {
                // Touches outside the pad are moved into layout coordinates before the item test.
                if(hitTestItem(x - offsetX, y - offsetY))
                {
                    return 25;

                }
            }
        }
        else if(state == 8)
        {
            // Two buttons share one row. [2] and [4] are the y offset and height, [3] is the
            // shared width, and [0] and [1] are the left and right x offsets. Touches are relative
            // to (dialogX, dialogY).
            if((dialogLayout[2] + dialogY) < y && y < dialogLayout[2] + dialogLayout[4] + dialogY)
            {
                if(dialogLayout[0] + dialogX < x && x < dialogLayout[0] + dialogLayout[3] + dialogX)
                {
                    menuIndex = 82;
                    return 82;

                }
                else if(dialogLayout[1] + dialogX < x && x < dialogLayout[1] +dialogLayout[3] + dialogX)
                {
                    menuIndex = 81;
                    return 81;

                }
            }
        }
        else if(state == 90)
        {

            if(menuMode == 0)
            {
                if(GameData.isConnecting || GameData.isRefreshing)
                {
                    return 90;
                }
            }

            else if(menuMode ==2)
            {
                // Buttons react only while GameData.isHeld is false. Every other touch in state 90
                // returns 90.
                if(110 < x && x < 170 && 280< y && y < 320 && !GameData.isHeld)
                {
                    focusIndex = 93;
                    return 90;
                }
                if(170 < x && x < 240 && 280< y && y < 320 && !GameData.isHeld)
                {
                    focusIndex = 92;
                    return 92;
                }
                if(GameData.isHeld || GameData.isPlayable)
                {
                    return 90;
                }

            }
            return 90;
        }
        else if(state == 190)
        {
            if(menuMode == 2)
            {

                // Checks run in order: empty name, then a bet below 5000, then a maximum of at
                // least 10000. Both amounts must be decimal strings or parseInt throws. Each
                // refusal sets state -2, so the next touch only returns to state 1.
                if(dialogResult + hitRegions[1] < x && x < dialogResult + hitRegions[1] + hitRegions[battleRound + 1]
                        && dialogTimer + hitRegions[ battleRound] < y && y < dialogTimer + hitRegions[ battleRound]  + hitRegions[battleRound + 2])
                {
                        if(playerName.equals(""))
                        {
                            GameData.sessionToken = "名字不能为空，认真点。";
                            state = -2;
                        }
                        else if(Integer.parseInt(GameData.betAmount) < 5000)
                        {
                            GameData.sessionToken = "没钱,还敢来胡闹。";
                            state = -2;
                        }
                        else
                        {
                            if(Integer.parseInt(GameData.maxMoney) >= 10000)
                            {
                                if (!GameData.isVisitor) {
                                    chapter = 0;
                                    GameData.sessionToken = "既然你意已决,那待我翻看一下花名册,再做论断,请稍候...                         ";
                                    return 1920;
                                } else {
                                    chapter = 1;
                                    // The visitor path sets chapter and the message but leaves
                                    // state unchanged and returns -1.
                                    GameData.sessionToken = "\u6539\u540d\u89815000\u4e24\u94f6\u5b50\uff0c\u800c\u4e14\u4f1a\u51cf\u5c11100\u5e74\u9053\u884c\uff0c\u8bf7\u5343\u4e07\u614e\u91cd\u554a\uff01\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000";
                                    return -1;
                                }

                            }
                            else
                                {
                                    GameData.sessionToken = "道行不够，再去练练吧！";
                                    state = -2;
                                }
                        }

                }
                else
                {
                    if(dialogResult + hitRegions[0] < x && x < dialogResult + hitRegions[0] + hitRegions[battleRound + 1]
                            && dialogTimer + hitRegions[ battleRound] < y && y < dialogTimer + hitRegions[ battleRound]  + hitRegions[battleRound + 2])
                    {
                        chapter = 1;
                        return 1921;
                    }
                    // The name field is a 120x20 area at (20, 110) relative to the dialog.
                    if(dialogResult + 20 < x && x < dialogResult +  20 + 120
                            && dialogTimer +  110 < y && y < dialogTimer +  110 + 20)
                    {
                        if (!GameData.isVisitor) {
                            // The TextBox accepts 5 characters, but commandAction keeps only the
                            // first 4.
                            nameBox =
                                    new TextBox("请输入您的新名字(最多4个字)", playerName, 5,
                                            TextField.ANY);
                            okCommand = new Command("确定",
                                    Command.OK, 0);
                            backCommand = new Command(
                                    "返回", Command.CANCEL, 1);
                            nameBox.addCommand(okCommand);
                            nameBox.addCommand(backCommand);
                            AlteTro.instance.display.setCurrent(nameBox);
                            nameBox.setCommandListener(this);

                        }
                        else
                        {
                            AlteTro.instance.setScreen(this, this);
                            GameData.isVisitor = true;
                        }

                    }
                }
            }
        }
        else if(state == 230)
        {
            if(dialogResult + hitRegions[0] < x && x < dialogResult + hitRegions[0] + hitRegions[battleRound + 1]
                    && dialogTimer + hitRegions[ battleRound] < y && y < dialogTimer + hitRegions[ battleRound]  + hitRegions[battleRound + 2])
            {
                    // The first button's result depends on battleRound. The second button always
                    // yields 2300 with chapter 0.
                    if(battleRound == 0)
                    {
                       return 2300;

                    }
                    else
                    {
                        chapter = 1;
                       return 2301;
                    }
            }
            if(dialogResult + hitRegions[1] < x && x < dialogResult + hitRegions[1] + hitRegions[battleRound + 1]
                    && dialogTimer + hitRegions[ battleRound] < y && y < dialogTimer + hitRegions[ battleRound]  + hitRegions[battleRound + 2])
            {
                    chapter = 0;
                  return 2300;

            }
        }
        else if(state == -2)
        {
            state = 1;
            return -1;
        }
        else if(state == -3|| errorCount > 3)
        {
            state = 1;
            if(GameData.isVisitor)
            {
                GameData.isVisitor = false;
            }
            if(GameData.isBanned)
            {
                GameData.isBanned = false;
            }

        }
        return -1;
    }

    /**
     * GameData.focusIndex must be 0 to 3. Any other value leaves the table null and the loop
     * throws. Each row uses column [0] as the id, [1] as x, [2] as y and [5] as the label. The hit
     * box is the label's width in the current font by one line height.
     */
    private boolean hitTestItem(int px, int py)
    {
        boolean hitDetected = false;

        String[][] menuItems = null;
        switch(GameData.focusIndex)
        {
            case 0:
                menuItems = GameData.sceneLayout;
                break;
            case 1:
                menuItems = GameData.mapLayout;
                break;
            case 2:
                menuItems = GameData.townLayout;
                break;
            case 3:
                menuItems = GameData.cityLayout;
                break;
            default:
                break;
        }

        // The loop does not stop at a hit, so when boxes overlap the last matching row sets
        // currentRoom.
        for(int i = 0; i < menuItems.length; i++)
        {
            if(Integer.parseInt(menuItems[i][1]) < px && px < Integer.parseInt(menuItems[i][1]) + screenGraphics.getFont().stringWidth(menuItems[i][5]))
            {
                if(Integer.parseInt(menuItems[i][2]) < py && py < Integer.parseInt(menuItems[i][2]) + screenGraphics.getFont().getHeight())
                {
                    currentRoom = Integer.parseInt(menuItems[i][0]);
                    hitDetected = true;

                }

            }

        }
        return hitDetected;

    }

    /**
     * Sets the same focus values as the touch pad: right 0, down 1, left 2, up 3, fire 4.
     */
    public void keyPressed(int key)
    {
        switch(getGameAction(key))
        {
            case UP:
                focusIndex = 3;
                break;
            case LEFT:
                focusIndex = 2;
                break;
            case RIGHT:
                focusIndex = 0;
                break;
            case DOWN:
                focusIndex = 1;
                break;
            case FIRE:
                focusIndex = 4;
                break;
            default:
                break;
        }
    }

    public void keyReleased(int key)
	{

		// In state 2 with a positive GameData.focusIndex only FIRE passes, much as touch refuses
		// directions there. States above 80 ignore keys entirely.
		if (GameData.focusIndex > 0 && state == 2
				&& getGameAction(key) != FIRE) {
			return;
		} else if (state > 80) {
			return;
		} else {

			switch (getGameAction(key)) {
			case UP:
				// Each direction stores the pad code of resolveTouch (plus 20 in state 2) before
				// calling pointerReleased(0, 0).
				gold = 3;
				if (state == 2) {
					gold += 20;
				}
				this.pointerReleased(0, 0);
				break;
			case LEFT:
				gold = 2;
				if (state == 2) {
					gold += 20;
				}
				this.pointerReleased(0, 0);
				break;
			case RIGHT:
				gold = 0;
				if (state == 2) {
					gold += 20;
				}
				this.pointerReleased(0, 0);
				break;
			case DOWN:
				gold = 1;

				if (state == 2) {
					gold += 20;
				}

				this.pointerReleased(0, 0);
				break;
			case FIRE:
				gold = 4;

				if (state == 2) {
					gold += 20;
				}
				this.pointerReleased(0, 0);
				break;
			default:
				break;

			}

		}
	}

     public void commandAction(Command c, Displayable d) {
            if (c == okCommand) {
                // Keeps at most the first 4 characters. Back returns to the canvas without
                // changing playerName.
                if (nameBox.getString().length() > 4) {
                    playerName = nameBox.getString().substring(0, 4);
                } else {
                    playerName = nameBox.getString();
                }
                AlteTro.instance.display.setCurrent(this);
           
            } else if (c == backCommand) {
            AlteTro.instance.display.setCurrent(this);
            }
           
        }
}
