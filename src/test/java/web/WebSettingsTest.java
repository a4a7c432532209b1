/*
 * Robolectric tests that build the settings activity, tap its rows, and check three things: which
 * activity each tap starts, the URL and title extras it passes, and how the feedback red dot and
 * its stored FeedbackPrefs flag change. Every test gets its activity from start(). start() calls
 * BaseActivity.isRapidClick(0) and then advances the main looper by 400 ms, so the first tap in a
 * test is not treated as a fast repeat. The feedback flag in FeedbackPrefs is shared state, so the
 * feedback test sets it explicitly before building the screen.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renvozo.partynow.community.app.feedback.activity.FeedbackActivity;
import com.renvozo.partynow.community.app.setting.activity.SettingActivity;
import com.renvozo.partynow.community.widget.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import unnamed.BaseActivity;
import unnamed.BaseApplication;
import unnamed.FeedbackPrefs;
import unnamed.LocaleUtils;
import unnamed.R;

/**
 * The settings screen: the feedback row opens the feedback screen and clears its red dot, the
 * agreement and privacy rows open their pages, the version row shows the version.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSettingsTest {

    @Test
    public void feedbackRowOpensFeedbackAndClearsTheRedDot() {
        // The flag is set before start() because the dot's visibility is asserted straight after
        // the activity is built, so it must already be true when the screen reads it.
        FeedbackPrefs.setShowDotOnFeedback(true);
        SettingActivity activity = start();
        View dot = activity.findViewById(R.id.community_setting_feedback_red_dot_tv);
        assertEquals(View.VISIBLE, dot.getVisibility());

        activity.findViewById(R.id.community_setting_feedback_rl).performClick();

        // Robolectric's getNextStartedActivity removes the intent it returns from the queue, so
        // each started activity can be checked only once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        // The same dot view fetched before the click is checked here, so the tap must hide that
        // view in place as well as clear the stored flag checked next.
        assertEquals(View.GONE, dot.getVisibility());
        assertFalse(FeedbackPrefs.isShowDotOnFeedback());
    }

    @Test
    public void agreementAndPrivacyRowsOpenTheirPages() {
        SettingActivity activity = start();
        // The language tag is read at test time, so the expected URLs match whatever locale the
        // test runs under.
        String lang = LocaleUtils.getLanguageTag();

        activity.findViewById(R.id.community_setting_user_protocol_rl).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // The page address and title travel as the string extras ARG_URL and ARG_TITLE, and the
        // URL carries the language tag as its lang query parameter.
        assertEquals("http://www.app.example/service-agreement.html?lang=" + lang, agreement.getStringExtra("ARG_URL"));
        assertEquals("User agreement", agreement.getStringExtra("ARG_TITLE"));

        // a second tap within 300 ms is dropped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The 400 ms idle above is longer than the 300 ms window, so this second tap counts and
        // starts the privacy page.
        activity.findViewById(R.id.community_setting_private_policy_rl).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://www.app.example/privacy-policy.html?lang=" + lang, privacy.getStringExtra("ARG_URL"));
        assertEquals("Privacy policy", privacy.getStringExtra("ARG_TITLE"));
    }

    @Test
    public void versionRowShowsTheVersion() {
        SettingActivity activity = start();
        TextView version = activity.findViewById(R.id.community_setting_version_tv);
        assertEquals("1.0.0", version.getText().toString());
        // performClick returns true only when a click listener ran, so the version row has a
        // listener even though it starts nothing.
        assertTrue(activity.findViewById(R.id.community_setting_version_rl).performClick());
        // A null here means the tap on the version row queued no new activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** The screen, with the last tap of the fast-tap guard well in the past. */
    private static SettingActivity start() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // click listeners exist before any row is tapped.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        BaseActivity.isRapidClick(0);
        // Advancing the main looper's clock by 400 ms puts the first tap of each test past the 300
        // ms fast-tap window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return activity;
    }
}
