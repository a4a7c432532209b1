/*
 * Notified with the source and target adapter positions when an item is dragged.
 */
package unnamed;

public interface ItemDragListener
{
    void onItemMoved(int fromPosition, int toPosition);
}
