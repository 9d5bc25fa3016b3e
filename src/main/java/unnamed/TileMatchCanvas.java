/*
 * A tile-matching puzzle runs on a MIDP GameCanvas. A background thread repaints the board about
 * every 100 ms, counts down a timer, applies a confirmed match, slides tiles and, when needed,
 * rearranges tiles so that some pair can connect. Key and pointer callbacks move a cursor and pick
 * two cells. canConnect tests whether the two cells hold the same tile type and are joined by a
 * path with at most two turns through empty cells or the empty border, and it leaves the path's
 * corners in fields for the loop to draw. pairGrid (cell to type), tileGrid (type to cell codes),
 * tileLayer and coverLayer describe the same board and must be changed together. Clearing a board
 * advances shuffles, which picks the slide direction; a fifth clear, a timeout or the quit button
 * opens the overlay.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

import altetro.AlteTro;

/**
 * Input callbacks run on the event thread while run() works on gameThread, and both read and write
 * the cursor, selection and timer fields below.
 */
public class TileMatchCanvas extends GameCanvas implements Resettable, Runnable {
	private int timeLimit = 60;
	private int cols = 9;
	private int rows = 8;
	/**
	 * tileShift is both the number of tile types, which is the row count of tileGrid, and the
	 * offset from a tile's normal frame in tileSheet to the alternate frame used for blinking.
	 */
	private int tileShift = 14;
	private int cellWidth = 20;
	private int cellHeight = 25;
	private int boardX = 10;
	private int boardY = 43;
	private int bgColor = 0x000000;
	private int selectColor = 0xff0000;
	private int whiteColor = 0xffffff;
	private int lineColor = 0xffff00;
	private int screenWidth = 240;
	private int screenHeight = 320;
	private int frameColor = 0xff0000;
	private int quitX = 193;
	private int quitY = 288;
	private int scoreY = 50;
	private int scoreFontSize = 25;
	private int barX = 100;
	private int barY = 24;
	private Image backgroundImage;
	private Image coverImage;
	private Image quitImage;
	private Image titleImage;
	private Image tileSheet;
	private TiledLayer coverLayer;
	private TiledLayer tileLayer;
	private Image arrowImage;
	private Image progressBarImage;
	private int direction;
	private boolean keyHeld;
	private boolean running = true;
	private boolean timerActive;
	private boolean pendingMatch;
	private int frameWidth;
	private int frameHeight;
	private Thread gameThread;
	private Graphics screenGraphics = this.getGraphics();
	private LayerManager layerManager;
	/**
	 * pairGrid is indexed [col][row] and holds a cell's type, 1..tileShift, or 0 when the cell is
	 * empty; playable cells are 1..cols by 1..rows, so the outer indices form an always-empty ring
	 * that paths may run through.
	 */
	private int[][] pairGrid;
	/**
	 * Every move or clear has to update tileGrid as well as pairGrid, because the pair search and
	 * the random swap read tileGrid while matching and drawing read pairGrid.
	 */
	private int[][] tileGrid;
	/**
	 * A cursorRow of -1 means the cursor is on the quit button rather than on a board cell.
	 */
	private int cursorCol;
	private int cursorRow;
	/**
	 * A value of -1 in firstCol or secondCol means that selection is empty.
	 */
	private int firstCol;
	private int firstRow;
	private int secondCol;
	private int secondRow;
	/**
	 * These are the corners of the last path found by canConnect; run() draws first →
	 * (pathX,pathY) → (pathCol,pathRow) → second.
	 */
	private int pathX;
	private int pathY;
	private int pathCol;
	private int pathRow;
	/**
	 * timeLeft is in milliseconds: it drops by 100 each frame and gains 2000 per match.
	 */
	private int timeLeft;
	private int barWidth;
	/**
	 * shuffles counts boards cleared in this game, from 0 to 4; settleTiles uses it to choose
	 * where tiles slide.
	 */
	private int shuffles = 0;
	private int score = 0;
	/**
	 * remainingPairs counts tiles, not pairs: it starts at cols*rows = 72 and drops by 2 per
	 * match.
	 */
	private int remainingPairs;
	private ScorePanel overlay = new ScorePanel(1);
	private Random random = new Random();
	
	public TileMatchCanvas() {
		super(false);
		this.setFullScreenMode(true);
		// Full screen gives the canvas a new buffer: draw into that one.
		screenGraphics = this.getGraphics();
		layerManager = new LayerManager();

		try {
			// coverImage holds two frames side by side, white as frame 1 and black as frame 2;
			// coverLayer shows white under live tiles and black where a cell was cleared.
			coverImage = Image.createImage(cellWidth*2, cellHeight);
			Graphics coverGraphics = coverImage.getGraphics();
			coverGraphics.setColor(0xffffff);
			coverGraphics.fillRect(0, 0, cellWidth, cellHeight);
			coverGraphics.setColor(0x000000);
			coverGraphics.fillRect(cellWidth, 0, cellWidth, cellHeight);
			backgroundImage = Image.createImage("/llk/imgBack.png");
			quitImage = Image.createImage("/common/quit1.png");
			titleImage = Image.createImage("/llk/defeng.png");
			tileSheet = Image.createImage("/llk/llk.png");
			arrowImage = Image.createImage("/llk/arrow.png");
			progressBarImage = Image.createImage("/llk/bar.png");
		} catch (IOException ex) {
		}

		// initBoard has to run before the thread starts, because run() paints the layers it
		// builds.
		initBoard();
		gameThread = new Thread(this);
		gameThread.start();
	}
	
	/**
	 * Called at start, after each cleared board and on restart, it resets the selection, cursor
	 * and timer and derives pairGrid and both layers from a shuffled tileGrid.
	 */
	public void initBoard() {
		keyHeld = true;
		pendingMatch = false;
		timerActive = true;

		// With 9 by 8 cells, pairGrid is 12 by 11 to hold the border ring, and tileGrid is 14 by
		// (36 + 13) / 14 * 2 = 6, giving 84 slots for 72 cells.
		pairGrid = new int[cols + 3][rows + 3];
		tileGrid = new int[tileShift][(cols * rows / 2 + tileShift - 1) / tileShift * 2];
		remainingPairs = cols * rows;
		cursorCol = 0;
		cursorRow = 0;
		firstCol = -1;
		firstRow = -1;
		secondCol = -1;
		secondRow = -1;
		barWidth = 0;
		
		// The old layers are removed first so the manager never holds a layer from an earlier
		// board.
		if (tileLayer != null) {
			layerManager.remove(tileLayer);
		}
		tileLayer = new TiledLayer(pairGrid[0].length, pairGrid.length, tileSheet, cellWidth, cellHeight);
		
		int index = 0;

		// each entry of tileGrid encodes a board cell as 100 + col * 10 + row; the row index is the tile type
		int i;
		for(int row = 1; row < rows + 1; ++row) {
			for(i = 1; i < cols + 1; ++i) {
				// Here cols*rows/2/tileShift*2 = 36/14*2 = 4, so the first 56 cells fill slots 0–3
				// of all 14 types; the other 16 go two per type into slots 4 and 5 of types 1–8
				// (index 56 → [0][4], 57 → [0][5], 70 → [7][4]), which leaves every type an even
				// count of 6 or 4.
				if (index < cols * rows / 2 / tileShift * 2 * tileShift) {
					tileGrid[index / (cols * rows / 2 / tileShift * 2)][index % (cols * rows / 2 / tileShift * 2)] = 100 + i * 10 + row;
				} else {
					tileGrid[(index - cols * rows / 2 / tileShift * 2 * tileShift) / (tileGrid[0].length - cols * rows / 2 / tileShift * 2)][cols * rows / 2 / tileShift * 2 + index % (tileGrid[0].length - cols * rows / 2 / tileShift * 2)] = 100 + i * 10 + row;
				}

				++index;
			}
		}

		int j;
		int k;
		int temp;
		// Each of 100 rounds swaps the codes in two distinct occupied slots; (random.nextInt() >>>
		// 1) keeps the index non-negative and slots below 100 are skipped. A slot's row fixes the
		// type, so this gives cells new types while keeping each type's count even.
		for(i = 0; i < 100; ++i) {
			for(j = (random.nextInt() >>> 1) % (tileGrid.length * tileGrid[0].length); tileGrid[j / tileGrid[0].length][j % tileGrid[0].length] < 100; j = (random.nextInt() >>> 1) % (tileGrid.length * tileGrid[0].length)) {
			}

			for(k = (random.nextInt() >>> 1) % (tileGrid.length * tileGrid[0].length); k == j || tileGrid[k / tileGrid[0].length][k % tileGrid[0].length] < 100; k = (random.nextInt() >>> 1) % (tileGrid.length * tileGrid[0].length)) {
			}

			temp = tileGrid[j / tileGrid[0].length][j % tileGrid[0].length];
			tileGrid[j / tileGrid[0].length][j % tileGrid[0].length] = tileGrid[k / tileGrid[0].length][k % tileGrid[0].length];
			tileGrid[k / tileGrid[0].length][k % tileGrid[0].length] = temp;
		}

		// The slot's row gives the type i+1, which also serves as the tileLayer frame index, since
		// TiledLayer frames count from 1 and 0 means an empty cell.
		for(i = 0; i < tileGrid.length; ++i) {
			for(j = 0; j < tileGrid[0].length; ++j) {
				if (tileGrid[i][j] > 0) {
					pairGrid[(tileGrid[i][j] - 100) / 10][(tileGrid[i][j] - 100) % 10] = i + 1;
					tileLayer.setCell((tileGrid[i][j] - 100) / 10, (tileGrid[i][j] - 100) % 10, i + 1);
				}
			}
		}

		tileLayer.setPosition(boardX, boardY);
		layerManager.append(tileLayer);
		if (coverLayer != null) {
			layerManager.remove(coverLayer);
		}

		// coverLayer has no border ring, so its cell indices are one less than board indices and
		// it is placed one cell right and down.
		coverLayer = new TiledLayer(cols, rows, coverImage, cellWidth, cellHeight);
		coverLayer.fillCells(0, 0, cols, rows, 1);
		coverLayer.setPosition(boardX + cellWidth, boardY + cellHeight);
		layerManager.append(coverLayer);
		timeLeft = timeLimit * 1000;
	}

	public void paint(Graphics g) {
		super.paint(g);
	}
	
	/**
	 * Each pass is one frame of about 100 ms: draw, tick the timer, draw the cursor, apply a
	 * pending match or draw the level arrow, draw the overlay, flush, then settle tiles.
	 */
	public void run() {
		while(running) {
			// Any exception skips the rest of that frame; the loop goes on while running is true.
			try {
				screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				screenGraphics.drawImage(backgroundImage, 0, 0, 4 | 16);
				screenGraphics.drawImage(titleImage, 13, 22, 4 | 16);
				screenGraphics.setColor(bgColor);
				// The black fill covers the board and its border, (cols+2) by (rows+2) cells,
				// which wipes the path lines drawn in the previous frame.
				screenGraphics.fillRect(boardX, boardY, cellWidth*(cols + 2), cellHeight*(rows + 2));
				screenGraphics.drawImage(quitImage, quitX, quitY, 4 | 16);
				screenGraphics.drawImage(progressBarImage, barX, barY, 4 | 16);
				// The bar's fill grows from its right edge with elapsed time: with a 102-pixel bar
				// image, 30000 of 60000 ms gives 30000*100/60000 = 50. Once bonuses push timeLeft
				// past the limit, the width is negative and fillRect draws nothing.
				barWidth = (timeLimit * 1000 - timeLeft) * (progressBarImage.getWidth() - 2) / (timeLimit * 1000);
				screenGraphics.fillRect(barX - barWidth + progressBarImage.getWidth(), barY + 1, barWidth - 1, progressBarImage.getHeight() - 2);
				coverLayer.paint(screenGraphics);
				if (firstCol > -1) {
					screenGraphics.setColor(selectColor);
					screenGraphics.fillRect(boardX + cellWidth*firstCol, boardY + cellHeight*firstRow, cellWidth, cellHeight);
					// timeLeft moves in steps of 100 (and 2000 for bonuses), so in each 600 ms
					// cycle the alternate frame, index + tileShift, shows on 2 of 6 frames: at
					// remainders 100 and 300.
					if (timeLeft % 600 != 100 && timeLeft % 600 != 300) {
						tileLayer.setCell(firstCol, firstRow, pairGrid[firstCol][firstRow]);
					} else {
						tileLayer.setCell(firstCol, firstRow, pairGrid[firstCol][firstRow] + tileShift);
					}
				}

				if (secondCol > -1) {
					screenGraphics.setColor(selectColor);
					screenGraphics.fillRect(boardX + cellWidth*secondCol, boardY + cellHeight*secondRow, cellWidth, cellHeight);
					if (timeLeft % 600 != 100 && timeLeft % 600 != 300) {
						tileLayer.setCell(secondCol, secondRow, pairGrid[secondCol][secondRow]);
					} else {
						tileLayer.setCell(secondCol, secondRow, pairGrid[secondCol][secondRow] + tileShift);
					}
				}

				// tileLayer is painted after coverLayer and the red selection fills, so the tile
				// images sit on top of both.
				tileLayer.paint(screenGraphics);

				try {
					Thread.sleep(100L);
				} catch (InterruptedException ignored) {
				}

				// Setting timerActive to false makes the timeout open the overlay just once.
				if (timerActive) {
					if (timeLeft > 0) {
						timeLeft -= 100;
					} else {
						timerActive = false;
						overlay.open();
					}
				}

				screenGraphics.setColor(frameColor);
				if (cursorRow > -1) {
					frameWidth = cellWidth - 2;
					frameHeight = cellHeight - 3;
					screenGraphics.drawRect(boardX + cellWidth*cursorCol + 1, boardY + cellHeight*cursorRow + 1, frameWidth, frameHeight);
				} else {
					frameWidth = quitImage.getWidth() - 3;
					frameHeight = quitImage.getHeight() - 3;
					screenGraphics.drawRect(quitX + 1, quitY + 1, frameWidth, frameHeight);
				}

				// First the three path segments are drawn. Then both cells are removed everywhere:
				// from their tileGrid slots, from pairGrid, from tileLayer (frame 0) and, by
				// turning black, from coverLayer.
				if (pendingMatch) {
					pendingMatch = false;
					screenGraphics.setColor(lineColor);
					screenGraphics.drawLine(boardX + cellWidth*firstCol + cellWidth/2, boardY + cellHeight*firstRow + cellHeight/2, boardX + cellWidth*pathX + cellWidth/2, boardY + cellHeight*pathY + cellHeight/2);
					screenGraphics.drawLine(boardX + cellWidth*pathX + cellWidth/2, boardY + cellHeight*pathY + cellHeight/2, boardX + cellWidth*pathCol + cellWidth/2, boardY + cellHeight*pathRow + cellHeight/2);
					screenGraphics.drawLine(boardX + cellWidth*pathCol + cellWidth/2, boardY + cellHeight*pathRow + cellHeight/2, boardX + cellWidth*secondCol + cellWidth/2, boardY + cellHeight*secondRow + cellHeight/2);

					int i;
					for(i = 0; i < tileGrid[0].length; ++i) {
						// Both cells share the type read from pairGrid[firstCol][firstRow], so one
						// tileGrid row holds both codes; this has to run before that pairGrid
						// entry is zeroed below.
						if (tileGrid[pairGrid[firstCol][firstRow] - 1][i] == 100 + 10*firstCol + firstRow || tileGrid[pairGrid[firstCol][firstRow] - 1][i] == 100 + 10*secondCol + secondRow) {
							tileGrid[pairGrid[firstCol][firstRow] - 1][i] = 0;
						}
					}

					pairGrid[firstCol][firstRow] = 0;
					tileLayer.setCell(firstCol, firstRow, pairGrid[firstCol][firstRow]);
					coverLayer.setCell(firstCol - 1, firstRow - 1, 2);
					pairGrid[secondCol][secondRow] = 0;
					tileLayer.setCell(secondCol, secondRow, pairGrid[secondCol][secondRow]);
					coverLayer.setCell(secondCol - 1, secondRow - 1, 2);
					firstCol = -1;
					firstRow = -1;
					secondCol = -1;
					secondRow = -1;
					timeLeft += 2000;
					score += 2;
					remainingPairs -= 2;

					// On an empty board, the whole seconds left are added to the score. Boards are
					// cleared with shuffles at 0 to 3, and each advances it; a clear with shuffles
					// at 4 (the fifth board) ends the game.
					if (remainingPairs <= 0) {
						score += timeLeft/1000;
						if (shuffles >= 4) {
							timerActive = false;
							overlay.open();
						} else {
							++shuffles;
							initBoard();
						}
					}
				} else {
					// The clip is one quarter of arrowImage wide, and the image is shifted so
					// frame shuffles-1 shows: at 2 it moves one quarter left to show the second
					// frame, and at 0 it starts right of the window, so nothing appears. This is
					// skipped on frames that apply a match.
					screenGraphics.setClip(screenWidth - quitX - quitImage.getWidth(), quitY - arrowImage.getHeight() + quitImage.getHeight(), arrowImage.getWidth() / 4, arrowImage.getHeight());
					screenGraphics.drawImage(arrowImage, screenWidth - quitX - quitImage.getWidth() - (arrowImage.getWidth() / 4)*(shuffles - 1), quitY - arrowImage.getHeight() + quitImage.getHeight(), 4 | 16);
					screenGraphics.setClip(0, 0, screenWidth, screenHeight);
				}

				overlay.drawPanel(screenGraphics, "你得了" + score + "分", score, scoreY, scoreFontSize);
				repaint();
				serviceRepaints();
				// Tile moves made here become visible on the next frame's drawing.
				settleTiles();
			} catch (Exception ex) {
			}
		}
	}
	
	public void keyPressed(int keyCode) {
		keyHeld = false;
		direction = this.getGameAction(keyCode);
		handleGameAction();
	}

	public void keyReleased(int keyCode) {
		keyHeld = true;
		overlay.close(this);
	}
	
	public void handleGameAction() {
		// The overlay gets each key first; when it returns true the board ignores the key.
		if (overlay.handleKey(direction)) {
			return;
		}
		// Moves wrap within 1..cols and 1..rows, and from the start cell (0,0) the first move
		// lands on a playable cell. From quit (row -1), UP goes to row rows, LEFT goes to row rows
		// one column left, RIGHT goes to (1, rows) and DOWN goes to row 1.
		switch (direction) {
		case UP:
			if (cursorRow > 1) {
				--cursorRow;
			} else {
				cursorRow = rows;
			}
			break;
		case LEFT:
			if (cursorRow == -1) {
				cursorRow = rows;
			}
			if (cursorCol > 1) {
				--cursorCol;
			} else {
				cursorCol = cols;
			}
			break;
		case RIGHT:
			if (cursorRow == -1) {
				cursorCol = cols;
				cursorRow = rows;
			}
			if (cursorCol < cols) {
				++cursorCol;
			} else {
				cursorCol = 1;
			}
			break;
		case DOWN:
			// DOWN from the bottom row reaches quit only in the last column: (9,8) → row -1, while
			// (3,8) wraps to row 1.
			if (cursorRow < rows && cursorRow >= 0) {
				++cursorRow;
			} else if (cursorCol >= cols && cursorRow > -1) {
				cursorRow = -1;
			} else {
				cursorRow = 1;
			}
			break;
		case FIRE:
			onCellTapped();
		}

	}
	
	public void pointerPressed(int x, int y) {
		if (overlay.handlePointer(x, y)) {
			return;
		}
		// The strict bounds leave out the border ring; x = 35, y = 70 gives column (35-10)/20 = 1
		// and row (70-43)/25 = 1.
		if (x > boardX + cellWidth && y > boardY + cellHeight && x < boardX + cellWidth*(cols + 1) && y < boardY + cellHeight*(rows + 1)) {
			cursorCol = (x - boardX) / cellWidth;
			cursorRow = (y - boardY) / cellHeight;
			onCellTapped();
		}

		if (x > quitX && y > quitY && x < quitX + quitImage.getWidth() && y < quitY + quitImage.getHeight()) {
			// Setting the row to -1 makes onCellTapped treat the touch as the quit button.
			cursorRow = -1;
			onCellTapped();
		}

	}

	public void pointerReleased(int x, int y) {
		overlay.close(this);
	}
	
	/**
	 * On the quit button, the timer stops and the overlay opens. A tap on an empty cell does
	 * nothing. The first tile tapped is stored, and the second triggers canConnect, whose result
	 * reaches run() through pendingMatch.
	 */
	public void onCellTapped() {
		if (cursorRow < 0) {
			timerActive = false;
			overlay.open();
		} else if (pairGrid[cursorCol][cursorRow] > 0) {
			if (firstCol == -1) {
				firstCol = cursorCol;
				firstRow = cursorRow;
			} else {
				secondCol = cursorCol;
				secondRow = cursorRow;
				pendingMatch = canConnect(firstCol, firstRow, secondCol, secondRow);
			}
		}
	}
	
	// looks for a path with at most two turns, first through a free column, then through a free row
	public boolean canConnect(int col1, int row1, int col2, int row2) {
		if (pairGrid[col2][row2] == pairGrid[col1][row1] && (col2 != col1 || row2 != row1)) {
			int step;
			// Candidate columns come in this order: those between the cells, then outward to the
			// left, then outward to the right. For col1 = 3 and col2 = 5 that is 3, 4, 5, then 2,
			// 1, 0, then 6..11.
			for(step = 0; step <= cols + 2; ++step) {
				if (step <= Math.max(col1, col2) - Math.min(col1, col2)) {
					pathX = step + Math.min(col1, col2);
				} else if (step <= Math.max(col1, col2)) {
					pathX = Math.max(col1, col2) - step;
				} else {
					pathX = step;
				}

				pathCol = Math.min(col1, pathX);

				// This walks row1 from col1 toward pathX and stops at the first tile other than
				// col1 itself; ending past the range means that segment is clear.
				while(pathCol <= Math.max(col1, pathX) && (pairGrid[pathCol][row1] <= 0 || pathCol == col1)) {
					++pathCol;
				}

				if (pathCol > Math.max(col1, pathX)) {
					pathCol = Math.min(col2, pathX);

					while(pathCol <= Math.max(col2, pathX) && (pairGrid[pathCol][row2] <= 0 || pathCol == col2)) {
						++pathCol;
					}

					if (pathCol > Math.max(col2, pathX)) {
						// The vertical segment on column pathX between the two rows must be empty
						// except for the two endpoints.
						pathY = Math.min(row2, row1);

						while(pathY <= Math.max(row2, row1) && (pairGrid[pathX][pathY] <= 0 || pathX == col1 && pathY == row1 || pathX == col2 && pathY == row2)) {
							++pathY;
						}

						if (pathY > Math.max(row2, row1)) {
							// These settings make run() draw first → (pathX,row1) → (pathX,row2) →
							// second.
							pathY = row1;
							pathRow = row2;
							pathCol = pathX;
							return true;
						}
					}
				}
			}

			// If no column works, the same search runs transposed over candidate rows pathY,
			// giving the path first → (col1,pathY) → (col2,pathY) → second.
			for(step = 0; step <= rows + 2; ++step) {
				if (step <= Math.max(row1, row2) - Math.min(row1, row2)) {
					pathY = step + Math.min(row1, row2);
				} else if (step <= Math.max(row1, row2)) {
					pathY = Math.max(row1, row2) - step;
				} else {
					pathY = step;
				}

				pathRow = Math.min(row1, pathY);

				while(pathRow <= Math.max(row1, pathY) && (pairGrid[col1][pathRow] <= 0 || pathRow == row1)) {
					++pathRow;
				}

				if (pathRow > Math.max(row1, pathY)) {
					pathRow = Math.min(row2, pathY);

					while(pathRow <= Math.max(row2, pathY) && (pairGrid[col2][pathRow] <= 0 || pathRow == row2)) {
						++pathRow;
					}

					if (pathRow > Math.max(row2, pathY)) {
						pathX = Math.min(col2, col1);

						while(pathX <= Math.max(col2, col1) && (pairGrid[pathX][pathY] <= 0 || pathX == col1 && pathY == row1 || pathX == col2 && pathY == row2)) {
							++pathX;
						}

						if (pathX > Math.max(col2, col1)) {
							pathX = col1;
							pathCol = col2;
							pathRow = pathY;
							return true;
						}
					}
				}
			}

			// With no path, the first tile gets its normal frame back (it may be mid-blink) and
			// the tapped cell becomes the new first selection, so tapping an unconnectable tile
			// moves the selection to it.
			if (firstCol > -1) {
				tileLayer.setCell(firstCol, firstRow, pairGrid[firstCol][firstRow]);
				firstCol = cursorCol;
				firstRow = cursorRow;
			}

			if (secondCol > -1) {
				tileLayer.setCell(secondCol, secondRow, pairGrid[secondCol][secondRow]);
				secondCol = -1;
				secondRow = -1;
			}

			return false;
		} else {
			// For a different type, or for the same cell tapped again, the handling is the same,
			// so the tapped cell stays or becomes the only selection.
			if (firstCol > -1) {
				tileLayer.setCell(firstCol, firstRow, pairGrid[firstCol][firstRow]);
				firstCol = cursorCol;
				firstRow = cursorRow;
			}

			if (secondCol > -1) {
				tileLayer.setCell(secondCol, secondRow, pairGrid[secondCol][secondRow]);
				secondCol = -1;
				secondRow = -1;
			}

			return false;
		}
	}
	
	public void onRestart() {
		shuffles = 0;
		score = 0;
		initBoard();
	}

	public void onExit() {
		// The loop ends after its current frame, and the screen passes to a new MainCanvas.
		running = false;
		AlteTro.instance.setScreen(this, new MainCanvas());
	}
	
	/**
	 * According to shuffles, tiles slide to one side; when nothing is selected, the board is then
	 * checked for a connectable pair and two tiles are swapped if none exists. With shuffles at 0,
	 * nothing slides.
	 */
	public void settleTiles() {
		int i;
		int j;
		int k;
		int m;
		switch(shuffles) {
		case 1:
			// Tiles fall toward the highest row: for each empty cell j, scanning upward from the
			// bottom, the nearest tile above moves into j, and k = 1 ends the scan. If row 8 is
			// empty and row 7 holds a tile, that tile moves to row 8; then row 7 is empty and
			// scans upward in turn.
			for(i = 1; i < cols + 1; ++i) {
				for(j = rows; j > 0; --j) {
					k = j;

					while(pairGrid[i][k] <= 0 && k > 1) {
						--k;
						if (pairGrid[i][k] > 0) {
							pairGrid[i][j] = pairGrid[i][k];
							pairGrid[i][k] = 0;

							// The tile's code in its type row changes from 100+10*i+k to
							// 100+10*i+j, keeping tileGrid aligned with pairGrid.
							for(m = 0; m < tileGrid[0].length; ++m) {
								if (tileGrid[pairGrid[i][j] - 1][m] == 100 + 10*i + k) {
									tileGrid[pairGrid[i][j] - 1][m] = 100 + 10*i + j;
								}
							}

							tileLayer.setCell(i, j, pairGrid[i][j]);
							tileLayer.setCell(i, k, pairGrid[i][k]);
							coverLayer.setCell(i - 1, j- 1, 1);
							coverLayer.setCell(i - 1, k- 1, 2);
							k = 1;
						}
					}
				}
			}
			break;
		// Cases 2 to 4 use the same step in other directions: tiles move toward row 1, toward
		// column 1 and toward column cols.
		case 2:
			for(i = 1; i < cols + 1; ++i) {
				for(j = 1; j < rows + 1; ++j) {
					k = j;

					while(pairGrid[i][k] <= 0 && k < rows) {
						++k;
						if (pairGrid[i][k] > 0) {
							pairGrid[i][j] = pairGrid[i][k];
							pairGrid[i][k] = 0;

							for(m = 0; m < tileGrid[0].length; ++m) {
								if (tileGrid[pairGrid[i][j] - 1][m] == 100 + 10*i + k) {
									tileGrid[pairGrid[i][j] - 1][m] = 100 + 10*i + j;
								}
							}

							tileLayer.setCell(i, j, pairGrid[i][j]);
							tileLayer.setCell(i, k, pairGrid[i][k]);
							coverLayer.setCell(i - 1, j- 1, 1);
							coverLayer.setCell(i - 1, k- 1, 2);
							k = rows;
						}
					}
				}
			}
			break;
		case 3:
			for(i = 1; i < rows + 1; ++i) {
				for(j = 1; j < cols + 1; ++j) {
					k = j;

					while(pairGrid[k][i] <= 0 && k < cols) {
						++k;
						if (pairGrid[k][i] > 0) {
							pairGrid[j][i] = pairGrid[k][i];
							pairGrid[k][i] = 0;

							for(m = 0; m < tileGrid[0].length; ++m) {
								if (tileGrid[pairGrid[j][i] - 1][m] == 100 + 10*k + i) {
									tileGrid[pairGrid[j][i] - 1][m] = 100 + 10*j + i;
								}
							}

							tileLayer.setCell(j, i, pairGrid[j][i]);
							tileLayer.setCell(k, i, pairGrid[k][i]);
							coverLayer.setCell(j - 1, i - 1, 1);
							coverLayer.setCell(k - 1, i - 1, 2);
							k = cols;
						}
					}
				}
			}
			break;
		case 4:
			for(i = 1; i < rows + 1; ++i) {
				for(j = cols; j > 0; --j) {
					k = j;

					while(pairGrid[k][i] <= 0 && k > 1) {
						--k;
						if (pairGrid[k][i] > 0) {
							pairGrid[j][i] = pairGrid[k][i];
							pairGrid[k][i] = 0;

							for(m = 0; m < tileGrid[0].length; ++m) {
								if (tileGrid[pairGrid[j][i] - 1][m] == 100 + 10*k + i) {
									tileGrid[pairGrid[j][i] - 1][m] = 100 + 10*j + i;
								}
							}

							tileLayer.setCell(j, i, pairGrid[j][i]);
							tileLayer.setCell(k, i, pairGrid[k][i]);
							coverLayer.setCell(j - 1, i - 1, 1);
							coverLayer.setCell(k - 1, i - 1, 2);
							k = 1;
						}
					}
				}
			}
			break;
		}

		// The search runs only with no selection, because canConnect's failure branch would
		// otherwise replace the player's selection.
		if (firstCol == -1 && firstRow == -1 && secondCol == -1 && secondRow == -1) {
			boolean found = false;
			i = 0;

			String text;
			rowLoop:
			while(i < tileGrid.length) {
				j = 0;

				while(true) {
					if (j >= tileGrid[0].length - 1) {
						if (found) {
							break rowLoop;
						}

						++i;
						continue rowLoop;
					}

					for(k = j + 1; k < tileGrid[0].length; ++k) {
						if (tileGrid[i][j] > 0 && tileGrid[i][k] > 0) {
							found = canConnect((tileGrid[i][j] - 100)/10, (tileGrid[i][j] - 100)%10, (tileGrid[i][k] - 100)/10, (tileGrid[i][k] - 100)%10);
							text = (tileGrid[i][j] - 100) + "-" + (tileGrid[i][k] - 100) + " ";
							if (found) {
								break rowLoop;
							}
						}
					}

					++j;
				}
			}

			// no pair can be connected: swap two random tiles
			if (!found && remainingPairs > 2) {
				System.out.println("ss");

				// remainingPairs > 2 means at least four occupied slots, so both picking loops
				// find two distinct ones. If the swap still leaves no connectable pair, the next
				// frame swaps again.
				for(i = (random.nextInt() >>> 1)%(tileGrid.length * tileGrid[0].length); tileGrid[i/tileGrid[0].length][i%tileGrid[0].length] < 100; i = (random.nextInt() >>> 1)%(tileGrid.length * tileGrid[0].length)) {
				}

				for(j = (random.nextInt() >>> 1)%(tileGrid.length * tileGrid[0].length); j == i || tileGrid[j/tileGrid[0].length][j%tileGrid[0].length] < 100; j = (random.nextInt() >>> 1)%(tileGrid.length * tileGrid[0].length)) {
				}

				k = tileGrid[i/tileGrid[0].length][i%tileGrid[0].length];
				tileGrid[i/tileGrid[0].length][i%tileGrid[0].length] = tileGrid[j/tileGrid[0].length][j%tileGrid[0].length];
				tileGrid[j/tileGrid[0].length][j%tileGrid[0].length] = k;
				text = tileGrid[i/tileGrid[0].length][i%tileGrid[0].length] + " " + tileGrid[j/tileGrid[0].length][j%tileGrid[0].length];
				System.out.println(text);
				// Each swapped cell takes the type of the row its new slot lies in: with 6 slots
				// per row, slot 13 is in row 13/6 = 2, so its cell becomes type 3 in pairGrid and
				// tileLayer.
				pairGrid[(tileGrid[i/tileGrid[0].length][i%tileGrid[0].length] - 100)/10][(tileGrid[i/tileGrid[0].length][i%tileGrid[0].length] - 100)%10] = i/tileGrid[0].length + 1;
				tileLayer.setCell((tileGrid[i/tileGrid[0].length][i%tileGrid[0].length] - 100)/10, (tileGrid[i/tileGrid[0].length][i%tileGrid[0].length] - 100)%10, i/tileGrid[0].length + 1);
				pairGrid[(tileGrid[j/tileGrid[0].length][j%tileGrid[0].length] - 100)/10][(tileGrid[j/tileGrid[0].length][j%tileGrid[0].length] - 100)%10] = j/tileGrid[0].length + 1;
				tileLayer.setCell((tileGrid[j/tileGrid[0].length][j%tileGrid[0].length] - 100)/10, (tileGrid[j/tileGrid[0].length][j%tileGrid[0].length] - 100)%10, j/tileGrid[0].length + 1);
			}
		}

	}
}
