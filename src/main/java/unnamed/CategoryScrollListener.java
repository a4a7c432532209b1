package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * Plays the centred AR category card's preview video again once the list comes to rest.
 */
public class CategoryScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Only the idle state resumes the player. Dragging and settling leave it as it is, and
        // other adapters are ignored.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter instanceof ArCategoryAdapter) {
            ((ArCategoryAdapter) adapter).resumePlayer();
        }
    }
}
