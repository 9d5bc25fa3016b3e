/*
 * Steps through a vector of Result items: next returns the item at the cursor and advances it, and
 * peekPrevious returns the item that next just returned.
 */
package unnamed;

import java.util.Vector;

public class ItemCursor {

	private int index;
	private Vector items;
	private int cursor;
	
	public ItemCursor () {
		
	}

	public int getIndex () {
		return index;
	}
	
	public Result peekPrevious () {
		if (cursor - 1 < 0) {
			return null;
		}
		return getItem(cursor - 1);
	}
	
	public Result getItem (int i) {
		return (Result) items.elementAt(i);
	}

	public boolean isCursorValid () {
		if (items == null || cursor < 0 || cursor >= items.size()) {
			return false;
		}
		return true;
	}

	/**
	 * Check isCursorValid first, because elementAt throws when the cursor is past the end.
	 */
	public Result next () {
		return getItem(cursor++);
	}
	
	public void reset () {
		cursor = 0;
	}

}
