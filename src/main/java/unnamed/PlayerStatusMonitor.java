/*
 * Relays the MV editor's player, save and view callbacks to the record-finish screen. Save
 * progress and results go to the VideoSaveListener, while render readiness and preview preparation
 * refresh or reset the editor view, which is held weakly. The save-start, complete and failed
 * callbacks toggle the saving flag, and it gates which progress callbacks are forwarded.
 * setController and setSaveListener must be called before the editor reports anything, because
 * both fields are dereferenced without null checks.
 */
package unnamed;

import com.renvozo.library.media.player.MVPlayer;

import java.lang.ref.WeakReference;

public class PlayerStatusMonitor implements PlayListener, SaveListener, ViewListener {
    /**
     * Read from the player on the first preview-mode prepare callback; null means it has not been
     * read yet.
     */
    private Long duration;
    /**
     * True only between onSaveStart and onSaveComplete or onSaveFailed.
     */
    private boolean saving;
    /**
     * When true, onPlayPrepared starts playback, because the controller builds the editor with
     * auto play turned off.
     */
    private boolean autoStart;
    private RecordFinishMVEditorController controller;
    private boolean hasPrepared = false;

    private VideoSaveListener saveListener;

    @Override
    public void onViewRenderReady() {
        PartyLog.debug("PlayerStatusMonitor", "onPlayerViewRenderReady->");
        // The view may have been collected, so both a missing reference and a cleared one skip the
        // refresh.
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().refreshList();
        }
    }

    @Override
    public void onPlayProgress(long currentPositionInMs, long totalDurationInMs) {
    }

    @Override
    public void onSaveProgress(long processedTimeInMs, long totalTimeInMs) {
        // Progress that arrives before onSaveStart or after a result has been reported is dropped.
        if (saving) {
            saveListener.onSaveProgress(processedTimeInMs, totalTimeInMs);
        }
    }

    @Override
    public void onSaveStart() {
        PartyLog.debug("PlayerStatusMonitor", "onPlayerSaveStart");
        saving = true;
    }

    @Override
    public void onSaveFailed(int errorCode) {
        PartyLog.debug("PlayerStatusMonitor", "onPlayerSaveFailed->errorCode:" + errorCode);
        // The flag is cleared before the listener is notified, so any late progress callbacks are
        // ignored.
        saving = false;
        saveListener.onSaveResult(false);
    }

    @Override
    public void onSaveComplete() {
        PartyLog.debug("PlayerStatusMonitor", "onPlayerSaveComplete->");
        saving = false;
        saveListener.onSaveResult(true);
    }

    /**
     * Held weakly so the monitor does not keep the view alive.
     */
    private WeakReference<RecordFinishContract.RecordFinishEditorView> viewRef;

    @Override
    public void onPlayPrepared() {
        // A prepare callback during a save only logs, so playback start, duration capture and the
        // view reset happen only in preview mode.
        if (controller.getMVPlayer() != null && controller.getMVPlayer().isSaveMode()) {
            PartyLog.debug("PlayerStatusMonitor", "onPlayerPrepared->isSaveMode");
        } else {
            PartyLog.debug("PlayerStatusMonitor", "onPlayerPrepared->");
            MVPlayer player = controller.getMVPlayer();
            if (player != null) {
                // 只有自动播放时才在这里开始播放
                if (autoStart) {
                    player.start();
                }

                // Later prepare callbacks keep the first value.
                if (duration == null) {
                    duration = player.getDuration();
                    ToastUtils.show("VideoDuration:" + duration);
                }
            }

            if (viewRef != null && viewRef.get() != null) {
                if (!hasPrepared) {
                    hasPrepared = true;
                }

                viewRef.get().resetView();
            }
        }
    }

    @Override
    public void onPlayStart2() {
        // Start, pause and end callbacks only log, using a different message in save mode.
        if (controller.getMVPlayer() != null && controller.getMVPlayer().isSaveMode()) {
            PartyLog.debug("PlayerStatusMonitor", "onPlayStart->isSaveMode");
        } else {
            PartyLog.debug("PlayerStatusMonitor", "onPlayStart:");
        }
    }

    @Override
    public void onPlayPause2() {
        if (controller.getMVPlayer() != null && controller.getMVPlayer().isSaveMode()) {
            PartyLog.debug("PlayerStatusMonitor", "onPlayPause->isSaveMode");
        } else {
            PartyLog.debug("PlayerStatusMonitor", "onPlayPause:");
        }
    }

    @Override
    public void onPlayEnd2() {
        if (controller.getMVPlayer() != null && controller.getMVPlayer().isSaveMode()) {
            PartyLog.debug("PlayerStatusMonitor", "onPlayEnd->isSaveMode");
        } else {
            PartyLog.debug("PlayerStatusMonitor", "onPlayEnd->");
        }
    }

    public void setController(RecordFinishMVEditorController controller) {
        this.controller = controller;
    }

    public void setView(RecordFinishContract.RecordFinishEditorView view) {
        // Each call replaces the reference, and passing null gives a reference whose get() is
        // null, so view callbacks are skipped.
        this.viewRef = new WeakReference<>(view);
    }

    public void setSaveListener(VideoSaveListener saveListener) {
        this.saveListener = saveListener;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

}
