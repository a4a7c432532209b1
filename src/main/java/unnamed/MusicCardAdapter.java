/*
 * Adapter for a horizontal list of music cards in which position 0 is always shown as a "no music"
 * card, and the open card is tracked by music id rather than by position. A card asks the adapter
 * through performAction and isActioned whether it may change state. performAction refuses fast
 * repeat clicks and any change while the shared BaseMusicCardState.sActiveCount is non-zero, then
 * decides from the card's state and the bean's offline, valid and version flags, and reports the
 * outcome to the CardListener. updateOpenedCard closes the previously open card, then records the
 * new id. Download progress arrives through updateTaskProgress and is pushed into visible card
 * states.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.framework.widget.PowerfulRV;
import com.renvozo.partynow.videotool.widgets.musiccard.MusicCardView;
import com.renvozo.partynow.videotool.widgets.musiccard.NullMusicCardView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 功能:音乐特效卡片选择adapter
 */

public class MusicCardAdapter extends BaseItemAdapter<MusicBean> implements MusicCardView.CheckActionCallback<MusicBean>, NullMusicCardView.CardStateListener {
    /**
     * Card width and gap in pixels, passed with the target position to
     * RecyclerScrollUtils.smoothScrollToPreOrNext whenever a card is scrolled to.
     */
    private static final int cardWidth = DisplayUtils.dpToPx(74);
    private static final int cardGap = DisplayUtils.dpToPx(5f);

    private CardListener cardListener;
    private RecyclerView recyclerView;
    /**
     * Id of the open card. -1 stands for the no-music card at position 0: it matches the id
     * setMusicList gives its placeholder and the special case in findMusicPosition.
     */
    private long openedMusicId = -1;


    /**
     * RecordFinishTabHelper calls this with null items; the real list arrives later through
     * setMusicList.
     */
    public MusicCardAdapter(Context context, List<MusicBean> items) {
        super(context, items);
        // Resets the shared animation counter, because performAction refuses every transform
        // while it is non-zero.
        BaseMusicCardState.sActiveCount.set(0);
    }

    /**
     * Position 0 binds the no-music card, which is open only while openedMusicId is -1. Every
     * other position binds a music card whose opened flag is recomputed from openedMusicId on each
     * bind, so the flag follows the id rather than any earlier value on the bean. For example,
     * with openedMusicId 42 only the bean with id 42 is opened and the no-music card is closed.
     * The view's tag is set to the position and the adapter becomes its callback.
     */
    @Override
    public void fillItem(BaseViewHolder holder, int position, MusicBean item) {
        if (getItemViewType(position) == 0) {
            NullMusicCardView nullMusicCardView = (NullMusicCardView) holder.getView(R.id.videotool_null_music_card_view);
            nullMusicCardView.setTag(position);
            nullMusicCardView.setCardStateListener(this);
            nullMusicCardView.setOpened(openedMusicId == -1);
        } else {
            MusicBean musicBean = getMusic(position);
            if (musicBean.getId() == openedMusicId) {
                item.setIsCardOpened(true);
            } else {
                item.setIsCardOpened(false);
            }
            MusicCardView musicCardView = (MusicCardView) holder.getView(R.id.videotool_music_card_view);
            musicCardView.bind(item);
            musicCardView.setTag(position);
            musicCardView.setCheckActionCallback(this);
        }
    }

    /**
     * With no payloads this falls back to a full bind. Otherwise only the first payload is used,
     * cast to Bundle, which is the type MusicCardDiffCallback.buildPayload produces, so only the
     * changed fields reach the card. If the holder yields no music card view, nothing is updated.
     */
    @Override
    public void bindCardPayloads(BaseViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            MusicCardView musicCardView = (MusicCardView) holder.getView(R.id.videotool_music_card_view);
            if (musicCardView != null) {
                Bundle bundle = (Bundle) payloads.get(0);
                musicCardView.updatePayload(items.get(position), bundle);
                PartyLog.debug("MusicCardsAdapter", "position:" + position + " payloads is not empty:" + bundle);

            }
        }
    }

    /**
     * The type depends only on the position and never on the bean: position 0 is type 0 (no-music
     * card) and every other position is type 1.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return viewType == 0 ?
                R.layout.videotool_null_music_card_item_layout :
                R.layout.videotool_music_card_item_layout;
    }

    /**
     * Returns null outside 0..getItemCount()-1. For example, with 3 items both -1 and 3 give null.
     */
    public MusicBean getMusic(int position) {
        int count = getItemCount();
        if (position >= 0 && position < count) {
            return items.get(position);
        }
        return null;
    }

    /**
     * A null list is replaced by an empty LinkedList. The placeholder bean with id -1 is inserted
     * at index 0 of the passed list itself, so the caller's list gains it, and that list then
     * becomes the adapter's data. DiffUtil compares the old and new lists by id and content and
     * dispatches item-level updates instead of a full refresh. Example: passing [A, B] gives
     * [placeholder, A, B], which is three items.
     */
    public void setMusicList(List<MusicBean> items) {
        if (items == null) {
            items = new LinkedList<>();
        }
        MusicBean nullMusic = new MusicBean(R.drawable.videotool_music_card_null_music_cover, R.string.videotool_record_finish_empty_music);
        nullMusic.setId(-1L);
        items.add(0, nullMusic);
        List<MusicBean> old = this.items;
        this.items = items;
        DiffUtil.calculateDiff(new MusicCardDiffCallback(old, items)).dispatchUpdatesTo(this);
    }

    /**
     * Unlike setMusicList, this neither inserts the placeholder nor notifies the RecyclerView of
     * the change.
     */
    public void replaceMusicList(List<MusicBean> items) {
        this.items = items;
    }

    /**
     * Runs when the no-music card starts opening. It scrolls to position 0, closes the previously
     * open card and records the placeholder's id as open, then reports position 0 as selected.
     */
    @Override
    public void onCardOpening() {
        RecyclerScrollUtils.smoothScrollToPreOrNext((PowerfulRV) recyclerView, 0, cardWidth, cardGap, 5.0F);
        updateOpenedCard(0, getMusic(0));
        if (cardListener != null) {
            cardListener.onCardSelected(null,
                    0,
                    getMusic(0));
        }
    }

    @Override
    public void onCardOpened() {

    }


    /**
     * Every position is checked because more than one bean may carry the same task id. Each match
     * stores the new state and percent on the bean before its card is refreshed, so a later rebind
     * sees them too.
     */
    public void updateTaskProgress(int taskId, int state, int percent) {
        int count = getItemCount();
        if (count != 0) {
            for (int i = 0;
                 i < count; i++) {
                MusicBean music = getMusic(i);
                if (music.getTaskId() == taskId) {
                    music.setTaskState(state);
                    music.setProgress(percent);
                    refreshDownloadingCard(i,
                            state,
                            percent);
                }
            }
        }
    }

    // state: 4 = downloading, 6 = finished, 8 = failed
    private void refreshDownloadingCard(int pos, int state, int percent) {
        PartyLog.debug("MusicCardsAdapter",
                "updateItemWhenDownloading->isDownloadFinished:" + (state == 6) + " percent:" + percent + " state:" + state + " pos:" + pos);
        // A visible card has its state object updated in place. An off-screen card is left to
        // notifyItemChanged, so its next bind reads the values just stored on the bean.
        BaseViewHolder holder = getCardHolder(pos);
        if (holder != null) {
            MusicBean music = getMusic(pos);
            MusicCardView musicCardView = (MusicCardView) holder.getView(R.id.videotool_music_card_view);
            MusicCardState musicCardState = musicCardView.getCurState();
            PartyLog.debug("MusicCardsAdapter", "updateItemWhenDownloading->:holder != null " + musicCardState.getClass().getSimpleName());

            // A card in the progress state takes the final percent and transitions when the task
            // is finished; while downloading, only its percent changes.
            if (musicCardState instanceof ProgressMusicCardState) {
                if (state == 6) {
                    ((ProgressMusicCardState) musicCardState).setDownloadProgress(percent);
                    musicCardState.transition();
                } else if (state == 8) {
                    musicCardState.isCancelable();
                } else if (state == 4) {
                    ((ProgressMusicCardState) musicCardState).setDownloadProgress(percent);
                }
            } else if (musicCardState instanceof DefaultMusicCardState) {
                // A card in the default state drops its animators and is rebound from the updated
                // bean once the task has finished or failed.
                if (state == 6 || state == 8) {
                    musicCardState.cancelAnimators();
                    musicCardView.bind(music);
                } else if (state == 4) {
                    ((DefaultMusicCardState) musicCardState).setDownloadProgress(percent);
                }
            } else {
                // Any other state is rebound from the bean whatever the task state.
                musicCardView.bind(music);
            }
        } else {
            PartyLog.debug("MusicCardsAdapter", "updateItemWhenDownloading->:holder == null notifyItemChanged");
            notifyItemChanged(pos);
        }
    }


    /**
     * Rebinds the visible card at pos directly, or requests a rebind through notifyItemChanged
     * when no holder is laid out there.
     */
    public void refreshCard(int pos) {
        BaseViewHolder holder = getCardHolder(pos);
        if (holder != null) {
            MusicBean musicBean = getMusic(pos);
            MusicCardView musicCardView = (MusicCardView) holder.getView(R.id.videotool_music_card_view);
            musicCardView.bind(musicBean);
        } else {
            notifyItemChanged(pos);
            PartyLog.debug("MusicCardsAdapter", " isNull(holder)=true pos=" + pos);
        }

    }


    /**
     * Returns null when no RecyclerView has been set, when no holder is laid out at pos, or when
     * the holder is not a BaseViewHolder.
     */
    public BaseViewHolder getCardHolder(int pos) {
        if (recyclerView == null) {
            return null;
        }
        RecyclerView.ViewHolder holderAbsOneItemCard = recyclerView.findViewHolderForAdapterPosition(pos);
        return holderAbsOneItemCard != null && holderAbsOneItemCard instanceof BaseViewHolder ?
                (BaseViewHolder) holderAbsOneItemCard : null;
    }

    /**
     * -1 always maps to index 0 without searching. Any other id maps to the first bean that has
     * it, or to -1 when none does, for example after the list has been replaced.
     */
    private int findMusicPosition(long musicId) {
        if (musicId == -1L) {
            return 0;
        }
        for (int i = 0; items != null && i < items.size(); i++) {
            MusicBean music = items.get(i);
            if (music != null && musicId == music.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Closes the card recorded in openedMusicId, then records the new music's id; newPos is used
     * only in logs. If the old id is no longer in the list, the method returns before
     * openedMusicId changes. A visible old card is closed through its own view:
     * NullMusicCardView.close, or the opened state's transition. An off-screen old card gets
     * notifyItemChanged, and fillItem then derives its flag from openedMusicId.
     */
    private synchronized void updateOpenedCard(int newPos, MusicBean music) {
        int oldPos = findMusicPosition(openedMusicId);
        if (oldPos < 0) {
            return;
        }
        BaseViewHolder holder = getCardHolder(oldPos);

        if (holder != null) {
            if (oldPos == 0) {
                NullMusicCardView nullMusicCardView = (NullMusicCardView) holder.getView(R.id.videotool_null_music_card_view);
                nullMusicCardView.close();
            } else {
                MusicCardView musicCardView = (MusicCardView) holder.getView(R.id.videotool_music_card_view);
                MusicCardState musicCardState = musicCardView.getCurState();

                // Only a card in the opened state closes through its own transition; a card in any
                // other state is reset through its bean, as the comment below says.
                if (musicCardState instanceof OpenedMusicCardState) {
                    musicCardState.transition();
                    PartyLog.debug("MusicCardsAdapter", "updateCurOpenedCard-> instanceof CardExpandState" + newPos);
                } else {
                    PartyLog.debug("MusicCardsAdapter", "updateCurOpenedCard-> not instanceof CardExpandState:" + musicCardState.getClass().getSimpleName() + " pos:" + newPos + "oldPos:" + oldPos);
                    // This clears the flag on the old bean and rebinds the old position's view
                    // with it.
                    MusicBean oldMusic = getMusic(oldPos);
                    oldMusic.setIsCardOpened(false);
                    musicCardView.bind(oldMusic);
                }
            }
        } else {
            PartyLog.debug("MusicCardsAdapter", "updateCurOpenedCard-> holder==null pos:" + oldPos);
            notifyItemChanged(oldPos);
        }
        // Set after the notifyItemChanged above, which binds on a later layout pass, so that bind
        // already sees the new id and renders the old card closed.
        openedMusicId = music.getId();
    }

    /**
     * Handles a tap on a card in the default state. An offline valid bean has its card rebound,
     * and an offline invalid bean is reported as offline. An online bean is reported as
     * version-limited, or else handed to onCardTransform, whose answer becomes the result. Every
     * branch except that last one returns false.
     */
    private boolean onCardClicked(final MusicCardState curState, final int pos, final MusicBean music) {
        boolean allowTransform = false;
        if (music.isOffline()) {
            if (music.isValid()) {
                notifyItemChanged(pos);
            } else if (cardListener != null) {
                cardListener.onCardOffline(null, pos, music);
            }
        } else {
            if (music.versionLimit()) {//判断版本
                if (cardListener != null) {
                    cardListener.onVersionLimited(null, pos, music);
                }
            } else {
                if (cardListener != null) {
                    // The tapped position is passed here.
                    allowTransform = cardListener.onCardTransform(null, pos, music);
                }
            }
        }

        return allowTransform;
    }

    /**
     * Handles a card in the valid state. A valid bean, offline or not, closes the previous card,
     * is recorded as open, is reported as selected and allows the transform. An invalid bean is
     * refused and reported as offline, version-limited or invalid, tested in that order.
     */
    private boolean onCardTransformRequested(MusicCardState curState, int pos, MusicBean music) {
        boolean allowTransform = false;
        if (music.isOffline()) {
            if (music.isValid()) {
                updateOpenedCard(pos, music);
                allowTransform = true;
                notifyCardSelected(pos, music);

            } else {
                allowTransform = false;
                if (cardListener != null) {
                    cardListener.onCardOffline(null, pos, music);
                }
            }
        } else {
            if (music.isValid()) {
                updateOpenedCard(pos, music);
                allowTransform = true;
                notifyCardSelected(pos, music);

            } else if (music.versionLimit()) {//判断版本
                allowTransform = false;
                if (cardListener != null) {
                    cardListener.onVersionLimited(null, pos, music);
                }
            } else {
                allowTransform = false;

                if (cardListener != null) {
                    cardListener.onCardInvalid(null, pos, music);
                }
            }
        }

        return allowTransform;
    }

    /**
     * Entry point for a card that asks to change state. A fast repeat click is refused before
     * anything else happens. Otherwise the list first scrolls toward pos, even when the change is
     * then refused for a null bean or for a running animation (sActiveCount non-zero). A card in
     * the valid state goes to onCardTransformRequested, a card in the default state to
     * onCardClicked, and any other state is refused.
     */
    @Override
    public boolean performAction(MusicCardState curState, int pos, MusicBean music) {
        boolean allowTransform;

        if (BaseActivity.isFastClick()) {
            allowTransform = false;
        } else {
            RecyclerScrollUtils.smoothScrollToPreOrNext((PowerfulRV) recyclerView, pos, cardWidth, cardGap, 5.0F);
            if (music == null) {
                allowTransform = false;
            } else {
                PartyLog.debug("MusicCardsAdapter", "isAllowTransform->AbsCardState.sAnimationCount.intValue:" + BaseMusicCardState.sActiveCount.intValue());
                if (BaseMusicCardState.sActiveCount.intValue() != 0) {
                    PartyLog.debug("MusicCardsAdapter", "isAllowTransform->false  AbsCardState.sAnimationCount.intValue:" + BaseMusicCardState.sActiveCount.intValue());
                    allowTransform = false;
                } else {
                    if (curState instanceof ValidMusicCardState) {
                        allowTransform = onCardTransformRequested(curState, pos, music);
                    } else if (curState instanceof DefaultMusicCardState) {
                        allowTransform = onCardClicked(curState, pos, music);
                    } else {
                        allowTransform = false;
                    }

                }
            }
        }


        return allowTransform;
    }

    /**
     * Answers a card that has reached newState. An opened state is accepted. A progress state
     * calls onCardTransform, ignores its answer and is accepted. Any other state is refused. With
     * no listener set, a progress state also falls to the last branch and is refused.
     */
    @Override
    public boolean isActioned(MusicCardState newState, int pos, MusicBean music) {
        PartyLog.debug("MusicCardsAdapter", "onStateTransformed->newState:" + newState.getClass().getSimpleName() + "pos:" + pos + " music:" + music);
        boolean allowTransform = true;
        if (newState instanceof OpenedMusicCardState) {
            allowTransform = true;
        } else if (newState instanceof ProgressMusicCardState && cardListener != null) {
            cardListener.onCardTransform(null, pos, music);
        } else {
            allowTransform = false;
        }
        return allowTransform;
    }

    /**
     * Forwards task progress to the listener, or drops it when none is set, and returns true in
     * both cases.
     */
    @Override
    public boolean onProgressChanged(int state, int percent, MusicBean music) {
        if (cardListener != null) {
            cardListener.onTaskStateChanged(state, percent, music);
        }
        return true;
    }

    public void setCardListener(CardListener listener) {
        this.cardListener = listener;
    }

    /**
     * getCardHolder returns null while this is unset. The scroll and touch-interception methods
     * use the field directly, so RecordFinishTabHelper sets it right after creating the adapter.
     */
    void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * onProgressStart turns the list's touch interception off and onProgressEnd turns it back on;
     * both cast the list to PowerfulRV.
     */
    @Override
    public void onProgressStart() {
        ((PowerfulRV) recyclerView).setIsInterceptTouch(false);
    }

    @Override
    public void onProgressEnd() {
        ((PowerfulRV) recyclerView).setIsInterceptTouch(true);
    }

    /**
     * The statistics event is sent only when a listener is set, together with the selection
     * callback.
     */
    private void notifyCardSelected(int selected, MusicBean music) {
        if (cardListener != null) {
            EventReporter2.onEventWithValue("MusicFilterClick", "音乐素材", music.getStatisticsId());
            cardListener.onCardSelected(null, selected, music);
        }
    }


    /**
     * Stores the open id and, when there are items, a map from the id of each bean that is not
     * fake to its getMusicBalance value. The map is a HashMap so it can be stored in the Bundle as
     * a Serializable.
     */
    public void saveState(Bundle outState) {
        outState.putLong("cur_opened_id", openedMusicId);
        if (getItemCount() > 0) {
            HashMap<Long, Object> musicMap = new HashMap<>();
            for (MusicBean musicBean : items) {
                if (!musicBean.isFakeMusic()) {
                    musicMap.put(musicBean.getId(), musicBean.getMusicBalance());
                }
            }
            outState.putSerializable("music_balance_value", musicMap);
        }
    }

    /**
     * Records the open id and rebinds every item, so fillItem recomputes each card's opened flag;
     * with no items there is nothing to rebind.
     */
    public void setOpenedMusicId(long musicId) {
        this.openedMusicId = musicId;
        if (items != null && !items.isEmpty()) {
            notifyDataSetChanged();
        }
    }


    /**
     * The scroll waits for the next global layout because the list may not be laid out yet, and
     * the listener removes itself so it fires once. The open id and the selection callback are
     * applied at once. The listener is told even when position is out of range; in that case the
     * bean is null and the open id stays as it was.
     */
    public void scrollToCard(final int position) {
        final MusicBean musicBean = getMusic(position);
        if (recyclerView != null) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (recyclerView != null) {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        recyclerView.scrollToPosition(position);
                    }
                }
            });
        }

        if (musicBean != null) {
            setOpenedMusicId(musicBean.getId());
        }

        if (cardListener != null) {
            cardListener.onCardSelected(null, position, musicBean);
        }
    }


    /**
     * Callbacks from the adapter; every call that has a view parameter passes null for it. In
     * onCardClicked, the answer from onCardTransform decides whether a card in the default state
     * may change state.
     */
    public interface CardListener {
        boolean onCardTransform(View view, int transformPosition, MusicBean music);

        void onCardSelected(View view, int selectedPosition, MusicBean music);

        void onTaskStateChanged(int status, int progress, MusicBean music);

        void onCardInvalid(View view, int position, MusicBean music);

        void onVersionLimited(View view, int position, MusicBean music);

        void onCardOffline(View view, int position, MusicBean music);
    }
}
