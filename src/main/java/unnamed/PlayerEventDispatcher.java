/*
 * Fans out editor events to registered listeners, keeping one list per kind of event: play, save,
 * view, stop-begin, seek and extra. Components register through the add methods, and the editor
 * side calls the matching notify method. Most notify methods deliver on the main thread: called on
 * it, they loop over the list at once, otherwise they post a Runnable through ThreadUtils that
 * loops later. Save progress, seek complete, extra and stop-begin events instead run on the
 * calling thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class PlayerEventDispatcher {

    private static final String TAG = "PlayerEventDispatcher";

    /**
     * Plain ArrayLists with no duplicate check, so a listener added twice is called twice per
     * event. A callback must not add or remove listeners on the list being looped over, as the
     * for-each loop would then throw ConcurrentModificationException.
     */
    private final List<SaveListener> saveListeners = new ArrayList<>();
    private final List<PlayListener> playListeners = new ArrayList<>();
    private final List<ViewListener> viewListeners = new ArrayList<>();
    private final List<StopBeginListener> playerEventListeners = new ArrayList<>();
    /**
     * Holds OnPlayerStateListener instances; only onSeekComplete is called on them here.
     */
    private final List<OnPlayerStateListener> seekListeners = new ArrayList<>();
    /**
     * Package-visible, unlike the other lists, so code in this package can reach it directly.
     */
    final List<ExtraListener> extraListeners = new ArrayList<>();

    /**
     * A null or empty list is only logged; the elements themselves are added without a null check.
     */
    public void addSaveListeners(List<SaveListener> listeners) {
        if (listeners != null && !listeners.isEmpty()) {
            saveListeners.addAll(listeners);
        } else {
            EditorLog.logInfo(TAG, "addOnSaveListeners is null");
        }
    }

    /**
     * Null is logged and ignored.
     */
    public void addSaveListener(SaveListener listener) {
        if (listener == null) {
            EditorLog.logInfo(TAG, "addOnSaveListener is null");
        } else {
            saveListeners.add(listener);
        }
    }

    public void addPlayListeners(List<PlayListener> listeners) {
        if (listeners != null && !listeners.isEmpty()) {
            playListeners.addAll(listeners);
        } else {
            EditorLog.logInfo(TAG, "addOnPlayListeners is null");
        }
    }

    public void addPlayListener(PlayListener listener) {
        if (listener == null) {
            EditorLog.logInfo(TAG, "addOnPlayerPlayListener is null");
        } else {
            playListeners.add(listener);
        }
    }

    /**
     * View listeners can only be added as a list; a null or empty list is logged and ignored.
     */
    public void addViewListeners(List<ViewListener> listeners) {
        if (listeners != null && !listeners.isEmpty()) {
            viewListeners.addAll(listeners);
        } else {
            EditorLog.logInfo(TAG, "addOnPlayerViewChangedListeners is null");
        }
    }

    public void addPlayerEventListener(StopBeginListener listener) {
        if (listener == null) {
            EditorLog.logInfo(TAG, "addOnPlayerEventListener is null");
        } else {
            playerEventListeners.add(listener);
        }
    }

    /**
     * Unlike the save, play and view variants, an empty list is accepted silently and only null is
     * logged.
     */
    public void addSeekListeners(List<OnPlayerStateListener> listeners) {
        if (listeners == null) {
            EditorLog.logInfo(TAG, "addOnSeekCompleteListeners is null");
        } else {
            seekListeners.addAll(listeners);
        }
    }

    /**
     * Same null-only check as addSeekListeners.
     */
    public void addExtraListeners(List<ExtraListener> listeners) {
        if (listeners == null) {
            EditorLog.logInfo(TAG, "addOnSeekCompleteListeners is null");
        } else {
            extraListeners.addAll(listeners);
        }
    }

    /**
     * On the main thread the listeners run before this returns. Elsewhere the Runnable reads
     * playListeners only when it runs, so listeners added or cleared in between change who gets
     * called.
     */
    public void notifyPlayPrepared() {
        EditorLog.logInfo(TAG, "notifyPlayPrepared");
        if (ThreadUtils.isMainThread()) {
            if (playListeners.isEmpty()) {
                EditorLog.logInfo(TAG, "listeners is empty");
            } else {
                // Listeners are called in the order they were added.
                for (PlayListener listener : playListeners) {
                    listener.onPlayPrepared();
                }
            }
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (playListeners.isEmpty()) {
                        EditorLog.logInfo(TAG, "listeners is empty");
                    } else {
                        for (PlayListener listener : playListeners) {
                            listener.onPlayPrepared();
                        }
                    }
                }
            });
        }
    }

    /**
     * Same main-thread routing as notifyPlayPrepared, but the log line is written on whichever
     * thread delivers.
     */
    public void notifyPlayStart() {
        if (ThreadUtils.isMainThread()) {
            EditorLog.logInfo(TAG, "notifyPlayStart");
            if (playListeners.isEmpty()) {
                EditorLog.logInfo(TAG, "listeners is empty");
            } else {
                for (PlayListener listener : playListeners) {
                    listener.onPlayStart2();
                }
            }
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    EditorLog.logInfo(TAG, "notifyPlayStart");
                    if (playListeners.isEmpty()) {
                        EditorLog.logInfo(TAG, "listeners is empty");
                    } else {
                        for (PlayListener listener : playListeners) {
                            listener.onPlayStart2();
                        }
                    }
                }
            });
        }
    }

    public void notifyPlayPause() {
        // Built on every call, but only posted when called off the main thread; on the main thread
        // the loop below runs inline instead.
        final Runnable pauseRunnable = new Runnable() {
            @Override
            public void run() {
                EditorLog.logInfo(TAG, "notifyPlayPause post run");
                if (playListeners.isEmpty()) {
                    EditorLog.logInfo(TAG, "listeners is empty");
                } else {
                    for (PlayListener listener : playListeners) {
                        listener.onPlayPause2();
                    }
                }
            }
        };
        if (ThreadUtils.isMainThread()) {
            EditorLog.logInfo(TAG, "notifyPlayPause");
            if (playListeners.isEmpty()) {
                EditorLog.logInfo(TAG, "listeners is empty");
            } else {
                for (PlayListener listener : playListeners) {
                    listener.onPlayPause2();
                }
            }
        } else {
            ThreadUtils.runOnMainThread(pauseRunnable);
        }
    }

    public void notifyPlayEnd() {
        EditorLog.logInfo(TAG, "notifyPlayEnd");

        if (ThreadUtils.isMainThread()) {
            if (playListeners.isEmpty()) {
                EditorLog.logInfo(TAG, "listeners is empty");
            } else {
                for (PlayListener listener : playListeners) {
                    listener.onPlayEnd2();
                }
            }
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (playListeners.isEmpty()) {
                        EditorLog.logInfo(TAG, "listeners is empty");
                    } else {
                        for (PlayListener listener : playListeners) {
                            listener.onPlayEnd2();
                        }
                    }
                }
            });
        }
    }

    public void notifyPlayerSaveStart() {
        EditorLog.logInfo(TAG, "notifyPlayerSaveStart");
        if (ThreadUtils.isMainThread()) {
            if (saveListeners.isEmpty()) {
                EditorLog.logInfo(TAG, "listeners is empty");
            } else {
                for (SaveListener listener : saveListeners) {
                    listener.onSaveStart();
                }
            }
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (saveListeners.isEmpty()) {
                        EditorLog.logInfo(TAG, "listeners is empty");
                    } else {
                        for (SaveListener listener : saveListeners) {
                            listener.onSaveStart();
                        }
                    }
                }
            });
        }
    }

    public void notifyPlayerSaveComplete() {
        EditorLog.logInfo(TAG, "notifyPlayerSaveComplete");

        if (ThreadUtils.isMainThread()) {
            if (saveListeners.isEmpty()) {
                EditorLog.logInfo(TAG, "listeners is empty");
            } else {
                for (SaveListener listener : saveListeners) {
                    listener.onSaveComplete();
                }
            }
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (saveListeners.isEmpty()) {
                        EditorLog.logInfo(TAG, "listeners is empty");
                    } else {
                        for (SaveListener listener : saveListeners) {
                            listener.onSaveComplete();
                        }
                    }
                }
            });
        }
    }

    /**
     * resultCode is final so the posted Runnable can capture it and pass the same code to every
     * listener.
     */
    public void notifyPlayerSaveFailed(final int resultCode) {
        EditorLog.logInfo(TAG, "notifyPlayerSaveFailed");
        if (ThreadUtils.isMainThread()) {
            if (saveListeners.isEmpty()) {
                EditorLog.logInfo(TAG, "listeners is empty");
            } else {
                for (SaveListener listener : saveListeners) {
                    listener.onSaveFailed(resultCode);
                }
            }
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (saveListeners.isEmpty()) {
                        EditorLog.logInfo(TAG, "notifyPlayerSaveFailed listeners is empty");
                    } else {
                        for (SaveListener listener : saveListeners) {
                            listener.onSaveFailed(resultCode);
                        }
                    }
                }
            });
        }
    }

    /**
     * Empty lists are skipped without logging. currPos and duration are captured, so a delayed
     * Runnable passes the values from the time of the call.
     */
    public void notifyPlayProgress(final long currPos, final long duration) {
        if (ThreadUtils.isMainThread()) {
            if (!playListeners.isEmpty()) {
                for (PlayListener listener : playListeners) {
                    listener.onPlayProgress(currPos, duration);
                }
            }
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (!playListeners.isEmpty()) {
                        for (PlayListener listener : playListeners) {
                            listener.onPlayProgress(currPos, duration);
                        }
                    }

                }
            });
        }
    }

    /**
     * Unlike the save start, complete and failed events, this one is not moved to the main thread:
     * listeners run on whatever thread reports save progress.
     */
    public void notifyPlayerSaveProgress(long progress, long duration) {
        if (!saveListeners.isEmpty()) {
            for (SaveListener listener : saveListeners) {
                listener.onSaveProgress(progress, duration);
            }
        }
    }

    public void notifyPlayerViewRenderReady() {
        EditorLog.logInfo(TAG, "notifyPlayerViewRenderReady");
        if (ThreadUtils.isMainThread()) {
            if (viewListeners.isEmpty()) {
                EditorLog.logInfo(TAG, "listeners is empty");
            } else {
                for (ViewListener listener : viewListeners) {
                    listener.onViewRenderReady();
                }
            }
        } else {
            // The posted Runnable logs an extra "post run" line, so inline and deferred delivery
            // show up differently in the log.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    EditorLog.logInfo(TAG, "notifyPlayerViewRenderReady post run");
                    if (viewListeners.isEmpty()) {
                        EditorLog.logInfo(TAG, "listeners is empty");
                    } else {
                        for (ViewListener listener : viewListeners) {
                            listener.onViewRenderReady();
                        }
                    }
                }
            });

        }
    }

    /**
     * Seek and extra events are delivered at once on the caller's thread, with no log for an empty
     * list.
     */
    public void notifySeekComplete() {
        for (OnPlayerStateListener listener : seekListeners) {
            listener.onSeekComplete();
        }
    }

    public void notifyExtraStart() {
        for (ExtraListener listener : extraListeners) {
            listener.onExtraStart();
        }
    }

    public void notifyExtraEnd() {
        for (ExtraListener listener : extraListeners) {
            listener.onExtraEnd();
        }
    }

    /**
     * Also runs at once on the caller's thread; its log text reads notifyPlayerEventStopBegin.
     */
    public void notifyPlayerStopBegin() {
        EditorLog.logInfo(TAG, "notifyPlayerEventStopBegin");
        if (playerEventListeners.isEmpty()) {
            EditorLog.logInfo(TAG, "listeners is empty");
        } else {
            for (StopBeginListener listener : playerEventListeners) {
                listener.onStopBegin();
            }
        }
    }

    /**
     * Empties the save, play, view, stop-begin and seek lists; Runnables already posted then find
     * their list empty and deliver nothing.
     */
    public void clearListeners() {
        saveListeners.clear();
        playListeners.clear();
        viewListeners.clear();
        playerEventListeners.clear();
        seekListeners.clear();
    }
}
