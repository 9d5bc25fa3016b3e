/*
 * Holds the current tile board and keeps an optional ObjectGrid in step with it. load builds a
 * TileMapLayer, gives it the listener's view as its sprites and records its layer count. It then
 * asks the listener to rebuild its cells and the view to resize. setListener has to come before
 * load for the new layer to get the view.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class MapManager {

	private TileBoard grid = null;
	private ObjectGrid listener = null;
	private int tileCount = 0;
	
	public void setListener(final ObjectGrid newListener) {
		listener = newListener;
	}

	public void refresh() {
		if (listener != null) {
			listener.rebuildCells();
		}
		if (listener != null && listener.getView() != null) {
			listener.getView().resizeMap();
		}
	}
	
	public int getTileCount() {
		return tileCount;
	}

	public void load(final int[][][] layers, final int[] mosaicIndexes, final Image image, final int tw, final int th) {
		final TileMapLayer layer = new TileMapLayer(layers, mosaicIndexes, image, tw, th);
		if (listener != null) {
			layer.setSprites(listener.getView());
		}
		grid = layer;
		tileCount = grid.getLayerCount();
		refresh();
	}

	public TileBoard getGrid() {
		return grid;
	}

	public Point getTile(final int[] size) {
		// A null or one-element array gives null. Two elements use layer 0, and three or more use
		// the first three.
		if (size != null && size.length > 1) {
			if (size.length == 2) {
				return getTile(size[0], size[1]);
			} else {
				return getTile(size[0], size[1], size[2]);
			}
		}
		return null;
	}

	public Point getTile(final int x, final int y) {
		return (grid != null ? grid.getPosition(x, y, 0) : null);
	}

	public Point getTile(final int x, final int y, final int z) {
		return (grid != null ? grid.getPosition(x, y, z) : null);
	}

	public void clear() {
		grid = null;
		tileCount = 0;
	}
	
}
