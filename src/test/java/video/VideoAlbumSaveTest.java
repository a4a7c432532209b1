/*
 * Tests AlbumSaveUtils using Robolectric's native graphics, with external storage marked as
 * mounted before each test. Results are checked on disk in SaveDirCompat's folders. They are also
 * checked through the media-scanner broadcasts that scannedUris picks out of the intents the
 * application sent. Video saving is tried with a real file, a missing file and an empty path, the
 * last also through the async variant. Bitmap saving is checked by decoding the written JPEG and
 * sampling its pixels.
 */
package video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumSaveUtils;
import unnamed.SaveDirCompat;

/**
 * Saving to the album: a saved video is copied under its name into the album folder and scanned;
 * a cover bitmap gets the watermark in its bottom right corner and is saved as a scanned JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAlbumSaveTest {

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void savedVideoIsCopiedToTheAlbumAndScanned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getCacheDir(), "PartyNow-20240101120000000.mp4");
        // Eight arbitrary bytes; the copy only has to match them byte for byte.
        byte[] content = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(content);
        }

        assertTrue(AlbumSaveUtils.saveVideoToAlbum(clip.getAbsolutePath()));

        // The copy keeps the source's file name inside the save directory.
        File saved = new File(SaveDirCompat.getSaveDir(), clip.getName());
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        // There is exactly one scan broadcast, and it names the copy, not the source.
        assertEquals(List.of(Uri.fromFile(saved)), scannedUris(app));
    }

    @Test
    public void missingOrEmptyVideoIsNotSaved() {
        Application app = RuntimeEnvironment.getApplication();
        // Neither a file that does not exist nor an empty path is saved.
        assertFalse(AlbumSaveUtils.saveVideoToAlbum(new File(app.getCacheDir(), "gone.mp4").getAbsolutePath()));
        assertFalse(AlbumSaveUtils.saveVideoToAlbum(""));
        // A failed save sends no scan broadcast.
        assertTrue(scannedUris(app).isEmpty());

        final boolean[] failed = {false};
        // An empty path fails at once, on the caller's thread.
        AlbumSaveUtils.saveVideoToAlbumAsync("", new AlbumSaveUtils.SaveCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                failed[0] = true;
            }
        });
        // No looper idling or wait comes before this check.
        assertTrue(failed[0]);
    }

    @Test
    public void coverIsSavedWithTheWatermarkInTheBottomRightCorner() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap cover = Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888);
        // An all-black 200 x 400 cover, so its short side is 200 and the mark is 40 px wide.
        cover.eraseColor(Color.BLACK);

        assertTrue(AlbumSaveUtils.saveBitmapToAlbum(true, cover));

        // Only .jpg files are listed, and exactly one of them must exist.
        File[] saved = new File(SaveDirCompat.getDcimCameraDir()).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("PartyNow-\\d{14}\\.jpg"));
        assertEquals(List.of(Uri.fromFile(saved[0])), scannedUris(app));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        Bitmap result = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The mark is 20% of the short side (40 px) wide, anchored at the bottom right.
        assertTrue(Color.red(result.getPixel(180, 380)) > 200);
        // At (180, 380) the red channel is high, so the mark is there. 30 px to the left at (150,
        // 380) and 30 px up at (180, 350) the image is still black, so the mark starts right of x
        // 150 and below y 350, as it would if it spans x 160 to 199.
        assertTrue(Color.red(result.getPixel(150, 380)) < 50);
        assertTrue(Color.red(result.getPixel(180, 350)) < 50);
    }

    private static List<Uri> scannedUris(Application app) {
        List<Uri> uris = new ArrayList<>();
        // getBroadcastIntents lists every intent the app sent; only media-scanner scans are kept,
        // in the order they were sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                uris.add(intent.getData());
            }
        }
        return uris;
    }
}
