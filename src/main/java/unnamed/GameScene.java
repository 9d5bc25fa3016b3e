/*
 * Runs one round of the game: init generates a random 20 by 20 tile map with scattered monster
 * markers, fetches the shared map, object grid, view and score panel from the canvas registry,
 * places the hero at the centre and seeds monsters and clouds. Each render call then handles the
 * pause menu, timed monster spawning, the end of the round and the hero's charge-and-shoot or
 * walking input. draw paints a sky gradient and drawChildren paints the view, quit icon, child
 * sprites and final score. init must run before render or either draw method, since they use
 * objects it creates.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScene extends Panel {
	
	/**
	 * 页面时间。
	 */
	private int _tick;
	
	private MapManager map;

	private ObjectGrid objectGrid;
	private GameView view;
	private ScorePanel bar;
	
	/**
	 * 地图网格。
	 */
	private TileMapLayer heroGrid = null;
	private HeroLevel hero;
	private int level;
	
	/**
	 * 方块信息
	 */
	private  int[][][][] TileInfo = null;
	
	/**
	 * 随机数生成器
	 */
	private Random random;
	
	/**
	 * HUD
	 */
	private SlidingPanel _hud;
	
	/**
	 * 允许生成怪物。
	 */
	private boolean spawnable = false;

	/**
	 * Hero controller state saved when charging starts and restored on release; the hero is held
	 * in state 3 meanwhile.
	 */
	private int cacheState;
	
	/**
	 * 在充能中.
	 */
	private boolean charging;
	
	/**
	 * 充能光标.
	 */
	private Point cursor = null;
	/**
	 * 已充的能量.
	 */
	private int power;
	
	/**
	 * Call counter for updatePower; power only advances when it is a multiple of 3.
	 */
	private int frames;
	
	/**
	 * 充能数值的变化量.
	 */
	private int pd;

	/**
	 * 箭.
	 */
	private ClimbPlayer am;
	
	/**
	 * 游戏进度.
	 */
	private ScoreBar2 prog;
	
	/**
	 * Monsters spawned so far per type index 0 to 2, incremented by spawnSpirit.
	 */
	private int[] counts;
	/**
	 * 累计出现怪物.
	 */
	private int spawnCount;
	/**
	 * 最大怪物数量.
	 */
	private int maxCount;
	/**
	 * 最少怪物数量.
	 */
	private int minCount;
	
	/**
	 * 击败评分.
	 */
	private int score;
	
	private MenuPanel _menu = null;
	
	private boolean isOpen = false;
	
	private Bounds back;
	
	private Image img;
	
	public void drawChildren(Graphics g) {
		_tick ++;
		
		applyClip(g);
		view.draw(g);
		// Quit icon anchored to the bottom-right corner; back, built in init, covers the same
		// rectangle for taps.
		g.drawImage(img, game.getWidth(), game.getHeight(), Graphics.RIGHT | Graphics.BOTTOM);
		
		super.drawChildren(g);
		
		if (prog.isEmpty()) {
			bar.drawPanel(g, "你得了" + prog.getScore() + "分", prog.getScore(), 0, -100);
		}
	}
	
	public ScoreBar2 getRound() {
		return prog;
	}
	
	public void draw(Graphics g) {
		applyClip(g);
		
		int h = 0;
		int d = 6;
		int c;
		
		do {
			// Horizontal 6-pixel bands whose red and green grow by 8 per band: at h 60, c is 80,
			// giving (80, 80, 255); from h 192 c passes 255 and is capped, so the lower bands are
			// white.
			c = h / d * 8;
			
			g.setColor(c > 255 ? 255 : c, c > 255 ? 255 : c, 255);
			g.fillRect(0 + offsetX, h + offsetY, game.getWidth(), d);
			
			h += d;
		} while (h < game.getHeight());
	}
	
	public void init() {
		spawnable = true;
		isOpen = false;
		
		counts = new int[3];
		spawnCount = 0;
		
		random = new Random(System.currentTimeMillis());
	
		generateMap();
		
		// For the 20 by 20 map these are 8 and 3 percent of 400 tiles: maxCount 32, minCount 12.
		maxCount = (int)((float)(TileInfo[level].length * TileInfo[level].length) * 0.08f);
		minCount = (int)((float)(TileInfo[level].length * TileInfo[level].length) * 0.03f);
		
		map = (MapManager)BaseGameCanvas.getRegistry().get ("game_map");
		objectGrid = (ObjectGrid)BaseGameCanvas.getRegistry().get ("game_scene");
		view = (GameView)BaseGameCanvas.getRegistry().get ("game_view");
		view.setListener(this);
		
		bar = (ScorePanel)BaseGameCanvas.getRegistry().get("score_mgr");
		
		view.setViewport (100, 140, 40, 140);
		
		_hud = new SlidingPanel(game);
		addChild(_hud);
		
		hero = new HeroLevel();
		
		setupLevel();
		
		// Progress capacity is five per tile, 2000 here.
		prog = new ScoreBar2(TileInfo[level].length * TileInfo[level].length * 5, this);
		addChild(prog);
		
		for (int i = 0; i < 3; ++ i) {
			addChild(new Cloud(random, this, 0));
		}
		
		charging = false;
		power = 0;
		
		img = ImageLoader.getCachedImage("common/quit1.png");
		
		back = new Bounds(game.getWidth() - img.getWidth(), game.getHeight() - img.getHeight(), img.getWidth(), img.getHeight());
	}
	
	public void restart() {
		clearChildren();
		init();
	}
	
	public int[] getMonsterCounts() {
		return counts;
	}
	
	public void addMonsters(int count) {
		spawnCount += count;
	}
	
	public int getScore() {
		return score;
	}
	
	public void addScore(int s) {
		score += s;
	}
	
	/**
	 * 直接生成20 * 20的地图数据.
	 */
	private void generateMap() {
		// Only level 0 exists; each tile holds a value from 4 to 6 at index 0 and either 7 or 0 at
		// index 1. random must already be created when this runs.
		level = 0;
		
		TileInfo = new int[1][20][20][2];
		
		for (int mapz = 0; mapz < TileInfo[level].length; ++ mapz) {
			for (int mapx = 0; mapx < TileInfo[level][mapz].length; ++ mapx) {
				TileInfo[level][mapz][mapx][0] = (random.nextInt() >>> 1) % 3 + 4;
			}
		}
		
		for (int mapz = 0; mapz < TileInfo[level].length; ++ mapz) {
			for (int mapx = 0; mapx < TileInfo[level][mapz].length; ++ mapx) {
				int randmon;
				// Tiles in the first row or column roll 0 to 49 instead of 0 to 99, so they get a
				// 7 with 16 rather than 8 percent chance.
				if (mapz == 0 || mapx == 0) {
					randmon = (random.nextInt() >>> 1) % 50;
				}
				else {
					randmon = (random.nextInt() >>> 1) % 100;
				}
				
				int mob = randmon < 8 ? 7 : 0;
				
				TileInfo[level][mapz][mapx][1] = mob;
			}
		}
	}
	
	/**
	 * 游戏初始化.
	 */
	public void setupLevel() {
		view.reset();
		
		map.load(TileInfo[level], null, ImageLoader.getCachedImage("dig/3dmap.png"), 28, 23);
		
		heroGrid = (TileMapLayer)map.getGrid();

		heroGrid.setOffsetX(14);
		heroGrid.setOffsetY(7);
		heroGrid.setPixelShift(8);
		heroGrid.setPosition(game.getWidth() / 2, 5);
	
		hero.getController().setAnimation(1, 1);
		
		// The hero goes on the centre tile, 10 by 10 for this map, on layer 1.
		view.getTileMap().place(hero, TileInfo[level].length / 2, TileInfo[level].length / 2, 1);
		
		view.centerOn(hero.getX() + hero.getWidth() / 2, hero.getY() - 20);
		// One monster of each type first, then random types; the loop bound is fixed, so with
		// spawnCount 3 and minCount 12 it adds 9 more.
		spawnSpirit(0);
		spawnSpirit(1);
		spawnSpirit(2);
		
		for (int i = spawnCount; i < minCount; ++i) {
			spawnSpirit((random.nextInt() >>> 1) % 3);
		}
	}
	
	public HeroLevel getPlayer() {
		return hero;
	}
	
	/**
	 * Counts the monster first, then retries random cells until layer 1 of one has no list or an
	 * empty list, so it needs at least one free cell to finish.
	 */
	private void spawnSpirit(int i) {
		Quarry sprit = new Quarry(i, random, this);
		
		spawnCount ++;
		counts[i] ++;
		
		int tileX; int tileZ; Vector v;
		
		// 找一个空的格子
		do {
			tileX = (random.nextInt() >>> 1) % view.getCols();
			tileZ = (random.nextInt() >>> 1) % view.getRows();
			v = view.getTileMap().cellAt(tileX, tileZ, 1);
		} while (v != null && v.size() > 0);
		
		view.getTileMap().place(sprit, tileX, tileZ, 1);
		// Animation index is 1, 3, 5 or 7, the same four direction values updatePower turns into
		// tile steps.
		sprit.getController().setAnimation((random.nextInt() >>> 1) % 4 * 2 + 1, 1);
		
		System.out.println("Creat monster[" + spawnCount + "] at : " + 
				sprit.getController().getTarget()[0] + " , " + sprit.getController().getTarget()[1]);		
	}
	
	private void maybeSpawn() {
		int num = 10;
		
		if (spawnCount <= minCount) {
			num = 50;
		}
		
		// Checked every 10th tick: a roll of 0 to 99 at or below num passes, so 11 percent
		// normally and 51 percent while spawnCount is at or below minCount, and never once
		// spawnCount reaches maxCount. Types then split 50, 30 and 20 percent.
		if (_tick % 10 == 0 && (random.nextInt() >>> 1) % 100 <= num
				&& spawnCount < maxCount) {
			int num2 = (random.nextInt() >>> 1) % 100;
			if (num2 < 50) {
				spawnSpirit(0);
			} else if (num2 < 80){
				spawnSpirit(1);
			} else {
				spawnSpirit(2);
			}
		}
	}
	
	public ObjectGrid getObjectGrid() {
		return objectGrid;
	}
	
	public GameView getView() {
		return view;
	}
	
	public boolean isMenuOpen() {
		return isOpen;
	}
	
	/**
	 * Input is handled in priority order, each stage returning early: menu toggle, then the open
	 * menu, then round end, then hero input.
	 */
	public void render(Graphics g) {
		
		// 按键 -10 或点击退出图标时切换菜单
		if (!bar.isOpen() && (game.getKeyCode() == -10 || 
			(game.getPointer() != null && back.fitsWithin(game.getPointer())))) {
			// Clearing the pointer consumes the tap so the open-menu branch does not handle it
			// again.
			game.saveKeyState();
			game.clearPointer();
			
			if (isOpen == false) {
				if (_menu == null) {
					_menu = new MenuPanel(game);
				}
				addChildAt(_menu, 0);
				isOpen = true;
			}
			else {
				removeChild(_menu);
				isOpen = false;
			}
			return;
		}
		
		if (isOpen) {
			if (game.getPointer() != null) {
				if (_menu.getStartButton().fitsWithin(game.getPointer())) {
					removeChild(_menu);
					isOpen = false;
				} else {
					// Exit applies all remaining progress as damage to end the round.
					if (_menu.getExitButton().fitsWithin(game.getPointer())) {
						isOpen = false;
						removeChild(_menu);
						spawnable = true;
						prog.applyDamage(prog.getRemaining());
					}
				}
				game.clearPointer();
			} else {
				switch (game.getKeyStates()) {
					case GameCanvas.UP_PRESSED:
						_menu.moveSelection (-1);
					break;
					case GameCanvas.DOWN_PRESSED:
						_menu.moveSelection (+1);
					break;
					case GameCanvas.FIRE_PRESSED:
						// Fire on entry 0 resumes; any other entry exits the same way as the exit
						// button.
						if (_menu.getSelectedIndex() == 0) {
							isOpen = false;
							removeChild(_menu);
						} else {
							isOpen = false;
							removeChild(_menu);
							spawnable = true;
							prog.applyDamage(prog.getRemaining());
						}
						game.saveKeyState();
					break;
				}
			}
			return;
		}
		
		if (spawnable) {
			maybeSpawn();
			
			// While spawning is on, a pending damage of 1 is queued again on the progress bar
			// whenever it has drained to 0.
			if (prog.getPendingDamage() == 0) {
				prog.setPendingDamage(1);
			}
		}
		
		// Round over: spawning stops and the score panel opens once, with _tick reset to 0.
		if (prog.isEmpty()) {
			spawnable = false;
			
			if (bar.isOpen() == false) {
				bar.open();
				_tick = 0;
			}
			
			game.saveKeyState();
			return;
		}
		
		switch (game.getKeyStates()) {
			case GameCanvas.FIRE_PRESSED:
				// Charging only starts or advances while the hero is not moving. The first fire
				// frame resets power and frames, sets pd to 1, adds a new ClimbPlayer that
				// updatePower then moves to the target tile, and switches the hero to state 3.
				if (!hero.getController().isMoving()) {
					if (!charging) {
						power = 0;
						frames = 0;
						charging = true;
						pd = 1;
						am = new ClimbPlayer(this);
						objectGrid.addObject(am);
						
						cacheState = hero.getController().getState();
						hero.getController().setState(3);
					}
					updatePower();
				}
				break;
			default:
				// Releasing fire after a charge: with power above 0 it scores 1, places an
				// ArrowSprite carrying that power at the hero's target cell and steps it once;
				// with power 0 it calls am.start instead. Either way the saved hero state is
				// restored.
				if (charging) {
					if (power > 0) {
						addScore(1);
						
						ArrowSprite arrow = new ArrowSprite(power, am, random, this);
						view.getTileMap().place(arrow, hero.getController().getTarget()[0], hero.getController().getTarget()[1], hero.getController().getTarget()[2]);
						arrow.step();
						am.tiltUp();
					} else {
						am.start();
					}
					charging = false;
					power = 0;
					
					hero.getController().setState(cacheState);
				}
					// Any other key state walks the hero and no keys resets its streak; this also
					// runs on the frame a charge is released.
					if (game.getKeyStates () != 0) {						
						hero.moveHero(game.getKeyStates ());
					} else {
						hero.resetStreak();
					}
				
				break;
		}
		
		view.getTileMap().updateAll();
	}
	
	/**
	 * Advances only on every third call. power bounces between 1 and 10 through pd: from 10,
	 * adding 1 clamps back to 10 and flips pd to -1; reaching 0 sets it to 1 and flips pd back.
	 * The target is the hero's tile plus power steps in its facing direction.
	 */
	private void updatePower() {
		int tileX = 0;
		int tileZ = 0;
		
		if (cursor == null) {
			cursor = new Point();
		}
		
		if (frames % 3 != 0) {
			frames ++;
			return;
		}
		
		power += pd;
		
		if (power > 10) {
			power = 10;
			pd *= -1;
		}
		
		if (power == 0) {
			power = 1;
			pd *= -1;
		}
		
		int[] position = hero.getController().getTarget();
		int direction = hero.getController().getDirection();
		
		// Direction 1 steps +z, 3 steps -x, 5 steps -z and 7 steps +x; any other direction leaves
		// the offset at 0.
		switch (direction) {
			case 1:
				tileX = 0;
				tileZ = 1;
				break;
			case 3:
				tileX = -1;
				tileZ = 0;
				break;
			case 5:
				tileX = 0;
				tileZ = -1;
				break;
			case 7:
				tileX = 1;
				tileZ = 0;
				break;
		}
		
		tileX = position[0] + tileX * power;
		tileZ = position[1] + tileZ * power;
		
		// A target past the grid is clamped to the edge, reverses pd and drops power by one, e.g.
		// facing -x from column 3 with power 4 gives column 0 and power 3.
		if (tileX < 0) {
			tileX = 0;
			pd *= -1;
			--power;
		}
		
		if (tileZ < 0) {
			tileZ = 0;
			pd *= -1;
			--power;
		}
		
		if (tileX >= view.getCols()) {
			tileX = view.getCols() - 1;
			pd *= -1;
			--power;
		}
		
		if (tileZ >= view.getRows()) {
			tileZ = view.getRows() - 1;
			pd *= -1;
			--power;
		}
		
		// A target on the hero's own tile zeroes pd and power, so a release then calls am.start.
		if (tileX == position[0] && tileZ == position[1]) {
			pd = 0;
			power = 0;
		}
		objectGrid.moveObject(am, tileX, tileZ, 0);
		frames ++;
	}

	public void onBarEvent(BarEvent event) {
	}

	public void handle(Result r) {
	}
	
	/**
	 * Clears the shared registry that init reads the map, grid, view and score panel from.
	 */
	public void dispose() {
		BaseGameCanvas.getRegistry().clear();
	}
}
