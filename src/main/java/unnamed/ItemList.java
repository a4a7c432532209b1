package unnamed;

import java.util.ArrayList;

/**
 * A list of queued items (runnables, lifecycle listeners); users lock it while they change it.
 */
public class ItemList<T> extends ArrayList<T> {
}
