/*
 * Hosts the main game. onInit builds the map, an object grid over it and a view, links the view to
 * the canvas's sprite scene, and publishes all three plus a score overlay in the shared registry
 * under fixed keys. The first screen is a GameScene, which a restart asks to restart. Exiting
 * stops the canvas, then either ends the MIDlet or returns to MainCanvas. Input goes to the base
 * canvas and then to the overlay, and any release closes it.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

import altetro.AlteTro;

public class MainGameCanvas extends BaseGameCanvas implements Resettable {

    private ObjectGrid gameScene;
    private GameView gameView;
    private MapManager gameMap;

    // 奖励提示管理器
    private ScorePanel overlay;
    
    public MainGameCanvas(MIDlet midlet) {
        super(true, false,midlet);
        this.setFrameRate(30);
    }

    /**
     * 恢复游戏，重置游戏场景
     */
    public void onRestart() {

        Panel currentScreen = getCurrentScreen();
        if (currentScreen != null && currentScreen instanceof GameScene) {
            ((GameScene) currentScreen).restart();
        }

    }

    /**
     * 暂停游戏，返回主菜单
     */
    public void onExit() {
        this.stop();
        if (endMidlet()) return;
        AlteTro.instance.setScreen(this,new MainCanvas());
    }

    /**
     * 游戏初始化，创建并注册所有游戏对象
     */
    public void onInit() {

        // 创建游戏基础组件
        this.gameMap = new MapManager();
        this.gameScene = new ObjectGrid(gameMap);

        this.gameView = new GameView(this, gameScene);

        this.gameView.setSpritePool(getScene());

        // 注册到全局注册表，供其他组件访问
        BaseGameCanvas.getRegistry().put("game_map", gameMap);
        BaseGameCanvas.getRegistry().put("game_scene", gameScene);
        BaseGameCanvas.getRegistry().put("game_view", gameView);

        // 创建并注册奖励提示管理器
        this.overlay = new ScorePanel(4);
        BaseGameCanvas.getRegistry().put("score_mgr", overlay);

    }

    public Panel createFirstScreen() {
        return new GameScene();
    }

    @Override
    public void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        // The overlay is created only in onInit, so input handling depends on onInit having run.
        if (overlay.handleKey(getGameAction(keyCode))) {
            return;
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        overlay.close(this);

    }

    @Override
    public void pointerPressed(int x, int y) {
        super.pointerPressed(x, y);
        if (overlay.handlePointer(x, y)) {
            return;
        }
    }

    @Override
    public void pointerReleased(int x, int y) {
        super.pointerReleased(x, y);
        overlay.close(this);
    }
}
