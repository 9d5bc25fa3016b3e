package unnamed;

import java.util.Vector;

/**
 * 位于同一场景的动画精灵网格。
 */
public 	class ObjectGrid {

	/**
	 * 场景的视景。
	 */
	private GameView _view = null;

	/**
	 * 场景的地图。
	 */
	private MapManager _map = null;

	/**
	 * 表示每个单元中的所有动画精灵的列表。
	 */
	private Vector[][][] _cells = null;

	/**
	 * 每个单元的标志。
	 */
	private byte[][][] _cellFlags = null;

	/**
	 * 创建一个默认空的场景。
	 */
	public ObjectGrid() {
	}
	
	/**
	 * 从相应的地图创建网格对象，并注册为地图的监听者。
	 * @param map 地图
	 */
	public ObjectGrid(MapManager map) {
		_map = map;
		// The grid is registered with the map, so map events reach this grid.
		_map.setListener(this);
	}
	
	/**
	 * 获取场景的地图。
	 * @return 地图
	 */
	public MapManager getMap() {
		return _map;
	}
	/**
	 * 设置当前网格的视景。
	 * @param view 视景
	 */
	public void setView(GameView view) {
		_view = view;
	}
	/**
	 * 获取当前的视景。
	 */
	public GameView getView() {
		return _view;
	}

	/**
	 * 为动画精灵分割空间。
	 */
	public void rebuildCells() {
		// Without a map or grid this does nothing, and _cells stays null, so getCell throws until
		// a later rebuild succeeds.
		if (_map == null || _map.getGrid() == null) {
			return;
		}
		
		final int cols = _map.getGrid().getColumns ();
		final int rows = _map.getGrid().getRows	   ();
		// The third dimension uses the grid depth only when the map reports exactly 2 tiles;
		// otherwise it is a single layer.
		final int horizon = (_map.getTileCount() == 2 ? _map.getGrid().getDepth() : 1);
		
		_cells = new Vector[cols][rows][horizon];
		_cellFlags = new byte[cols][rows][horizon];
	}
	
	/**
	 * 把一个ImageSprite对象加入进这个分割结构中。
	 * @param sprit 动画精灵对象。
	 */
	public void addObject (ImageSprite sprit) {
		if (_map == null || sprit == null) {
			return;
		}
		
		// 添加精灵自身的偏移位置.
		Point p = getMap ().getTile (sprit.getFrame ());
		
		// The sprite is drawn at the tile's point plus its own offset.
		if (p != null) {
			sprit.setPosition (p.x + sprit.getOffsetX (), 
				p.y + sprit.getOffsetY ());
		}
		
		final int[] tileSize = sprit.getTile();
		final int[] pos = sprit.getFrame();
		
		// Each axis steps by the sign of its extent, so negative spans walk backwards. For
		// example, column 3 with size -2 covers columns 3 and 2. A zero extent on any axis covers
		// no cells.
		final int[] incs = new int[] {1, 1, 1};
		
		for (int i = 0; i < 3; ++i) {
			if (tileSize[i] < 0) {
				incs[i] = -1;
			}
		}
		
		for (int col = pos[0]; col != (pos[0] + tileSize[0]);
			col += incs[0]) {
			for (int row = pos[1]; row != (pos[1] + tileSize[1]);
				row += incs[1]) {
				for (int depth = pos[2]; depth != (pos[2] + tileSize[2]);
					depth += incs[2]) {						
					// Cells outside the view are skipped, and setView must have been called first.
					if (getView().isInside(col, row, depth)) {
							addToCell(sprit, col, row, depth);
					} 
					
				}
			}
		}
	}
	
	/**
	 * 把一个ImageSprite对象加入进这个分割结构中。
	 * @param sprit
	 * @param col
	 * @param row
	 * @param layer
	 */
	private void addToCell (ImageSprite sprit, int col, int row, int layer) {
		Vector vec = getCell (col, row, layer);
		if (vec != null) {
			vec.addElement (sprit);
		} else {
			// The Vector starts with capacity 1 and grows by 2.
			vec = new Vector(1, 2);
			vec.addElement (sprit);
			_cells [col][row][layer] = vec;
		}
	}
	
	/**
	 * 如果有必要的话，移除一个保存在容器中的ImageSprite。
	 * @param sprit ImageSprite对象。
	 */
	public void removeObject (ImageSprite sprit) {
		if (sprit == null) {
			return;
		}
		
		final int[] tileSize = sprit.getTile();
		final int[] pos = sprit.getFrame();
		
		final int[] incs = new int[] {1, 1, 1};
		
		for (int i = 0; i < 3; ++i) {
			if (tileSize[i] < 0) {
				incs[i] = -1;
			}
		}
		
		for (int col = pos[0]; col != (pos[0] + tileSize[0]);
			col += incs[0]) {
			for (int row = pos[1]; row != (pos[1] + tileSize[1]);
				row += incs[1]) {
				for (int depth = pos[2]; depth != (pos[2] + tileSize[2]);
					depth += incs[2]) {
					// There is no isInside check here, so every covered cell must lie inside the
					// array bounds.
					removeFromCell(sprit, col, row, depth);
				}
			}
		}
	}

	/**
	 * 如果有必要的话，移除一个保存在容器中的ImageSprite。
	 * @param sprit 精灵。
	 * @param col 列。
	 * @param row 行。
	 * @param index 层。
	 */
	private void removeFromCell (ImageSprite sprit, int col, int row, int index) {
		Vector vec = getCell (col, row, index);
		if (vec != null) {
			vec.removeElement (sprit);
		}
	}

	/**
	 * 把一个ImageSprite对象信息移动到网格的另一个位置。
	 * @param sprit 动画精灵。
	 * @param col 列。
	 * @param row 行。
	 * @param index 层。
	 */
	public void moveObject (ImageSprite sprit, int col, int row, int index) {
		// The sprite is removed at its old frame before setFrame; otherwise it would stay listed
		// in its old cells.
		removeObject (sprit);
		sprit.setFrame (col, row, index);
		addObject (sprit);
	}

	/**
	 * 获取包含指定网格位置的精灵列表。
	 * @param col 列。
	 * @param row 行。
	 * @param index 层。
	 */
	public Vector getCell (int col, int row, int index) {
		// There is no bounds or null check; rebuildCells must have run.
		return _cells [col][row][index];
	}

	/**
	 * 清空结构。
	 */
	public void clear() {
		// After clear, rebuildCells is needed before cells are used again.
		_cells = null;
		_cellFlags = null;
		if (_map != null) {
			_map.clear();
		}
	}
}
