/*
 * Keeps feedback state in the shared preferences store named "feedback": a contact string, three
 * boolean dot flags, an unread message count and the time of the last unread refresh. Each getter
 * reads its key from the store that getFeedbackPrefs() returns, and each setter writes one key
 * through apply(), which saves to disk in the background. isUnreadMsgRefreshDue() compares the
 * stored time with the clock, and updateUnreadMsgRefreshTime() stores the current time to restart
 * the five-minute window.
 */
package unnamed;

import android.content.SharedPreferences;

public class FeedbackPrefs {
    // 反馈联系方式
    public static String getFeedbackContact() {
        // An unset contact comes back as the empty string, never null.
        return getFeedbackPrefs().getString("feedback_contact", "");
    }

    public static void setFeedbackContact(String contact) {
        SharedPreferences.Editor editor = getFeedbackPrefs().edit();
        editor.putString("feedback_contact", contact);
        editor.apply();
    }

    // 设置显示小红点
    public static boolean isShowDotOnSetting() {
        return getFeedbackPrefs().getBoolean("show_dot_on_setting", false);
    }

    public static void setShowDotOnSetting(boolean show) {
        SharedPreferences.Editor editor = getFeedbackPrefs().edit();
        editor.putBoolean("show_dot_on_setting", show);
        editor.apply();
    }

    public static boolean isShowDotOnMore() {
        return getFeedbackPrefs().getBoolean("show_dot_on_more", false);
    }

    public static void setShowDotOnMore(boolean show) {
        SharedPreferences.Editor editor = getFeedbackPrefs().edit();
        editor.putBoolean("show_dot_on_more", show);
        editor.apply();
    }

    public static boolean isShowDotOnFeedback() {
        return getFeedbackPrefs().getBoolean("show_dot_on_feedback", false);
    }

    public static void setShowDotOnFeedback(boolean show) {
        SharedPreferences.Editor editor = getFeedbackPrefs().edit();
        editor.putBoolean("show_dot_on_feedback", show);
        editor.apply();
    }

    // 反馈未读数
    public static int getUnreadMsgCount() {
        // Returns 0 until a count has been stored.
        return getFeedbackPrefs().getInt("unread_msg_count", 0);
    }

    public static void setUnreadMsgCount(int unreadMsgCount) {
        SharedPreferences.Editor editor = getFeedbackPrefs().edit();
        editor.putInt("unread_msg_count", unreadMsgCount);
        editor.apply();
    }

    // 未读消息刷新时间
    public static long getUnreadMsgRefreshTime() {
        // 0 means no refresh has been recorded yet, which makes the first due check succeed.
        return getFeedbackPrefs().getLong("unread_msg_refresh_time", 0);
    }

    public static void setUnreadMsgRefreshTime(long refreshTime) {
        SharedPreferences.Editor editor = getFeedbackPrefs().edit();
        editor.putLong("unread_msg_refresh_time", refreshTime);
        editor.apply();
    }

    public static boolean isUnreadMsgRefreshDue() {
        long lastRefreshTime = getUnreadMsgRefreshTime();
        long now = System.currentTimeMillis();

        // Math.abs also counts a stored time in the future, as after the clock is moved back: a
        // time stored 6 minutes ahead gives diff 360000, which is due.
        long diff = Math.abs(now - lastRefreshTime);
        // 5分钟
        long DueTime = 5 * 60 * 1000;

        // Due once 300000 ms have passed: 299999 ms since the last refresh is not due, 300000 ms
        // is.
        return diff >= DueTime;
    }

    public static void updateUnreadMsgRefreshTime() {
        setUnreadMsgRefreshTime(System.currentTimeMillis());
    }

    /**
     * Every key in this class lives in this one store.
     */
    private static SharedPreferences getFeedbackPrefs() {
        return PrefsUtils.getPreferences("feedback");
    }
}
