package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * List adapter over a list of items, one layout per view type. A subclass binds a row in one of
 * the hooks bindItem, convert or fillItem (each one by default hands on to the next) and may
 * take partial updates in bindCardPayloads.
 */
public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context context;
    protected List<T> items;

    public BaseItemAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public abstract int getItemLayoutId(int viewType);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with the parent for its layout params but not attached to it;
        // RecyclerView attaches it itself.
        return new BaseViewHolder(LayoutInflater.from(context).inflate(getItemLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItem(holder, position, items.get(position));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView always binds through this overload, so every bind passes through
        // bindCardPayloads. An empty list means a full bind.
        bindCardPayloads(holder, position, payloads);
    }

    /**
     * Binds a row with payloads of a partial change; by default rebinds it whole.
     */
    public void bindCardPayloads(BaseViewHolder holder, int position, List<Object> payloads) {
        // This calls the two-argument onBindViewHolder, not the payload one, so it does not
        // recurse.
        onBindViewHolder(holder, position);
    }

    public void bindItem(BaseViewHolder holder, int position, T item) {
        convert(holder, position, item);
    }

    public void convert(BaseViewHolder holder, int position, T item) {
        fillItem(holder, position, item);
    }

    public void fillItem(BaseViewHolder holder, int position, T item) {
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }
}
