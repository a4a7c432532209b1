/*
 * Drives the video album screen end to end against a seeded media-store provider and the
 * VideoUiProbe shadow, and separately checks VideoAlbumModel.buildCropParams. The first test
 * starts the album from a plain activity and waits for the background listing. It reads paths from
 * the grid's adapter, taps an item, and feeds a crop result back into the album. The second test
 * builds crop parameters for several sizes, bitrates and frame rates, then creates the copy on
 * disk to show that a later call reuses it.
 */
package vidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static vidui.VideoUiTestUtil.pastLastTap;
import static vidui.VideoUiTestUtil.waitFor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvozo.partynow.framework.model.bean.VideoInfo;
import com.renvozo.partynow.videotool.app.videoalbum.activity.VideoalbumActivity;
import com.renvozo.partynow.videotool.model.RecordEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import unnamed.BaseApplication;
import unnamed.CropParams;
import unnamed.PathUtils;
import unnamed.R;
import unnamed.VideoAlbumModel;

/**
 * The album (request 4): the device's videos of an importable length (from the minimum to 600 s)
 * and format (mp4, 3gp, mov), newest first; a tap reads the video and opens the crop screen
 * (request 1), whose result the album hands back. A picked video is re-encoded only when it is
 * over a limit (short side 1080, 20 MB/s, 40 fps), and only once: the copy is then used as it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoUiProbe.class)
public class VideoUiAlbumTest {

    /**
     * VideoUiProbe keeps registered and opened videos in static maps, so without this reset a
     * video registered in one test would still open in the next.
     */
    @After
    public void forgetVideos() {
        VideoUiProbe.reset();
    }

    @Test
    public void listsImportableVideosAndATapOpensTheCrop() throws Exception {
        // Gives ShadowStatFs the same block count for total, free and available on the external
        // parent directory, so any free-space query on it finds room.
        ShadowStatFs.registerStats(PathUtils.getExternalParentDir(), 100_000, 100_000, 100_000);
        MediaStoreStandIn store = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // The six rows exercise the filter: id 2 (4 999 ms) and id 3 (600 001 ms) fall outside the
        // length range and id 4 is an avi, so only ids 1, 5 and 6 should be listed.
        String clip = store.add(1, "clip.mp4", 12_000);
        store.add(2, "short.mp4", 4_999);
        store.add(3, "long.mov", 600_001);
        store.add(4, "film.avi", 12_000);
        String phone = store.add(5, "phone.3gp", 600_000);
        String newest = store.add(6, "movie.mov", 5_000);
        // Only clip is registered with the probe because it is the only one tapped; for it the
        // probe reports 720x1280, 12 000 ms, 30 fps and 4 000 000 bits per second.
        VideoUiProbe.register(clip, 720, 1280, 12_000, 30, 4_000_000);

        FragmentActivity camera = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The start only queues an intent on the camera activity with request code 4; the test
        // takes it and replays it into a real VideoalbumActivity.
        VideoalbumActivity.start(camera, 0.5625f, 5_000, 30_000, 4);
        ShadowActivity.IntentForResult albumStart = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(4, albumStart.requestCode);
        VideoalbumActivity album = Robolectric.buildActivity(VideoalbumActivity.class, albumStart.intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.videotool_videoalbum_rcv);
        // The listing arrives asynchronously, so the adapter is polled before counting; 3 matches
        // the three importable rows.
        waitFor("no videos listed", () -> grid.getAdapter().getItemCount() > 0);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Measuring and laying out the grid at 1080x1920 creates the view holders that
        // findViewHolderForAdapterPosition must return for pathAt and for the click.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // The expected order is rows 6, 5 and then 1.
        assertEquals(newest, pathAt(grid, 0));
        assertEquals(phone, pathAt(grid, 1));
        assertEquals(clip, pathAt(grid, 2));

        // Called before each click in these tests, so this tap counts as a fresh one.
        pastLastTap();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The picked video is read asynchronously, so the test waits until a start-for-result is
        // queued; peek leaves it there for the get below.
        waitFor("crop not opened", () -> shadowOf(album).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult cropStart = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(1, cropStart.requestCode);
        // Path, 12 000 ms duration and 720 show width all come from what the probe reported for
        // the registered clip.
        VideoInfo info = (VideoInfo) cropStart.intent.getSerializableExtra("key_for_video_info");
        assertEquals(clip, info.path);
        assertEquals(12_000, info.duration);
        assertEquals(720, info.showWidth);
        // The minimum and maximum passed to VideoalbumActivity.start reach the crop intent
        // unchanged.
        assertEquals(5_000, cropStart.intent.getLongExtra("key_for_video_import_min_time", 0));
        assertEquals(30_000, cropStart.intent.getLongExtra("key_for_video_import_max_time", 0));

        // Plays the crop screen's answer: a RecordEntity for clip covering 0 to 5 000 ms.
        Intent cropped = new Intent().putExtra("key_for_video_crop_result", new RecordEntity(clip, 0, 5_000, 0, null));
        // Delivers the result as if the crop activity had finished; the album must then finish
        // with RESULT_OK and forward the crop result under the same key.
        shadowOf(album).receiveResult(cropStart.intent, Activity.RESULT_OK, cropped);
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertTrue(shadowOf(album).getResultIntent().hasExtra("key_for_video_crop_result"));
    }

    /**
     * Binds the holder at that position as the grid would, then reads the path from the adapter's
     * item; the cast relies on the grid using VideoAlbumAdapter.
     */
    private static String pathAt(RecyclerView grid, int position) {
        grid.getAdapter().onBindViewHolder(grid.findViewHolderForAdapterPosition(position), position);
        return ((unnamed.VideoAlbumAdapter) grid.getAdapter()).getItem(position).getPath();
    }

    /** The device's media store, seeded by the test: the video table answers the album's query. */
    public static class MediaStoreStandIn extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory SQLite database, so each provider instance starts
            // empty.
            db = SQLiteDatabase.create(null);
            // Only these columns exist, so a projection naming any other column makes the SQLite
            // query fail.
            db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, duration INTEGER, title TEXT,"
                    + " album TEXT, artist TEXT, _display_name TEXT, mime_type TEXT, _size INTEGER)");
            return true;
        }

        /**
         * Creates a real empty file under external storage so the _data path exists on disk, then
         * inserts a row whose path, title and display name all derive from name. It returns the
         * file path, which is what the album reports for the item.
         */
        String add(int id, String name, long duration) throws Exception {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            file.getParentFile().mkdirs();
            file.createNewFile();
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("_data", file.getPath());
            row.put("duration", duration);
            row.put("title", name);
            row.put("_display_name", name);
            row.put("mime_type", "video/*");
            row.put("_size", 1024);
            db.insert("video", null, row);
            return file.getPath();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection, arguments and sort order pass straight to SQLite, so the
            // album's own where clause and ordering decide which rows come back and in what order;
            // the uri is ignored.
            return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void onlyVideosOverALimitAreReencodedAndOnlyOnce() throws Exception {
        // Only the path matters here, since buildOutputPath derives both output locations from it.
        String path = File.createTempFile("import", ".mp4").getPath();

        // Over every limit: short side 1441 > 1080, 30 000 000 > 20 971 520 (20 × 1024 × 1024)
        // bits per second, and 60 > 40 fps. Width becomes 1080; height 2561 × 1080 / 1441 ≈
        // 1919.4, and the asserted value is 1918.
        CropParams big = VideoAlbumModel.buildCropParams(path, 1441, 2561, 12000, 30_000_000L, 60f);
        assertTrue(big.needCut);
        assertEquals(1080, big.cropedWidth);
        assertEquals(1918, big.cropedHeight);
        assertEquals(40f, big.cropedFps, 0f);
        assertEquals(20_971_520L, big.cropedBitrate);
        // Both paths come from buildOutputPath on the same input, with true for the source's
        // output path and false for the re-encoded copy.
        assertEquals(CropParams.buildOutputPath(path, true), big.source.outputPath);
        assertEquals(CropParams.buildOutputPath(path, false), big.cropedPath);

        // Only the frame rate is over (41 > 40), yet needCut is set while the 720 width stays as
        // it is.
        CropParams fast = VideoAlbumModel.buildCropParams(path, 720, 1280, 12000, 5_000_000L, 41f);
        assertTrue(fast.needCut);
        assertEquals(720, fast.cropedWidth);

        // A video exactly at each limit (1080, 20 971 520 b/s, 40 fps) is not over it, so there is
        // no re-encode and no copy path.
        CropParams plain = VideoAlbumModel.buildCropParams(path, 1080, 1920, 12000, 20_971_520L, 40f);
        assertFalse(plain.needCut);
        assertNull(plain.cropedPath);

        // Creating a file at the copy path makes the same oversized input come back with needCut
        // false and that path, so the copy is used as it is.
        File copy = new File(CropParams.buildOutputPath(path, false));
        copy.getParentFile().mkdirs();
        assertTrue(copy.createNewFile());
        CropParams again = VideoAlbumModel.buildCropParams(path, 1441, 2561, 12000, 30_000_000L, 60f);
        assertFalse(again.needCut);
        assertEquals(copy.getPath(), again.cropedPath);
    }
}
