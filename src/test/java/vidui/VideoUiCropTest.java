/*
 * Opens VideoCropActivity from a plain activity with a synthetic VideoInfo backed by a temp file,
 * then stands in for the engine by calling its callbacks through reflection. The helpers video,
 * open, rendered, tap and result are package-visible. Each test taps done and reads the
 * RecordEntity the screen finished with. The crop-rect test also runs CropRectActivity: it drags
 * the mask, confirms, and resumes the crop screen to check the returned frame.
 */
package vidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vidui.VideoUiTestUtil.field;
import static vidui.VideoUiTestUtil.idle;
import static vidui.VideoUiTestUtil.pastLastTap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.FragmentActivity;

import com.renvozo.partynow.framework.model.bean.VideoInfo;
import com.renvozo.partynow.videotool.app.croprect.activity.CropRectActivity;
import com.renvozo.partynow.videotool.app.videocrop.activity.VideoCropActivity;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.widgets.crop.CropMaskView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.BaseApplication;
import unnamed.R;
import unnamed.VideoCropController;

/**
 * The crop screen for an imported video (request 1 from the album): done returns the chosen range,
 * filter, frame, speed and size as a RecordEntity; the range is kept between the minimum and
 * maximum lengths; the frame confirmed on the crop-rect screen is the one returned. The test
 * stands in for the players: the MV engine (the view's first frame drawn), the crop-rect video's
 * size and readiness.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUiCropTest {
    /**
     * Every test starts past the last tap, so its first click is handled like those after it.
     */
    @Before
    public void setUp() throws Exception {
        pastLastTap();
    }

    @Test
    public void doneReturnsTheChosenRangeAsARecordEntity() throws Exception {
        ActivityController<VideoCropActivity> controller = open(video(12_000));
        VideoCropActivity crop = controller.get();
        // The engine's first-frame signal is given before done is tapped, as a real engine would
        // send it once the view has drawn.
        rendered(crop);

        tap(crop, R.id.videotool_video_crop_done_tv);

        RecordEntity entity = result(controller);
        // With nothing changed, the range runs from 0 to the 5 000 ms minimum, rate mode is 1, and
        // the frame spans the full 720-wide video.
        assertEquals(0, entity.getStartTime());
        assertEquals(5_000, entity.getEndTime());
        assertTrue(entity.isFromImport());
        assertEquals(1, entity.getRateMode());
        assertEquals(720, entity.getRecordWidth());
        assertEquals(1280, entity.getRecordHeight());
        assertEquals(0, entity.getRect().left, 0.5f);
        assertEquals(720, entity.getRect().right, 0.5f);
    }

    @Test
    public void theFrameConfirmedOnTheCropRectScreenIsTheResultsFrame() throws Exception {
        VideoInfo landscape = video(12_000);
        // A 1280x720 landscape video makes the frame narrower than the video, so the frame can
        // move sideways.
        landscape.width = landscape.showWidth = 1280;
        landscape.height = landscape.showHeight = 720;
        ActivityController<VideoCropActivity> controller = open(landscape);
        VideoCropActivity crop = controller.get();
        rendered(crop);

        tap(crop, R.id.videotool_crop_rect_select_btn);
        Intent started = shadowOf(crop).getNextStartedActivity();
        assertEquals(CropRectActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(landscape.path, started.getStringExtra("key_for_video_path"));
        // Pausing here and resuming after the confirm follows the lifecycle a real switch to the
        // crop-rect screen gives.
        controller.pause();
        CropRectActivity frame = Robolectric.buildActivity(CropRectActivity.class, started).setup().get();
        CropMaskView mask = frame.findViewById(R.id.videotool_video_rect_maskview);
        // The player reports the video's size, then that it is ready.
        Object player = field(frame.findViewById(R.id.videotool_crop_rect_video_player), "mediaPlayer");
        engineCall(player, "notifyOnVideoSizeChanged", 1280, 720);
        engineCall(player, "notifyOnPlayStateChange", 2, 0);
        idle();
        // The frame is dragged to the left edge of the video.
        RectF box = mask.getCropRectForWidget();
        // Dragging by the mask's full width from the frame's centre pushes it past the left edge,
        // where the frame must stop at 0.
        drag(mask, box.centerX(), box.centerY(), -mask.getWidth());
        // A copy is kept so the value compared at the end is the one read here.
        RectF chosen = new RectF(mask.getCropRectForVideo());
        assertEquals(0f, chosen.left, 1f);
        // A 9:16 frame as tall as the video (720) is 720 × 9 / 16 = 405 wide, so after the drag it
        // spans 0 to 405 in video pixels.
        assertEquals(405f, chosen.right, 1f);
        assertEquals(720f, chosen.height(), 1f);

        tap(frame, R.id.videotool_crop_rect_confirm_btn);
        assertTrue(frame.isFinishing());
        controller.resume();
        rendered(crop);
        tap(crop, R.id.videotool_video_crop_done_tv);

        // RectF equality compares all four sides exactly, so the returned frame must be the
        // confirmed one.
        assertEquals(chosen, result(controller).getRect());
    }

    @Test
    public void tooShortVideosAreRefusedAndSlowMotionKeepsTheChosenLength() throws Exception {
        // 4 999 ms is one under the 5 000 ms minimum, so the screen finishes at once and shows the
        // too-short toast.
        VideoCropActivity tooShort = open(video(4_999)).get();
        assertTrue(tooShort.isFinishing());
        assertEquals(tooShort.getString(R.string.videotool_video_crop_videotooshort), ShadowToast.getTextOfLatestToast());

        ActivityController<VideoCropActivity> controller = open(video(12_000));
        VideoCropActivity crop = controller.get();
        rendered(crop);
        // rendered is called again after choosing slow, so done follows a fresh first-frame
        // signal.
        tap(crop, R.id.videotool_video_crop_slow);
        rendered(crop);
        tap(crop, R.id.videotool_video_crop_done_tv);

        RecordEntity entity = result(controller);
        assertEquals(4, entity.getRateMode());
        // Slow motion gives rate mode 4, while the range in the source stays 5 000 ms long.
        assertEquals(5_000, entity.getEndTime() - entity.getStartTime());
    }

    /**
     * Sends one down, one move and one up, at times 0, 10 and 20 ms, so the view sees a single
     * horizontal drag of dx at a fixed y.
     */
    private static void drag(View view, float x, float y, float dx) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /**
     * Searches the player's class and then each superclass, because getDeclaredMethod does not see
     * inherited methods; setAccessible allows private ones. NoSuchMethodException is thrown only
     * after the whole chain has been checked.
     */
    private static void engineCall(Object player, String event, int arg1, int arg2) throws Exception {
        for (Class<?> c = player.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Method m = c.getDeclaredMethod(event, int.class, int.class);
                m.setAccessible(true);
                m.invoke(player, arg1, arg2);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodException(event);
    }

    /**
     * A 720x1280 video at 30 fps and 4 000 000 b/s backed by a real empty temp file; tests change
     * only the duration or the size.
     */
    static VideoInfo video(long durationMs) throws Exception {
        VideoInfo info = new VideoInfo();
        info.path = File.createTempFile("import", ".mp4").getPath();
        info.duration = durationMs;
        info.width = info.showWidth = 720;
        info.height = info.showHeight = 1280;
        info.fps = 30;
        info.bitrate = 4_000_000;
        return info;
    }

    static ActivityController<VideoCropActivity> open(VideoInfo info) {
        FragmentActivity album = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The crop screen is started for result with 9/16, a 5 000 ms minimum, a 30 000 ms maximum
        // and request code 1; the queued intent then builds the real activity.
        VideoCropActivity.start(album, info, 9 / 16f, 5_000, 30_000, 1);
        ShadowActivity.IntentForResult started = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        ActivityController<VideoCropActivity> crop = Robolectric.buildActivity(VideoCropActivity.class, started.intent).setup();
        // Runs work the screen posted while starting, so it is ready when returned.
        idle();
        return crop;
    }

    /** The engine has drawn the first frame of the range. */
    static void rendered(VideoCropActivity crop) throws Exception {
        // Walks the private fields presenter, then model, then editor by reflection and calls
        // onViewRenderReady on the editor; idle then runs what that callback posted.
        Object model = field(field(crop, "presenter"), "model");
        ((VideoCropController) field(model, "editor")).onViewRenderReady();
        idle();
    }

    static void tap(Activity activity, int id) throws Exception {
        // pastLastTap comes before every click, and idle after it, so work posted by the click has
        // run before any assertion.
        pastLastTap();
        activity.findViewById(id).performClick();
        idle();
    }

    /** The result the screen closed with; it is then destroyed, as a finished screen is. */
    static RecordEntity result(ActivityController<VideoCropActivity> controller) {
        VideoCropActivity crop = controller.get();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent data = shadowOf(crop).getResultIntent();
        // The result intent is read before the controller pauses and destroys the screen.
        controller.pause().destroy();
        return data.getParcelableExtra("key_for_video_crop_result");
    }
}
