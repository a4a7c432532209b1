/*
 * Exercises the database helpers for AR effects, AR categories, stickers, music and feedback
 * messages on an emptied database. resetDatabase is shared with DataArTest. It closes and forgets
 * the helper's singleton, deletes its file and clears a cached preference flag, so the first
 * helper call in a test opens a new database. The builder methods make beans with predictable ids,
 * and the list helpers at the end turn results into ids so that order can be asserted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.framework.model.bean.ArCategory;
import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.framework.model.bean.StickerBean;
import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The greenDAO tables through the helpers the screens and managers call.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDatabaseTest {

    @Before
    public void setUp() throws Exception {
        resetDatabase();
    }

    /**
     * Each test opens its own, empty database file: the app's start fills it with the bundled
     * material on a worker, which is awaited first.
     */
    static void resetDatabase() throws Exception {
        DataTestServer.reset();
        // The singleton is closed before being set to null, so no open connection holds the file
        // deleted next.
        Field instance = DbHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DbHelper) instance.get(null)).close();
        }
        instance.set(null, null);
        RuntimeEnvironment.getApplication().deleteDatabase(DbHelper.getDBName2());
        // NewEffectPromptPrefs caches its flag in a static field; clearing it keeps a value from
        // an earlier test from carrying over.
        Field prompt = NewEffectPromptPrefs.class.getDeclaredField("cachedShowPrompt");
        prompt.setAccessible(true);
        prompt.set(null, null);
    }

    /**
     * Makes an effect with id arId in the given category and sort, with the upper time set after
     * construction; the assertions below treat such effects as online.
     */
    static ArBean ar(String arId, String category, long upperTime, int sort) {
        ArBean bean = new ArBean(arId, "name" + arId, "cover", 1, arId, 1, category, false, sort);
        bean.setUpper_time(upperTime);
        return bean;
    }

    /**
     * Makes an online category (is_buildin 0) whose first resource is an effect with id first plus
     * the category id.
     */
    static ArCategory category(String id, int count) {
        ArCategory category = new ArCategory();
        category.setId(id);
        category.setIs_buildin(0);
        category.setCount(count);
        category.setFirst_resource(ar("first" + id, id, 0, 0));
        return category;
    }

    @Test
    public void firstArSyncTagsTheNewestAndLaterSyncsKeepLocalState() {
        // Upper times are 1, 3 and 2 and the last argument is 2, so the two newest, b and c, get
        // the new tag and a does not.
        ArDbHelper.syncArs("5", new ArrayList<>(Arrays.asList(ar("a", "5", 1, 1), ar("b", "5", 3, 2),
                ar("c", "5", 2, 3))), 2);

        List<ArBean> stored = ArDbHelper.queryOnlineArs("5");
        // Listed by sort from high to low: c (3), b (2), a (1).
        assertEquals(Arrays.asList("c", "b", "a"), ids(stored));
        assertFalse(ArDbHelper.queryArByArId("a").isShowNewTag());
        assertTrue(ArDbHelper.queryArByArId("b").isShowNewTag());
        assertTrue(ArDbHelper.queryArByArId("c").isShowNewTag());

        // Local state set on b, unzipped and task id 42, which the next sync must not overwrite.
        ArDbHelper.updateUnzipState("b", true);
        ArBean b = ArDbHelper.queryArByArId("b");
        b.setTaskId(42);
        ArDbHelper.updateAr(b);

        // This sync passes 0, yet d, not present before, is still tagged new; a, missing from the
        // list, is deleted.
        ArDbHelper.syncArs("5", new ArrayList<>(Arrays.asList(ar("b", "5", 3, 2), ar("d", "5", 4, 5))), 0);

        assertEquals(Arrays.asList("d", "b"), ids(ArDbHelper.queryArsByCategory("5")));
        ArBean kept = ArDbHelper.queryArByArId("b");
        assertTrue(kept.hasUnzipped());
        assertEquals(42, kept.getTaskId());
        assertTrue(ArDbHelper.queryArByArId("d").isShowNewTag());
        assertFalse(ArDbHelper.isArExist(false, "a"));
        assertTrue(ArDbHelper.isArExist(false, "d"));
        // The first argument of isArExist must match the effect's kind: d is online, so asking
        // with true finds nothing.
        assertFalse(ArDbHelper.isArExist(true, "d"));
    }

    @Test
    public void categorySyncCountsNewEffectsAndDropsRemovedCategoriesWithTheirArs() {
        // The first sync of categories 1 (count 5) and 2 (count 3) returns false and gives them no
        // new effects.
        assertFalse(ArCategoryDbHelper.syncCategories(new ArrayList<>(Arrays.asList(category("1", 5),
                category("2", 3)))));
        assertEquals(0, ArCategoryDbHelper.queryCategoryById("1").getSafeNewEffectCount());
        assertFalse(NewEffectPromptPrefs.isShowPromptInCamera());
        ArDbHelper.syncArs("2", new ArrayList<>(Arrays.asList(ar("x", "2", 1, 1))), 0);

        // Returns true because category 1 rises from 5 to 8 and category 3 is new.
        assertTrue(ArCategoryDbHelper.syncCategories(new ArrayList<>(Arrays.asList(category("1", 8),
                category("3", 2)))));

        // The new effect count is the rise in count: 8 - 5 = 3 for category 1, and the whole count
        // 2 for category 3, which had no earlier row.
        assertEquals(3, ArCategoryDbHelper.queryCategoryById("1").getSafeNewEffectCount());
        assertEquals(2, ArCategoryDbHelper.queryCategoryById("3").getSafeNewEffectCount());
        // Category 2 is missing from this sync, so its row and its effect x are deleted.
        assertNull(ArCategoryDbHelper.queryCategoryById("2"));
        assertTrue(ArDbHelper.queryOnlineArs("2").isEmpty());
        assertTrue(NewEffectPromptPrefs.isShowPromptInCamera());
        assertEquals("first1", ArCategoryDbHelper.queryCategoryById("1").getFirst_resource().getAr_id());

        // Once both categories with new effects are checked after their fetch, the camera prompt
        // is off.
        ArCategoryDbHelper.checkEffectStatusAfterFetch("1");
        ArCategoryDbHelper.checkEffectStatusAfterFetch("3");
        assertFalse(NewEffectPromptPrefs.isShowPromptInCamera());
    }

    @Test
    public void builtInCategoriesComeFirstAndAreKeptApart() {
        // The category built with these arguments is treated as built in by the assertions that
        // follow.
        ArCategory builtIn = new ArCategory("4", 1, 1, "c.png", "c.mp4", "c_en.png", "c_en.mp4", 1,
                new ArBean("9", "_x", "x.png", 1, "01", 0, "4", true, 1), 1);
        ArCategoryDbHelper.insertCategories(new ArrayList<>(Arrays.asList(category("1", 5), builtIn)));

        List<ArCategory> all = ArCategoryDbHelper.queryAllCategories();
        // Built-in category 4 is listed before user category 1 even though it was inserted second.
        assertEquals("4", all.get(0).getId());
        assertTrue(ArCategoryDbHelper.isCategoryExist("4"));
        // isCategoryExist finds the built-in category but not the user one.
        assertFalse(ArCategoryDbHelper.isCategoryExist("1"));
        assertEquals(1, ArCategoryDbHelper.queryVisibleCategories().size());

        // Each delete removes only its own kind: one row is left after the user delete, none after
        // the built-in one.
        ArCategoryDbHelper.deleteUserCategories();
        assertEquals(1, ArCategoryDbHelper.queryAllCategories().size());
        ArCategoryDbHelper.deleteBuiltinCategories();
        assertTrue(ArCategoryDbHelper.queryAllCategories().isEmpty());
    }

    /**
     * Makes a sticker whose image name is its number plus .png, with offline as the second
     * argument.
     */
    static StickerBean sticker(int id, boolean offline, String number, int sort) {
        return new StickerBean(id, offline, false, number, number + ".png", sort, 0);
    }

    @Test
    public void stickerSyncKeepsLocalProgressAndListsOfflineFirst() {
        StickerDbHelper.insertAll(new ArrayList<>(Arrays.asList(sticker(1, true, "1004", 1))));
        // Offline 1004 was inserted directly; this sync brings in online 2001 and 2002.
        StickerDbHelper.syncStickers(new ArrayList<>(Arrays.asList(sticker(2, false, "2001", 5),
                sticker(3, false, "2002", 9))));
        StickerBean local = StickerDbHelper.findByNumber("2001", StickerDbHelper.loadOnlineStickers());
        local.setIsUnziped(true);
        local.setTaskId(7);
        StickerDbHelper.updateSticker(local);

        // A sync without 2002 deletes it, but leaves the offline sticker and 2001's unzip state
        // and task id 7 in place.
        StickerDbHelper.syncStickers(new ArrayList<>(Arrays.asList(sticker(2, false, "2001", 5))));

        List<StickerBean> all = StickerDbHelper.loadAll();
        // Offline stickers are listed first.
        assertEquals(Arrays.asList("1004", "2001"), numbers(all));
        assertTrue(all.get(1).getIsUnziped());
        assertEquals(7, all.get(1).getTaskId());
        assertTrue(StickerDbHelper.exists(sticker(1, true, "1004", 1)));
        assertFalse(StickerDbHelper.exists(sticker(3, false, "2002", 9)));
    }

    @Test
    public void musicIsListedByDurationWithOfflineFirst() {
        // Online music with id 7 and a download URL; S1 and S2 are the local rows with ids 1 and
        // 2.
        MusicBean online = new MusicBean(null, 7, "n", "c", "O1", "http://m/7.mp3", "c.png", "md5", 1, 0, false, 0);
        MusicDbHelper.insertAll(new ArrayList<>(Arrays.asList(online,
                new MusicBean("S1", 1, "", 1, "m1", "s1.png"), new MusicBean("S2", 2, "", 2, "m2", "s2.png"))));

        // Type 1 holds local 1 and online 7, local first; type 0 returns every row.
        assertEquals(Arrays.asList(1, 7), musicIds(MusicDbHelper.loadByType(1)));
        assertEquals(Arrays.asList(2), musicIds(MusicDbHelper.loadByType(2)));
        assertEquals(3, MusicDbHelper.loadByType(0).size());
        assertTrue(MusicDbHelper.isLocalMusicExist(1));
        assertFalse(MusicDbHelper.isLocalMusicExist(7));

        // Only the local rows survive deleteNonOffline.
        MusicDbHelper.deleteNonOffline();
        assertEquals(Arrays.asList(1, 2), musicIds(MusicDbHelper.loadAll()));
    }

    static ChatMsg msg(long createdAt, boolean sent) {
        ChatMsg msg = new ChatMsg();
        msg.setMCreatedAt(createdAt);
        msg.setMContent("m" + createdAt);
        msg.setIsSendSuc(sent);
        return msg;
    }

    @Test
    public void feedbackKeepsFailedMessagesApartFromSentOnes() {
        FeedbackDbHelper.insertAll(Arrays.asList(msg(10, true), msg(20, false), msg(30, false), msg(40, true)));
        ChatMsg failed = msg(35, false);
        // insert2 returns the row id, which is set on the message so that the update below finds
        // that row.
        failed.setId(FeedbackDbHelper.insert2(failed));

        // Of the unsent 20, 30 and 35, only 20 and 30 come back for bounds 35 and 15, so 35 itself
        // is excluded; the sent 10 and 40 are never listed.
        assertEquals(Arrays.asList(20L, 30L), createdAt(FeedbackDbHelper.loadUnsentBetween(35, 15)));
        failed.setIsSendSuc(true);
        FeedbackDbHelper.update(failed);
        // Removes the sent 10 and 40 and the now-sent 35, leaving the two failed messages.
        FeedbackDbHelper.deleteSentMessages();
        assertEquals(Arrays.asList(20L, 30L), createdAt(FeedbackDbHelper.loadRecent(20)));
    }

    @Test
    public void upgradeFromAnOlderSchemaKeepsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes a database at schema version 36 with only some of the current columns before the
        // helper first opens it.
        SQLiteDatabase old = context.openOrCreateDatabase(DbHelper.getDBName2(), Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE \"AR_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"AR_ID\" TEXT,"
                + " \"CATEGORY_ID\" TEXT, \"SORT\" INTEGER NOT NULL)");
        old.execSQL("INSERT INTO AR_BEAN (AR_ID, CATEGORY_ID, SORT) VALUES ('kept', '6', 3)");
        old.execSQL("CREATE TABLE \"STICKER_BEAN\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT, \"NUMBER\" TEXT)");
        old.execSQL("INSERT INTO STICKER_BEAN (NUMBER) VALUES ('dropped')");
        old.setVersion(36);
        old.close();

        // The first helper call opens the file and upgrades it from version 36.
        ArBean kept = ArDbHelper.queryArByArId("kept");

        assertNotNull(kept);
        assertEquals("6", kept.getCategory_id());
        assertEquals(3, kept.getSort());
        assertFalse(kept.hasUnzipped());
        // The AR row survives with its values and a false unzip state, while the old sticker rows
        // are gone.
        assertTrue(StickerDbHelper.loadAll().isEmpty());
        ArDbHelper.insertArs(new ArrayList<>(Arrays.asList(ar("new", "6", 1, 1))));
        // New effects can be inserted next to the migrated one.
        assertEquals(2, ArDbHelper.queryArsByCategory("6").size());
    }

    /**
     * Collects ar ids in result order, so assertions check order as well as content.
     */
    private static List<String> ids(List<ArBean> beans) {
        List<String> ids = new ArrayList<>();
        for (ArBean bean : beans) {
            ids.add(bean.getAr_id());
        }
        return ids;
    }

    private static List<String> numbers(List<StickerBean> beans) {
        List<String> numbers = new ArrayList<>();
        for (StickerBean bean : beans) {
            numbers.add(bean.getNumber());
        }
        return numbers;
    }

    private static List<Integer> musicIds(List<MusicBean> beans) {
        List<Integer> ids = new ArrayList<>();
        for (MusicBean bean : beans) {
            ids.add(bean.getMusic_id());
        }
        return ids;
    }

    private static List<Long> createdAt(List<ChatMsg> msgs) {
        List<Long> times = new ArrayList<>();
        for (ChatMsg msg : msgs) {
            times.add(msg.getMCreatedAt());
        }
        return times;
    }
}
