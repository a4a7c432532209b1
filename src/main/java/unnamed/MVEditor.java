package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.renvozo.library.media.model.BgMusicInfo;
import com.renvozo.library.media.model.FilterInfo;
import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.PlayViewInfo;
import com.renvozo.library.media.model.WaterMarkInfo;
import com.renvozo.library.media.model.edit.TimeLineEditInfo;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.library.media.model.startegy.PlayerStrategyInfo;
import com.renvozo.library.media.player.MVPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The MV editor: an MV (its clips) played in a GL view, with edit components (filters,
 * transitions, stickers) applied to its timeline and a player that previews and saves it.
 * Built by {@link Builder}.
 */
public abstract class MVEditor {

    /**
     * Releases what the host's resume gives up; see the implementation.
     */
    public abstract void release();

    /**
     * Keeps the editor alive through the next {@link #setSource} pause.
     */
    public abstract void start();

    /**
     * The host (activity or fragment) pauses; tears the editor down when the host is finishing.
     */
    public abstract void setSource(Object source);

    public abstract BaseTimeLineEditor getEditor();

    public abstract MVPlayer getPlayer();

    public abstract BaseMVInfo getMVInfo();

    public abstract MVSaveInfo getSaveInfo();

    public abstract MVEditor setMVInfo(BaseMVInfo baseMVInfo);

    public abstract void setWaterMark(WaterMarkInfo waterMark);

    public abstract void setBgMusic(BgMusicInfo bgMusic);

    /**
     * The speed the clips play at when they have none of their own.
     */
    public abstract float getPlaybackSpeed();

    /**
     * Builds the timeline from the MV info and prepares the player with it.
     */
    public abstract void prepare();

    /**
     * Whether each clip plays at its own speed.
     */
    public abstract boolean isPrepared();

    public abstract TimeConverter getTimeScaler();

    /**
     * Collects what an editor is made of; {@link #create()} builds it for the owner given here, an
     * activity or a support fragment that implements ActivityCallback.
     */
    public static class Builder {
        final Context context;
        /**
         * An Activity or a support Fragment that implements ActivityCallback. The type is not
         * checked until create().
         */
        final Object owner;
        PlayViewInfo playViewInfo;
        MVSaveInfo saveInfo;
        PlayerStrategyInfo playerStrategy;
        /**
         * The volume and enabled setters all write into this one object, made with the builder.
         */
        final TimeLineEditInfo editInfo = new TimeLineEditInfo();
        List<FilterInfo> filters;
        /**
         * False unless set.
         */
        boolean autoPlay;
        TimelineFactory mvListener;
        TimestampSource eventHandler;
        /**
         * Components and listeners are kept in the order added. Adding one twice keeps both
         * entries.
         */
        final List<AbsEditorComponent> editorComponents = new ArrayList<>();
        final List<PlayerComponent> playerComponents = new ArrayList<>();
        final List<SaveListener> saveListeners = new ArrayList<>();
        final List<PlayListener> playListeners = new ArrayList<>();
        final List<ViewListener> viewChangedListeners = new ArrayList<>();
        final List<OnPlayerStateListener> playerStateListeners = new ArrayList<>();
        final List<ExtraListener> timeLineListeners = new ArrayList<>();

        public Builder(Context context, Object owner) {
            this.context = context;
            this.owner = owner;
        }

        public Builder setPlayView(PlayViewInfo playViewInfo) {
            this.playViewInfo = playViewInfo;
            return this;
        }

        public Builder setSaveInfo(MVSaveInfo saveInfo) {
            this.saveInfo = saveInfo;
            return this;
        }

        public Builder setPlayerStrategy(PlayerStrategyInfo playerStrategy) {
            this.playerStrategy = playerStrategy;
            return this;
        }

        /**
         * Volume of the clips' own sound.
         */
        public Builder setVolume(float volume) {
            editInfo.setVideoVolume(volume);
            return this;
        }

        public Builder setBgMusicVolume(float volume) {
            editInfo.setMusicVolume(volume);
            return this;
        }

        /**
         * Lets each clip keep its own speed (slow or fast clips) on the timeline.
         */
        public Builder setBgMusicEnabled(boolean enabled) {
            editInfo.setEnabled(enabled);
            return this;
        }

        public Builder setMvListener(TimelineFactory timelineFactory) {
            this.mvListener = timelineFactory;
            return this;
        }

        public Builder setEventHandler(TimestampSource shaderFactoryProvider) {
            this.eventHandler = shaderFactoryProvider;
            return this;
        }

        public Builder addEditorComponent(AbsEditorComponent component) {
            editorComponents.add(component);
            return this;
        }

        public Builder addPlayerComponent(PlayerComponent component) {
            playerComponents.add(component);
            return this;
        }

        public Builder addOnPlayerPlayListener(PlayListener listener) {
            playListeners.add(listener);
            return this;
        }

        public Builder addOnSaveListener(SaveListener listener) {
            saveListeners.add(listener);
            return this;
        }

        public Builder addOnPlayerViewChangedListener(ViewListener listener) {
            viewChangedListeners.add(listener);
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        /**
         * Builds the editor and its GL view in the play view's container, bound to the owner's
         * lifecycle.
         */
        @SuppressWarnings("unchecked")
        public MVEditor create() {
            // Only a support-library Fragment takes this branch. The intersection cast also checks
            // ActivityCallback, so a fragment without it throws ClassCastException.
            if (owner instanceof Fragment) {
                Fragment fragment = (Fragment) owner;
                MVEditorImpl editor = new MVEditorImpl(this, (Fragment & ActivityCallback) fragment);
                // The fragment editor is initialised with a binder already attached to the
                // fragment.
                FragmentBinder binder = new FragmentBinder();
                binder.attachFragment((Fragment & ActivityCallback) fragment);
                editor.initEditor(binder);
                return editor;
            }
            // Any other owner is cast to an Activity that implements ActivityCallback. A platform
            // Fragment, or anything else, throws ClassCastException here.
            return new TimelineFactoryForActivity(this, (Activity & ActivityCallback) owner);
        }
    }
}
