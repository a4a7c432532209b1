/*
 * Tracks an app's pages from change messages delivered as ContentProvider calls and derives an
 * app-level state from them. insert parses a "group:child" key and routes create, destroy, start
 * and stop to handlers. Each handler updates a shared per-page counter store, feeds a PageRecord
 * to the page queue and passes the queue's resulting state to changeAppState, which broadcasts
 * recognized transitions. A stop that finds exactly one active page is deferred by one second, so
 * a following start or destroy can apply it first. delete takes crash reports, records a crash
 * event and closes every page of the given group.
 */
package com.renvozo.library.analytics.core.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.util.SparseIntArray;

import unnamed.AppAnalyzerImpl;
import unnamed.CrashReport;
import unnamed.EventReporter;
import unnamed.Logger3;
import unnamed.NestedSparseIntStore;
import unnamed.PageRecord;
import unnamed.ProviderUris;
import unnamed.TaskExecutor2;

/**
 * ContentProvider 来接受页面的变更信息
 */
public final class ActivityTaskProvider extends ContentProvider {

    private static final String TAG = "ActivityTaskProvider";
    /**
     * Static, so the page counts are shared by every provider instance in the process. The
     * handlers write 1 on create and stop and 2 on start.
     */
    private static final NestedSparseIntStore pageTracker = new NestedSparseIntStore();
    private static final AppAnalyzerImpl pageQueue = new AppAnalyzerImpl();
    /**
     * This is the last state returned by the page queue, and changeAppState compares each new
     * state against it.
     */
    private static int appState = 0;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Holds the deferred stop still waiting to run. PageInvisibleDelayRunnable's constructor sets
     * it and its run clears it, both under this provider's monitor.
     */
    private Runnable pendingRunnable;

    @Override
    public boolean onCreate() {
        Log.i(TAG, "On Create with pid:" + android.os.Process.myPid());
        final String authority = ProviderUris.getAuthority(getContext());
        // Codes 1 to 4 are served by insert and 5 only by delete. Any other path matches
        // UriMatcher.NO_MATCH (-1).
        uriMatcher.addURI(authority, "create", 1);
        uriMatcher.addURI(authority, "destroy", 2);
        uriMatcher.addURI(authority, "start", 3);
        uriMatcher.addURI(authority, "stop", 4);
        uriMatcher.addURI(authority, "crash", 5);
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final int actionCode = uriMatcher.match(uri);
        Logger3.debugFormat(TAG, "OnAction:%s with:%s", actionCode, uri);
        // The key must be two integers joined by a colon: "3:7" gives group 3 and child 7. A
        // missing key, a missing colon or a non-number throws before any state changes.
        final String key = uri.getQueryParameter("key");
        final String[] items = key.split(":");
        final int properGroup = Integer.parseInt(items[0]);
        final int properChild = Integer.parseInt(items[1]);
        final Uri result;
        switch (actionCode) {
            case 1:
                result = onPageCreate(properGroup, properChild, values);
                break;
            case 2:
                result = onPageDestroy(properGroup, properChild, values);
                break;
            case 3:
                result = onPageStart(properGroup, properChild, values);
                break;
            case 4:
                result = onPageStop(properGroup, properChild, values);
                break;
            // Crash (5) and unmatched URIs land here, because crash messages are handled by
            // delete.
            default:
                throw new UnsupportedOperationException("Unsupported URL " + uri);
        }
        return result;
    }

    /**
     * Maps the old and new state to a message code: 0→1 gives 101, 1→2 gives 102, 2→1 gives 103
     * and 1→0 gives 104. An unchanged state gives 0 and is not broadcast. Anything else, for
     * example 0→2, gives -1, which is only logged as a warning.
     */
    private void changeAppState(final int newState) {
        final int lastState = appState;
        // The new state is stored before the code is worked out, so even an unrecognized
        // transition becomes the baseline for the next call.
        appState = newState;
        int message;
        if (newState == lastState) {
            message = 0;
        } else if (lastState == 0 && newState == 1) {
            message = 101;
        } else if (lastState == 1 && newState == 2) {
            message = 102;
        } else if (lastState == 2 && newState == 1) {
            message = 103;
        } else if (lastState == 1 && newState == 0) {
            message = 104;
        } else {
            message = -1;
        }
        if (message == -1) {
            Logger3.warn(TAG, String.format("App ChangedState calculate warring with:[%s, %s]", lastState, newState));
        } else {
            Logger3.debugFormat(TAG, "App ChangedState with:[%s, %s]->[%s]", lastState, newState, message);
            if (message != 0) {
                notifyStateChange(message);
            }
        }
    }

    /**
     * The returned Uri reports the total counts before and after the change as prevSize and
     * nowSize. The tracker's returned value becomes prevState and the handler's new page value
     * becomes nowState.
     */
    private Uri buildReturnUri(final int size, final int length, final int component, final int state) {
        final String uriString = ProviderUris.buildUri(getContext(), "return");
        return Uri.parse(uriString).buildUpon()
                .appendQueryParameter("prevSize", String.valueOf(size))
                .appendQueryParameter("nowSize", String.valueOf(length))
                .appendQueryParameter("prevState", String.valueOf(component))
                .appendQueryParameter("nowState", String.valueOf(state))
                .build();
    }

    private PageRecord buildRecord(final int component, final int size, final int length, final int state,
                                   final int category, final ContentValues values) {
        // getAsLong returns a boxed Long, so a missing time entry throws NullPointerException on
        // unboxing. delete fills the time, name and intent keys before calling the handlers.
        final long time = values.getAsLong("time");
        final String name = values.getAsString("name");
        final String innerName = values.getAsString("intent");
        return new PageRecord(size, length, state, category, component, name, innerName, time);
    }

    private Uri onPageCreate(final int group, final int child, final ContentValues values) {
        final NestedSparseIntStore tracker = pageTracker;
        final int size = tracker.totalCount();
        // Totals are read just before and just after the swap so the returned Uri can report both.
        final int state = tracker.swapCount(group, child, 1, 0);
        final int length = tracker.totalCount();
        final PageRecord record = buildRecord(child, size, length, state, 1, values);
        final int changedState = pageQueue.onPageOpened(record);
        changeAppState(changedState);
        return buildReturnUri(size, length, state, 1);
    }

    private Uri onPageDestroy(final int group, final int child, final ContentValues values) {
        final NestedSparseIntStore tracker = pageTracker;
        final int size = tracker.totalCount();
        final int state = tracker.removeCount(group, child, 0);
        final int length = tracker.totalCount();
        // A pending deferred stop is applied after this page's count is removed but before the
        // queue closes the page, so the queue sees the stop first.
        flushPendingRunnable("onDestroy");
        final PageRecord record = buildRecord(child, size, length, state, 0, values);
        final int changedState = pageQueue.onPageClosed(record);
        changeAppState(changedState);
        return buildReturnUri(size, length, state, 0);
    }

    private Uri onPageStart(final int group, final int child, final ContentValues values) {
        final NestedSparseIntStore tracker = pageTracker;
        final int size = tracker.totalCount();
        final int state = tracker.swapCount(group, child, 2, 0);
        final int length = tracker.totalCount();
        final PageRecord record = buildRecord(child, size, length, state, 2, values);
        final int changedState = pageQueue.onActivityStarted(record);
        changeAppState(changedState);
        // Here the pending stop runs after the start has been recorded, whereas destroy flushes
        // before closing.
        flushPendingRunnable("onStart");
        return buildReturnUri(size, length, state, 2);
    }

    private Uri onPageStop(final int group, final int child, final ContentValues values) {
        final NestedSparseIntStore tracker = pageTracker;
        final int size = tracker.totalCount();
        final int state = tracker.swapCount(group, child, 1, 0);
        final int length = tracker.totalCount();
        final PageRecord record = buildRecord(child, size, length, state, 1, values);
        // Only when exactly one page is active is the stop deferred; with any other count the stop
        // is applied at once.
        final int count = pageQueue.getActiveCount();
        if (count == 1) {
            // Delay the stop so a quickly following start or destroy can flush it first
            Logger3.infoFormat(TAG, "PageInvisibleDelayRunnable submit with:[%s]", record);
            final Runnable target = new PageInvisibleDelayRunnable(record);
            // The constructor has already replaced any earlier pending runnable, so an earlier one
            // still queued will find itself superseded and do nothing.
            TaskExecutor2.getInstance().postDelayed(target, 1000L);
        } else {
            final int changedState = pageQueue.onActivityStopped(record);
            changeAppState(changedState);
        }
        // The returned Uri reports nowState 1 even when the queue update is deferred.
        return buildReturnUri(size, length, state, 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result;
        final int type = uriMatcher.match(uri);
        Logger3.debugFormat(TAG, "OnDelete:%s with:%s", type, uri);
        final String key = uri.getQueryParameter("key");
        int group;
        try {
            // parseInt also throws NumberFormatException for a missing key, so that case returns
            // -1 as well.
            group = Integer.parseInt(key);
            // Group 0 is rejected, and so is any path other than crash; both return -2.
            if (group == 0
                    || type != 5) {
                return -2;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        final String summary = uri.getQueryParameter("summary");
        final String detail = uri.getQueryParameter("detail");
        // The crash event is recorded only when both summary and detail are present, but page
        // cleanup runs either way.
        if (summary != null && detail != null) {
            final CrashReport crash =
                    new CrashReport.CrashReportBuilder()
                            .setEventName("crash_info")
                            .setTime(System.currentTimeMillis())
                            .setEventType(5)
                            .setTrackId(1)
                            .addParam("summary", summary)
                            .addParam("detail", detail).build();
            EventReporter.insertEvent(getContext(), crash);
        }
        final NestedSparseIntStore tracker = pageTracker;
        // A null result means the store has no entries for this group, and 0 is returned.
        final SparseIntArray component = tracker.getCounts(group);
        if (component != null) {
            final ContentValues innerValues = new ContentValues();
            // These synthetic values supply the time, name and intent keys that buildRecord reads.
            innerValues.put("time", System.currentTimeMillis());
            innerValues.put("name", "");
            innerValues.put("intent", "");
            int child, state;
            // The size is taken before the loop, so the return value counts every entry the group
            // held, including ones that were only removed.
            result = component.size();
            for (int i = 0; i < result; i++) {
                child = component.keyAt(i);
                state = component.valueAt(i);
                // Entries in state 0 are dropped without any queue event. Started pages (2) get a
                // stop and then a destroy, like a normal close. Any other state gets only a
                // destroy.
                if (state == 0) {
                    tracker.removeCount(group, child, 0);
                } else {
                    if (state == 2) {
                        // If this stop is deferred because exactly one page is active, the destroy
                        // that follows flushes it at once.
                        onPageStop(group, child, innerValues);
                    }
                    onPageDestroy(group, child, innerValues);
                }
            }
            Logger3.infoFormat(TAG, "Destroy %s page on crash.", result);
        } else {
            result = 0;
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Observers of the notify Uri receive the message code as its key parameter, for example
     * key=101 for the 0→1 transition. Nothing is sent when there is no context.
     */
    private void notifyStateChange(final int code) {
        final Context context = getContext();
        if (context != null) {
            final String u = ProviderUris.buildUri(getContext(), "notify");
            final Uri uri = Uri.parse(u)
                    .buildUpon()
                    .appendQueryParameter("key", String.valueOf(code))
                    .build();
            final ContentResolver resolver = context.getContentResolver();
            resolver.notifyChange(uri, null);
        }
    }

    /**
     * Double-checked under the provider lock; the runnable's own run clears pendingRunnable, and
     * remove keeps the executor from running it a second time.
     */
    private void flushPendingRunnable(final String m) {
        // The unlocked first check avoids taking the monitor when nothing is pending.
        if (pendingRunnable != null) {
            synchronized (this) {
                if (pendingRunnable != null) {
                    TaskExecutor2.getInstance().remove(pendingRunnable);
                    Logger3.infoFormat(TAG, "PageInvisibleDelayRunnable ahead with:[%s]", m);
                    final Runnable target = pendingRunnable;
                    // This runs synchronously while holding the monitor. run takes the same
                    // monitor again, which Java allows, so it finds itself pending, clears the
                    // field and applies the stop.
                    target.run();
                }
            }
        }
    }

    /**
     * Carries one stop record. Because each instance registers itself in its constructor, only the
     * last one constructed does any work when run.
     */
    class PageInvisibleDelayRunnable implements Runnable {

        private final PageRecord record;

        PageInvisibleDelayRunnable(PageRecord r) {
            this.record = r;
            synchronized (ActivityTaskProvider.this) {
                pendingRunnable = this;
            }
        }

        @Override
        public void run() {
            synchronized (ActivityTaskProvider.this) {
                // A newer instance or a flush has already replaced or cleared the field, so this
                // instance returns without touching the queue.
                if (pendingRunnable != this) {
                    Logger3.warn(TAG, "PageInvisibleDelayRunnable cancel:[Cache isn't self!]");
                    return;
                } else {
                    pendingRunnable = null;
                }
            }
            // When the executor runs this, the queue update and state change happen after the
            // monitor is released. A flush runs it while the monitor is still held.
            Logger3.debugFormat(TAG, "PageInvisibleDelayRunnable real operation:[%s]", record);
            final AppAnalyzerImpl nodes = pageQueue;
            final int state = nodes.onActivityStopped(record);
            changeAppState(state);
        }
    }

}
