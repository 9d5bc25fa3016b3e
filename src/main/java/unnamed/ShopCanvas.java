/*
 * Shows a touch-driven shop screen with four item tabs (blades, swords, staffs, armor), each
 * backed by parallel arrays of four entries. paint draws the fixed frame through drawFrame, then
 * the visible rows of the selected tab, the selected item's description and three numbers, then
 * any message panel. pointerPressed passes each tap through the hit-test methods in a fixed order:
 * panel dismissal, tab, row, scroll arrow, then buy or cancel. A buy queues a request on the
 * writer thread. A background thread started by showNotify polls GameData flags every 200 ms and
 * turns a reward or lock flag into a success or error panel.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import altetro.AlteTro;

/**
 * Runs its own polling loop through Runnable; isRunning is the loop condition, set by showNotify
 * and cleared by the cancel button.
 */
public class ShopCanvas extends Canvas implements Runnable {
	private Thread thread = null;
	private boolean isRunning;

	/**
	 * Selected tab: 0 blades, 1 swords, 2 staffs, 3 armor, matching the switch cases in paint and
	 * pointerPressed.
	 */
	private int m_nSelCol;

	/**
	 * Selected row relative to m_nTopRow, or -1 when nothing is selected; the buy button does
	 * nothing while it is -1.
	 */
	private int m_nSelRow;

	/**
	 * Upper bound of the row loop in paint, set to 4 on every paint.
	 */
	private int m_nRows;
	/**
	 * Index of the first item shown; the scroll arrows move it and a tab change resets it to 0.
	 */
	private int m_nTopRow;
	private int m_nWidth;
	private int m_nHeight;

	private Image m_imgBar;
	private Image m_imgRightBox;
	private Image m_imgLeftBox;
	private Image m_imgTopBox;
	private Image m_imgBuy;
	private Image m_imgCancel;
	private Image m_imgUp;
	private Image m_imgDown;
	private Image m_imgTop;
	private Image m_imgLeft;
	private Image m_imgDragon;
	private Image m_imgType;
	private Image m_imgDesc;
	private Image m_imgBottom;
	/**
	 * Item count of the current tab, used to reject taps on empty rows and to limit scrolling
	 * down.
	 */
	private int m_nTotalRow;
	private String[] m_strType = { "刀", "剑", "棍", "道具" };
	private String[] staffDescs = { "普通的木棒", "韧性十足的竹棒", "通体碧绿、不知何种材质的棒子",
			"似乎变化莫测、可大可小的宝物" };

	private String[] staffNames = { "木棒", "竹棒", "翠玉棒", "如意棒" };
	/**
	 * Each category uses parallel arrays indexed by item: names, descriptions, ids, prices and one
	 * stat value, four entries each.
	 */
	private int staffID[] = { 114, 115, 116, 117 };
	private int staffMarket[] = { 10, 100, 1000, 10000 };
	private int staffFA[] = { 10, 20, 30, 50 };

	private String[] swordDescs = { "毫不起眼的铁剑", "剑光闪闪的好剑", "上古的宝剑，虽然稍短，但非常锋利", "传说中的上古神兵" };

	private String[] swordNames = { "长剑", "青锋剑", "鱼肠剑", "巨阙剑" };
	private int swordID[] = { 101, 102, 103, 104 };
	private int swordMarket[] = { 10, 100, 1000, 10000 };
	private int swordBA[] = { 10, 20, 30, 50 };

	private String[] bladeDescs = { "普通的弯刀", "由波斯传来的百炼钢刀", "像月牙一般发出寒光的宝刀",
			"传说中号令天下、举世无双的宝刀" };

	private String[] bladeNames = { "弯刀", "波斯弯刀", "圆月刀", "屠龙刀" };
	private int bladeID[] = { 105, 111, 112, 113 };
	private int bladeMarket[] = { 10, 100, 1000, 10000 };
	private int bladeBA[] = { 10, 20, 30, 50 };
	private String[] armorDescs = { "似乎没什么作用的布质衣服", "牛皮作的结实的护甲",
			"战斗时能很好保护使用者的坚固护甲", "非常神奇的铠甲，由传说中龙的鳞片制成" };

	private String[] armorNames = { "布衣", "皮甲", "铠甲", "龙鳞甲" };
	/**
	 * Armor ids repeat the sword ids; the buy code keeps them apart with an 'A' prefix instead of
	 * 'W'.
	 */
	private int armorID[] = { 101, 102, 103, 104 };
	private int armorMarket[] = { 10, 100, 1000, 10000 };
	private int armorFA[] = { 5, 15, 30, 50 };

	/**
	 * Message-panel flags; paint draws the panel for each flag that is set, and a tap while any is
	 * set only clears them.
	 */
	private boolean showSureQuestion = false;
	private boolean showError = false;
	private boolean showReward = false;
	private String errorMessage;

	/**
	 * Set at the start of each paint and used by all of its drawing calls.
	 */
	public Graphics graphics; 

	/**
	 * Starts on the first tab with no selection, fixes the layout to 240x320, loads all images and
	 * makes this canvas the current display; showNotify then starts the polling thread.
	 */
	public ShopCanvas(MainCanvas3 firstCanvas3) {
		showSureQuestion = false;
		m_nSelRow = -1;
		m_nRows = 0;
		m_nSelCol = 0;

		m_nTopRow = 0;
		m_nWidth = 240;
		m_nHeight = 320;

		m_imgBar = null;
		m_imgRightBox = null;
		m_imgLeftBox = null;
		m_imgTopBox = null;

		m_imgBuy = null;
		m_imgCancel = null;
		m_imgUp = null;
		m_imgDown = null;
		m_imgTop = null;
		m_imgLeft = null;
		m_imgDragon = null;
		m_imgType = null;
		m_imgDesc = null;
		m_imgBottom = null;

		m_nTotalRow = 4;
		// Images must be loaded before the first paint, since drawFrame reads m_imgLeft's height
		// and draws every image.
		loadImages(m_nWidth, m_nHeight);
		AlteTro.instance.display.setCurrent(this);

	}

	/**
	 * Draws back to front: frame, visible rows of the current tab, then the message panels, so a
	 * panel covers the list.
	 */
	public void paint(Graphics g) {

		this.graphics = g;
		drawFrame(this.graphics);


		StringBuffer buf = new StringBuffer();
		int x = 8;
		int y = 31;


		// The four cases differ only in which arrays they read; blade names are highlighted
		// orange, the others yellow.
		switch (m_nSelCol) {

		case 0:
			m_nRows = 4;

			// Rows run from m_nTopRow to the fourth item, 31 pixels apart from y=31; item i is
			// highlighted when i - m_nTopRow equals m_nSelRow, so the selection is relative to the
			// scroll position.
			for (int i = m_nTopRow; i < m_nRows; i++) {
				if (i - m_nTopRow == m_nSelRow) {
					this.graphics.setColor(0x00FF00);
					// Highlight box starts 3 pixels left of and 4 above the text and is 74x25,
					// close to the tap band in getRowIndex.
					this.graphics.fillRect(x - 3, y - 4, 74, 25);
 
					this.graphics.setColor(0xFF8000);
					this.graphics.drawString(this.bladeNames[i], x, y,
							Graphics.LEFT | Graphics.TOP);
					this.graphics.setColor(0xFFFFFF);
					// The description wraps inside the bordered box drawn by drawFrame, starting
					// at (110, 100).
					drawWrappedText(this.graphics, bladeDescs[i], 110, 100);

					buf.delete(0, buf.length());
					// Price, then 20*i+30 (30 for the first item, 90 for the fourth), then the
					// category stat, stacked 25 pixels apart at x=75.
					buf.append(this.bladeMarket[i]);
					this.graphics.drawString(buf.toString(), 75, 235,
							Graphics.LEFT | Graphics.TOP);

					buf.delete(0, buf.length());
					buf.append(20 * i + 10 * 3);
					this.graphics.drawString(buf.toString(), 75, 260,
							Graphics.LEFT | Graphics.TOP);
					buf.delete(0, buf.length());
					buf.append(this.bladeBA[i]);
					this.graphics.drawString(buf.toString(), 75, 285,
							Graphics.LEFT | Graphics.TOP);

				} else {
					this.graphics.setColor(0xFFFFFF);
					this.graphics.drawString(this.bladeNames[i], x, y,
							Graphics.LEFT | Graphics.TOP);
				}
				y += 31;
			}
			break;
		case 1:
			m_nRows = 4;

			for (int i = m_nTopRow; i < m_nRows; i++) {
				if (i - m_nTopRow == m_nSelRow) {
					this.graphics.setColor(0x00FF00);
					this.graphics.fillRect(x - 3, y - 4, 74, 25);

					this.graphics.setColor(0xFFFF00);
					this.graphics.drawString(this.swordNames[i], x, y,
							Graphics.LEFT | Graphics.TOP);
					this.graphics.setColor(0xFFFFFF);
					drawWrappedText(this.graphics, swordDescs[i], 110, 100);

					buf.delete(0, buf.length());
					buf.append(this.swordMarket[i]);
					this.graphics.drawString(buf.toString(), 75, 235,
							Graphics.LEFT | Graphics.TOP);


					buf.delete(0, buf.length());
					buf.append(20 * i + 10 * 3);
					this.graphics.drawString(buf.toString(), 75, 260,
							Graphics.LEFT | Graphics.TOP);
					buf.delete(0, buf.length());
					buf.append(this.swordBA[i]);
					this.graphics.drawString(buf.toString(), 75, 285,
							Graphics.LEFT | Graphics.TOP);

				} else {
					this.graphics.setColor(0xFFFFFF);
					this.graphics.drawString(this.swordNames[i], x, y,
							Graphics.LEFT | Graphics.TOP);
				}
				y += 31;
			}
			break;
		case 2:
			m_nRows = 4;

			for (int i = m_nTopRow; i < m_nRows; i++) {
				if (i - m_nTopRow == m_nSelRow) {
					this.graphics.setColor(0x00FF00);
					this.graphics.fillRect(x - 3, y - 4, 74, 25);

					this.graphics.setColor(0xFFFF00);
					this.graphics.drawString(this.staffNames[i], x, y,
							Graphics.LEFT | Graphics.TOP);
					this.graphics.setColor(0xFFFFFF);
					drawWrappedText(this.graphics, staffDescs[i], 110, 100);

					buf.delete(0, buf.length());
					buf.append(this.staffMarket[i]);
					this.graphics.drawString(buf.toString(), 75, 235,
							Graphics.LEFT | Graphics.TOP);

					buf.delete(0, buf.length());
					buf.append(20 * i + 10 * 3);
					this.graphics.drawString(buf.toString(), 75, 260,
							Graphics.LEFT | Graphics.TOP);
					buf.delete(0, buf.length());
					buf.append(this.staffFA[i]);
					this.graphics.drawString(buf.toString(), 75, 285,
							Graphics.LEFT | Graphics.TOP);

				} else {
					this.graphics.setColor(0xFFFFFF);
					this.graphics.drawString(this.staffNames[i], x, y,
							Graphics.LEFT | Graphics.TOP);
				}
				y += 31;
			}
			break;

		case 3:
			m_nRows = 4;

			for (int i = m_nTopRow; i < m_nRows; i++) {
				if (i - m_nTopRow == m_nSelRow) {
					this.graphics.setColor(0x00FF00);
					this.graphics.fillRect(x - 3, y - 4, 74, 25);

					this.graphics.setColor(0xFFFF00);
					this.graphics.drawString(this.armorNames[i], x, y,
							Graphics.LEFT | Graphics.TOP);
					this.graphics.setColor(0xFFFFFF);
					drawWrappedText(this.graphics, armorDescs[i], 110, 100);

					buf.delete(0, buf.length());
					buf.append(this.armorMarket[i]);
					this.graphics.drawString(buf.toString(), 75, 235,
							Graphics.LEFT | Graphics.TOP);
					buf.delete(0, buf.length());
					buf.append(20 * i + 10 * 3);
					this.graphics.drawString(buf.toString(), 75, 260,
							Graphics.LEFT | Graphics.TOP);

					buf.delete(0, buf.length());
					buf.append(this.armorFA[i]);
					this.graphics.drawString(buf.toString(), 75, 285,
							Graphics.LEFT | Graphics.TOP);
				} else {
					this.graphics.setColor(0xFFFFFF);
					this.graphics.drawString(this.armorNames[i], x, y,
							Graphics.LEFT | Graphics.TOP);
				}
				y += 31;
			}
			break;
		default:
			break;
		}

		// Panels are drawn in the order confirmation, error, success, so if several flags are set
		// the last one drawn is on top.
		if (showSureQuestion) {

			PanelDrawer.drawPanel(this.graphics, "客官，您要的货我们正给您去取，点击可看看其它装备。",
					(30), (50), 11, 0, null, null, 1);
		}

		if (showError) {
			PanelDrawer.drawPanel(this.graphics, errorMessage, (30), (50),
					11, 0, null, null, 1);
		}

		if (showReward) {
			PanelDrawer.drawPanel(this.graphics, "交易成功", (30), (50),
					11, 0, null, null, 1);
		}
	}

	/**
	 * Paints the static shop layout; positions here line up with the hit regions in getTabIndex,
	 * getRowIndex, getScrollButton and getButtonIndex.
	 */
	public void drawFrame(Graphics g) {

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 240, 320);
		// The bottom panel starts where m_imgLeft, placed against the bottom edge, begins;
		// everything above it gets the brown background.
		int imgHeight = 320 - this.m_imgLeft.getHeight();

		g.setColor(0x604826);
		g.fillRect(0, 0, m_nWidth, imgHeight);

		g.setColor(0x000000);
		// Black column behind the item list, from y=21 down to 2 pixels above the bottom panel.
		g.fillRect(0, 21, 85, imgHeight - 21 - 2);

		int nx = 0;
		int ny = 0;

		// Four tab bar images, 47 pixels apart: x = 0, 47, 94, 141.
		for (int i = 0; i < 4; i++) {
			g.drawImage(m_imgBar, nx, ny, Graphics.LEFT | Graphics.TOP);
			nx += 47;
		}

		g.drawImage(this.m_imgLeftBox, 0, 21, Graphics.LEFT
				| Graphics.TOP);
		g.drawImage(this.m_imgLeftBox, 0, 117, Graphics.LEFT
				| Graphics.TOP);

		g.drawImage(this.m_imgRightBox, 79, 21, Graphics.LEFT
				| Graphics.TOP);
		g.drawImage(this.m_imgRightBox, 79, 117, Graphics.LEFT
				| Graphics.TOP);


		nx = 4;
		ny = 21;
		// Six row frames, 31 pixels apart from y=21 like the rows in paint; the extra frame after
		// the loop sits at y=208.
		for (int i = 0; i < 6; i++) {
			g.drawImage(this.m_imgTopBox, nx, ny, Graphics.LEFT
					| Graphics.TOP);
			ny += 31;
		}

		g.drawImage(this.m_imgTopBox, nx, ny + 1, Graphics.LEFT
				| Graphics.TOP);

		// Arrow positions match getScrollButton: up near y 21 to 38, down near y 197 to 213.
		g.drawImage(this.m_imgUp, 85, 21, Graphics.LEFT | Graphics.TOP);
		g.drawImage(this.m_imgDown, 85, 197, Graphics.LEFT
				| Graphics.TOP);
		imgHeight = 320 - this.m_imgLeft.getHeight();
		g.drawImage(this.m_imgTop, 11, imgHeight, Graphics.LEFT
				| Graphics.TOP);
		g.drawImage(this.m_imgLeft, 0, imgHeight, Graphics.LEFT
				| Graphics.TOP);
		g.drawImage(this.m_imgDragon, 166, imgHeight + 11, Graphics.LEFT
				| Graphics.TOP);

		g.drawImage(this.m_imgBottom, 10, 310, Graphics.LEFT
				| Graphics.TOP);

		// Buy and cancel are each clipped to their button area, close to the rectangles
		// getButtonIndex tests.
		g.setClip(185, 239, 37, 34);

		g.drawImage(this.m_imgBuy, 185, 239, Graphics.LEFT
				| Graphics.TOP);

		g.setClip(151, 271, 43, 43);
		g.drawImage(this.m_imgCancel, 151, 271, Graphics.LEFT
				| Graphics.TOP);

		int typeX = 14;
		// The three description slots share one image; each draw is clipped to a 59x20 window and
		// the image offset picks which part shows.
		int typeY = 320 - this.m_imgLeft.getHeight() + 12 + 5;
		int tempX = typeY;
		g.setClip(typeX + 20, typeY, 59, 20);
		g.drawImage(this.m_imgDesc, typeX + 20, typeY, Graphics.LEFT
				| Graphics.TOP);
		typeY += 20;
		g.setClip(typeX + 20, typeY + 5, 59, 20);
		g.drawImage(this.m_imgDesc, typeX + 20, tempX + 5, Graphics.LEFT
				| Graphics.TOP);
		typeY += 20;

		// On the armor tab the third slot's image is drawn 22 pixels higher, so its clip window
		// shows a part 22 pixels further down in the image.
		if (m_nSelCol == 3) {
			tempX -= 22;
		}

		g.setClip(14, typeY + 10, 59, 20);
		g.drawImage(this.m_imgDesc, typeX, tempX + 10, Graphics.LEFT
				| Graphics.TOP);

		int typex = 13;
		int typey = 2;
		int typek = 0;

		g.setColor(0x000000);
		// Each tab shows a slice of m_imgType: the clip moves 47 pixels per tab while the image
		// shifts 16 further left, so tab j shows image columns 16j to 16j+16; the last tab widens
		// the clip to 32 and moves it 9 left, e.g. clip x 145, image x 97, showing columns 48 to
		// 80.
		for (int j = 0; j < 4; j++) {
			if (j != 3) {
				g.setClip(typex, typey, 16, 15);
			} else {
				typex -= 9;
				g.setClip(typex, typey, 32, 15);

			}
			if (j == this.m_nSelCol) {
				g.drawImage(this.m_imgType, typex - typek, typey, Graphics.LEFT
						| Graphics.TOP);
			} else {
				g.drawImage(this.m_imgType, typex - typek, typey, Graphics.LEFT
						| Graphics.TOP);
			}
			typex += 47;
			typek += 16;
		}

		// Reset the clip to the full screen; without it the description box and everything paint
		// draws afterwards would be cut to the last tab slice.
		g.setClip(0, 0, 240, 320);


		g.setColor(0x000000);
		g.fillRect(103, 22, 135, 191);

		g.setColor(0xDEC6A0);
		// Four nested rectangles, one pixel apart and darker at each step inward, form the border
		// of the description box.
		g.drawLine(103, 22, 103, 214);
		g.drawLine(103, 22, 237, 22);
		g.drawLine(237, 22, 237, 214);
		g.drawLine(103, 214, 237, 214);

		g.setColor(0x94846B);
		g.drawLine(104, 23, 104, 213);
		g.drawLine(104, 23, 236, 23);
		g.drawLine(236, 23, 236, 213);
		g.drawLine(104, 213, 236, 213);

		g.setColor(0x584E3F);
		g.drawLine(105, 24, 105, 212);
		g.drawLine(105, 24, 235, 24);
		g.drawLine(235, 24, 235, 212);
		g.drawLine(105, 212, 235, 212);

		g.setColor(0x2C2720);
		g.drawLine(106, 25, 106, 211);
		g.drawLine(106, 25, 234, 25);
		g.drawLine(234, 25, 234, 211);
		g.drawLine(106, 211, 234, 211);
	}

	public void pointerReleased(int x, int y) {

	}

	/**
	 * Tests the tap against each region in a fixed order and handles only the first match,
	 * returning after its repaint.
	 */
	public void pointerPressed(int lastX, int lastY) {
		// While any panel is up a tap only dismisses; since each later check reads the flag just
		// cleared, one tap clears all three flags.
		if (this.showSureQuestion || this.showError || showReward) {
			if (this.showSureQuestion) {
				showSureQuestion = false;
			}

			if (!this.showSureQuestion && this.showError) {
				this.showError = false;
			}

			if (!this.showSureQuestion && !this.showError && showReward) {
				showReward = false;
			}

			repaint();
			return;
		}

		// Tapping the current tab falls through to the checks below. Switching tabs resets the
		// scroll but keeps m_nSelRow, so the same row slot stays selected.
		int nCol = this.getTabIndex(lastX, lastY);
		if (nCol != -1) {
			if (nCol != this.m_nSelCol) {
				m_nSelCol = nCol;

				switch (m_nSelCol) {
				case 0:
					m_nTotalRow = 4;
					break;
				case 1:
					m_nTotalRow = 4;
					break;
				case 2:
					m_nTotalRow = 4;
					break;
				case 3:
					m_nTotalRow = 4;
					break;
				default:
					break;
				}

				m_nTopRow = 0;
				repaint();
				return;
			}
		}

		int nRow = this.getRowIndex(lastX, lastY);
		if (nRow != -1) {
			// Accept a slot only if it holds an item: with four items and m_nTopRow 0, slots 4 and
			// 5 of the six are ignored.
			if (nRow + m_nTopRow < m_nTotalRow) {
				m_nSelRow = nRow;
				repaint();
				return;
			}
		}

		int arrow = this.getScrollButton(lastX, lastY);
		if (arrow != -1) {
			if ((arrow == 1) && (m_nTopRow > 0)) {
				m_nTopRow--;
				repaint();
				return;
			} else if ((arrow == 2) && (m_nTopRow + 6 < m_nTotalRow)) {
				m_nTopRow++;
				repaint();
				return;
			}
		}

		int type = this.getButtonIndex(lastX, lastY);
		if (type != -1) {
			// Button 2 is cancel: drops the item tables and images, stops the polling loop and
			// switches to a new MainCanvas.
			if (type == 2) {

				staffID = null;
				staffMarket = null;

				staffDescs = null;
				staffDescs = null;
				staffNames = null;

				swordID = null;
				swordID = null;
				swordMarket = null;
				swordBA = null;

				swordDescs = null;
				swordNames = null;

				bladeID = null;
				bladeMarket = null;
				bladeBA = null;

				bladeDescs = null;
				bladeNames = null;

				armorDescs = null;
				armorNames = null;

				releaseImages();
				// The polling thread ends with the shop, leaving the flags to the next screen.
				isRunning = false;
				AlteTro.instance.setScreen(this, new MainCanvas());

				return;

			} else if (type == 1) {

				// Nothing is sent until a row has been tapped.
				if (m_nSelRow == -1) {
					return;
				} else {
					StringBuffer buf = new StringBuffer("");

					// Item code: 'W' for weapons, 'A' for armor, followed by the item id
					switch (m_nSelCol) {
					case 0:

						buf.append('W');
						buf.append(bladeID[m_nSelRow]);
						break;
					case 1:
						buf.append('W');
						buf.append(swordID[m_nSelRow]);
						break;
					case 2:
						buf.append('W');
						buf.append(staffID[m_nSelRow]);
						break;
					case 3:
						buf.append('A');
						buf.append(armorID[m_nSelRow]);
						break;
					default:
						break;
					}

					// E.g. swords tab, row 1 gives "W102"; armor tab, row 1 gives "A102".
					String goodString = buf.toString();
					System.out.println(goodString);

					// The request is handed to the writer thread rather than sent here; the result
					// comes back through GameData flags that run polls.
					byte[] request = GameRequestBuilder.buyItem(
							GameData.defaultSeat, GameData.focusText, goodString);

					AlteTro.instance.writerThread.setPendingData(request);
					GameData.isSelected = true;

					// The waiting panel stays up until run sees a reward or lock flag, or the user
					// taps.
					showSureQuestion = true;
					repaint();

					return;
				}
			}
		}
	}

	/**
	 * Tabs are 41-pixel hit zones 47 pixels apart from x=5, within y 1 to 19, bounds exclusive;
	 * e.g. x=100 falls in the third zone (99 to 140) and returns 2. Returns -1 outside the band or
	 * in the gaps between zones.
	 */
	public int getTabIndex(int x, int y) {
		int rc = -1;
		int tabX = 5;
		int tabY = 1;

		if (y < tabY || y > tabY + 18) {
			return rc;
		}

		for (int i = 0; i < 4; i++) {
			if (x > tabX && x < tabX + 41) {
				rc = i;
				break;
			}
			tabX += 47;
		}

		return rc;
	}

	/**
	 * Rows are 25-pixel bands 31 apart from y=25 within x 5 to 83; e.g. y=60 lies between 56 and
	 * 81 and gives 1. The result is a screen slot 0 to 5, not an item index; -1 outside.
	 */
	public int getRowIndex(int x, int y) {
		int nRow = -1;
		int rowY = 25;

		if (x < 5 || x > 83) {
			return nRow;
		}

		for (int i = 0; i < 6; i++) {
			if (y > rowY && y < rowY + 25) {
				nRow = i;
				break;
			}
			rowY += 31;
		}

		return nRow;
	}

	/**
	 * Returns 1 for the up arrow, 2 for down, -1 otherwise; both share the x band 87 to 103.
	 */
	public int getScrollButton(int x, int y) {
		int rc = -1;

		if (x > 86 && x < 104) {
			if (y > 21 && y < 38)
				rc = 1;
			else if (y > 196 && y < 213)
				rc = 2;
		}

		return rc;
	}

	/**
	 * Returns 1 for buy, 2 for cancel, -1 elsewhere; buy is tested first, so a tap where the two
	 * rectangles overlap (y 272 to 273) counts as buy.
	 */
	public int getButtonIndex(int x, int y) {
		int rc = -1;

		if (x > 184 && x < 222 && y > 238 && y < 274) {
			rc = 1;
		} else if (x > 151 && x < 213 && y > 271 && y < 314) {
			rc = 2;
		}

		return rc;
	}
	
	/**
	 * Breaks the text into lines of seven characters, 16 pixels apart, with the remainder on a
	 * last line; e.g. 15 characters give lines of 7, 7 and 1 at y, y+16 and y+32. Empty text draws
	 * nothing.
	 */
	public void drawWrappedText(Graphics graphics, String sourceText, int x, int y) {
		int wordCount = sourceText.length();
		int cnum = 0;
		if (wordCount == 0) {
			return;
		}

		// Seven characters per line
		cnum = wordCount/7;
		int k = 0;
		for (int i = 0; i < cnum; i++) {
			graphics.drawString(sourceText.substring(k, k + 7), x, y, Graphics.LEFT | Graphics.TOP);
			y += 16;
			k += 7;
		}
		int k1 = wordCount%7;
		if(k1!=0){
			 graphics.drawString(sourceText.substring(k, k + k1), x, y, Graphics.LEFT | Graphics.TOP);
		}
	}
	

	/**
	 * Drops the references so the images can be collected; paint must not run afterwards, since
	 * drawFrame reads them.
	 */
	public void releaseImages() {

		m_imgBar = null;
		m_imgRightBox = null;
		m_imgLeftBox = null;
		m_imgTopBox = null;

		m_imgBuy = null;
		m_imgCancel = null;
		m_imgUp = null;
		m_imgDown = null;
		m_imgTop = null;
		m_imgLeft = null;
		m_imgDragon = null;
		m_imgType = null;
		m_imgDesc = null;
		m_imgBottom = null;

	}

	/**
	 * Loads every image from the application resources; an exception stops at the failing image
	 * and is logged, leaving that and later fields unchanged.
	 */
	public void loadImages(int nWidth, int nHeight) {
		try {
			m_imgBar = Image.createImage("/shop/bar.png");
			m_imgRightBox = Image.createImage("/shop/rightbox.png");
			m_imgLeftBox = Image.createImage("/shop/leftbox.png");
			m_imgTopBox = Image.createImage("/shop/topbox.png");

			m_imgBuy = Image.createImage("/shop/buy.png");
			m_imgCancel = Image.createImage("/pk/esc.png");
			m_imgUp = Image.createImage("/shop/up.png");
			m_imgDown = Image.createImage("/shop/down.png");
			m_imgTop = Image.createImage("/shop/top.png");
			m_imgLeft = Image.createImage("/shop/left.png");
			m_imgDragon = Image.createImage("/shop/dragon.png");
			m_imgType = Image.createImage("/shop/type.png");
			m_imgDesc = Image.createImage("/shop/desc.png");
			m_imgBottom = Image.createImage("/shop/bottom.png");

		} catch (Exception e) {
			System.out.println("load byxImage error! " + e.getMessage());
		}
	}

	/**
	 * Called when the canvas becomes visible; isRunning is set on every call, but the thread is
	 * created only while the field is still null.
	 */
	public void showNotify() {
		isRunning = true;
		if (this.thread == null) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	/**
	 * Every 200 ms checks the shared GameData flags and clears each one it handles so it is acted
	 * on once. An exception in a pass is logged and the loop continues.
	 */
	public void run() {
		Runtime r = Runtime.getRuntime();
		while (isRunning) {
			try {
				// Ask for a collection when fewer than 500 bytes are free.
				if (r.freeMemory() < 500) {
					System.gc();
				}

				// A reward replaces the other panels with the success panel and parses
				// GameData.sessionToken for title or version text and gold; parseReply does the
				// repaint.
				if (GameData.hasReward == true) {

					showSureQuestion = false;
					showError = false;
					GameData.hasReward = false;

					showReward = true;

					parseReply(GameData.sessionToken);

				}

				// A lock replaces the other panels with an error panel whose text is
				// GameData.sessionToken.
				if (GameData.isLocked == true) {
					System.out.println("t");
					GameData.isLocked = false;
					showError = true;
					showSureQuestion = false;
					showReward = false;
					errorMessage = GameData.sessionToken;
					repaint();
				}

				Thread.sleep(200);
			} catch (Exception e) {
				System.out.println("thread run error in spFuncanvas! "
						+ e.getMessage());
			}
		}
	}

	// Reply format: first;second;flag
	public void parseReply(String stringReply) {

		// Splits at the first two semicolons; e.g. "a;b;1" gives reply1 "a", reply2 "b" and flag
		// "1", so titleText becomes "a" and gold "b". Null input does nothing.
		if (stringReply == null)
			return;
		int index = 0;
		int firstEnd, secondEnd;
		// Searches start past the previous position, so the first and second fields each need at
		// least one character. A missing ';' makes indexOf return -1 and substring throw, which
		// run catches and logs.
		firstEnd = stringReply.indexOf(';', index + 1);
		String reply1 = stringReply.substring(index, firstEnd);

		secondEnd = stringReply.indexOf(';', firstEnd + 2);
		String reply2 = stringReply.substring(firstEnd + 1, secondEnd);

		String reply3 = stringReply.substring(secondEnd + 1, stringReply.length());

		// Any third field other than exactly "1" stores the first field as versionText instead.
		if (reply3.compareTo("1") == 0) {
			GameData.titleText = reply1;
		} else {
			GameData.versionText = reply1;
		}
		GameData.gold = reply2;

		repaint();

	}

}
