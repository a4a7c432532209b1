/*
 * Base activity that tracks its resumed state and owns a main-thread Handler whose pending work is
 * dropped on destroy. It lets registered BaseFragments intercept the back button in priority
 * order. Fragments opt in through BaseFragment.shouldAttachToActivity, which calls addFragment and
 * removeFragment on attach and detach. Static click throttling and toast helpers follow the same
 * shape as in BaseFragment.
 */
package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    /**
     * Shared by every BaseActivity subclass, so a click in one activity affects the throttle in
     * another; BaseFragment keeps its own.
     */
    private static long lastClickTime;
    private final String className = getClass().getName();
    protected boolean resumed;
    protected Handler handler = new Handler(Looper.getMainLooper());
    private List<BaseFragment> fragments;
    /**
     * Sorts by descending priority. For priorities 3 and -1 the comparison gives -1 - 3 = -4,
     * placing 3 first.
     */
    private Comparator<BaseFragment> priorityComparator = (fragment, fragment2) ->
            fragment2.getPriority() - fragment.getPriority();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so subclasses have to call
        // setContentView after super.onCreate.
        if (Build.VERSION.SDK_INT > 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
        PartyLog.debug(className, "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every queued callback so delayed posts don't run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // An open dialog takes the back press first. Otherwise fragments are asked from highest
        // priority down, and the first that consumes it ends the loop. Only if none does is the
        // default back behaviour run. The sort reorders the stored list in place.
        if (!DonHelper.dismissIfShowing(this)) {
            boolean consumed = false;
            if (fragments != null && !fragments.isEmpty()) {
                Collections.sort(fragments, priorityComparator);

                for (int i = 0, size = fragments.size(); i < size; i++) {
                    if (fragments.get(i).consumesBackPress()) {
                        consumed = true;
                        break;
                    }
                }
            }
            if (!consumed) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Creates the list lazily and skips fragments already present, so repeated registration keeps
     * one entry.
     */
    public void addFragment(BaseFragment fragment) {
        if (fragments == null) {
            fragments = new ArrayList<>(5);
        }
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }
    }

    public void removeFragment(BaseFragment fragment) {
        if (fragments != null) {
            fragments.remove(fragment);
        }
    }

    /**
     * Positive delays go through the handler. Zero or negative delays run at once when already on
     * the UI thread, and are queued otherwise.
     */
    public void postOnUiThread(Runnable runnable, long delayMillis) {
        if (delayMillis > 0) {
            handler.postDelayed(runnable, delayMillis);
        } else {
            super.runOnUiThread(runnable);
        }
    }

    /**
     * 是否是快速点击
     *
     * @return true 快速点击 false 正常点击
     */
    public static synchronized boolean isRapidClick(long timeMillis) {
        // Example with 300: a previous click at 1000 ms and now 1200 ms give 200 < 300, so true.
        // The timestamp updates even for rapid clicks, so steady tapping stays rapid. The first
        // call compares against 0 and returns false.
        boolean isFastClick = System.currentTimeMillis() - lastClickTime < timeMillis;
        lastClickTime = System.currentTimeMillis();
        return isFastClick;
    }

    /**
     * 是否是快速点击
     *
     * @return true 快速点击 false 正常点击
     */
    public static synchronized boolean isFastClick() {
        boolean isFastClick = isRapidClick(300);
        return isFastClick;
    }

    /**
     * Null or empty messages are ignored; the toast is always shown from the UI thread.
     */
    public void showToast(final String message, final boolean longTime) {
        if (!TextUtils.isEmpty(message)) {
            runOnUiThread(() -> {
                if (longTime) {
                    ToastUtil2.showToastWithContext(BaseApplication.getInstance2(), message);
                } else {
                    ToastUtil2.showToastText(message);
                }
            });
        }
    }

    public void showToastMessage(final String message) {
        showToast(message, false);
    }

    public void showToastResId(int resId, boolean longTime) {
        // Non-positive ids are skipped instead of being resolved.
        if (resId > 0) {
            showToast(getString(resId), longTime);
        }
    }

    public void showToastRes(int resId) {
        if (resId > 0) {
            showToastMessage(getString(resId));
        }
    }
}
