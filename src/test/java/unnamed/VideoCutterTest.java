/*
 * Checks that VideoEditorFactory picks HardwareVideoCutter under Robolectric. It also checks how
 * VideoFilterEdit turns the engine's numeric postInfo codes into CutListener calls, and how cut
 * and cancel behave when no video is open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.media.tools.editor.VideoFilterEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Which cutter does the work (MediaCodec where MediaMuxer exists), and how the ffmpeg engine's
 * events reach the cut's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCutterTest {

    @Test
    public void importsAreCutWithMediaCodecWhereMediaMuxerExists() {
        // The application context is the only input, and the check is on the type of the result
        // alone.
        assertTrue(VideoEditorFactory.createEditor(RuntimeEnvironment.getApplication()) instanceof HardwareVideoCutter);
    }

    @Test
    public void engineEventsReachTheListenerAsStartProgressFinishAndError() {
        VideoFilterEdit cutter = new VideoFilterEdit(RuntimeEnvironment.getApplication());
        final List<String> events = new ArrayList<>();
        cutter.setListener(new VideoCutter.CutListener() {
            @Override
            public void onStart(VideoCutter c) {
                events.add("start");
            }

            @Override
            public void onProgress(VideoCutter c, double progress, double total) {
                events.add(progress + "/" + total);
            }

            @Override
            public void onFinish(VideoCutter c) {
                events.add("finish");
            }

            @Override
            public void onError(VideoCutter c) {
                events.add("error");
            }
        });

        // Codes 1 to 4 become start, progress, finish and error, with progress reported as the
        // second and third arguments; code 9 adds no event.
        cutter.postInfo(1, 0, 12);
        cutter.postInfo(2, 3, 12);
        // Finish takes no numbers, so 12/12 is not recorded as progress.
        cutter.postInfo(3, 12, 12);
        cutter.postInfo(4, 0, 0);
        cutter.postInfo(9, 0, 0);
        // The ints reach the listener as doubles, which is why the progress string is "3.0/12.0".
        assertEquals(List.of("start", "3.0/12.0", "finish", "error"), events);

        // Without an open video nothing is cut, and nothing counts as canceled.
        CutConfig config = new CutConfig();
        // The output path and size are set, but no source video was ever opened.
        config.setOutput(RuntimeEnvironment.getApplication().getCacheDir() + "/out.mp4", 720, 1280);
        assertFalse(cutter.cut(config));
        cutter.cancel();
        assertFalse(cutter.isCanceled());
    }
}
