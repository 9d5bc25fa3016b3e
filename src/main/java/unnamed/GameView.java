/*
 * Keeps the view side of a tile scene: an ObjectGrid scene whose map grid it paints, a SpriteGrid
 * tileMap sized to that grid by resizeMap, and a listener that receives bar events. The scene
 * constructor links both objects by calling scene.setView. moveAll shifts the map grid and every
 * sprite together, and centerOn uses it to bring a point to the canvas centre. clearSprites and
 * reset empty the sprite stores before a new level is loaded.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameView implements BarListener {
    public BaseGameCanvas canvas = null;
    private ObjectGrid scene = null;
    private RuleChecker camera;
    private int cols;
    private int rows;
    private Bounds viewport;
    private int layers;
    private SpriteGrid tileMap = new SpriteGrid(this);
    private BarListener listener = null;
    private Hashtable layerTable = null;

    private EffectManager spritePool = null;

    public GameView(BaseGameCanvas canvas, ObjectGrid scene) {
        // Sets the canvas and creates the RuleChecker first, then registers this view with the
        // scene.
        this(canvas);
        this.scene = scene;

        scene.setView(this);
    }

    public GameView(BaseGameCanvas canvas) {
        this.canvas = canvas;
        this.camera = new RuleChecker(this);
    }

    public void setSpritePool(EffectManager pool) {
        this.spritePool = pool;
    }

    public void setListener(BarListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards every event to the listener, so setListener must come first, as DigGameScene.init
     * does.
     */
    public void onBarEvent(BarEvent e) {
        this.listener.onBarEvent(e);
    }

    public RuleChecker getCamera() {
        return this.camera;
    }

    public BaseGameCanvas getCanvas() {
        return this.canvas;
    }

    public ObjectGrid getScene() {
        return this.scene;
    }

    /**
     * Returns the map's tile count, or 0 when any step throws, for example when there is no scene.
     */
    public int getSceneType() {
        try {
            return this.scene.getMap().getTileCount();
        } catch (Exception e) {
        }
        return 0;
    }

    public boolean hasScene() {
        if ((this.scene == null) || (this.scene.getMap() == null) || (this.scene.getMap().getGrid() == null)) {
            return false;
        }
        return true;
    }

    /**
     * Checks against the sizes set by resizeMap. Before the first resizeMap all three sizes are 0,
     * so every cell counts as outside.
     */
    public boolean isInside(int x, int y, int z) {
        if ((x < 0) || (y < 0) || (z < 0) || (x >= this.cols)
                || (y >= this.rows) || (z >= this.layers)) {
            return false;
        }
        return true;
    }

    public int getCols() {
        return this.cols;
    }

    public int getRows() {
        return this.rows;
    }

    public void resizeMap() {
        if (!hasScene()) {
            return;
        }
        this.cols = this.scene.getMap().getGrid().getColumns();
        this.rows = this.scene.getMap().getGrid().getRows();

        this.layers = 1;
        // Only a map whose tile count is 2 gets more than one layer, taken from the grid's depth.
        if (this.scene.getMap().getTileCount() == 2) {
            this.layers = this.scene.getMap().getGrid().getDepth();
        }
        this.tileMap.initGrid(this.cols, this.rows, this.layers);
    }

    public SpriteGrid getTileMap() {
        return this.tileMap;
    }

    public void setViewport(int x, int y, int width, int height) {
        // A Bounds is created once and then resized and moved on later calls.
        if (this.viewport == null) {
            this.viewport = new Bounds();
        }
        this.viewport.resize(width, height);
        this.viewport.moveTo(x, y);
    }

    public void centerOn(int x, int y) {
        // Shifts by the distance from the point to the canvas centre. For example, on a 240×320
        // canvas, the point (100, 50) gives moveAll(20, 110).
        moveAll(this.canvas.getWidth() / 2 - x, this.canvas.getHeight() / 2
                - y);
    }

    public Bounds getViewport() {
        return this.viewport;
    }

    /**
     * Shifts the map grid, each scene sprite once, and every NamedSprite in the tileMap. Only cells
     * inside the resizeMap sizes are visited.
     */
    public void moveAll(int offsetX, int offsetY) {
        // Needs a scene with a map; unlike draw, there is no hasScene check here.
        getScene().getMap().getGrid().translate(offsetX, offsetY);

        Vector objs = null;
        ImageSprite sprite = null;
        int[] offset = null;
        Vector platforms = null;
        for (int x = 0; x < this.cols; x++) {
            for (int y = 0; y < this.rows; y++) {
                for (int z = 0; z < this.layers; z++) {
                    objs = getScene().getCell(x, y, z);
                    if (objs != null) {
                        for (int i = 0; i < objs.size(); i++) {
                            sprite = (ImageSprite) objs.elementAt(i);
                            offset = sprite.getFrame();
                            // only the sprite's anchor cell moves it, so it is moved once
                            if ((x == offset[0]) && (y == offset[1])) {
                                sprite.translate(offsetX,
                                        offsetY);
                            }
                        }
                    }

                    platforms = getTileMap().cellAt(x, y, z);
                    if (platforms != null) {
                        for (int i = 0; i < platforms.size(); i++) {
                            NamedSprite movingPlatform = (NamedSprite) platforms
                                    .elementAt(i);
                            movingPlatform.move(offsetX, offsetY);
                        }
                    }
                }
            }
        }
    }

    public void clearSprites() {
        // Unregisters every ItemCursor of each ItemList from spritePool, then empties the table;
        // it does nothing while the table is null.
        if (this.layerTable == null) {
            return;
        }
        Enumeration store = this.layerTable.elements();
        while (store.hasMoreElements()) {
            ItemList inv = (ItemList) store.nextElement();
            Vector v = inv.getItems();
            for (int j = 0; j < v.size(); j++) {
                this.spritePool.unregister((ItemCursor) v.elementAt(j));
            }
        }
        this.layerTable.clear();
    }

    public void reset() {
        // Empties the tile map and the sprite table before the scene, so no sprite outlives the
        // scene it belonged to.
        this.tileMap.clear();
        clearSprites();
        if (this.scene != null) {
            this.scene.clear();
        }

    }

    public void draw(Graphics g) {
        // Paints nothing until a scene, its map and its grid all exist.
        if (!hasScene()) {
            return;
        }
        this.scene.getMap().getGrid().paintTiles(g);
    }
}
