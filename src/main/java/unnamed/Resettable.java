/*
 * Restart and exit callbacks implemented by the game canvases and screens.
 */
package unnamed;

/*
 * 重新开始 
 */
public interface Resettable
{
    public void onRestart();
    public void onExit();
}
