/*
 * Binds FilterEntity entries to items that show a drawable thumbnail and a name, and sizes each
 * item. The controller's current position, while it is not auto-dismissing, gets the selected
 * width and a taller height; all other items get the normal width and item height. Every item view
 * shares one click listener and carries its holder as a tag, so the listener can read the holder's
 * bound position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.partynow.videotool.model.FilterEntity;

import java.util.ArrayList;

/**
 * 滤镜列表适配器
 */

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private final LayoutInflater inflater;
    private View.OnClickListener clickListener;
    private ArrayList<FilterEntity> filters;
    private FilterRVController listener;
    private FilterSizeHelper sizeHelper;

    public FilterAdapter(Context context,
            ArrayList<FilterEntity> filters,
            FilterRVController listener,
            FilterSizeHelper sizeHelper,
            View.OnClickListener clickListener) {
        this.filters = filters;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.clickListener = clickListener;
        this.sizeHelper = sizeHelper;

    }

    /**
     * Only the vertical scale is reset to 1; the horizontal scale is left as it is.
     */
    public static void resetViewScale(View view) {
        view.setScaleY(1);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.videotool_camera_filter_item, parent, false);
        FilterViewHolder holder = new FilterViewHolder(view);
        // All items share the click listener passed to the constructor.
        view.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // The holder is used as the tag so a click handler can read holder.position.
        holder.itemView.setTag(holder);
        resetViewScale(holder.itemView);
        FilterEntity filter = getFilter(position);
        if (filter != null) {
            holder.position = position;
            holder.nameView.setText(filter.name);
            // The thumbnail is looked up by its name as a drawable in the application package.
            int resId = ResourceUtils.getResourceId(filter.thumb, "drawable",
                    BaseApplication.getInstance2().getPackageName());
            // An empty bgColor leaves the name background as it was; a non-empty value must be a
            // color that Color.parseColor accepts, or it throws.
            if (!TextUtils.isEmpty(filter.bgColor)) {
                holder.nameView.setBackgroundColor(Color.parseColor(filter.bgColor));
            }
            holder.thumbView.setImageResource(resId);
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            int layoutParamsSelectWidth = 0;
            int layoutParamsWidth = sizeHelper.getNormalWidth();
            // Sizes are only written when the width differs. Example: with a normal width of 200
            // and a selected width of 260, the selected item bound at width 200 becomes 260 wide
            // and item height plus extra tall; once it is 260 wide, its height is left alone.
            if (position == listener.getCurrentPosition() && !listener.isAutoDismissing()) {
                PartyLog.debug("FilterAdapter", "onBindViewHolder() position == SlectPosition(" + position + ") and FilterController is not opened");
                //选中项使用选中尺寸
                layoutParamsSelectWidth = sizeHelper.getSelectedWidth();
                if (layoutParamsSelectWidth != lp.width) {
                    PartyLog.debug("FilterAdapter", "onBindViewHolder: deal===1 position " + position);
                    lp.width = layoutParamsSelectWidth;
                    lp.height = sizeHelper.getItemHeight() + sizeHelper.getSelectedExtraHeight();
                }
            } else {
                //其余情况使用普通尺寸
                if (lp.width != layoutParamsWidth) {
                    PartyLog.debug("FilterAdapter", "onBindViewHolder() called with: holder = [" + holder + "], position = [" + position + "]");
                    lp.width = layoutParamsWidth;
                    lp.height = sizeHelper.getItemHeight();
                } else {
                    PartyLog.debug("FilterAdapter", "onBindViewHolder() layoutParamsWidth = normalWidth");
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return filters != null ? filters.size() : 0;
    }

    public void setFilters(ArrayList<FilterEntity> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    public FilterEntity getFilter(int pos) {
        // Null when no list is set or the position is out of range.
        return ((filters != null && pos >= 0 && pos < filters.size()) ? filters.get(pos) : null);
    }

    public int getFilterId(int pos) {
        FilterEntity filter = getFilter(pos);
        // -1 when no filter exists at that position.
        return (filter == null) ? -1 : filter.filterId;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public View itemFrame;
        /**
         * Set at bind time and read by the click handler.
         */
        public int position;
        public TextView nameView;
        public ImageView thumbView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            this.nameView = (TextView) itemView.findViewById(R.id.videotool_filter_name);
            this.itemFrame = itemView.findViewById(R.id.videotool_filter_item);
            this.thumbView = (ImageView) itemView.findViewById(R.id.videotool_filter_thumb);

        }
    }
}
