/*
 * Starts EditFinishActivity twice from a plain activity, with one clip and a saved file, to test
 * its two exits. The done tap must start the camera with the expected flags and extra and then
 * finish. Back must start RecordFinishActivity carrying the clips, music type, segment mode,
 * aspect and total time passed to EditFinishActivity.start, and finish too.
 */
package vidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vidui.VideoUiTestUtil.idle;
import static vidui.VideoUiTestUtil.pastLastTap;

import android.content.Intent;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;

import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;
import com.renvozo.partynow.videotool.app.editfinish.activity.EditFinishActivity;
import com.renvozo.partynow.videotool.app.recordfinish.activity.RecordFinishActivity;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import unnamed.BaseApplication;
import unnamed.R;

/**
 * The screen after a save: done goes back to the camera already open (CLEAR_TOP | SINGLE_TOP,
 * extra_activity_from 1); back reopens the editing of the same clips.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoUiEditFinishTest {

    @Test
    public void doneReturnsToTheCameraAndBackReopensTheEditing() throws Exception {
        ArrayList<RecordEntity> clips = new ArrayList<>();
        // One clip from 0 to 5 000 ms, backed by a real temp file so its path exists.
        clips.add(new RecordEntity(File.createTempFile("clip", ".mp4").getPath(), 0, 5_000, 0, new RectF()));
        String saved = File.createTempFile("PartyNow-", ".mp4").getPath();

        EditFinishActivity done = open(saved, clips);
        pastLastTap();
        done.findViewById(R.id.videotool_edit_finish_done_tv).performClick();
        Intent camera = shadowOf(done).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // getFlags is compared for equality, so no flag other than these two may be set on the
        // camera intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, camera.getFlags());
        assertEquals(1, camera.getIntExtra("extra_activity_from", 0));
        assertTrue(done.isFinishing());

        EditFinishActivity back = open(saved, clips);
        pastLastTap();
        back.onBackPressed();
        Intent editing = shadowOf(back).getNextStartedActivity();
        assertEquals(RecordFinishActivity.class.getName(), editing.getComponent().getClassName());
        // The 2 given to start comes back as key_for_music_type; the segment mode, aspect and 15
        // 000 ms total likewise pass through unchanged.
        assertEquals(2, editing.getIntExtra("key_for_music_type", 0));
        // Only the first clip's path is compared, as the list holds a single clip.
        assertEquals(clips.get(0).getVideoPath(),
                editing.<RecordEntity>getParcelableArrayListExtra("video_paths").get(0).getVideoPath());
        assertEquals(SegmentMode.Mode30S3Seg, editing.getSerializableExtra("key_for_camera_segment_mode"));
        assertEquals(CameraPreviewAspect.RATIO_16_9, editing.getSerializableExtra("key_for_camera_preview_mask_mode"));
        assertEquals(15_000, editing.getLongExtra("key_for_camera_total_time", 0));
        assertTrue(back.isFinishing());
    }

    /**
     * Each call uses a fresh host activity and a new screen, so the two exits are tested on
     * separate instances.
     */
    private static EditFinishActivity open(String saved, ArrayList<RecordEntity> clips) throws Exception {
        // Screens open no faster than one every 420 ms.
        pastLastTap();
        FragmentActivity editing = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EditFinishActivity.start(editing, saved, 2, clips, CameraPreviewAspect.RATIO_16_9, SegmentMode.Mode30S3Seg, 15_000);
        Intent started = shadowOf(editing).getNextStartedActivity();
        // The saved file's path travels as video_path.
        assertEquals(saved, started.getStringExtra("video_path"));
        EditFinishActivity screen = Robolectric.buildActivity(EditFinishActivity.class, started).setup().get();
        idle();
        return screen;
    }
}
