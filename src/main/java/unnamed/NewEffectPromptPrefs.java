/*
 * Stores whether a prompt should show in the camera. The flag is cached in a static Boolean that
 * is filled from preferences on the first read and defaults to false.
 */
package unnamed;

import android.content.SharedPreferences;
import org.greenrobot.eventbus.EventBus;

public class NewEffectPromptPrefs {
    public static boolean isShowPromptInCamera() {
        if (cachedShowPrompt == null)
            cachedShowPrompt = getPrefs().getBoolean("key_is_show_prompt_in_camera", false);

        return cachedShowPrompt;
    }

    private static Boolean cachedShowPrompt = null;
    public static void setShowPromptInCamera(boolean isShow) {
        // The read fills the cache first, so only a real change is stored and posted as a
        // FlagHolder event; setting the current value does nothing.
        if (isShowPromptInCamera() != isShow) {
            cachedShowPrompt = isShow;
            getPrefs().edit().putBoolean("key_is_show_prompt_in_camera", isShow).apply();

            EventBus.getDefault().post(new FlagHolder(isShow));
        }
    }

    private static SharedPreferences getPrefs() {
        return PrefsUtils.getPreferences("NewEffectPromptUtils");
    }
}
