/*
 * Answers whether a coordinate triple lies inside the map by asking the wrapped GameView.
 */
package unnamed;

public class RuleChecker
{

    private GameView view;

    public RuleChecker(GameView view)
    {
        this.view = view;
    }

	/**
	 * 判断x,y是否在地图范围内
	 */
    public boolean check(int x, int y, int z)
    {
        return view.isInside(x, y, z);
    }
}
