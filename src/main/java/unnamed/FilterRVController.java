/*
 * Assembles the filter list and drives its selection. The constructor builds one FilterSizeHelper
 * shared by a FilterAdapter and a FilterRVLayoutManager, with this object as the adapter's
 * controller and click listener. Clicks, switchToNext and switchToPrevious move the selection
 * through layoutManager.scrollToSelect. The autoDismissing flag is set by show and cleared by
 * hide; together with the list's auto-dismiss mode, it decides whether dismissRunnable, posted on
 * the handler after a delay, hides the filter menu.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import com.renvozo.partynow.videotool.app.camera.view.FilterEntranceLayout;
import com.renvozo.partynow.videotool.model.FilterEntity;
import com.renvozo.partynow.videotool.widgets.filterRv.FilterRVLayoutManager;
import com.renvozo.partynow.videotool.widgets.filterRv.FilterRecyclerView;

import java.util.ArrayList;

public class FilterRVController implements View.OnClickListener {
    private boolean autoDismissing = false;
    private FilterRecyclerView filterRecyclerView;
    private FilterAdapter adapter;
    private FilterEntranceLayout entranceLayout;

    private FilterRVLayoutManager layoutManager;
    private final FilterSizeHelper sizeHelper;
    private final Handler handler;
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Both conditions are checked at run time, since the flag or the mode may have changed
            // while the runnable waited.
            if (autoDismissing && filterRecyclerView.isAutoDismiss()) {
                entranceLayout.hideFilterMenu(true);
            }
        }
    };
    public FilterRVController(FilterRecyclerView filterRecyclerView,
                              FilterEntranceLayout entranceLayout,
                              Handler handler,
                              ArrayList<FilterEntity> filters) {
        this.handler = handler;
        this.filterRecyclerView = filterRecyclerView;
        this.entranceLayout = entranceLayout;
        // Made before the adapter and the layout manager so that both share it.
        sizeHelper=new FilterSizeHelper();
        this.adapter = new FilterAdapter(BaseApplication.getInstance2(), filters, this, sizeHelper, this);
        this.filterRecyclerView.setAdapter(adapter);
        layoutManager = new FilterRVLayoutManager(BaseApplication.getInstance2(), 0, filterRecyclerView,sizeHelper);
        this.filterRecyclerView.setLayoutManager(layoutManager);
        this.filterRecyclerView.setClipToPadding(false);
    }

    public void locatePosition2(int position) {
        PartyLog.debug("FilterRVController", "locatePosition() called with: index = [" + position + "]");
        layoutManager.locatePosition(position);
    }

    public void setFilters(ArrayList<FilterEntity> filters) {
        filterRecyclerView.setVisibility(View.INVISIBLE);
        if (adapter != null) {
            adapter.setFilters(filters);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the holder set in FilterAdapter.onBindViewHolder.
        FilterAdapter.FilterViewHolder holder = (FilterAdapter.FilterViewHolder) v.getTag();
        if (holder != null) {
            layoutManager.scrollToSelect(holder.position);
        }
    }

    public void show(boolean animate) {
        // This sets the flag that dismissRunnable requires and that makes FilterAdapter bind every
        // item at normal size.
        autoDismissing = true;
        filterRecyclerView.expandItem(layoutManager.getSelectPosition(), animate);
    }

    public void hide(boolean animate) {
        autoDismissing = false;
        filterRecyclerView.dismiss(animate);
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        layoutManager.setSwitchListener(listener);
    }


    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterEntity filter, int pos);
    }

    public void switchToNext() {
        switchFilter(true);
    }

    public void switchToPrevious() {
        switchFilter(false);
    }

    public void scheduleAutoDismiss() {
        // Runs only when not auto-dismissing. Any pending dismiss is removed before reposting, so
        // at most one waits, here for 1800 ms.
        if (!autoDismissing) {
            filterRecyclerView.setAutoDismiss(true);
            if (filterRecyclerView.isAutoDismiss()) {
                handler.removeCallbacks(dismissRunnable);
                handler.postDelayed(dismissRunnable, 1800L);
            }
            entranceLayout.switchFilterMenu(true);
        }
    }

    private void switchFilter(boolean forward) {
        if (!autoDismissing) {
            filterRecyclerView.setAutoDismiss(true);
        }

        // The end to stop at depends on direction. Example: with 5 filters at position 4 going
        // forward, nothing moves and a dismiss is posted after 1000 ms; at position 2 going
        // forward, the item at 3 has its size cleared and is scrolled to.
        int last = forward ? (adapter.getItemCount() - 1) : 0;
        int curPos = layoutManager.getSelectPosition();
        if (curPos == last) {
            PartyLog.debug("FilterRVController", "switchNextFilter->is last filter");
            if (!autoDismissing) {
                filterRecyclerView.setAutoDismiss(true);
                if (filterRecyclerView.isAutoDismiss()) {
                    handler.removeCallbacks(dismissRunnable);
                    handler.postDelayed(dismissRunnable, 1000L);
                }
                entranceLayout.switchFilterMenu(true);
            }
        } else {
            int pos = forward ? (curPos + 1) : (curPos - 1);
            filterRecyclerView.clearItemSize(pos);
            layoutManager.scrollToSelect(pos);

            if (!autoDismissing) {
                entranceLayout.switchFilterMenu(false);
            }
            // Moving reposts the 1000 ms dismiss whenever the list is in auto-dismiss mode, even
            // while autoDismissing is set.
            if (filterRecyclerView.isAutoDismiss()) {
                handler.removeCallbacks(dismissRunnable);
                handler.postDelayed(dismissRunnable, 1000L);
            }
        }
    }

    public int getCurrentPosition() {
        return layoutManager.getSelectPosition();
    }

    public int getCurrentFilterId() {
        // -1 when the current position has no filter.
        return adapter == null ? -1 : adapter.getFilterId(getCurrentPosition());
    }

    public boolean isAutoDismissing() {
        return autoDismissing;
    }

}
