/*
 * Runs the AR manager against a fresh database and a test server. initialize restores the built-in
 * categories and effects, and syncOnlineCategories and getArBeans fetch server JSON into the
 * database. Each test first resets the database, the test server and the stored request time, and
 * calls initialize before any sync.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.framework.model.bean.ArCategory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The AR manager: built-in categories and effects restored from the bundled material, and the
 * server's categories and effects synced into the database beside them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataArTest {

    @Before
    public void setUp() throws Exception {
        DataDatabaseTest.resetDatabase();
        DataTestServer.reset();
        // Clears the stored request time so none left from an earlier test carries into this one.
        AppConfigure.getInstance().resetRequestTime();
    }

    @Test
    public void builtInArMaterialIsRestoredAtStart() {
        ArManager.initialize();

        assertTrue(ArManager.initialized);
        List<String> ids = new ArrayList<>();
        for (ArCategory category : ArCategoryDbHelper.queryBuiltinCategories()) {
            ids.add(category.getId());
            assertTrue(category.isValid());
            // Each built-in category's first effect is already unzipped after initialize.
            assertTrue(category.getFirst_resource().hasUnzipped());
        }
        assertEquals(2, ids.size());
        assertTrue(ids.contains("3") && ids.contains("4"));
        assertTrue(ArDbHelper.isArExist(true, "1803151117"));
        assertTrue(ArDbHelper.queryArByArId("1803151120").isValid());
    }

    @Test
    public void aBuiltInCategoryMissingFromTheDatabaseIsRestoredAtStart() {
        ArManager.initialize();
        // The database of a version that had only category "3" built in; the app starts anew.
        ArCategoryDbHelper.deleteCategoryById("4");
        // Dropping the singleton and clearing its three static lists makes the second initialize
        // start from the database alone, as a new process would.
        ReflectionHelpers.setStaticField(ArManager.class, "instance", null);
        for (String list : new String[]{"categories", "arBeans", "cachedCategories"}) {
            ((List<?>) ReflectionHelpers.getStaticField(ArManager.class, list)).clear();
        }
        ArManager.initialize();

        List<String> ids = new ArrayList<>();
        for (ArCategory category : ArCategoryDbHelper.queryBuiltinCategories()) {
            ids.add(category.getId());
        }
        assertEquals(2, ids.size());
        assertTrue(ids.contains("3") && ids.contains("4"));
    }

    @Test
    public void serverCategoriesAndEffectsAreSyncedBesideTheBuiltInOnes() {
        ArManager.initialize();
        // Category 3 is sent as built in and 7 as online with type 2, which isARCore checks; 7
        // names effect 71 as its first resource.
        DataTestServer.reply("/resource/get_ar_category.json", "{\"response\":["
                + "{\"id\":\"3\",\"is_buildin\":1,\"count\":4,\"upperCounter\":2,\"lastUpperTime\":100},"
                + "{\"id\":\"7\",\"is_buildin\":0,\"type\":2,\"count\":2,\"name\":\"Neon\",\"sort\":5,"
                + "\"video_url\":\"" + DataTestServer.url("/v/7.mp4") + "\","
                + "\"first_resource\":{\"ar_id\":\"71\",\"category_id\":\"7\"}}]}");
        DataTestServer.reply("/resource/get_ar_list.json", "{\"response\":["
                + "{\"ar_id\":\"71\",\"category_id\":\"7\",\"sort\":1,\"ar_url\":\"http://ar.example/71.zip\"},"
                + "{\"ar_id\":\"72\",\"category_id\":\"7\",\"sort\":2}]}");

        ArManager.getInstance().syncOnlineCategories();

        ArCategory online = ArCategoryDbHelper.queryCategoryById("7");
        assertNotNull(online);
        assertTrue(online.isARCore());
        assertEquals("71", online.getFirst_resource().getAr_id());
        ArCategory builtIn = ArCategoryDbHelper.queryCategoryById("3");
        // The built-in row takes upperCounter 2 from the server's entry.
        assertEquals(5, builtIn.getSafeCount());
        assertEquals(2, (int) builtIn.getUpperCounter());
        ArManager.getInstance().syncOnlineCategories();
        // The second sync sends no request, so the category endpoint is hit only once.
        assertEquals(1, DataTestServer.count("/resource/get_ar_category.json"));

        // Fetches the effect list for category 7, sending category_id as a query parameter.
        List<ArBean> effects = ArManager.getInstance().getArBeans("7");

        assertEquals(2, effects.size());
        List<ArBean> stored = ArDbHelper.queryOnlineArs("7");
        // Stored effects come back by sort, highest first: 72 with sort 2 before 71 with sort 1;
        // 71 has a zip URL but is stored as online and not unzipped.
        assertEquals("72", stored.get(0).getAr_id());
        assertFalse(stored.get(1).isOfflineAr());
        assertFalse(stored.get(1).hasUnzipped());
        assertEquals("7", DataTestServer.last("/resource/get_ar_list.json").queryParameter("category_id"));
    }
}
