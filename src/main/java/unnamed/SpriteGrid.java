/*
 * Tracks sprites in a three-dimensional grid of cells and in a table keyed by name. insert adds a
 * sprite to a cell, records that cell on the sprite's controller and registers the name. remove
 * locates the cell again from that recorded target, so the two must stay in step. place adds
 * screen positioning, and updateAll steps every named sprite.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SpriteGrid {
    /**
     * Null until initGrid runs and again after clear. Each cell stays null until its first sprite
     * arrives.
     */
    private Vector[][][] cells = null;
    private Hashtable byId;
    private GameView map;

    public SpriteGrid(GameView map) {
        this.byId = new Hashtable();
        this.map = map;
    }

    public void clear() {
        this.cells = null;
        this.byId.clear();
    }

    public void initGrid(int cols, int rows, int layers) {
        this.cells = new Vector[cols][rows][layers];
    }

    /**
     * Returns false and does nothing before initGrid. A duplicate name replaces the earlier sprite
     * in byId, so updateAll no longer reaches that one.
     */
    private boolean insert(NamedSprite sprite, int col, int row, int layer) {
        if (this.cells == null) {
            return false;
        }
        Vector cell = this.cellAt(col, row, layer);
        if (cell != null) {
            cell.addElement(sprite);
        } else {
            Vector newCell = new Vector(1, 2);
            newCell.addElement(sprite);
            this.cells[col][row][layer] = newCell;
        }
        sprite.getController().setTarget(col, row, layer);
        this.byId.put(sprite.getName(), sprite);
        return true;
    }

    public void place(NamedSprite sprite, int col, int row, int layer) {
        if (this.insert(sprite, col, row, layer)) {
            sprite.setActor(this.map);
            Point pt = sprite.hitTest(col, row, layer);
            sprite.setPosition(pt.x, pt.y);
        }
    }

    /**
     * Null for an empty cell or an index outside the grid.
     */
    public Vector cellAt(int col, int row, int layer) {
        try {
            return this.cells[col][row][layer];
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            return null;
        }
    }

    public void remove(NamedSprite sprite) {
        Vector cell = this.cellAt(sprite.getController().getTarget()[0], sprite.getController().getTarget()[1], sprite.getController().getTarget()[2]);
        cell.removeElement(sprite);
        this.byId.remove(sprite.getName());
    }

    public void move(NamedSprite sprite, int[] pos, boolean insertMode) {
        this.remove(sprite);
        // With insertMode false only the grid bookkeeping changes, and the sprite keeps its screen
        // position and actor.
        if (insertMode) {
            this.place(sprite, pos[0], pos[1], pos[2]);
        } else {
            this.insert(sprite, pos[0], pos[1], pos[2]);
        }
    }

    public void updateAll() {
        Enumeration it = this.byId.elements();
        while (it.hasMoreElements()) {
            NamedSprite sprite = (NamedSprite)it.nextElement();
            sprite.update();
            sprite.nextFrame();
        }
    }
}
