/*
 * Checks under Robolectric the order of callbacks a TextureVideoView emits. Each test builds a
 * view whose listener and play control append one text line per callback to the shared events
 * list. It then drives the view through setVideoPath, start and onSurfaceTextureAvailable and
 * compares the list with the expected sequence. The list is cleared between steps, so each
 * assertion sees only what the step before it caused.
 */
package video;

import static org.junit.Assert.assertEquals;

import android.graphics.SurfaceTexture;

import com.renvozo.partynow.videotool.widgets.player.TextureVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlayCtrl;
import unnamed.PlayerListener;

/**
 * The video view starts playing only once it has a surface and a prepared player: a start before
 * that waits, the surface's arrival starts preparing (buffering shown), and a view with no video
 * reports that preparing failed.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    /**
     * Both the listener and the play control built in newView write here. JUnit creates a fresh
     * test instance for each test method, so one test's events never reach another.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void startWaitsForTheSurfaceThenPreparesWithBufferingShown() {
        TextureVideoView view = newView();
        view.setVideoPath("/sdcard/DCIM/Camera/PartyNow-20240101120000000.mp4");

        // No surface exists yet, so start only records a status; the assertion also pins that no
        // prepare or buffering event happens at this point.
        view.start();
        assertEquals(List.of("status 4"), events);

        events.clear();
        // The arrival of a real SurfaceTexture is what triggers preparing, and the expected order
        // puts the prepare result before the buffering indicator.
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        assertEquals(List.of("prepare 0", "buffering true"), events);
    }

    @Test
    public void viewWithoutVideoReportsThatPreparingFailed() {
        TextureVideoView view = newView();
        // An empty path already yields a status event when it is set, before any surface or start.
        view.setVideoPath("");
        assertEquals(List.of("status 1"), events);

        events.clear();
        view.onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        view.start();
        // With a surface and a start, preparing fails; the prepare result comes first, then a
        // status, then buffering is hidden, in exactly that order.
        assertEquals(List.of("prepare -1", "status 5", "buffering false"), events);
    }

    /**
     * Wires a fresh view to this test's events list; setLayoutMode records nothing because no test
     * asserts on it.
     */
    private TextureVideoView newView() {
        TextureVideoView view = new TextureVideoView(RuntimeEnvironment.getApplication());
        view.setListener(new PlayerListener() {
            @Override
            public void onStatus(int status, String message) {
                events.add("status " + status);
            }

            @Override
            public void onPrepareResult(int result) {
                events.add("prepare " + result);
            }
        });
        view.setPlayCtrl(new PlayCtrl() {
            @Override
            public void setLayoutMode(int mode) {
            }

            @Override
            public void setPlayButtonVisible(boolean show) {
                events.add("play button " + show);
            }

            @Override
            public void setBufferingVisible(boolean show) {
                events.add("buffering " + show);
            }
        });
        return view;
    }
}
