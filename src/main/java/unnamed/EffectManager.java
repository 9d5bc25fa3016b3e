/*
 * Each update hands one value from each usable cursor in a list to a single listener, and drops
 * any cursor that is no longer valid. A separate table keyed by the cursor's index is kept
 * alongside.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class EffectManager {

    private Handler listener;
    private Vector items;
    private Hashtable itemsById;

    public void unregister(ItemCursor effect) {
        itemsById.remove(new Integer(effect.getIndex()));
    }

    public void setListener(Handler handler) {
        listener = handler;
    }


    public void update() {
        // With no listener set, the whole pass is skipped and no cursor is advanced or removed.
        if (listener == null)
            return;
        for (int i = 0; i < items.size(); i++) {
            ItemCursor itemCursor = (ItemCursor) items.elementAt(i);
            if (itemCursor.isCursorValid()) {
                // A cursor advances only when peekPrevious returns null or an object that is still
                // valid.
                if (itemCursor.peekPrevious()==null || itemCursor.peekPrevious().isValid()) {
                    listener.handle(itemCursor.next());
                }
            } else {
                itemCursor.reset();
                items.removeElement(itemCursor);
                // the next element has moved into this slot
                i--;
            }
        }
    }

    public EffectManager() {
        listener = null;
        items = new Vector();
        itemsById = new Hashtable();
    }
}
