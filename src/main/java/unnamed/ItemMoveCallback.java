/*
 * Connects ItemTouchHelper to a drag listener and an optional swipe listener, reporting moves and
 * swipes by adapter position.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemMoveCallback extends ItemTouchHelper.Callback
{
    private SwipeListener swipeListener;
    private ItemDragListener moveListener;

    public ItemMoveCallback(ItemDragListener listener)
    {
        moveListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        // The flags depend on which listeners exist. Both gives 51 as the drag and swipe
        // directions, swipe only gives action state 1, move only gives action state 2, and none
        // gives 0.
        if (swipeListener != null)
            if (moveListener != null)
                return makeMovementFlags(51, 51);
            else
                return makeFlag(1, 51);
        else
        if (moveListener != null)
            return makeFlag(2, 51);
        else
            return 0;
    }

    @Override
    public boolean isLongPressDragEnabled()
    {
        // A long press never starts a drag, so dragging has to be started explicitly through the
        // ItemTouchHelper.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled()
    {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target)
    {
        if (moveListener != null)
            moveListener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        // Every move is accepted after the listener, if present, is notified.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        if (swipeListener != null)
            swipeListener.onSwiped(viewHolder.getAdapterPosition());
    }
}
