/*
 * Holds int values under a two-level int key, outer then inner, and every public method is
 * synchronized on the store instance.
 */
package unnamed;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * Thread safe group of {@link SparseIntArray}
 */
public final class NestedSparseIntStore {

    private final SparseArray<SparseIntArray> counts = new SparseArray<SparseIntArray>();

    /**
     * Stores value and returns the previous one, or defValue when there was none. For example,
     * swapCount(1, 2, 5, -1) on an empty store returns -1, and a following swapCount(1, 2, 9, -1)
     * returns 5.
     */
    public synchronized int swapCount(int key, int subKey, int value, int defValue) {
        int ret;
        SparseArray<SparseIntArray> array = counts;
        SparseIntArray sub = array.get(key);
        if (sub != null) {
            ret = sub.get(subKey, defValue);
            sub.put(subKey, value);
        } else {
            ret = defValue;
            sub = new SparseIntArray();
            sub.put(subKey, value);
            array.put(key, sub);
        }
        return ret;
    }

    /**
     * Removes one entry and returns its value, or defValue if it was absent. An inner array left
     * empty stays in place.
     */
    public synchronized int removeCount(int key, int subKey, int defValue) {
        int ret = defValue;
        SparseIntArray sub = counts.get(key);
        if (sub != null) {
            ret = sub.get(subKey, defValue);
            sub.delete(subKey);
        }
        return ret;
    }

    /**
     * Counts entries across all inner arrays; it does not add up their values.
     */
    public synchronized int totalCount() {
        int ret = 0;
        SparseArray<SparseIntArray> array = counts;
        int len = array.size();
        SparseIntArray sub;
        for (int i = 0; i < len; i++) {
            sub = array.valueAt(i);
            ret += sub.size();
        }
        return ret;
    }

    public synchronized SparseIntArray getCounts(int key) {
        SparseIntArray sub = counts.get(key);
        // Returns a clone, so later changes to the store do not show up in the caller's copy.
        return (sub != null ? sub.clone() : null);
    }


}
