package vidui;

import com.renvozo.media.tools.filter.MediaEditJNI;
import com.renvozo.media.tools.filter.MediaFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Test stand-in for the native media engine's probe (MediaEditJNI has no library here): a file
 * the test registers opens with the size, length, rate and bitrate given; any other file does not
 * open. Nothing is decoded.
 */
@Implements(MediaEditJNI.class)
public class VideoUiProbe {
    private static final Map<String, int[]> videos = new HashMap<>();
    /**
     * Weak keys, so a filter the test no longer holds does not keep its entry. The values are the
     * same arrays stored in videos.
     */
    private static final Map<MediaFilter, int[]> opened = new WeakHashMap<>();

    /** width, height, duration in ms, frames per second, bitrate in bits per second. */
    public static void register(String path, int width, int height, int durationMs, int fps, int bitrate) {
        // The array order fixes the indexes value() reads: 0 width, 1 height, 2 duration in ms, 3
        // fps, 4 bitrate.
        videos.put(path, new int[]{width, height, durationMs, fps, bitrate});
    }

    /**
     * Both maps are static and outlive a test, so call this between tests or registrations carry
     * over.
     */
    public static void reset() {
        videos.clear();
        opened.clear();
    }

    @Implementation
    protected static boolean MediaFilter_open(long nativePtr, MediaFilter self, String inFile, long callbackptr) {
        // An unregistered path returns false and records nothing, so every getter on that filter
        // then reads 0.
        int[] video = videos.get(inFile);
        if (video != null) {
            opened.put(self, video);
        }
        return video != null;
    }

    private static int value(MediaFilter self, int index) {
        int[] video = opened.get(self);
        // A filter that never opened, or whose open failed, reads 0 for every value.
        return video == null ? 0 : video[index];
    }

    @Implementation
    protected static int MediaFilter_getMediaRealWidth(long nativePtr, MediaFilter self) {
        return value(self, 0);
    }

    @Implementation
    protected static int MediaFilter_getMediaRealHight(long nativePtr, MediaFilter self) {
        return value(self, 1);
    }

    /**
     * The shown size is always the real size because the probe applies no rotation or scaling.
     */
    @Implementation
    protected static int MediaFilter_getMediaShowWidth(long nativePtr, MediaFilter self) {
        return value(self, 0);
    }

    @Implementation
    protected static int MediaFilter_getMeidaShowHight(long nativePtr, MediaFilter self) {
        return value(self, 1);
    }

    @Implementation
    protected static double MediaFilter_getMediaDuration(long nativePtr, MediaFilter self) {
        // Milliseconds to seconds: 3_000 gives 3.0.
        return value(self, 2) / 1000.0;
    }

    @Implementation
    protected static float MediaFilter_getAverFrameRate(long nativePtr, MediaFilter self) {
        return value(self, 3);
    }

    @Implementation
    protected static long MediaFilter_getMediaVideoRate(long nativePtr, MediaFilter self) {
        return value(self, 4);
    }
}
