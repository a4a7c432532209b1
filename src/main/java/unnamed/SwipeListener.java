package unnamed;

/**
 * Told the adapter position of an item swiped away (ItemMoveCallback.onSwiped).
 */
public interface SwipeListener {
    void onSwiped(int position);
}
