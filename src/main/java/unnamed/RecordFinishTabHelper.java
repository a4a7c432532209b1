/*
 * Drives the three-tab effects panel: music, transition and sticker. initViews must run first. It
 * finds the tab views, gives each tab its own horizontal list and adapter, and restores the saved
 * tab. A tab click passes through onClick, which consults the TabSwitchListener, updates
 * currentTab, ends the old page report and starts the new one, then calls selectTab to show the
 * matching list, dot and selected icon. saveState writes the tab, the music adapter's state and,
 * once the transition tab has been chosen, the transition selection.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.framework.model.bean.StickerBean;
import com.renvozo.partynow.framework.utils.SpeedLinearManager;
import com.renvozo.partynow.framework.widget.PowerfulRV;
import com.renvozo.partynow.videotool.app.recordfinish.activity.RecordFinishActivity;
import com.renvozo.partynow.videotool.model.TransitionEffectEntity;

import java.util.List;

public class RecordFinishTabHelper implements View.OnClickListener {

    /**
     * Tab indexes. These are also the values saved under key_state_effect_tab_index and compared
     * in selectTab.
     */
    public static final int TAB_MUSIC = 0;//音乐
    public static final int TAB_TRANSITION = 1;//转场
    public static final int TAB_STICKER = 2; //贴纸

    private int currentTab = TAB_MUSIC;
    private ImageView musicTabIcon;
    private ImageView transitionTabIcon;
    private ImageView tickerTabIcon;


    private View musicDotView;
    private View transitionDotView;
    private View tickerDotView;

    private PowerfulRV musicRv;
    private MusicCardAdapter musicAdapter;
    private StickerAdapter stickerAdapter;
    private PowerfulRV transitionRv;
    private TransitionAdapter transitionAdapter;
    private PowerfulRV tickerRv;

    private TabSwitchListener tabListener;
    private boolean clickEnabled;

    /**
     * Set true on the first entry to the transition tab or by markTransitionChosen, and never
     * cleared in this class. It decides the firstTimeSelected argument and whether saveState
     * writes the transition index.
     */
    private boolean transitionChosen;

    @Override
    public void onClick(View v) {
        // Clicks are dropped on a fast repeat or until setClickEnabled(true) has been called,
        // because clickEnabled starts out false.
        if (RecordFinishActivity.isFastClick() || !clickEnabled) {
            return;
        }
        // Kept so the previous page's report can be ended after currentTab has changed.
        int prePos = currentTab;
        int id = v.getId();
        // Each tab answers to both its container id and its icon id, though initViews registers
        // this listener on the containers only.
        if (id == R.id.videotool_recordfinish_music_tab_ll || id == R.id.videotool_recordfinish_music_tab_iv) {
            if (isCurrentTab(TAB_MUSIC)) {
                return;
            }
            if (tabListener != null) {
                tabListener.onMusicTabSelected();
            }
            currentTab = TAB_MUSIC;
        } else if (id == R.id.videotool_recordfinish_transition_tab_ll || id == R.id.videotool_recordfinish_transition_tab_iv) {
            if (isCurrentTab(TAB_TRANSITION)) {
                return;
            }
            if (tabListener != null) {
                // The listener can veto the switch; with no listener set, the switch always goes
                // ahead.
                if (!tabListener.canSwitchToTransition()) {
                    return;
                }
                // firstTimeSelected is true only on the first entry, because transitionChosen is
                // set just below.
                tabListener.onTransitionSelected(!transitionChosen);

            }
            currentTab = TAB_TRANSITION;
            //如果是第一次点击转场tab按键
            transitionChosen = true;

        } else if (id == R.id.videotool_recordfinish_ticker_tab_ll || id == R.id.videotool_recordfinish_ticker_tab_iv) {
            if (isCurrentTab(TAB_STICKER)) {
                return;
            }
            currentTab = TAB_STICKER;
        }
        // A click whose id matches no tab also reaches here with currentTab unchanged, so the same
        // page is ended and started again.
        reportTab(prePos);
        selectTab(currentTab);
    }

    private void reportTab(int prePos) {
        EventReporter2.onPageEnd(tabPageName(prePos));
        EventReporter2.onPageStart(tabPageName(currentTab));
    }

    /**
     * Any index other than the three tabs falls back to the music page name.
     */
    public static String tabPageName(int tab) {
        switch (tab) {
            case TAB_MUSIC:
                return "MusicPick";
            case TAB_TRANSITION:
                return "TransFilterPage";
            case TAB_STICKER:
                return "StickerPage";
            default:
                return "MusicPick";
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public boolean isCurrentTab(int i) {
        return i == currentTab;
    }

    /**
     * Sets currentTab without calling the listener or reporting pages, which lets initViews use it
     * to restore the saved tab. For tabs 0 to 2, exactly one list and dot is visible and one icon
     * is selected; any other value hides and deselects all three.
     */
    public void selectTab(int tab) {
        currentTab = tab;
        musicDotView.setVisibility(tab == TAB_MUSIC ? View.VISIBLE : View.GONE);
        transitionDotView.setVisibility(tab == TAB_TRANSITION ? View.VISIBLE : View.GONE);
        tickerDotView.setVisibility(tab == TAB_STICKER ? View.VISIBLE : View.GONE);
        musicRv.setVisibility(tab == TAB_MUSIC ? View.VISIBLE : View.GONE);
        transitionRv.setVisibility(tab == TAB_TRANSITION ? View.VISIBLE : View.GONE);
        tickerRv.setVisibility(tab == TAB_STICKER ? View.VISIBLE : View.GONE);
        musicTabIcon.setSelected(tab == TAB_MUSIC);
        transitionTabIcon.setSelected(tab == TAB_TRANSITION);
        tickerTabIcon.setSelected(tab == TAB_STICKER);
    }


    /**
     * Every id looked up here must exist under rootView. The music adapter is given musicRv
     * because its scrolling, holder lookups and touch toggling depend on it.
     */
    public void initViews(View rootView, Bundle savedState) {
        Context context = rootView.getContext();
        musicTabIcon = (ImageView) rootView.findViewById(R.id.videotool_recordfinish_music_tab_iv);
        transitionTabIcon = (ImageView) rootView.findViewById(R.id.videotool_recordfinish_transition_tab_iv);
        tickerTabIcon = (ImageView) rootView.findViewById(R.id.videotool_recordfinish_ticker_tab_iv);

        musicDotView = rootView.findViewById(R.id.videotool_recordfinish_music_tab_dot_view);
        transitionDotView = rootView.findViewById(R.id.videotool_recordfinish_transition_tab_dot_view);
        tickerDotView = rootView.findViewById(R.id.videotool_recordfinish_ticker_tab_dot_view);

        rootView.findViewById(R.id.videotool_recordfinish_music_tab_ll).setOnClickListener(this);
        rootView.findViewById(R.id.videotool_recordfinish_transition_tab_ll).setOnClickListener(this);
        rootView.findViewById(R.id.videotool_recordfinish_ticker_tab_ll).setOnClickListener(this);
        /*视频转场特效*/
        transitionRv = (PowerfulRV) rootView.findViewById(R.id.videotool_record_finish_transition_rcv);
        transitionRv.setIsProcessSlideConflict(false);
        SpacingItemDecoration filterSpacingItemDecoration = new SpacingItemDecoration();
        filterSpacingItemDecoration.setSpacing(context, 7, 7, 3.5f, 3.5f);
        transitionRv.addItemDecoration(filterSpacingItemDecoration);
        SpeedLinearManager filterSpeedLinearLayoutManager = new SpeedLinearManager(context, LinearLayoutManager.HORIZONTAL, false);
        transitionRv.setLayoutManager(filterSpeedLinearLayoutManager);
        transitionAdapter = new TransitionAdapter(context);
        transitionRv.setAdapter(transitionAdapter);
        transitionAdapter.setRecyclerView(transitionRv);

        /*music*/
        musicRv = (PowerfulRV) rootView.findViewById(R.id.videotool_record_finish_music_rcv);
        musicRv.setIsDisableTouchWhenScrolling(true);
        SpeedLinearManager musicLayoutManager = new SpeedLinearManager(context, LinearLayoutManager.HORIZONTAL, false);
        musicRv.setLayoutManager(musicLayoutManager);
        // Created with null items; setMusicList later supplies the list along with the no-music
        // placeholder.
        musicAdapter = new MusicCardAdapter(context, null);
        musicAdapter.setRecyclerView(musicRv);
        musicRv.setAdapter(musicAdapter);
        SpacingItemDecoration musicDecoration = new SpacingItemDecoration();
        musicDecoration.setSpacing(context, 10, 10, 5f, 5f);
        musicRv.addItemDecoration(musicDecoration);

        tickerRv = (PowerfulRV) rootView.findViewById(R.id.videotool_record_finish_ticker_rcv);
        tickerRv.setIsProcessSlideConflict(false);
        SpeedLinearManager tickerLayoutManager = new SpeedLinearManager(context, LinearLayoutManager.HORIZONTAL, false);
        tickerRv.setLayoutManager(tickerLayoutManager);
        stickerAdapter = new StickerAdapter(context, null);
        tickerRv.setAdapter(stickerAdapter);
        SpacingItemDecoration tickerDecoration = new SpacingItemDecoration();
        tickerDecoration.setSpacing(context, 10, 10, 5f, 5f);
        tickerRv.addItemDecoration(tickerDecoration);

        // Only the tab index is read back here; key_state_transition_index is written by saveState
        // but not read in this class.
        int tab = TAB_MUSIC;
        if (savedState != null) {
            tab = savedState.getInt("key_state_effect_tab_index", TAB_MUSIC);
        }
        selectTab(tab);
    }

    /**
     * Uses musicAdapter directly, so it must run after initViews.
     */
    public void saveState(Bundle outState) {
        musicAdapter.saveState(outState);
        if (transitionChosen) {
            outState.putInt("key_state_transition_index", transitionAdapter.getSelectedPosition());
        }
        outState.putInt("key_state_effect_tab_index", currentTab);
    }


    public void setMusicList(List<MusicBean> musics) {
        musicAdapter.setMusicList(musics);
    }

    /**
     * Passes the list straight through, without the placeholder insertion or change notification
     * that setMusicList performs.
     */
    public void replaceMusicList(List<MusicBean> musics) {
        musicAdapter.replaceMusicList(musics);
    }

    public void setTransitionList(List<TransitionEffectEntity> transitionEffectEntities) {
        transitionAdapter.setData(transitionEffectEntities);
    }


    public void setStickerList(List<StickerBean> list){
        stickerAdapter.setData(list);
    }

    /**
     * This and the other touchable setters do nothing before initViews has created the lists.
     */
    public void setMusicTouchable(boolean isTouchable) {
        if (musicRv != null) {
            musicRv.setIsTouchable(isTouchable);
        }
    }

    public void setClickEnabled(boolean isClickEnabled) {
        clickEnabled = isClickEnabled;
    }

    public void setTransitionTouchable(boolean transitionTouchable) {
        if (transitionRv != null) {
            transitionRv.setIsTouchable(transitionTouchable);
        }
    }

    public void setStickerTouchable(boolean touchable){
        if (tickerRv != null) {
            tickerRv.setIsTouchable(touchable);
        }
    }

    /**
     * Changes only the icon's enabled state. onClick does not check it, so entry to the tab is
     * still decided by canSwitchToTransition.
     */
    public void setTransitionTabEnabled(boolean enabled) {
        transitionTabIcon.setEnabled(enabled);
    }


    /**
     * Marks the transition tab as chosen without a click, so the next entry passes
     * firstTimeSelected as false and saveState writes the transition index.
     */
    public void markTransitionChosen() {
        transitionChosen = true;
    }

    public boolean isTransitionChosen() {
        return transitionChosen;
    }

    public MusicCardAdapter getMusicAdapter() {
        return musicAdapter;
    }

    public TransitionAdapter getTransitionAdapter() {
        return transitionAdapter;
    }

    public StickerAdapter getStickerAdapter() {
        return stickerAdapter;
    }

    public void setTabListener(TabSwitchListener tabListener) {
        this.tabListener = tabListener;
    }

    /**
     * 切换标签
     */
    public interface TabSwitchListener {

        /**
         * 选中音乐标签
         */
        void onMusicTabSelected();

        /**
         * 是否允许切换到视频转场标签
         */
        boolean canSwitchToTransition();

        /**
         * 当选中转场标签时
         *
         * @param firstTimeSelected 是否第一次选中转场标签
         */
        void onTransitionSelected(boolean firstTimeSelected);
    }
}
