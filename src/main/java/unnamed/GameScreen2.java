/*
 * Runs a game canvas at 20 frames per second whose first panel is a DigGameScene. onInit builds
 * the map, then the object grid from the map, then the view from the grid, and puts all three and
 * a ScorePanel into the registry under string keys. Each key or pointer event goes to the base
 * canvas first and then to the score panel, and every release closes the panel.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import altetro.AlteTro;

public class GameScreen2 extends BaseGameCanvas implements Resettable {

    private ObjectGrid gameScene;

    private GameView gameView;

    private MapManager gameMap;

    private ScorePanel scoreManager;

    public GameScreen2(MIDlet midlet) {
        super(true, false, midlet);
        setFrameRate(20);
    }

    public void onRestart() {
        // Only a DigGameScene can be restarted; with any other panel, or none, nothing happens.
        if (getCurrentScreen() != null
                && getCurrentScreen() instanceof DigGameScene) {
            ((DigGameScene) getCurrentScreen()).restart();
        }
    }

    /**
     * Stops execution and switches back to the main menu.
     */
    public void onExit() {
        stop();
        // When endMidlet returns true no menu is shown; otherwise AlteTro.instance swaps this
        // canvas for a new MainCanvas.
        if (endMidlet()) return;
        AlteTro.instance.setScreen(this, new MainCanvas());
    }

    public void onInit() {
        // Init persistent objects
        gameMap = new MapManager();
        gameScene = new ObjectGrid(gameMap);

        // Create view and attach the sprites
        gameView = new GameView(this, gameScene);
        gameView.setSpritePool(getScene());

        // Add managers using service locator
        getRegistry().put("game_map", gameMap);
        getRegistry().put("game_scene", gameScene);
        getRegistry().put("game_view", gameView);

        scoreManager = new ScorePanel(2);
        getRegistry().put("score_mgr", scoreManager);
    }

    public Panel createFirstScreen() {
        return new DigGameScene();
    }

    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        if (scoreManager.handleKey(getGameAction(keyCode))) {
            return;
        }
    }

    public void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        scoreManager.close(this);
    }

    public void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        if (scoreManager.handlePointer(x, y)) {
            return;
        }
    }

    public void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        scoreManager.close(this);
    }
}
