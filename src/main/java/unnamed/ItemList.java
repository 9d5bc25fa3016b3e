/*
 * Holds a Vector of items; getItems returns that same Vector.
 */
package unnamed;

import java.util.Vector;

public class ItemList {
    private Vector items;

    public Vector getItems() {
        return this.items;
    }
}
