package unnamed;

/**
 * Delegates the bounds check to the GameView given at construction.
 */
public class RuleChecker
{

    private GameView rule;

    public RuleChecker(GameView puzzlecontrol)
    {
        rule = null;
        rule = puzzlecontrol;
    }

	/**
	 * 判断x,y是否在地图范围内
	 */
    public boolean check(int x, int y, int face)
    {
        return rule.isInside(x, y, face);
    }
}
