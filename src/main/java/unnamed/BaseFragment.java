/*
 * Base fragment mirroring BaseActivity: it tracks resumed state, owns a main-thread Handler
 * cleared on destroy, and offers the same toast and click-throttle helpers. Subclasses that return
 * true from shouldAttachToActivity join their BaseActivity's back-press list on attach and leave
 * it on detach. There, getPriority orders them and consumesBackPress decides whether a back press
 * stops at them.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

public class BaseFragment extends Fragment {
    /**
     * 上次点击的时间
     */
    private static long lastClickTime;
    protected boolean resumed;
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both attach overloads register. If both run for one attach, addFragment's contains check
     * keeps a single entry.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        PartyLog.debug("BaseFragment", "onAttach() called with: context = [" + context + "]");
        if (context instanceof BaseActivity) {
            registerToActivity((BaseActivity) context);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PartyLog.debug("BaseFragment", "onAttach() called with: activity = [" + activity + "]");
        if (activity instanceof BaseActivity) {
            registerToActivity((BaseActivity) activity);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PartyLog.debug("BaseFragment", "onDetach() called");
        FragmentActivity activity = getActivity();
        // Unregisters only from a BaseActivity host, matching how registration was done.
        if (activity instanceof BaseActivity) {
            unregisterFromActivity((BaseActivity) activity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued and delayed callbacks so they don't run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The default of false keeps fragments out of back-press handling; override it to opt in.
     */
    protected boolean shouldAttachToActivity() {
        return false;
    }

    /**
     * Higher values are asked first; the default is -1.
     */
    public int getPriority() {
        return -1;
    }

    private void registerToActivity(BaseActivity activity) {
        if (shouldAttachToActivity()) {
            activity.addFragment(this);
        }
    }

    private void unregisterFromActivity(BaseActivity activity) {
        if (shouldAttachToActivity()) {
            activity.removeFragment(this);
        }
    }

    /**
     * With no activity, the runnable runs inline when already on the main thread and is posted to
     * the fragment's handler otherwise.
     */
    public void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            runSafely(runnable);
        }
    }

    private void runSafely(Runnable runnable) {
        if (ThreadUtils.isMainThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        if (delayMillis > 0) {
            handler.postDelayed(runnable, delayMillis);
        } else {
            runOnUiThread(runnable);
        }
    }

    /**
     * 是否是快速点击
     *
     * @return true 快速点击 false 正常点击
     */
    public static synchronized boolean isRapidClick(long timeMillis) {
        // Same throttle as BaseActivity.isRapidClick, but with its own timestamp shared by all
        // fragments. isFastClick uses a 400 ms window: clicks at 1000 and 1350 ms give 350 < 400,
        // so true.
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
        boolean isFastClick = isRapidClick(400);
        return isFastClick;
    }

    public void showToast(final String message, final boolean longTime) {
        if (!TextUtils.isEmpty(message)) {
            // Uses this class's runOnUiThread, so the toast is still shown when no activity is
            // attached.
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
        // getString needs an attached fragment, so the resource variants work only while attached.
        if (resId > 0) {
            showToast(getString(resId), longTime);
        }
    }

    public void showToastRes(int resId) {
        if (resId > 0) {
            showToastMessage(getString(resId));
        }
    }

    /**
     * The default of false lets the back press pass on to the next fragment or to the activity.
     */
    public boolean consumesBackPress() {
        return false;
    }
}
