/*
 * Opens VideoPreviewActivity with generated clips, reorders or deletes them through the adapter
 * and views, then leaves and checks the result the activity set. open waits for the background
 * read of the clips, then calls the timeline controller's prepared callback by reflection. leave
 * presses back and drives the renderer's surface-created and draw-frame calls so the exit can
 * complete. Preview holds the activity together with its fragment, so leave and result can reach
 * both.
 */
package vidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vidui.VideoUiTestUtil.field;
import static vidui.VideoUiTestUtil.idle;
import static vidui.VideoUiTestUtil.pastLastTap;
import static vidui.VideoUiTestUtil.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.renvozo.partynow.videotool.app.videopreview.activity.VideoPreviewActivity;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.model.VideoEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.BaseApplication;
import unnamed.PreviewPlaybackListener;
import unnamed.R;
import unnamed.VideoPreviewAdapter;
import unnamed.VideoPreviewFragment;

/**
 * The clip preview started from the camera (request 3): a drag that changes the order or a
 * confirmed delete comes back as RESULT_OK with the clips left, in their new order; leaving
 * without a change gives RESULT_CANCELED and no clips. The test stands in for the missing MV
 * engine (its prepared event) and for the GL thread (a frame).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUiPreviewTest {

    @Before
    public void setUp() throws Exception {
        pastLastTap();
    }

    @Test
    public void dragToReorderReturnsTheNewOrderAndNoChangeReturnsNothing() throws Exception {
        ArrayList<RecordEntity> clips = importedClips(2);
        Preview preview = open(clips);
        RecyclerView frames = preview.activity.findViewById(R.id.videotool_preview_video_frames_rv);
        ((VideoPreviewAdapter) frames.getAdapter()).onItemMoved(0, 1);
        preview.leave();

        Intent data = preview.result(Activity.RESULT_OK);
        ArrayList<VideoEntity> result = data.getParcelableArrayListExtra("extra_videos_preview_result");
        assertEquals(2, result.size());
        // Comparing ids shows the order flipped: the second clip now comes first.
        assertEquals(clips.get(1).getId(), result.get(0).getId());
        assertEquals(clips.get(0).getId(), result.get(1).getId());
        assertEquals(clips.get(1).getVideoPath(), result.get(0).getRecordEntity().getVideoPath());

        // A new screen with fresh clips where nothing moves; the result intent must be null.
        Preview unchanged = open(importedClips(2));
        unchanged.leave();
        assertNull(unchanged.result(Activity.RESULT_CANCELED));
    }

    @Test
    public void deleteAsksFirstThenReturnsTheClipsLeft() throws Exception {
        ArrayList<RecordEntity> clips = importedClips(3);
        Preview preview = open(clips);

        // The delete control asks for confirmation first, and clicking the positive button removes
        // a clip; here the first clip is expected to go.
        preview.activity.findViewById(R.id.videotool_preview_video_delete_ll).performClick();
        preview.activity.findViewById(R.id.layout_don_positive).performClick();
        idle();
        preview.leave();

        ArrayList<VideoEntity> result = preview.result(Activity.RESULT_OK)
                .getParcelableArrayListExtra("extra_videos_preview_result");
        assertEquals(2, result.size());
        assertEquals(clips.get(1).getId(), result.get(0).getId());
        assertEquals(clips.get(2).getId(), result.get(1).getId());
    }

    /** Clips as the crop screen hands them over: imported, trimmed, with their size. */
    private static ArrayList<RecordEntity> importedClips(int count) throws Exception {
        ArrayList<RecordEntity> clips = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = File.createTempFile("clip" + i, ".mp4");
            // End times are 3 000, 4 000 and 5 000 ms for i = 0, 1 and 2; each clip is 720x1280
            // with a full-size frame.
            RecordEntity clip = new RecordEntity(file.getPath(), 0, 3000 + i * 1000, 0, new RectF(0, 0, 720, 1280));
            clip.setRecordWidth(720);
            clip.setRecordHeight(1280);
            clips.add(clip);
            // A clip's id is its creation time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
        return clips;
    }

    private static Preview open(ArrayList<RecordEntity> clips) throws Exception {
        FragmentActivity camera = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // launch starts the preview for result with request code 3; the queued intent is replayed
        // into a real activity.
        VideoPreviewActivity.launch(camera, clips, CameraPreviewAspect.FULLSCREEN_PORTRAIT);
        ShadowActivity.IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);

        Preview preview = new Preview();
        preview.activity = Robolectric.buildActivity(VideoPreviewActivity.class, started.intent).setup().get();
        preview.fragment = (VideoPreviewFragment) preview.activity.getSupportFragmentManager()
                .findFragmentByTag("VideoPreviewFragment");
        // The clips are read off the main thread; the timeline is laid out when that is done.
        RecyclerView frames = preview.activity.findViewById(R.id.videotool_preview_video_frames_rv);
        VideoPreviewAdapter adapter = (VideoPreviewAdapter) frames.getAdapter();
        // An end time of 0 on the first item means the read has not finished; once it is non-zero
        // the adapter holds the read clips.
        waitFor("clips not read", () -> adapter.getVideoList().get(0).getEndTime() != 0);
        // The engine reports the sequence prepared.
        ((PreviewPlaybackListener) field(field(preview.fragment, "presenter"), "timelineController")).onPlayPrepared();
        idle();
        return preview;
    }

    private static class Preview {
        VideoPreviewActivity activity;
        VideoPreviewFragment fragment;

        /** Back, then a frame on the GL thread gives the cover the screen leaves on. */
        void leave() throws Exception {
            // The clock moves on 400 ms before back.
            ShadowSystemClock.advanceBy(Duration.ofMillis(400));
            activity.onBackPressed();
            // The GL callbacks are invoked by reflection with null GL10 and EGLConfig, surface
            // creation before the frame, in the order a GL thread calls them.
            Object graphics = field(preview(), "graphics");
            graphics.getClass().getMethod("onSurfaceCreated", javax.microedition.khronos.opengles.GL10.class,
                    javax.microedition.khronos.egl.EGLConfig.class).invoke(graphics, null, null);
            graphics.getClass().getMethod("onDrawFrame", javax.microedition.khronos.opengles.GL10.class)
                    .invoke(graphics, (Object) null);
            idle();
            // After the frame, another 100 ms and idle let delayed work run, and only then is
            // finishing asserted.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            idle();
            assertTrue(activity.isFinishing());
        }

        private Object preview() throws Exception {
            // The renderer holding the graphics field is reached through the fragment's private
            // lifecycleDispatcher field.
            return field(fragment, "lifecycleDispatcher");
        }

        /**
         * The code is asserted first; the intent returned may be null, as in the unchanged case.
         */
        Intent result(int code) {
            assertEquals(code, shadowOf(activity).getResultCode());
            return shadowOf(activity).getResultIntent();
        }
    }
}
