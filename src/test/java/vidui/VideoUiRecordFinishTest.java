package vidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vidui.VideoUiTestUtil.field;
import static vidui.VideoUiTestUtil.idle;
import static vidui.VideoUiTestUtil.pastLastTap;
import static vidui.VideoUiTestUtil.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.partynow.framework.model.bean.MusicBean;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;
import com.renvozo.partynow.videotool.app.editfinish.activity.EditFinishActivity;
import com.renvozo.partynow.videotool.app.recordfinish.activity.RecordFinishActivity;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Pattern;

import unnamed.BaseApplication;
import unnamed.MusicCardAdapter;
import unnamed.PathUtils;
import unnamed.PlayerStatusMonitor;
import unnamed.R;
import unnamed.TransitionEffectManager;

/**
 * The screen after recording: the music, transition and sticker tabs (transitions need two clips
 * or more, each at least 2.5 s in freedom mode), and done, which saves the edit as
 * PartyNow-yyyyMMddHHmmssSSS.mp4 in the video folder and opens the finished video; back from
 * there returns to the editing on the music chosen. The test stands in for the MV engine (the
 * sequence prepared, the save started and completed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoUiProbe.class)
public class VideoUiRecordFinishTest {
    @Before
    public void setUp() throws Exception {
        // This runs first so a later test's first tap is not swallowed by a tap kept from an
        // earlier test.
        pastLastTap();
        Application app = RuntimeEnvironment.getApplication();
        // Total, free and available blocks are registered for both folders, so free-space checks
        // find room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        ShadowStatFs.registerStats(PathUtils.getExternalParentDir(), 100_000, 100_000, 100_000);
        // Storage access is granted before any screen opens.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No network: the music and sticker lists are the ones on the device.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The video module's start readies the transitions (VideoToolApplication).
        TransitionEffectManager.init();
    }

    @Test
    public void tabsSwitchAndTransitionsNeedTwoClips() throws Exception {
        // A single clip of 3 s: the transition tab is refused with the count toast, and the music
        // list stays shown.
        RecordFinishActivity one = open(SegmentMode.Mode10S4Seg, 3_000);
        // The screen's own top bar is the only one: no platform title bar above it.
        assertNull(one.getActionBar());
        tap(one, R.id.videotool_recordfinish_transition_tab_ll);
        assertEquals(one.getString(R.string.videotool_recordfinish_transition_count_limit), latestToast());
        assertShown(one, R.id.videotool_record_finish_music_rcv);

        // With two clips of 3 s the transition tab opens.
        RecordFinishActivity two = open(SegmentMode.Mode10S4Seg, 3_000, 3_000);
        tap(two, R.id.videotool_recordfinish_transition_tab_ll);
        assertShown(two, R.id.videotool_record_finish_transition_rcv);
        // The first visit applies the default transition: the sequence is prepared again.
        engine(two).onPlayPrepared();
        tap(two, R.id.videotool_recordfinish_ticker_tab_ll);
        assertShown(two, R.id.videotool_record_finish_ticker_rcv);
        tap(two, R.id.videotool_recordfinish_music_tab_ll);
        assertShown(two, R.id.videotool_record_finish_music_rcv);

        // 2_499 ms is 1 ms under 2.5 s, so freedom mode refuses with the time toast even with two
        // clips.
        RecordFinishActivity freedom = open(SegmentMode.Mode10SFreedom, 3_000, 2_499);
        tap(freedom, R.id.videotool_recordfinish_transition_tab_ll);
        assertEquals(freedom.getString(R.string.videotool_recordfinish_transition_time_limit), latestToast());
        assertShown(freedom, R.id.videotool_record_finish_music_rcv);
    }

    @Test
    public void doneSavesUnderTheDatedNameAndOpensTheSavedVideo() throws Exception {
        Intent finished = done(open(SegmentMode.Mode10S4Seg, 3_000, 3_000));
        assertEquals(EditFinishActivity.class.getName(), finished.getComponent().getClassName());
        String saved = finished.getStringExtra("video_path");
        // yyyyMMddHHmmssSSS is 4+2+2+2+2+2+3 = 17 digits. The folder is quoted so its characters
        // match literally.
        assertTrue(saved, Pattern.matches(Pattern.quote(PathUtils.getVideoSaveDir()) + "/PartyNow-\\d{17}\\.mp4", saved));
        // Both clips are handed on to the finished screen.
        assertEquals(2, finished.<RecordEntity>getParcelableArrayListExtra("video_paths").size());
    }

    @Test
    public void backFromTheSavedVideoReturnsToTheChosenMusic() throws Exception {
        ActivityController<RecordFinishActivity> editing = show(start(SegmentMode.Mode10S4Seg, 3_000, 3_000));
        MusicCardAdapter cards = cards(editing.get());
        // [No music, first, second, ...]: the second music is chosen.
        MusicBean chosen = cards.getMusic(2);
        View card = ((RecyclerView) editing.get().findViewById(R.id.videotool_record_finish_music_rcv))
                .findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.videotool_music_card_cover_iv);
        // The cover is tapped with a raw down and up at (1, 1) once the tap guard has passed.
        pastLastTap();
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(chosen.getId(), field(cards, "openedMusicId"));
        // The card count is kept so the screen reached by back can be checked for the same list.
        int shown = cards.getItemCount();

        EditFinishActivity saved = Robolectric.buildActivity(EditFinishActivity.class, done(editing.get())).setup().get();
        // The first screen is gone before back, so what comes back is a new screen built only from
        // the started intent.
        editing.destroy();
        pastLastTap();
        saved.onBackPressed();
        RecordFinishActivity again = show(shadowOf(saved).getNextStartedActivity()).get();
        assertEquals(shown, cards(again).getItemCount());
        assertEquals(chosen.getId(), field(cards(again), "openedMusicId"));
        // The presenter holds the chosen music as well as the list.
        assertEquals(chosen.getId(), ((MusicBean) field(field(again, "presenter"), "selectedMusic")).getId());
    }

    /** Done: the engine saves the edit; the screen then opens the saved video and closes. */
    private static Intent done(RecordFinishActivity screen) throws Exception {
        tap(screen, R.id.videotool_record_finish_done_iv);
        PlayerStatusMonitor engine = engine(screen);
        // The engine's callbacks are driven directly, in the order start then complete.
        engine.onSaveStart();
        engine.onSaveComplete();

        // This is a 10 s wall-clock limit. Each round sleeps 5 ms for workers and moves the fake
        // clock 100 ms so delayed posts run.
        long deadline = System.nanoTime() + 10_000_000_000L;
        Intent finished;
        // Peek leaves the intent queued on the screen.
        while ((finished = shadowOf(screen).peekNextStartedActivity()) == null) {
            assertTrue("not saved", System.nanoTime() < deadline);
            Thread.sleep(5);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            idle();
        }
        return finished;
    }

    private static MusicCardAdapter cards(RecordFinishActivity screen) {
        return (MusicCardAdapter) ((RecyclerView) screen.findViewById(R.id.videotool_record_finish_music_rcv)).getAdapter();
    }

    /** Imported clips of the given lengths, trimmed and sized as the crop screen hands them over. */
    private static RecordFinishActivity open(SegmentMode mode, long... lengths) throws Exception {
        return show(start(mode, lengths)).get();
    }

    private static Intent start(SegmentMode mode, long... lengths) throws Exception {
        ArrayList<RecordEntity> clips = new ArrayList<>();
        for (long length : lengths) {
            // A real temp file per clip gives each clip a distinct existing path.
            RecordEntity clip = new RecordEntity(File.createTempFile("clip", ".mp4").getPath(), 0, length, 0,
                    new RectF(0, 0, 720, 1280));
            clip.setRecordWidth(720);
            clip.setRecordHeight(1280);
            clips.add(clip);
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
        FragmentActivity camera = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Screens open no faster than one every 420 ms.
        pastLastTap();
        // A bare FragmentActivity stands in for the camera. Its started intent is captured, not
        // run.
        RecordFinishActivity.start(camera, 0, clips, CameraPreviewAspect.FULLSCREEN_PORTRAIT, mode, 10_000, false);
        Intent started = shadowOf(camera).getNextStartedActivity();
        assertEquals(RecordFinishActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static ActivityController<RecordFinishActivity> show(Intent started) throws Exception {
        ActivityController<RecordFinishActivity> controller = Robolectric.buildActivity(RecordFinishActivity.class, started).setup();
        RecordFinishActivity screen = controller.get();
        // The device's music is read on a worker; the list then opens on the music tab.
        RecyclerView music = screen.findViewById(R.id.videotool_record_finish_music_rcv);
        waitFor("no music list", () -> music.getAdapter().getItemCount() > 0);
        // The engine reports the sequence prepared: the panels take taps.
        engine(screen).onPlayPrepared();
        idle();
        return controller;
    }

    private static PlayerStatusMonitor engine(RecordFinishActivity screen) throws Exception {
        // The presenter's editorHelper is the engine listener. Casting it lets the test call the
        // engine's callbacks itself.
        return (PlayerStatusMonitor) field(field(screen, "presenter"), "editorHelper");
    }

    private static void tap(FragmentActivity screen, int id) throws Exception {
        pastLastTap();
        // performClick bypasses touch handling but not the tap guard, hence pastLastTap first.
        screen.findViewById(id).performClick();
        idle();
    }

    private static void assertShown(FragmentActivity screen, int list) {
        int[] lists = {R.id.videotool_record_finish_music_rcv, R.id.videotool_record_finish_transition_rcv,
                R.id.videotool_record_finish_ticker_rcv};
        for (int id : lists) {
            // Exactly one list is VISIBLE. The others must be GONE, not INVISIBLE.
            assertEquals(id == list ? View.VISIBLE : View.GONE, screen.findViewById(id).getVisibility());
        }
    }

    /** The screen's toasts are drawn with their own view. */
    private static String latestToast() {
        ViewGroup toast = (ViewGroup) ShadowToast.getLatestToast().getView();
        // The text is the first child of the toast's view. Another layout fails this cast.
        return ((TextView) toast.getChildAt(0)).getText().toString();
    }
}
