/*
 * Static reads of the preferences that RestoreUtils keeps, each with a default for a missing key:
 * tab, transition and sticker default to 0, music to 1, and the clicked flag to false.
 * needsRestore also checks the files on disk, and getEffectMusicBeans parses a stored JSON list.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.videotool.model.RecordEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads what RestoreUtils kept of the last session: the mask mode, whether an unfinished take can
 * be continued, and the finish page's effect choices.
 */
public class CameraCacheHelper {

    public static boolean isMaskModeFull() {
        return RestoreUtils.isWideScreen();
    }

    /**
     * True when a take was saved as restorable and its recorded files are still there.
     */
    public static boolean needsRestore() {
        if (!RestoreUtils.isRestorable()) {
            return false;
        }
        List<RecordEntity> entities = RestoreUtils.getRestoreEntities();
        // getRestoreEntities must not return null here, or the loop throws. A single missing file
        // or empty path is enough to refuse the restore.
        for (RecordEntity entity : entities) {
            if (TextUtils.isEmpty(entity.getVideoPath()) || !new File(entity.getVideoPath()).exists()) {
                return false;
            }
        }
        // A take flagged restorable but with no saved clips still answers false.
        return !entities.isEmpty();
    }

    public static int getEffectTab() {
        return RestoreUtils.getRestorePrefs().getInt(RestoreUtils.KEY_EFFECT_TAB, 0);
    }

    public static int getEffectMusic() {
        return RestoreUtils.getRestorePrefs().getInt(RestoreUtils.KEY_EFFECT_MUSIC, 1);
    }

    public static List<MusicBean> getEffectMusicBeans() {
        String json = RestoreUtils.getRestorePrefs().getString(RestoreUtils.KEY_EFFECT_MUSIC_LIST, null);
        List<MusicBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<MusicBean>>() {
                }.getType());
            } catch (RuntimeException e) {
                PartyLog.warnTrace(e);
            }
        }
        // Callers get a list in every case, empty when nothing was stored, so they need no null
        // check.
        return list != null ? list : new ArrayList<>();
    }

    public static int getEffectTransition() {
        return RestoreUtils.getRestorePrefs().getInt(RestoreUtils.KEY_EFFECT_TRANSITION, 0);
    }

    public static int getEffectSticker() {
        return RestoreUtils.getRestorePrefs().getInt(RestoreUtils.KEY_EFFECT_STICKER, 0);
    }

    public static boolean isTransitionClicked() {
        return RestoreUtils.getRestorePrefs().getBoolean(RestoreUtils.KEY_EFFECT_TRANSITION_CLICKED, false);
    }
}
