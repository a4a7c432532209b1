/*
 * Adapts DiffUtil's position-based callback to item-based hooks. Each position pair is looked up
 * in the two lists given at construction, and the pair of items goes to isSameItem, isSameContent
 * or buildPayload. The lists are held by reference, so they must not change while a diff runs.
 */
package unnamed;

import android.support.v7.util.DiffUtil;

import java.util.List;

/**
 * DiffUtil callback over an old and a new list; subclasses say which items are the same, when
 * their content is, and what changed (the payload).
 */
public abstract class BaseDiffCallback<T> extends DiffUtil.Callback {
    private final List<T> oldDatas;
    private final List<T> newDatas;

    public BaseDiffCallback(List<T> oldDatas, List<T> newDatas) {
        this.oldDatas = oldDatas;
        this.newDatas = newDatas;
    }

    public abstract boolean isSameItem(T oldItem, T newItem);

    public abstract boolean isSameContent(T oldItem, T newItem);

    public abstract Object buildPayload(T oldItem, T newItem);

    @Override
    public int getOldListSize() {
        // A null list counts as empty, and DiffUtil then asks no position questions about it, so
        // the get calls below never meet a null list.
        return oldDatas == null ? 0 : oldDatas.size();
    }

    @Override
    public int getNewListSize() {
        return newDatas == null ? 0 : newDatas.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return isSameItem(oldDatas.get(oldItemPosition), newDatas.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return isSameContent(oldDatas.get(oldItemPosition), newDatas.get(newItemPosition));
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // DiffUtil calls this only for pairs whose items are the same but whose contents differ,
        // and the result reaches the adapter's bind with payloads.
        return buildPayload(oldDatas.get(oldItemPosition), newDatas.get(newItemPosition));
    }
}
