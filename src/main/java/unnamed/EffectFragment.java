/*
 * Lists the ArBean effects of one category in a vertical RecyclerView and acts as the MVP view for
 * EffectPresenterImpl. A tap goes first to the host EffectListener, which can veto it while busy,
 * and then to the presenter. The presenter calls back here to apply, repair or download the
 * effect, and applied or located effects are reported upward through the listener. categoryId
 * remembers the category last shown: reloading the same category keeps the current selection,
 * while a new category selects its first item.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvozo.partynow.framework.model.bean.ArBean;

import java.util.List;

public class EffectFragment extends BaseMvpFragment
        implements EffectContract.EffectView, EffectRVAdapter.OnEffectClickListener {

    private RecyclerView recyclerView;
    private EffectRVAdapter adapter;
    private ImageView topArrow;
    private ImageView bottomArrow;
    private EffectListener listener;
    private String categoryId;

    /**
     * Built on the first showLoading call and reused afterwards; progress updates and dismissals
     * before that point are ignored.
     */
    private Don loadingDialog;
    private View rootView;

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the fragment's lifetime, so later calls return the same
        // instance instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.videotool_effect_fragment, container, false);
        } else {
            // reuse the inflated view, detaching it from its previous parent first
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Protected so a subclass can supply another presenter; createPresenter delegates here.
     */
    protected EffectContract.EffectPresenter newPresenter() {
        return new EffectPresenterImpl();
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.videotool_effect_rv);
        topArrow = view.findViewById(R.id.videotool_effect_toparrow_iv);
        bottomArrow = view.findViewById(R.id.videotool_effect_bottomarrow_iv);

        adapter = new EffectRVAdapter();
        adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // SpacingItemDecoration adds this 2dp gap above every item except the first.
        int spacing = getResources().getDimensionPixelSize(R.dimen.common_dimens_2dp);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean isPageVisible() {
        return isVisible();
    }

    @Override
    public void onListLoaded(boolean eventChanged, List<ArBean> list, String newCategory) {
        // save old used ar & position
        final String usedARID = adapter.getSelectedArId();
        // The old selection id and position are read before setBeans replaces the data, so the old
        // selection can be searched for in the new list.
        final int usedARPos = adapter.getSelectedPosition();

        // refresh list
        adapter.setBeans(list);
        // The scroll arrows appear only with more than four items: five items show them, four hide
        // them.
        if (adapter.getItemCount() > 4) {
            topArrow.setVisibility(View.VISIBLE);
            bottomArrow.setVisibility(View.VISIBLE);
        } else {
            topArrow.setVisibility(View.GONE);
            bottomArrow.setVisibility(View.GONE);
        }

        // return if category changed
        if (!TextUtils.equals(newCategory, categoryId)) {
            // TextUtils.equals treats two nulls as equal, so the first load with a non-null
            // category counts as a change. The first item, or null for an empty list, is then
            // reported with format set and without searching for the old selection.
            categoryId = newCategory;
            onArReady(list != null && list.size() > 0 ? list.get(0) : null, 0, eventChanged, true);
            return;
        }

        // return if no data
        if (list == null || list.isEmpty()) {
            return;
        }

        // retrieve used AR in new list
        int newARPos = -1;
        // newARPos stays -1 when the previously selected id is not in the new list.
        for (int i = 0; i < list.size(); i++) {
            ArBean bean = list.get(i);
            if (TextUtils.equals(bean.getAr_id(), usedARID)) {
                newARPos = i;
                break;
            }
        }

        // return if pos not change
        if (newARPos == usedARPos) {
            return;
        }

        PartyLog.debug("EffectFragment", "onDatasetChanged() called with: arcategory old used ARID is changed or del, use first instead");

        // Example: the old selection had id a at position 2. If a is still at 2, nothing is
        // reported; if it moved to 5, it is reported at 5; if it is gone, the item at 0 is
        // reported.
        final int pos = newARPos == -1 ? 0 : newARPos;
        ArBean bean = list.get(pos);
        onArReady(bean, pos, eventChanged, true);
    }

    @Override
    public void onItemClick(int position, View view) {
        // While the host reports busy, the tap is dropped; otherwise the host panel is dismissed
        // before the presenter handles the click.
        if (this.listener != null) {
            if (this.listener.isBusy()) {
                return;
            }
            this.listener.dismissPanel();
        }
        ArBean bean = adapter.getBean(position);
        ((EffectContract.EffectPresenter) presenter).onItemClick(bean, view, position);
    }

    @Override
    public void onDownloadRequest(int position) {
        // Only a toast results; no download is started from here.
        showToastResId(R.string.videotool_ar_online_invalid, true);
    }

    @Override
    public void updateTaskState(int taskId, int status, int progress, boolean isUnzip) {
        boolean updated = adapter.updateTaskState(taskId, status, progress, isUnzip);
        // The download-failed toast appears only when the adapter accepted the update and the
        // status equals 8.
        if (updated && status == 8) {
            showToastResId(R.string.videotool_ar_download_failed_tips, true);
        }
    }

    @Override
    public void onArReady(ArBean arBean, int position, boolean toBroadcast, boolean format) {
        // Called by onListLoaded as well as by the presenter, so arBean may be null when the new
        // category's list is empty.
        if (this.listener != null) {
            this.listener.onArSelected(arBean, position, toBroadcast, format);
        }
    }

    @Override
    public void onArDownloaded(final ArBean arBean) {
        if (listener != null && adapter != null) {
            // The position is looked up by id in the adapter's current list rather than taken from
            // the original click.
            int pos = adapter.findPositionByArId(arBean.getAr_id());
            listener.onArLocated(arBean, pos);
        }
    }

    public void selectItem(ArBean arBean, int position, boolean scrollTo) {
        // A null or invalid bean clears the selection to -1 and never scrolls.
        if (arBean == null || !arBean.isValid()) {
            adapter.setSelectedPosition(-1);
            return;
        }
        adapter.setSelectedPosition(position);
        if (scrollTo) {
            scrollToPosition(position);
        }
    }

    @Override
    public void fadeOutThenRun(ArBean bean, View view, Runnable run) {
        adapter.fadeOutView(view, run);
    }

    @Override
    public void onMaterialBroken(ArBean bean, View foregroundView, int position) {
        showToastResId(R.string.videotool_ar_online_material_broken, true);
        adapter.refreshItem(position);
    }

    @Override
    public void refreshItem(int position) {
        adapter.refreshItem(position);
    }

    @Override
    public boolean hasEnoughStorage() {
        return StorageUtil.checkStorageEnough(getActivity());
    }

    @Override
    public boolean isNetworkReady() {
        // Side effect: when the network is unavailable this shows the network-error toast itself.
        boolean valid = NetworkUtils.isNetworkAvailable(BaseApplication.getInstance());
        if (!valid) {
            showToastResId(R.string.common_network_error, true);
        }
        return valid;
    }

    @Override
    public void showLoading() {
        // Posted to the UI thread because the presenter calls the loading methods from model
        // worker threads, as with restore progress.
        runOnUiThread(() -> {
            if (loadingDialog == null) {
                loadingDialog = new Don.Builder(getActivity())
                        .setLayoutType(3)
                        .setDimAmount(0.5f)
                        .setThemeRes(R.style.DonStyle)
                        .setDrawUnder(true)
                        .setMessageRes(R.string.common_progress)
                        .build();
            }
            loadingDialog.show();
        });
    }

    @Override
    public void updateProgress(int mProgress) {
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                // Receives the restore percent from the presenter; does nothing if the dialog was
                // never built.
                loadingDialog.setLayoutMode(mProgress);
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        });
    }

    private void scrollToPosition(int position) {
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                // Scrolls only when the item is off screen. With items 3 to 7 visible, position 5
                // stays put and position 10 scrolls.
                if (position < first || position > last) {
                    layoutManager.scrollToPosition(position);
                }
            }
        }
    }

    /**
     * Passes eventChanged false, which also clears the presenter's pending auto-apply bean before
     * loading.
     */
    public void loadCategory(String category) {
        ((EffectContract.EffectPresenter) presenter).loadArByCategoryId2(false, category);
    }

    /**
     * Only clears the presenter's pending auto-apply bean; no list is reloaded.
     */
    public void reloadEffects() {
        ((EffectContract.EffectPresenter) presenter).onRefresh();
    }

    public interface EffectListener {
        void onArSelected(ArBean bean, int pos, boolean toBroadCast, boolean format);

        void onArLocated(ArBean bean, int pos);

        void dismissPanel();

        boolean isBusy();
    }

    public void setListener(EffectListener listener) {
        this.listener = listener;
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Position 0 gets no top offset, so the gap only separates items.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.top = spacing;
            }
        }
    }


}
