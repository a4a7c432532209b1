/*
 * Runs a movie editor around a native core application: it keeps the builder's settings, creates
 * the player and view in initEditor, and builds and installs timelines. When the native onCreate
 * callback arrives, the main thread marks the framework ready, registers filters and runs any
 * requested prepare. prepare posts doApply to the main thread, which cancels pending work,
 * disables the components and builds a timeline on an executor; the result returns to the main
 * thread, where PrepareOnMainRunnable swaps it in, refreshes the shared TimeConverter, notifies
 * the components and prepares the player. setSource acts as the pause step and calls onDestroy
 * once the host finishes.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvozo.library.media.model.BgMusicInfo;
import com.renvozo.library.media.model.FilterInfo;
import com.renvozo.library.media.model.FilterInputSourceInfo;
import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.PlayViewInfo;
import com.renvozo.library.media.model.WaterMarkInfo;
import com.renvozo.library.media.model.edit.TimeLineEditInfo;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.library.media.model.mv.VideoMetadata;
import com.renvozo.library.media.model.startegy.PlayerStrategyInfo;
import com.renvozo.library.media.player.MVPlayer;
import com.renvozo.media.mtmvcore.MTMVConfig;
import com.renvozo.mtmvcore.application.MTMVCoreApplication;
import com.renvozo.opengl.GLShaderParam;
import com.renvozo.opengl.Graphics;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.FutureTask;

public class MVEditorImpl extends MVEditor {

    protected Context context;
    protected MVPlayer player;
    private TimeConverter timeConverter;

    /**
     * Receives every listener group from the builder and is handed to the MVPlayer, so player
     * events reach those listeners.
     */
    private final PlayerEventDispatcher playerEventHandler = new PlayerEventDispatcher();
    private final List<PlayerComponent> extendComponents = new ArrayList<>();
    /**
     * The same components are copied into componentDispatcher, so both lists are filled in
     * initConfig and both are cleared in onDestroy.
     */
    private final List<AbsEditorComponent> editorComponents = new LinkedList<>();
    private final EditorComponentEventDispatcher componentDispatcher = new EditorComponentEventDispatcher();

    /**
     * Flags read and written by the main-thread runnables below.
     */
    private final MVEditorState editorState = new MVEditorState();

    //player 相关
    private PlayViewInfo playViewInfo;
    private PlayerStrategyInfo strategyInfo;
    private MVSaveInfo saveInfo;
    private TimeLineEditInfo timeLineEditInfo;
    /**
     * The timeline editor currently in use; it is replaced only in switchTimeLine and stays null
     * until the first prepare finishes.
     */
    private BaseTimeLineEditor timeLine;
    private MTMVCoreApplication application;

    /**
     * Builds each new timeline; falls back to DefaultTimeLineFactory when the builder gives none.
     */
    private TimelineFactory timeLineFactory;
    /**
     * Optional; when set, its value is applied as the shader factory of every new native timeline.
     */
    private TimestampSource shaderFactoryProvider;

    private List<FilterInfo> filterInfos;

    private PlayerViewController playerViewController;

    //线程相关
    private CreateTimeLineRunnable createTimeLineRunnable;
    /**
     * Wraps the current CreateTimeLineRunnable; both are canceled together, because cancel(false)
     * does not stop a task that is already running and only the runnable's own flag can.
     */
    private FutureTask<Boolean> prepareFutureTask;
    /**
     * Volatile because it is assigned on the main thread and read again by setSource and onDestroy
     * to cancel a queued prepare.
     */
    private volatile PrepareOnMainRunnable prepareRunnable;

    /**
     * Set by start and consumed by the next setSource, which then only notifies components instead
     * of pausing.
     */
    private boolean lifecycleKeep;
    private final long defaultTimeoutMs = 64;

    //filters 相关
    private long shaderFactoryHandle = -1;

    /**
     * The host serves only the type bound; only the builder is read.
     */
    protected <T extends Activity & ActivityCallback> MVEditorImpl(Builder builder, T activity) {
        init(builder);
    }

    protected <T extends Fragment & ActivityCallback> MVEditorImpl(Builder builder, T fragment) {
        init(builder);
    }

    private void init(Builder builder) {
        context = builder.context;
        // One converter for the editor's lifetime: it is handed to the player and returned by
        // getTimeScaler, which components read at attach, and initTimeConverter refills it in
        // place on each timeline switch.
        timeConverter=new TimeConverter();
        initConfig(builder);
    }

    private void initConfig(Builder builder) {
        EditorLog.logInfo("MVEditorImpl", "initConfig");

        playViewInfo = builder.playViewInfo;
        strategyInfo = builder.playerStrategy;
        timeLineEditInfo = builder.editInfo;
        filterInfos = builder.filters;

        saveInfo = builder.saveInfo;
        // getMVInfo reads timeLineEditInfo, so the assignment above must come before this
        // fallback.
        if (saveInfo == null) {
            EditorLog.logDebug("MVEditorImpl", "please use save info");
            saveInfo = new MVSaveInfo();
            saveInfo.setWidth(getMVInfo().getVersion());
            saveInfo.setHeight(getMVInfo().getType());
        }
        // Only logged; the size is not corrected here.
        if (saveInfo.getWidth() <= 0 || saveInfo.getHeight() <= 0) {
            EditorLog.logDebug("MVEditorImpl",
                "the save info output size must be greater than 0, width:" + saveInfo.getWidth() + " height:" + saveInfo.getHeight());
        }

        // With autoPlay, the first prepare runs automatically once the native framework reports
        // onCreate.
        editorState.setInitNeedApplyAsync(builder.autoPlay);

        // Cleared first so the dispatcher holds only this builder's listeners.
        playerEventHandler.clearListeners();
        playerEventHandler.addSaveListeners(builder.saveListeners);
        playerEventHandler.addPlayListeners(builder.playListeners);
        playerEventHandler.addViewListeners(builder.viewChangedListeners);
        playerEventHandler.addSeekListeners(builder.playerStateListeners);
        playerEventHandler.addExtraListeners(builder.timeLineListeners);

        extendComponents.clear();
        extendComponents.addAll(builder.playerComponents);

        editorComponents.addAll(builder.editorComponents);
        componentDispatcher.clearEditorComponents();
        // The dispatcher keeps its own copy, refilled from editorComponents.
        componentDispatcher.addEditorComponents(editorComponents);

        timeLineFactory = builder.mvListener;
        if (timeLineFactory == null) {
            timeLineFactory = new DefaultTimeLineFactory();
        }
        shaderFactoryProvider = builder.eventHandler;
    }

    /**
     * Only logs; resources are freed in onDestroy, which is reached through setSource.
     */
    @Override
    public void release() {
        EditorLog.logInfo("MVEditorImpl", "onResume");
    }

    /**
     * Marks the next setSource call as a kept lifecycle.
     */
    @Override
    public void start() {
        EditorLog.logInfo("MVEditorImpl", "setCurrLifecycleKeep");
        this.lifecycleKeep = true;
    }

    /**
     * Works as the host's pause step: type 1 is an activity, 0 a fragment, and anything else
     * throws. A kept lifecycle only forwards the event; otherwise pending work is canceled, the
     * timeline and components become non-editable and the view is paused. playerViewController is
     * set only in initEditor, so the non-kept path expects initEditor to have run.
     */
    @Override
    public void setSource(Object source) {
        EditorLog.logInfo("MVEditorImpl", "onPause");
        int type;
        if (source instanceof Activity) {
            type = 1;
        } else if (source instanceof Fragment) {
            type = 0;
        } else {
            throw new IllegalArgumentException(
                "Component is not one of Activity and android.support.v4.app.Fragment.");
        }

        EditorLog.logInfo("MVEditorImpl", "onPause");

        // The flag is copied before it is reset, so components still receive true on the kept
        // path.
        final boolean lifecycleKeep = this.lifecycleKeep;
        if (lifecycleKeep) {
            this.lifecycleKeep = false;
            componentDispatcher.notifyOnPauseBeforeSuper(lifecycleKeep);
        } else {
            if (prepareFutureTask != null) {
                prepareFutureTask.cancel(false);
                createTimeLineRunnable.setCanceled(true);
            }
            // A runnable that has already prepared has nothing left to cancel; one still queued is
            // flagged and removed from the main-thread queue.
            if (prepareRunnable != null && !prepareRunnable.isPrepared()) {
                prepareRunnable.setCanceled(true);
                EditorLog.logInfo("MVEditorImpl", "remove PrepareOnMainRunnable from MessageQueue");
                ThreadUtils.removeFromUiThread(prepareRunnable);
            }
            componentDispatcher.notifyOnPauseBeforeSuper(lifecycleKeep);
            notifyEditorEditable(timeLine, false);
            playerViewController.onPause();
        }

        // && binds tighter than ||, so this reads: a finishing activity, or a fragment that is
        // being removed or whose activity is finishing.
        if (type != 0 && ((Activity) source).isFinishing() ||
            type == 0 && (((Fragment) source).isRemoving() ||
                ((Fragment) source).getActivity().isFinishing())) {
            onDestroy();
        }
    }

    /**
     * Cancels background work first so no new timeline can be installed during teardown, then
     * releases the components, the current timeline editor and the player before dropping
     * references.
     */
    private void onDestroy() {
        EditorLog.logInfo("MVEditorImpl", "onDestroy");
        if (prepareFutureTask != null) {
            prepareFutureTask.cancel(false);
            createTimeLineRunnable.setCanceled(true);
        }

        if (prepareRunnable != null && !prepareRunnable.isPrepared()) {
            prepareRunnable.setCanceled(true);
            EditorLog.logInfo("MVEditorImpl", "remove PrepareOnMainRunnable from MessageQueue");
            ThreadUtils.removeFromUiThread(prepareRunnable);
        }
        if (playerViewController != null) {
            playerViewController.onPause();
        }

        // Components are released before the timeline editor they were attached to.
        notifyEditorComponentRelease();

        releasePlayer();
        context = null;
        application = null;
        timeLine = null;

        timeLineFactory = null;
        shaderFactoryProvider = null;

        extendComponents.clear();
        editorComponents.clear();
        componentDispatcher.clearEditorComponents();

        timeLineEditInfo.getSubtitleList().clear();
        playerEventHandler.clearListeners();

        playViewInfo.setContainer(null);
    }

    @Override
    public BaseTimeLineEditor getEditor() {
        return timeLine;
    }

    @Override
    public MVPlayer getPlayer() {
        return player;
    }

    @Override
    public BaseMVInfo getMVInfo() {
        return timeLineEditInfo.getMvInfo();
    }

    @Override
    public MVSaveInfo getSaveInfo() {
        return saveInfo;
    }

    @Override
    public MVEditor setMVInfo(BaseMVInfo baseMVInfo) {
        EditorLog.logInfo("MVEditorImpl", "setMVInfo");
        timeLineEditInfo.setMvInfo(baseMVInfo);
        return this;
    }

    @Override
    public void setWaterMark(WaterMarkInfo waterMark) {
        EditorLog.logInfo("MVEditorImpl", "setWaterMark");
        timeLineEditInfo.setWaterMark(waterMark);
    }

    @Override
    public void setBgMusic(BgMusicInfo bgMusic) {
        timeLineEditInfo.setBgMusic(bgMusic);
    }

    @Override
    public float getPlaybackSpeed() {
        EditorLog.logInfo("MVEditorImpl", "getSpeed");
        return timeLineEditInfo.getPlaybackSpeed();
    }

    @Override
    public void prepare() {
        // Asynchronous prepare; the native onCreate callback also calls it when a request was
        // recorded.
        EditorLog.logInfo("MVEditorImpl", "applyAsync");
        doApply(false, false);
    }

    /**
     * The whole body is posted to the main thread, so its checks, cancellations and state flags
     * are handled in that thread's order relative to onCreate and the prepare runnables.
     */
    private void doApply(final boolean isSync, final boolean isRebuild) {
        EditorLog.logInfo("MVEditorImpl",
            "doApply isSync:" + isSync + " isRebuild:" + isRebuild + " threadName:" + Thread.currentThread()
                .getName());
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                EditorLog.logInfo("MVEditorImpl", "doApply in ui thread");

                // Called too early: the request is recorded, and the onCreate callback calls
                // prepare once the framework flag is set.
                if (!editorState.isNativeFrameworkInitialized()) {
                    //还没初始化成功
                    EditorLog.logInfo("MVEditorImpl", "native framework initialization was not completed!");
                    //等初始化成功后，自动调用一次applyAsync
                    editorState.setInitNeedApplyAsync(true);
                    return;
                }

                // Any build still pending or running is dropped; the runnable rechecks its flag
                // after building and releases the unused timeline.
                if (prepareFutureTask != null) {
                    EditorLog.logInfo("MVEditorImpl", " mPrepareFutureTask cancel");
                    prepareFutureTask.cancel(false);
                    createTimeLineRunnable.setCanceled(true);
                }
                // A queued prepare is only flagged here; when it runs, it releases its timeline
                // instead of installing it.
                if (prepareRunnable != null) {
                    prepareRunnable.setCanceled(true);
                }
                // The current timeline (null before the first prepare) and the components stay
                // non-editable until initTimeLineInfo enables them for the new timeline.
                notifyEditorEditable(timeLine, false);

                // Sync path: stop the player and build on the main thread, then post the install
                // step.
                if (isSync) {
                    MVPlayer player = getPlayer();
                    if (player != null) {
                        player.stop();
                    }
                    BaseTimeLineEditor timeLineEditor = createTimeLine();
                    initAndPrepareOnUIThread(timeLineEditor, isRebuild);
                } else {
                    // A fresh runnable for each call, wrapped in a FutureTask with a null result
                    // so the pending build can be canceled through the future.
                    createTimeLineRunnable = new CreateTimeLineRunnable(isRebuild);
                    prepareFutureTask = new FutureTask<>(createTimeLineRunnable, null);
                    TimelineExecutorHolder.getExecutor().submit(prepareFutureTask);
                }
            }
        });
    }

    private void initAndPrepareOnUIThread(final BaseTimeLineEditor timeLineEditor,
        final boolean isRebuild) {
        EditorLog.logInfo("MVEditorImpl", "initAndPrepareOnUIThread");

        // Stored before posting so a later doApply, setSource or onDestroy can cancel it even
        // before it runs.
        prepareRunnable = new PrepareOnMainRunnable(timeLineEditor, isRebuild);
        ThreadUtils.runOnMainThread(prepareRunnable);
    }

    /**
     * EditorBinder and FragmentBinder hosts create the GL view; any other type leaves it null and
     * is only logged. Builds the native application, view controller and player, and registers the
     * lifecycle listener that completes initialization.
     */
    protected <T> void initEditor(T application) {
        EditorLog.logInfo("MVEditorImpl", "initEditor");
        MTMVConfig.setMVSize(saveInfo.getWidth(), saveInfo.getHeight());

        // 8 bits each for red, green, blue and alpha are requested for the surface.
        AppConfig configChooser = new AppConfig();
        configChooser.redSize = 8;
        configChooser.greenSize = 8;
        configChooser.blueSize = 8;
        configChooser.alphaSize = 8;

        this.application = new MTMVCoreApplication();

        //和application运行环境相关
        View glSurfaceView = null;
        if (application instanceof EditorBinder) {
            EditorBinder binder = (EditorBinder) application;
            glSurfaceView = binder.createView(this.application, configChooser);
        } else if (application instanceof FragmentBinder) {
            FragmentBinder binder = (FragmentBinder) application;
            glSurfaceView = binder.createView(this.application, configChooser);
        } else {
            EditorLog.logDebug("MVEditorImpl", "application type unknown!");
        }

        checkSaveInfo(saveInfo);

        boolean isEnableNativeTouch = playViewInfo.isEnabled();
        EditorLog.logInfo("MVEditorImpl",
            "isEnableNativeTouch: " + isEnableNativeTouch + " OutputWidth: " + saveInfo.getWidth() + " OutputHeight: " + saveInfo
                .getHeight());
        this.application.setIsEnableNativeTouch(isEnableNativeTouch);
        // The value is read as a packed ARGB color and its alpha is dropped: 0xFF336699 gives red
        // 51, green 102 and blue 153.
        int playViewBgColor = playViewInfo.getRight();
        EditorLog.logInfo("MVEditorImpl", "set playViewBgColor:" + playViewBgColor);
        this.application.setBackgroundColor(Color.red(playViewBgColor), Color.green(playViewBgColor), Color.blue(playViewBgColor));

        Context appCxt = context.getApplicationContext();
        MTMVConfig.setLogLevel(MVEditorGlobalConfig.getInstance().getLogLevel());

        playerViewController = new PlayerViewController(appCxt, playViewInfo, this.application, glSurfaceView);
        // The player shares playerEventHandler, so the builder's listeners hear its events.
        player = new MVPlayer(this.application.getPlayer(), playerEventHandler, strategyInfo, saveInfo);

        player.setAndroidApplication(application);
        player.setPlayerViewController(playerViewController);
        player.setTimeConverter(timeConverter);
        this.application.setListener(new MTMVCoreApplication.LifecycleListener() {
            // The callback may arrive on another thread; its work is posted to the main thread so
            // it runs in order with doApply.
            @Override
            public void onCreate(final MTMVCoreApplication application) {

                EditorLog.logInfo("MVEditorImpl", "onApplicationCreated threadName:" + Thread.currentThread().getName());
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set before prepare so doApply no longer defers.
                        editorState.setNativeFrameworkInitialized(true);
                        long costTime = System.currentTimeMillis();
                        // The registration result is only logged; prepare runs whether or not it
                        // succeeded.
                        final boolean isRegisterFilterInfoSuc = doRegisterFilterInfo(filterInfos);
                        costTime = System.currentTimeMillis() - costTime;
                        EditorLog.logInfo("MVEditorImpl", "isRegisterSuccess:" + isRegisterFilterInfoSuc + " cost time:" + costTime);

                        // True after autoPlay, or after a prepare call that came before
                        // initialization.
                        final boolean isInitNeedApply = editorState.isInitNeedApplyAsync();
                        EditorLog.logInfo("MVEditorImpl", "isInitNeedApply:" + isInitNeedApply);
                        if (isInitNeedApply) {
                            prepare();
                        }

                        playerEventHandler.notifyExtraStart();
                    }
                });
            }

            //application onDestroy
            @Override
            public void onDispose(MTMVCoreApplication application) {
                EditorLog.logInfo("MVEditorImpl", "onApplicationDestroyed");
                // The native application is gone, so the player wrapping it is released;
                // releasePlayer nulls the field, so a later onDestroy skips it.
                releasePlayer();
                playerEventHandler.notifyExtraEnd();
            }
        });

        // Components are attached last, after the player and the view controller exist.
        initExtendComponents();
        notifyEditorAttach();
    }

    /**
     * Rounds an odd width or height up by one to make it even and writes it back into saveInfo, so
     * 721 x 1280 becomes 722 x 1280; null is only logged.
     */
    private void checkSaveInfo(MVSaveInfo saveInfo) {
        EditorLog.logInfo("MVEditorImpl", "checkSaveInfo");

        if (saveInfo == null) {
            EditorLog.logDebug("MVEditorImpl", "mvSaveInfo is null");
            return;
        }
        int outputWidth = saveInfo.getWidth();
        if ((outputWidth & 1) != 0) {
            EditorLog.logInfo("MVEditorImpl", "mvSaveInfo outputWidth must be not odd number:" + outputWidth);
            outputWidth++;
            saveInfo.setWidth(outputWidth);
        }
        int outputHeight = saveInfo.getHeight();
        if ((outputHeight & 1) != 0) {
            EditorLog.logInfo("MVEditorImpl", "mvSaveInfo outputHeight must be not odd number:" + outputHeight);
            outputHeight++;
            saveInfo.setHeight(outputHeight);
        }

        EditorLog.logInfo("MVEditorImpl", "mvSaveInfo outputWidth:" + saveInfo.getWidth() + " outputHeight:" + saveInfo.getHeight());
    }

    /**
     * Runs on the executor thread on the async path and on the main thread on the sync path.
     */
    private BaseTimeLineEditor createTimeLine() {
        EditorLog.logInfo("MVEditorImpl", "createTimeLine:" + Thread.currentThread());
        long startTime = System.currentTimeMillis();
        BaseTimeLineEditor timeLineEditor = timeLineFactory.createTimeline(context, this);
        EditorLog.logInfo("MVEditorImpl", "createTimeLine cost time:" + (System.currentTimeMillis() - startTime));

        return timeLineEditor;
    }

    /**
     * Order matters: the shader factory is set on the native timeline, the edit info is applied,
     * components are attached to the native timeline, and only then is everything made editable.
     */
    private void initTimeLineInfo(BaseTimeLineEditor timelineFactory) {
        EditorLog.logInfo("MVEditorImpl", "initTimeLineInfo");

        if (shaderFactoryProvider != null) {
            EditorLog.logInfo("MVEditorImpl", "register filter factory");
            long shaderFactory = shaderFactoryProvider.getTimestamp();
            timelineFactory.getTimeLine().setShaderFactory(shaderFactory);
            // Records the handle of the last applied shader factory.
            shaderFactoryHandle = shaderFactory;
        }

        timelineFactory.setEditInfo(timeLineEditInfo);

        notifyEditorAttachTimeLine(timelineFactory);

        notifyEditorEditable(timelineFactory, true);
    }

    /**
     * Builds one GLShaderParam per filter, with each listed input source placed at its index, and
     * registers the whole list in one call; a null or empty list registers nothing and counts as
     * success.
     */
    private boolean doRegisterFilterInfo(List<FilterInfo> filterInfoList) {
        boolean isRegisterSuc = true;
        EditorLog.logInfo("MVEditorImpl", "doRegisterFilterInfo");
        if (filterInfoList != null && filterInfoList.size() > 0) {
            EditorLog.logInfo("MVEditorImpl", "filter info size: " + filterInfoList.size());
            List<GLShaderParam> glShaderParamList = new LinkedList<>();
            for (FilterInfo filterInfo : filterInfoList) {
                GLShaderParam glShaderParam = new GLShaderParam(filterInfo.getFilterId(), filterInfo.getShaderType());

                List<FilterInputSourceInfo> inputSourceInfoList = filterInfo.getFilterInputSource();
                if (inputSourceInfoList != null) {
                    for (FilterInputSourceInfo inputSourceInfo : inputSourceInfoList) {
                        glShaderParam.setInputSourceAtIndex(
                            inputSourceInfo.getSource(), inputSourceInfo.getIndex(), inputSourceInfo.isEncrypt());
                    }
                }
                glShaderParamList.add(glShaderParam);
            }

            isRegisterSuc = Graphics.registerShaderParam(glShaderParamList);

        } else {
            EditorLog.logInfo("MVEditorImpl", "filter info is empty");
        }

        return isRegisterSuc;
    }

    private void releasePlayer() {

        EditorLog.logInfo("MVEditorImpl", "releasePlayer");

        // Nulling the field makes a second call, whether from onDestroy after onDispose or the
        // reverse, do nothing.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean isPrepared() {
        // Taken from the edit info's enabled flag; DefaultTimeLineFactory reads it once per build.
        return timeLineEditInfo.isEnabled();
    }

    /**
     * Rebuilds the shared converter from the current MV info's videos, starting at 0. Each video
     * gives one segment: its getAlpha value as speed when the edit info is enabled, otherwise the
     * global playback speed, and its getStartTime value as the segment length. With global speed 2
     * and lengths 1000 and 3000, speedTimes become [1000, 4000] and rawTimes [500, 2000].
     */
    private void initTimeConverter(){
        List<VideoMetadata> videoList=MVInfoUtils.getVideoMetadataList(getMVInfo());
        if(videoList.isEmpty()){
            EditorLog.logInfo("MVEditorImpl", "initTimeConverter:no video found");
            return;
        }
        float globalSpeed = timeLineEditInfo.getPlaybackSpeed();
        List<Float> speeds=new LinkedList<>();
        List<Long> duration=new LinkedList<>();
        for(VideoMetadata videoMetadata:videoList){
            if(timeLineEditInfo.isEnabled()){
                speeds.add(videoMetadata.getAlpha());
            }else{
                speeds.add(globalSpeed);
            }
            duration.add(videoMetadata.getStartTime());
        }
        timeConverter.setTimeline(speeds,duration,0);
    }

    @Override
    public TimeConverter getTimeScaler() {
        return timeConverter;
    }

    //region 扩展PlayerComponent事件通知处理
    private void initExtendComponents() {
        EditorLog.logInfo("MVEditorImpl", "initExtendPlayerComponent");
        for (PlayerComponent basePlayerComponent : extendComponents) {
            basePlayerComponent.attach(this);
        }
    }
    //endregion

    //region 扩展EditorComponent事件通知处理
    private void notifyEditorComponentRelease() {
        EditorLog.logInfo("MVEditorImpl", "notifyEditorComponentRelease");
        // Each component is released, then the current timeline editor.
        for (AbsEditorComponent basePlayerComponent : editorComponents) {
            basePlayerComponent.release();
        }
        if (timeLine != null) {
            timeLine.release();
        }
    }

    private void notifyEditorAttach() {
        for (AbsEditorComponent absEditorComponent : editorComponents) {
            absEditorComponent.attachEditor(this);
        }
    }

    /**
     * The timeline editor applies its edit info before the components do.
     */
    private void notifyEditorApply() {
        if (timeLine != null) {
            timeLine.applyEditInfo();
        }
        for (AbsEditorComponent basePlayerComponent : editorComponents) {
            basePlayerComponent.applyEditInfo();
        }
    }

    /**
     * Components receive the native timeline held by the editor, not the editor itself.
     */
    private void notifyEditorAttachTimeLine(BaseTimeLineEditor timelineFactory) {
        EditorLog.logInfo("MVEditorImpl", "notifyEditorAttachTimeLine:");
        for (AbsEditorComponent absEditorComponent : editorComponents) {
            absEditorComponent.attachTimeLine(timelineFactory.getTimeLine());
        }
    }

    /**
     * The editor may be null before the first prepare; the components are updated regardless.
     */
    private void notifyEditorEditable(BaseTimeLineEditor timelineFactory, boolean isEditable) {
        EditorLog.logInfo("MVEditorImpl", "notifyEditorComponentEditable:" + isEditable);
        if (timelineFactory != null) {
            timelineFactory.setEditable(isEditable);
        }
        for (AbsEditorComponent basePlayerComponent : editorComponents) {
            basePlayerComponent.setEditable(isEditable);
        }
    }

    /**
     * Called while the old timeline still exists, so components can detach before it is released.
     */
    private void notifyEditorInvalidTimeLine() {
        EditorLog.logInfo("MVEditorImpl", "notifyEditorComponentInvalidTimeLine:");
        for (AbsEditorComponent absEditorComponent : editorComponents) {
            absEditorComponent.detachTimeLineForReCreate();
        }
    }
    //endregion

    class PrepareOnMainRunnable implements Runnable {
        /**
         * The new editor; run installs it, or releases it if the task was canceled.
         */
        private BaseTimeLineEditor timeLine;
        private volatile boolean mIsCanceled;
        /**
         * Set only after the player has been prepared; setSource and onDestroy skip canceling a
         * runnable once this is true.
         */
        private boolean prepared;
        private boolean rebuild;

        PrepareOnMainRunnable(BaseTimeLineEditor timeLine, boolean isRebuild) {
            this.timeLine = timeLine;
            this.rebuild = isRebuild;
        }

        @Override
        public void run() {
            EditorLog.logInfo("MVEditorImpl", "PrepareOnMainRunnable run");
            // A canceled runnable releases the editor it carries, since nothing else holds it.
            if (isCanceled()) {
                EditorLog.logInfo("MVEditorImpl", "PrepareOnMainRunnable is mIsCanceled");
                timeLine.release();
                return;
            }
            EditorLog.logInfo("MVEditorImpl", "initAndPrepareOnUIThread run");
            // 切换timeline后通知各组件应用编辑信息，再让player使用新的timeline
            switchTimeLine(timeLine);
            notifyEditorApply();
            // The field now points at this runnable's editor, assigned at the end of
            // switchTimeLine.
            player.setMVTimeLine(MVEditorImpl.this.timeLine.getTimeLine());
            player.prepare(false);
            prepared = true;
            EditorLog.logInfo("MVEditorImpl", "PrepareOnMainRunnable run is finish");
            editorState.setReleased(false);
        }

        /**
         * For the old editor, components detach, the editor is released and the field is cleared.
         * The converter is rebuilt before initTimeLineInfo so component hooks already see the new
         * segments, and the field is assigned last.
         */
        private void switchTimeLine(BaseTimeLineEditor timeLine) {
            EditorLog.logInfo("MVEditorImpl", "switchTimeLine");
            if (MVEditorImpl.this.timeLine != null) {
                EditorLog.logInfo("MVEditorImpl", "release old timeline editor");
                notifyEditorInvalidTimeLine();
                MVEditorImpl.this.timeLine.release();
                MVEditorImpl.this.timeLine = null;
            }

            initTimeConverter();

            initTimeLineInfo(timeLine);

            MVEditorImpl.this.timeLine = timeLine;
        }

        public boolean isCanceled() {
            return mIsCanceled;
        }

        public void setCanceled(boolean canceled) {
            EditorLog.logInfo("MVEditorImpl", "setCanceled:" + canceled);
            mIsCanceled = canceled;
        }

        public boolean isPrepared() {
            return prepared;
        }
    }

    /**
     * Background half of an async prepare: it stops the player, builds a timeline off the main
     * thread and posts it back. The canceled flag is checked before building, after building and
     * again on the main thread; each later check releases the built editor so it is not left
     * unused.
     */
    class CreateTimeLineRunnable implements Runnable {
        private volatile boolean mIsCanceled;
        private boolean rebuild;

        public CreateTimeLineRunnable(boolean rebuild) {
            this.rebuild = rebuild;
        }

        @Override
        public void run() {
            EditorLog.logInfo("MVEditorImpl", "CreateTimeLineRunnable run");
            if (mIsCanceled) {
                EditorLog.logInfo("MVEditorImpl", "CreateTimeLineRunnable is canceled");
                return;
            }

            MVPlayer player = getPlayer();
            if (player != null) {
                player.stop();
            }

            final BaseTimeLineEditor timeLineEditor = createTimeLine();

            if (mIsCanceled) {
                EditorLog.logInfo("MVEditorImpl", "CreateTimeLineRunnable is canceled");
                timeLineEditor.release();
                EditorLog.logInfo("MVEditorImpl", "timelineEditor release");
                return;
            }

            // initAndPrepareOnUIThread posts again, so installing happens in a second main-thread
            // step, where PrepareOnMainRunnable checks its own flag.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsCanceled) {
                        EditorLog.logInfo("MVEditorImpl", "CreateTimeLineRunnable is canceled");
                        timeLineEditor.release();
                        return;
                    }
                    initAndPrepareOnUIThread(timeLineEditor, rebuild);
                }
            });
        }

        public void setCanceled(boolean canceled) {
            mIsCanceled = canceled;
        }
    }

}
