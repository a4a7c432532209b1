/*
 * Tests the music, sticker and transition-effect managers against the database and the loopback
 * API server in DataTestServer. Each test first calls an init method so the bundled rows exist. It
 * then sets a JSON reply for a server path, triggers a fetch, and reads back what the database
 * helpers load. The music and sticker tests check that server rows sit beside the bundled ones
 * instead of replacing them. The location test pumps Robolectric's main looper until the lookup
 * calls its listener back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.framework.model.bean.StickerBean;
import com.renvozo.partynow.framework.network.api.StickerAddrBean;
import com.renvozo.partynow.videotool.model.TransitionEffectEntity;

import java.lang.ref.Reference;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The material managers: bundled material unpacked at start, server lists synced into the
 * database beside the bundled rows, and a GPS sticker's place asked of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DataManagersTest {
    @Before
    public void setUp() throws Exception {
        DataDatabaseTest.resetDatabase();
        // This clears the replies and recorded requests, waits for leftover worker tasks and drops
        // the default EventBus, and starts the loopback server on first use; that is why last()
        // further down sees only this test's requests.
        DataTestServer.reset();
        // The managers outlive a test's application, and each test's clock starts afresh.
        MusicManager.getInstance().resetRequestTime();
    }

    @Test
    public void bundledMaterialIsUnpackedAtStart() {
        // All three init calls run before any read, because the assertions below count the rows
        // these calls wrote.
        MusicManager.init();
        StickerManager.initStickers();
        TransitionEffectManager.init();

        List<MusicBean> music = MusicDbHelper.loadAll();
        // There are ten bundled tracks, each marked offline and valid; the sync test below builds
        // its counts on these ten.
        assertEquals(10, music.size());
        for (MusicBean bean : music) {
            assertTrue(bean.isOffline());
            assertTrue(bean.isValid());
        }
        List<StickerBean> stickers = StickerDbHelper.loadOfflineStickers();
        assertEquals("1004", stickers.get(0).getNumber());
        assertTrue(stickers.get(0).isValid());
        // Every transition effect must report its material as ready once init has run.
        for (TransitionEffectEntity effect : TransitionEffectManager.getInstance().getTransitionEffects()) {
            assertTrue(effect.isMaterialReady());
        }
    }

    @Test
    public void musicSyncReplacesOnlineMusicAndKeepsTheBundledOnes() {
        MusicManager.init();
        // The server lists two tracks: 501 of type 1 with a URL, and 502 of type 2 without one.
        DataTestServer.reply("/resource/get_music_list.json", "{\"response\":[{\"music_id\":501,\"duration_type\":1,"
                + "\"name\":\"Sun\",\"md5\":\"a1\",\"music_url\":\"http://music.example/501.mp3\"},"
                + "{\"music_id\":502,\"duration_type\":2,\"name\":\"Moon\",\"md5\":\"a2\"}]}");
        MusicManager.getInstance().fetchOnlineData();

        List<MusicBean> shortMusic = MusicDbHelper.loadByType(1);
        // Type 1 holds six rows: five bundled ones, then 501 as the only type-1 server row.
        assertEquals(6, shortMusic.size());
        // The server row comes after the bundled ones at index 5, and unlike them it is neither
        // offline nor valid.
        MusicBean online = shortMusic.get(5);
        assertEquals(501, (int) online.getMusic_id());
        assertFalse(online.isOffline());
        assertFalse(online.isValid());

        // The second list names only 503, so 501 and 502 must go: 10 bundled + 1 online = 11 rows,
        // and 503 becomes type 2's sixth row.
        DataTestServer.reply("/resource/get_music_list.json", "{\"response\":[{\"music_id\":503,\"duration_type\":2}]}");
        MusicManager.getInstance().fetchOnlineData();
        assertEquals(11, MusicDbHelper.loadAll().size());
        // A bundled track with this id survives the replacement of the online rows.
        assertTrue(MusicDbHelper.isLocalMusicExist(1803081648));
        assertEquals(503, (int) MusicDbHelper.loadByType(2).get(5).getMusic_id());

        // With no reply set, the server's dispatcher answers 404, and the failed fetch must leave
        // the 11 rows as they were.
        DataTestServer.replies.clear();
        MusicManager.getInstance().fetchOnlineData();
        assertEquals(11, MusicDbHelper.loadAll().size());
        // A failed fetch leaves canRequestOnline true; setUp's resetRequestTime is what gives each
        // test this starting state.
        assertTrue(MusicManager.getInstance().canRequestOnline());
    }

    @Test
    public void stickerSyncListsTheBundledStickersFirst() {
        StickerManager.initStickers();
        // The server stickers have sorts 3 and 7, and 2002 is the GPS one.
        DataTestServer.reply("/resource/get_paster_list.json", "{\"response\":[{\"id\":5,\"number\":\"2001\",\"sort\":3},"
                + "{\"id\":6,\"number\":\"2002\",\"sort\":7,\"is_gps\":1}]}");

        StickerManager.getInstance().fetchOnlineData();

        List<StickerBean> stickers = StickerDbHelper.loadAll();
        // Three rows: bundled 1004 first, then 2002 (sort 7) ahead of the sort-3 row, so server
        // rows follow descending sort after the bundled ones.
        assertEquals(3, stickers.size());
        assertEquals("1004", stickers.get(0).getNumber());
        assertEquals("2002", stickers.get(1).getNumber());
        assertEquals(1, stickers.get(1).getIs_gps());
        // The last row, the sort-3 sticker, comes from the server and so is not offline.
        assertFalse(stickers.get(2).getIsOffline());
    }

    @Test
    public void gpsStickerGetsThePlaceOfTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so that the manager may read the last known
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // This network fix at 31.25, 121.5 supplies the values expected as query parameters on the
        // address request.
        Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
        // The address service's reply, which is handed to the listener as a StickerAddrBean.
        DataTestServer.reply("/location/get_address.json", "{\"response\":{\"country\":\"China\",\"country_en\":\"China\","
                + "\"city\":\"Shanghai\",\"city_en\":\"Shanghai\"}}");
        // An AtomicReference makes the value set by the callback, on whichever thread delivers it,
        // visible to the polling loop.
        final AtomicReference<StickerAddrBean> place = new AtomicReference<>();

        // The manager holds its listener weakly: the caller keeps it.
        StickerManager.StickerLocateListener listener = new StickerManager.StickerLocateListener() {
            @Override
            public void onLocateSuccess(StickerAddrBean addrBean) {
                place.set(addrBean);
            }

            @Override
            public void onLocateError() {
            }
        };
        StickerManager.getInstance().requestLocation(listener);
        // Polls at most 100 times: idling the main looper for 100 ms runs posted callbacks, and
        // the 50 ms sleep gives other threads time, so the wait is about 5 s of real time at most.
        for (int i = 0; i < 100 && place.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Without this fence the listener could be collected during the wait, and the callback
        // would then be lost.
        Reference.reachabilityFence(listener);

        assertNotNull(place.get());
        assertEquals("Shanghai", place.get().getCity_en());
        // last() returns the latest recorded request for the path; its query must carry the fix's
        // coordinates as plain decimals.
        HttpUrl request = DataTestServer.last("/location/get_address.json");
        assertEquals("31.25", request.queryParameter("latitude"));
        assertEquals("121.5", request.queryParameter("longitude"));
        // The manager also keeps the place it delivered.
        assertEquals(place.get(), StickerManager.getInstance().getStickerAddr());
    }
}
