/*
 * Drives a settings page through the inherited view field, and every view call is guarded against
 * null. The title is the version name, with a suffix added in the alpha channel. onStart and
 * onStop check the network first and then pass a title resource and a policy page URL to the view;
 * without a network they show a toast instead. onDestroy counts rapid taps in the alpha channel.
 */
package unnamed;

import android.os.SystemClock;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 设置页的presenter实现
 */

public class SettingPresenter extends PageContract.Presenter {
    /**
     * Window in milliseconds, measured from the first tap against uptimeMillis, within which taps
     * count toward the three-tap trigger.
     */
    private static final long VERSION_CHANNEL_CLICK_TIME_INTERVAL = 2000L;

    /**
     * 用来标记第一下点击的时间
     */
    private AtomicLong firstClickTime = new AtomicLong();

    /**
     * 记录点击了多少下
     */
    private int clickCount = 0;

    @Override
    public String getTitle() {
        String version = AppUtils.getVersionName();
        if (AppConfigure.isAlphaChannel()) {
            version += "_20180606163731";
        }
        return version;
    }

    @Override
    public void start() {

    }

    @Override
    public void onRefresh() {
        if (view != null) {
            view.hideLoading();
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onStart() {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
            String url;
            // The host check picks the production page or the pre-release page, and the current
            // language tag fills the lang query parameter.
            if (AppConfigure.isApiHostValid()) {
                url = String.format(Locale.getDefault(), "http://www.app.example/service-agreement.html?lang=%s", LocaleUtils.getLanguageTag());
            } else {
                url = String.format(Locale.getDefault(), "http://preh5.app-pre.example/service-agreement.html?lang=%s", LocaleUtils.getLanguageTag());
            }
            openWebPage(R.string.community_setting_user_protocol, url);
        } else {
            ToastUtil2.showToast(R.string.common_network_error);
        }
    }

    @Override
    public void onStop() {
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2())) {
            String url;
            if (AppConfigure.isApiHostValid()) {
                url = String.format(Locale.getDefault(), "http://www.app.example/privacy-policy.html?lang=%s", LocaleUtils.getLanguageTag());
            } else {
                url = String.format(Locale.getDefault(), "http://preh5.app-pre.example/privacy-policy.html?lang=%s", LocaleUtils.getLanguageTag());
            }
            openWebPage(R.string.community_setting_private_policy, url);
        } else {
            ToastUtil2.showToast(R.string.common_network_error);
        }
    }

    @Override
    public void onDestroy() {
        // 内测渠道下，2秒内连续点击3次打开调试入口
        if (AppConfigure.isAlphaChannel()) {
            // uptimeMillis is unaffected by wall-clock changes, so the tap window cannot jump when
            // the user changes the time.
            long now = SystemClock.uptimeMillis();
            // Zero means no series is in progress, so this tap starts the window and is counted
            // immediately below.
            if (firstClickTime.get() == 0) {
                firstClickTime.set(now);
            }
            // Taps at 0, 800 and 1500 ms all fall inside the window and raise the count to 3. A
            // tap at 2100 ms instead clears both fields and is not counted itself, so the next tap
            // opens a new window.
            if (now - firstClickTime.get() < VERSION_CHANNEL_CLICK_TIME_INTERVAL) {
                clickCount++;
            } else {
                firstClickTime.set(0);
                clickCount = 0;
            }
            PartyLog.debug("SettingPresenter", "mClickTimes=" + clickCount + " now=" + now + " mFirstClickTime.get()=" + firstClickTime.get());
            // The series is reset before the view is told to show loading, so a fourth quick tap
            // starts counting from one again.
            if (clickCount >= 3) {
                firstClickTime.set(0);
                clickCount = 0;
                if (view != null) {
                    view.showLoading();
                }
            }
        }
    }

    /**
     * Only hands the title resource and URL to the view; the call is dropped when no view is
     * attached.
     */
    private void openWebPage(int titleRes, String url) {
        if (view != null) {
            view.showMessage(titleRes, url);
        }
    }
}
