/*
 * Shows the settings screen with rows for feedback, version, user protocol and privacy policy. Row
 * clicks go to the presenter, and navigation comes back through the View2 callbacks. The
 * presenter's title text fills the version row, and a red dot on the feedback row follows a
 * preference that is cleared once feedback is tapped. Notched screens use a cutout fullscreen
 * mode, while other screens clear the light status bar style and clear it again whenever the
 * window regains focus. Below Android 7.0, the bar is reset to a transparent immersive style
 * before another page opens.
 */
package com.renvozo.partynow.community.app.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.partynow.community.app.feedback.activity.FeedbackActivity;
import com.renvozo.partynow.framework.app.context.TopActionBar;
import com.renvozo.partynow.framework.modularprotocol.face.AppModuleInterface;

import unnamed.BaseMvpActivity;
import unnamed.R;
import unnamed.ModuleManager;
import unnamed.ImmersiveUtils;
import unnamed.PageContract;
import unnamed.SettingPresenter;
import unnamed.StatusBarUtils;
import unnamed.WebViewLauncher;
import unnamed.PartyLog;
import unnamed.FeedbackPrefs;

/**
 * 说明：设置页面
 */
public class SettingActivity extends BaseMvpActivity implements View.OnClickListener,
                                                                PageContract.View2 {

    private TextView versionTextView;
    private ImageView feedbackRedDot;
    /**
     * Result of clearLightStatusBar at creation; when true, the style is cleared again on each
     * focus gain. It stays false on notched devices.
     */
    private boolean statusBarDark;

    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, SettingActivity.class));
        }
    }

    @Override
    protected PageContract.Presenter createPresenter(Bundle savedState) {
        return new SettingPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, since Android accepts a window feature request only
        // before content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        PartyLog.debug("SettingActivity","onCreate->" + savedInstanceState);
        if(ImmersiveUtils.hasNotch()){
            ImmersiveUtils.applyNotchFullscreen(getWindow());
        }else{
            statusBarDark = StatusBarUtils.clearLightStatusBar(getWindow());
        }
    }

    @Override
    protected void readSavedState(Bundle savedState) {
        setContentView(R.layout.community_setting_activity);
        final TopActionBar topActionBar = (TopActionBar) findViewById(R.id.community_setting_topbar);
        topActionBar.setLeftOnClickLinstener(this);
        findViewById(R.id.community_setting_feedback_rl).setOnClickListener(this);
        findViewById(R.id.community_setting_version_rl).setOnClickListener(this);
        findViewById(R.id.community_setting_user_protocol_rl).setOnClickListener(this);
        findViewById(R.id.community_setting_private_policy_rl).setOnClickListener(this);
        View testTv = findViewById(R.id.community_setting_test_tv);
        // Clicking the test view calls the presenter's onDestroy directly.
        testTv.setOnClickListener(v -> ((PageContract.Presenter) presenter).onDestroy());
        versionTextView = (TextView) findViewById(R.id.community_setting_version_tv);
        feedbackRedDot = (ImageView) findViewById(R.id.community_setting_feedback_red_dot_tv);
        // The red dot follows the stored flag each time this layout is built.
        if (FeedbackPrefs.isShowDotOnFeedback()) {
            feedbackRedDot.setVisibility(View.VISIBLE);
        } else {
            feedbackRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initViews() {
        versionTextView.setText(((PageContract.Presenter) presenter).getTitle());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus reapplies the style, and losing focus changes nothing; notched
        // devices clear the cutout fullscreen mode instead.
        if(hasFocus) {
            if(ImmersiveUtils.hasNotch()){
                ImmersiveUtils.clearCutoutFullscreen(getWindow());
            }else{
                if(statusBarDark) {
                    StatusBarUtils.clearLightStatusBar(getWindow());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any id is checked.
        if (isFastClick()) {
            return;
        }
        int id = v.getId();
        // Tapping feedback goes to the presenter and hides the red dot. false is saved only if the
        // dot was visible, so it stays hidden on later visits.
        if (id == R.id.community_setting_feedback_rl) {
            ((PageContract.Presenter) presenter).onRefresh();
            if (feedbackRedDot.getVisibility() == View.VISIBLE) {
                feedbackRedDot.setVisibility(View.GONE);
                FeedbackPrefs.setShowDotOnFeedback(false);
            }
        } else if (id == R.id.community_setting_version_rl) {
            ((PageContract.Presenter) presenter).onLoadMore();
        } else if (id == R.id.community_setting_user_protocol_rl) {
            ((PageContract.Presenter) presenter).onStart();
        } else if (id == R.id.community_setting_private_policy_rl) {
            ((PageContract.Presenter) presenter).onStop();
        } else {
            // Any other id goes back, including the top bar's left button, which also uses this
            // listener.
            onBackPressed();
        }

    }

    @Override
    public void showLoading() {
        // Opens the test screen through the app module, looked up by its interface.
        ModuleManager.getInstance().getModule(AppModuleInterface.class).gotoTestActivity(this);
    }

    @Override
    public void showMessage(int msg, String arg) {
        // The status bar is reset before the web page starts; arg is passed through, and msg is
        // resolved as a string resource for the third argument.
        setTransparentStatusBar();
        WebViewLauncher.open(this, arg, getResources().getString(msg));
        // The new page slides in from the bottom, and this screen gets no exit animation.
        overridePendingTransition(R.anim.framework_push_bottom_in, 0);
    }

    @Override
    public void hideLoading() {
        setTransparentStatusBar();
        // Opens feedback with the same bottom-in animation; FeedbackActivity plays the matching
        // bottom-out on back.
        FeedbackActivity.start(this);
        overridePendingTransition(R.anim.framework_push_bottom_in, 0);
    }

    /**
     * 在7.0以下系统，跳转页面前将状态栏重置为透明沉浸样式
     */
    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Below API 21 the translucent status flag is added. From 21 to 23 it is cleared and the
        // bar colour set to transparent instead, since setStatusBarColor exists only from 21.
        if (Build.VERSION.SDK_INT < 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        // Lays content out behind the status and navigation bars and hides navigation, with sticky
        // immersive mode so bars swiped into view hide again.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
