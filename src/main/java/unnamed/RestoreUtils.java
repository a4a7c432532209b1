package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.videotool.model.RecordEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps the unfinished take (its recorded sections, section times, start points, orientation and
 * total time) and the effect choices of the finish page in preferences, so that the camera can
 * offer to continue the take after the app was closed.
 */
public class RestoreUtils {
    private static final String PREFS = "camera_restore";
    private static final String KEY_SECTIONS = "SAVE_INSTANCE_SECTION_LIST";
    private static final String KEY_TOTAL_TIME = "SAVE_TAKE_TOTAL_TIME";
    private static final String KEY_POINTS = "SAVE_INSTANCE_RECORD_POINTS";
    private static final String KEY_ORIENTATION = "SAVE_INSTANCE_RECORD_ORIENTATION";
    private static final String KEY_FILES = "SAVE_INSTANCE_FILE_STACK";
    private static final String KEY_RESTORABLE = "SAVE_INSTANCE_RESTORABLE";
    private static final String KEY_WIDE_SCREEN = "SAVE_WIDE_SCREEN";
    /**
     * The effect keys are package-visible and are not touched by clearRestoreData.
     */
    static final String KEY_EFFECT_TAB = "SAVE_EFFECT_TAB";
    static final String KEY_EFFECT_MUSIC = "SAVE_EFFECT_MUSIC";
    static final String KEY_EFFECT_MUSIC_LIST = "SAVE_EFFECT_MUSIC_LIST";
    static final String KEY_EFFECT_TRANSITION = "SAVE_EFFECT_TRANSITION";
    static final String KEY_EFFECT_STICKER = "SAVE_EFFECT_STICKER";
    static final String KEY_EFFECT_TRANSITION_CLICKED = "SAVE_EFFECT_TRANSITION_CLICKED";

    public static SharedPreferences getRestorePrefs() {
        return PrefsUtils.getPreferences(PREFS);
    }

    /**
     * Saves the take. Only a take saved as restorable is offered again on the next start.
     */
    public static void saveRestoreData(List<Long> sections, List<RecordEntity> entities, Stack<Long> points,
                                       int orientation, long totalTime, boolean restorable) {
        // apply writes in the background, but the values are readable at once.
        getRestorePrefs().edit()
                .putString(KEY_SECTIONS, GsonProvider.getGson().toJson(sections))
                .putString(KEY_FILES, GsonProvider.getGson().toJson(entities))
                .putString(KEY_POINTS, GsonProvider.getGson().toJson(points))
                .putInt(KEY_ORIENTATION, orientation)
                .putLong(KEY_TOTAL_TIME, totalTime)
                .putBoolean(KEY_RESTORABLE, restorable && entities != null && !entities.isEmpty())
                .apply();
    }

    public static void clearRestoreData() {
        clearRestoreData(false);
    }

    /**
     * Forgets the take; with deleteFiles its recorded (not imported) files go too.
     */
    public static void clearRestoreData(boolean deleteFiles) {
        if (deleteFiles) {
            // The entities must be read before the keys are removed below.
            for (RecordEntity entity : getRestoreEntities()) {
                // Imported files are left in place; only recorded ones are deleted.
                if (!entity.isFromImport()) {
                    FileUtils3.deleteFile(entity.getVideoPath());
                }
            }
        }
        // The wide-screen and effect keys survive this clear.
        getRestorePrefs().edit()
                .remove(KEY_SECTIONS)
                .remove(KEY_FILES)
                .remove(KEY_POINTS)
                .remove(KEY_ORIENTATION)
                .remove(KEY_TOTAL_TIME)
                .remove(KEY_RESTORABLE)
                .apply();
    }

    static boolean isRestorable() {
        return getRestorePrefs().getBoolean(KEY_RESTORABLE, false);
    }

    public static ArrayList<RecordEntity> getRestoreEntities() {
        String json = getRestorePrefs().getString(KEY_FILES, null);
        ArrayList<RecordEntity> entities = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Broken JSON is logged and treated as an empty take.
                entities = GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<RecordEntity>>() {
                }.getType());
            } catch (RuntimeException e) {
                PartyLog.warnTrace(e);
            }
        }
        // Never null, so callers can iterate the result directly.
        return entities != null ? entities : new ArrayList<>();
    }

    /**
     * A saved JSON list of numbers as an array, null for no or broken text.
     */
    public static long[] parseLongArray(String json) {
        // Null for missing or broken text; an empty array for "[]".
        List<Long> list = parseLongList(json);
        if (list == null) {
            return null;
        }
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * A saved JSON list of numbers as a stack, oldest first; empty for no or broken text.
     */
    public static Stack<Long> parseLongStack(String json) {
        Stack<Long> stack = new Stack<>();
        List<Long> list = parseLongList(json);
        if (list != null) {
            // List order is kept, so the last number ends up on top: [100, 250] peeks as 250.
            stack.addAll(list);
        }
        return stack;
    }

    private static List<Long> parseLongList(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Gson reports malformed text as a RuntimeException, which becomes null here.
            return GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<Long>>() {
            }.getType());
        } catch (RuntimeException e) {
            PartyLog.warnTrace(e);
            return null;
        }
    }

    public static boolean isWideScreen() {
        return getRestorePrefs().getBoolean(KEY_WIDE_SCREEN, false);
    }

    public static void setWideScreen(boolean wideScreen) {
        getRestorePrefs().edit().putBoolean(KEY_WIDE_SCREEN, wideScreen).apply();
    }

    /**
     * The finish page's choices (open tab, music, transition, sticker) kept for the next visit.
     */
    public static void saveEffectState(int tab, int musicPosition, int transitionPosition, int stickerPosition,
                                       List<MusicBean> musicList, boolean transitionClicked) {
        getRestorePrefs().edit()
                .putInt(KEY_EFFECT_TAB, tab)
                .putInt(KEY_EFFECT_MUSIC, musicPosition)
                .putInt(KEY_EFFECT_TRANSITION, transitionPosition)
                .putInt(KEY_EFFECT_STICKER, stickerPosition)
                .putString(KEY_EFFECT_MUSIC_LIST, GsonProvider.getGson().toJson(musicList))
                .putBoolean(KEY_EFFECT_TRANSITION_CLICKED, transitionClicked)
                .apply();
    }
}
