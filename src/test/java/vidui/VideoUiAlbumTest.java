package vidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import unnamed.BaseApplication;
import unnamed.CropParams;
import unnamed.VideoAlbumModel;

/**
 * The album's import: a picked video is re-encoded only when it is over a limit (short side
 * 1080, 20 MB/s, 40 fps), once; the copy is then used as it is.
 * (BaseApplication until the manifest names the app's Application.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class VideoUiAlbumTest {

    @Test
    public void onlyVideosOverALimitAreReencodedAndOnlyOnce() throws Exception {
        String path = File.createTempFile("import", ".mp4").getPath();

        CropParams big = VideoAlbumModel.buildCropParams(path, 1441, 2561, 12000, 30_000_000L, 60f);
        assertTrue(big.needCut);
        assertEquals(1080, big.cropedWidth);
        assertEquals(1918, big.cropedHeight);
        assertEquals(40f, big.cropedFps, 0f);
        assertEquals(20_971_520L, big.cropedBitrate);
        assertEquals(CropParams.buildOutputPath(path, true), big.source.outputPath);
        assertEquals(CropParams.buildOutputPath(path, false), big.cropedPath);

        CropParams fast = VideoAlbumModel.buildCropParams(path, 720, 1280, 12000, 5_000_000L, 41f);
        assertTrue(fast.needCut);
        assertEquals(720, fast.cropedWidth);

        CropParams plain = VideoAlbumModel.buildCropParams(path, 1080, 1920, 12000, 20_971_520L, 40f);
        assertFalse(plain.needCut);
        assertNull(plain.cropedPath);

        File copy = new File(CropParams.buildOutputPath(path, false));
        copy.getParentFile().mkdirs();
        assertTrue(copy.createNewFile());
        CropParams again = VideoAlbumModel.buildCropParams(path, 1441, 2561, 12000, 30_000_000L, 60f);
        assertFalse(again.needCut);
        assertEquals(copy.getPath(), again.cropedPath);
    }
}
