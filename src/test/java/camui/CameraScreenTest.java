/*
 * Drives the whole camera screen under Robolectric. Each test grants or withholds camera and
 * microphone, builds CameraActivity, makes the GL surface by hand, then taps, swipes or feeds
 * camera frames and checks views, preferences and the intents the screen starts. The helpers keep
 * the main looper in step with the app's worker threads: settle and idle run the looper, await
 * polls a condition while sleeping, and click moves the clock on so taps are not dropped as double
 * taps. setUp registers one back camera and tearDown closes the screen so the device is released.
 * The recording tests install pass-through encoders and push preview frames 40 ms apart through
 * the shadow camera, so recorded times and file sizes follow from frame counts.
 */
package camui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.renvozo.partynow.framework.modularprotocol.face.VideoToolModuleInterface;
import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;
import com.renvozo.partynow.videotool.app.camera.fragment.segment.fragment.SegmentFragment;
import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;
import com.renvozo.partynow.videotool.app.camera.view.FocusView;
import com.renvozo.partynow.videotool.app.clearcache.VideoCacheCleaner;
import com.renvozo.partynow.videotool.app.recordfinish.activity.RecordFinishActivity;
import com.renvozo.partynow.videotool.app.videoalbum.activity.VideoalbumActivity;
import com.renvozo.partynow.videotool.model.RecordEntity;
import com.renvozo.partynow.videotool.widgets.segment.SegmentLabelView;
import com.renvozo.partynow.videotool.widgets.segment.TakeVideoRingBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Stack;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import unnamed.ArCategoryAdapter;
import unnamed.BaseFragment;
import unnamed.CameraControlFragment;
import unnamed.CameraFragment;
import unnamed.CameraPrefs;
import unnamed.DataTestServer;
import unnamed.DonHelper;
import unnamed.EffectFragment;
import unnamed.ModuleManager;
import unnamed.PathUtils;
import unnamed.R;
import unnamed.RestoreUtils;

/**
 * The camera screen as the launcher starts it (CameraActivity with its panels), on the Camera1
 * device of ShadowCamera; the app's server is a local stand-in that has nothing to offer.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * The two permissions the screen needs before its preview and touches work.
     */
    private static final String[] CAMERA_AND_MIC = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * Set by start or directly by a test; tearDown uses it to close the screen, and skips the
     * close while it is null.
     */
    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;

    @Before
    public void setUp() throws IOException {
        DataTestServer.reset();
        // One back camera, id 0, mounted at 90 degrees; that orientation is why the import test
        // expects 640x480 frames upright, a 480/640 ratio.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The first-use guides have been seen.
        CameraPrefs.markArGuideShown();
        CameraPrefs.markTipsShown();
        // The screens' double-tap guards keep the last tap time across tests; this is the first.
        BaseFragment.isRapidClick(0);
    }

    /**
     * Closing the screen closes the camera device, so the next test's camera opens at once.
     */
    @After
    public void tearDown() throws IOException {
        if (controller != null) {
            // Pause, stop and destroy run in the order of a real close; settle then lets the
            // camera thread finish.
            controller.pause().stop().destroy();
            settle();
        }
    }

    /**
     * With granted false, the permissions stay as they are, so the screen asks for them.
     */
    private CameraActivity start(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_MIC);
        }
        // setup() runs the activity through create, start and resume, so its fragments are
        // attached before the surface is made.
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        try {
            // Every started screen also gets its preview surface; reflection errors become
            // assertion failures so tests need not declare them.
            previewSurfaceReady();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return activity;
    }

    /**
     * Runs the main looper until idle; the filter list is read on a worker thread and the camera
     * works on its own thread, so this also waits a little for what they post.
     */
    private void settle() {
        // At most 50 rounds of about 20 ms, roughly one second.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView filters = activity.findViewById(R.id.videotool_camera_filter_rv);
            // At least five rounds always run; after that the loop stops once the filter bar is
            // absent or lists items.
            if (i >= 5 && (filters == null || filters.getAdapter() != null && filters.getAdapter().getItemCount() > 0)) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * GL makes the preview's surface (Robolectric has no GL, so its renderer is told directly).
     */
    private void previewSurfaceReady() throws ReflectiveOperationException {
        // Each GLSurfaceView child of the camera layout has the onSurfaceCreated of its renderer,
        // read from the private mRenderer field, called with null GL objects.
        ViewGroup cameraLayout = view(R.id.camera_layout);
        for (int i = 0; i < cameraLayout.getChildCount(); i++) {
            if (cameraLayout.getChildAt(i) instanceof GLSurfaceView) {
                Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
                renderer.setAccessible(true);
                ((GLSurfaceView.Renderer) renderer.get(cameraLayout.getChildAt(i))).onSurfaceCreated(null, null);
            }
        }
        settle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        // taps in quick succession are dropped by the screen
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // performClick is false for a view with no click listener, so this also checks that the
        // view is wired.
        assertTrue(view(id).performClick());
        settle();
    }

    private boolean touch(View target) {
        // Down and up land on the view's centre in window coordinates, 10 ms apart; the result is
        // whether the down was handled, which tells whether the screen took the touch.
        long now = SystemClock.uptimeMillis();
        int[] xy = new int[2];
        target.getLocationInWindow(xy);
        float x = xy[0] + target.getWidth() / 2f;
        float y = xy[1] + target.getHeight() / 2f;
        boolean handled = activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        return handled;
    }

    private Fragment fragmentIn(int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    @Test
    public void theScreenStartsWithItsPanelsAndTheRunningPreviewEnablesRecording() throws ReflectiveOperationException {
        // Built by hand instead of through start, so the state before the surface exists can be
        // checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_MIC);
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        settle();

        assertTrue(fragmentIn(R.id.videotool_camera_control_layout) instanceof CameraControlFragment);
        assertTrue(fragmentIn(R.id.videotool_camera_preview_layout) instanceof CameraFragment);
        assertTrue(fragmentIn(R.id.videotool_camera_effect_layout) instanceof EffectFragment);
        // The filter bar lists five entries once loading has settled.
        assertEquals(5, ((RecyclerView) view(R.id.videotool_camera_filter_rv)).getAdapter().getItemCount());
        // Recording stays off until the preview surface exists.
        assertFalse(view(R.id.videotool_camera_take_btn).isEnabled());

        previewSurfaceReady();

        assertTrue(view(R.id.videotool_camera_take_btn).isEnabled());
    }

    @Test
    public void aFocusStartedWhileTheLastFillRunsShowsItsRing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_MIC);
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        settle();
        FocusView focus = view(R.id.musv_camera_focus_view);

        // The last ring's success fill is still running when the next focus starts.
        focus.onFocusSuccess(new Rect(10, 10, 90, 90));
        focus.onFocusStart(new Rect(100, 100, 180, 180));

        // The private focusRect holds the second rect, so the new ring replaced the old one.
        assertEquals(new Rect(100, 100, 180, 180), ReflectionHelpers.getField(focus, "focusRect"));
    }

    @Test
    public void touchesWaitUntilCameraAndMicrophoneAreGranted() {
        start(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The screen asks for both permissions with request code 1.
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(CAMERA_AND_MIC)));

        // Camera denied and microphone granted: one missing permission is enough for touches to be
        // refused.
        activity.onRequestPermissionsResult(1, CAMERA_AND_MIC,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        View label = view(R.id.videotool_segment_label_view);
        assertFalse(touch(label));
        // the touch explains what is missing
        assertTrue(DonHelper.isShowing(activity));
        DonHelper.dismissDon(activity);

        // Once both are granted, the same touch is handled and no explanation appears.
        activity.onRequestPermissionsResult(1, CAMERA_AND_MIC,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(touch(label));
        assertFalse(DonHelper.isShowing(activity));
    }

    @Test
    public void theSegmentChooserSetsTheTakeMode() {
        start(true);
        SegmentLabelView label = view(R.id.videotool_segment_label_view);
        // The label starts with the stored mode.
        assertEquals(CameraPrefs.getSegmentMode(), label.getSegmentMode());

        // Touching the label swaps the control panel for SegmentFragment.
        touch(label);
        assertTrue(fragmentIn(R.id.videotool_camera_control_layout) instanceof SegmentFragment);
        click(R.id.videotool_segment_30s_3seg);

        assertTrue(fragmentIn(R.id.videotool_camera_control_layout) instanceof CameraControlFragment);
        // The choice reaches both the label and the preferences.
        assertEquals(SegmentMode.Mode30S3Seg, label.getSegmentMode());
        assertEquals(SegmentMode.Mode30S3Seg, CameraPrefs.getSegmentMode());
        // back on the camera panel, its buttons answer again
        click(R.id.videotool_camera_mask_btn);
        assertTrue(view(R.id.videotool_camera_mask_btn).isSelected());
    }

    @Test
    public void aFilterChosenInTheBarIsKeptForTheCamera() {
        start(true);
        RecyclerView filters = view(R.id.videotool_camera_filter_rv);

        click(R.id.videotool_camera_filter_layout);
        assertEquals(View.VISIBLE, filters.getVisibility());
        // Moves past the previous click so the item tap is not dropped.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Two seconds of looper clock in 100 ms steps, the same as idle().
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }

        // Position 2 tapped in the bar is the stored filter index.
        assertEquals(2, CameraPrefs.getCameraFilterIndex());
    }

    /**
     * Runs the main looper for two seconds of its clock.
     */
    private void idle() {
        // 20 steps of 100 ms give two seconds.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A quick horizontal swipe across the preview, by {@code dx} pixels.
     */
    private void swipe(float dx) {
        View preview = view(R.id.camera_layout);
        int[] xy = new int[2];
        preview.getLocationInWindow(xy);
        // Starting dx/2 left of centre keeps the swipe centred on the preview, a third of the way
        // down.
        float x = xy[0] + preview.getWidth() / 2f - dx / 2;
        float y = xy[1] + preview.getHeight() / 3f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of dx/5, 10 ms apart, then the up at 50 ms; for example, dx = -300 moves 60
        // px left per step.
        for (int i = 1; i <= 5; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    @Test
    public void aSwipeOnThePreviewStepsTheFilterInItsDirection() {
        start(true);
        click(R.id.videotool_camera_filter_layout);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((RecyclerView) view(R.id.videotool_camera_filter_rv)).findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();

        // A left swipe (negative dx) moves the filter from 2 to 3, and a right swipe takes it back
        // to 2.
        swipe(-300);
        assertEquals(3, CameraPrefs.getCameraFilterIndex());
        swipe(300);
        assertEquals(2, CameraPrefs.getCameraFilterIndex());
    }

    /**
     * Runs the main looper until {@code done}, its clock keeping pace with the app's worker
     * threads, whose results it waits for.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        // At most 750 rounds of 20 ms real time plus 20 ms looper time, about 15 s, before the
        // assert below fails.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Opens the AR page from the camera and taps the category {@code id} ("0" is "No effect");
     * the built-in categories are restored, and the server's fetched, on worker threads.
     */
    private void openArCategory(String id) throws InterruptedException {
        click(R.id.videotool_camera_ar_btn);
        RecyclerView categories = view(R.id.videotool_ar_rcv);
        ArCategoryAdapter adapter = (ArCategoryAdapter) categories.getAdapter();
        // Waits until the adapter lists the category, since categories load on worker threads.
        await(() -> id.equals(adapter.getCategory(adapter.findCategoryPosition(id)).getId()));
        int position = adapter.findCategoryPosition(id);
        // Scrolls so the item gets bound; until then findViewHolderForAdapterPosition returns
        // null.
        categories.scrollToPosition(position);
        await(() -> categories.findViewHolderForAdapterPosition(position) != null);
        // The tap goes to the item's video container, not to the item view itself.
        categories.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.videotool_ar_video_container_fl).performClick();
        idle();
    }

    @Test
    public void noEffectOnTheArPageTakesTheEffectOff() throws InterruptedException {
        start(true);
        RecyclerView effects = view(R.id.videotool_effect_rv);
        // a built-in category: its effects are listed and the first is applied
        openArCategory("3");
        await(() -> effects.getAdapter().getItemCount() > 0);

        // Category 0 asks for a confirmation before taking the effect off.
        openArCategory("0");
        // the page asks before the effect goes
        click(R.id.layout_don_positive);
        // The effect list empties once the effect is gone.
        await(() -> effects.getAdapter().getItemCount() == 0);

        // The effect panel is hidden and the dialog is closed.
        assertTrue(fragmentIn(R.id.videotool_camera_effect_layout).isHidden());
        assertFalse(DonHelper.isShowing(activity));
    }

    @Test
    public void theArDownloadOverlayShowsTheProgress() throws Exception {
        // the device's free storage, and the downloader's service (Robolectric binds none itself)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
        // The external parent dir gets the same 100000-block stats.
        ShadowStatFs.registerStats(PathUtils.getExternalParentDir(), 100_000, 100_000, 100_000);
        Application app = RuntimeEnvironment.getApplication();
        Class<FileDownloadService.SeparateProcessService> service = FileDownloadService.SeparateProcessService.class;
        // The service's binder is registered for its component, so the downloader's bind gets it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                Robolectric.setupService(service).onBind(new Intent(app, service)));
        // service and app share one process here: the app side, not the service, takes the messages
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // an online category whose first effect is not downloaded yet; the downloader asks for one
        // byte of its material zip, then for all of it, which comes in eight parts a second apart
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A zip with one 64 KiB entry of seeded random bytes, so the material is the same on every
        // run.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("configuration.plist"));
            byte[] content = new byte[64 * 1024];
            new Random(1).nextBytes(content);
            zip.write(content);
        }
        byte[] material = bytes.toByteArray();
        DataTestServer.use(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The one-byte trial is the only request with Range bytes=0-0; any other request
                // gets the whole file.
                boolean trial = "bytes=0-0".equals(request.getHeader("Range"));
                // Example: for a material of N bytes, the trial gets end 0 and Content-Range
                // "bytes 0-0/N", and the full request gets end N-1 and "bytes 0-(N-1)/N".
                int end = trial ? 0 : material.length - 1;
                // Throttling at length/8+1 bytes per second splits the full body into eight parts
                // a second apart.
                return new MockResponse().setResponseCode(206)
                        .setHeader("Content-Range", "bytes 0-" + end + "/" + material.length)
                        .setBody(new Buffer().write(material, 0, end + 1))
                        .throttleBody(material.length / 8 + 1, 1, TimeUnit.SECONDS);
            }
        });
        // The category list has one online category, 8, whose first effect, 81, points at the zip
        // served above.
        DataTestServer.replies.put("/resource/get_ar_category.json", new MockResponse().setBody("{\"response\":["
                + "{\"id\":\"8\",\"is_buildin\":0,\"type\":1,\"count\":1,\"name\":\"Neon\",\"sort\":5,"
                + "\"first_resource\":{\"ar_id\":\"81\",\"category_id\":\"8\",\"ar_url\":\""
                + DataTestServer.url("/ar/81.zip") + "\"}}]}"));
        start(true);
        openArCategory("8");

        ProgressBar progress = view(R.id.videotool_ar_category_progress);
        // Any progress above zero shows that the overlay follows the download.
        await(() -> progress.getProgress() > 0);
        // once unzipped, the category opens on the camera
        await(() -> !progress.isShown() && !fragmentIn(R.id.videotool_camera_effect_layout).isHidden());
    }

    @Test
    public void theSettingsMenuSwitchesBeautyTimerAndWatermark() {
        start(true);
        // The starting values are read, not set, so each check is a flip whatever they were.
        boolean beauty = CameraPrefs.isBeautyEnabled();
        boolean timer = CameraPrefs.isTimerEnabled();
        boolean mark = CameraPrefs.isMarkEnabled();

        // The menu opens first; each button after it flips one setting.
        click(R.id.videotool_camera_set_iv);
        click(R.id.videotool_camera_set_beauty_btn);
        click(R.id.videotool_camera_set_time_btn);
        click(R.id.videotool_camera_set_mark_btn);

        // Each setting flips both in the preferences and in its icon's selected state.
        assertEquals(!beauty, CameraPrefs.isBeautyEnabled());
        assertEquals(!beauty, view(R.id.videotool_camera_set_beauty_iv).isSelected());
        assertEquals(!timer, CameraPrefs.isTimerEnabled());
        assertEquals(!timer, view(R.id.videotool_camera_set_time_iv).isSelected());
        assertEquals(!mark, CameraPrefs.isMarkEnabled());
        assertEquals(!mark, view(R.id.videotool_camera_set_mark_iv).isSelected());
    }

    /**
     * A take of two sections (3 s and 2.5 s) left from the last session.
     */
    private ArrayList<RecordEntity> leaveUnfinishedTake() throws IOException {
        ArrayList<RecordEntity> entities = new ArrayList<>();
        ArrayList<Long> sections = new ArrayList<>();
        Stack<Long> points = new Stack<>();
        long total = 0;
        // For 3000 and 2500, the points get 0 and then 3000, and the total ends at 5500.
        for (long length : new long[]{3000, 2500}) {
            File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip" + length + ".mp4");
            // Empty clip files are enough, since only paths and times are checked.
            assertTrue(clip.createNewFile());
            RecordEntity entity = new RecordEntity(clip.getPath(), 90, 90, 720, 1280, new RectF(0, 0, 1, 1), 1);
            entity.setEndTime(length);
            entities.add(entity);
            sections.add(length);
            points.add(total);
            total += length;
        }
        // Orientation 90 matches the back camera set up in setUp.
        RestoreUtils.saveRestoreData(sections, entities, points, 90, total, true);
        return entities;
    }

    @Test
    public void nextOpensTheFinishPageWithTheRecordedSections() throws IOException {
        ArrayList<RecordEntity> take = leaveUnfinishedTake();
        start(true);
        // The camera offers to continue the last take.
        assertTrue(DonHelper.isShowing(activity));
        // Accepting the offer restores both sections and enables Next.
        click(R.id.layout_don_positive);
        View next = view(R.id.videotool_camera_next_btn);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertTrue(next.isEnabled());

        click(R.id.videotool_camera_next_btn);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordFinishActivity.class.getName(), intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<RecordEntity> sent = (ArrayList<RecordEntity>) intent.getSerializableExtra("video_paths");
        assertEquals(2, sent.size());
        assertEquals(take.get(0).getVideoPath(), sent.get(0).getVideoPath());
        assertEquals(take.get(1).getVideoPath(), sent.get(1).getVideoPath());
        // 5500 = 3000 + 2500 ms.
        assertEquals(5500L, intent.getLongExtra("key_for_camera_total_time", 0));
    }

    @Test
    public void theLastSectionIsDeletedOnlyOnTheSecondTap() throws IOException {
        ArrayList<RecordEntity> take = leaveUnfinishedTake();
        start(true);
        click(R.id.layout_don_positive);
        TakeVideoRingBarView ring = view(R.id.videotool_take_ring_bar_view);
        View delete = view(R.id.videotool_camera_del_btn);
        // The cursor sits at the end of both sections, 5500 ms.
        assertEquals(5500f, ring.getCursorPos(), 0f);

        // The first tap only arms deletion (the button is activated) and keeps both sections.
        click(R.id.videotool_camera_del_btn);
        assertTrue(delete.isActivated());
        assertEquals(2, ring.getSelectionList().size());

        // The second tap drops the 2500 ms section, leaving one 3000 ms section with the cursor at
        // 3000.
        click(R.id.videotool_camera_del_btn);
        assertFalse(delete.isActivated());
        assertEquals(Arrays.asList(3000L), ring.getSelectionList());
        assertEquals(3000f, ring.getCursorPos(), 0f);
        // what the camera would continue next time
        assertEquals(1, RestoreUtils.getRestoreEntities().size());
        assertEquals(take.get(0).getVideoPath(), RestoreUtils.getRestoreEntities().get(0).getVideoPath());
    }

    @Test
    public void theVideoToolModuleInitialisesAndOpensTheCamera() {
        // The module is looked up and given the application before the screen starts.
        VideoToolModuleInterface module = ModuleManager.getInstance().getModule(VideoToolModuleInterface.class);
        module.initApplication(RuntimeEnvironment.getApplication());
        start(true);

        module.gotoCameraActivity(activity);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void leavingWithNothingRecordedClearsTheCacheButKeepsTheLogs() throws Exception {
        // A 31 MiB junk file in the external cache, and a log file in its log folder.
        File cache = new File(PathUtils.getExternalCacheDir());
        File junk = new File(cache, "old_take.mp4");
        File log = new File(cache, "log/app.log");
        assertTrue(log.getParentFile().mkdirs() || log.getParentFile().isDirectory());
        try (RandomAccessFile file = new RandomAccessFile(junk, "rw")) {
            // setLength gives the file its size without writing data.
            file.setLength(31L * 1024 * 1024);
        }
        assertTrue(log.createNewFile());
        start(true);

        // the clock of the host starts at its boot; the last clear is long ago on a device
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        // Leaving with nothing recorded starts VideoCacheCleaner's internal service.
        Intent clear = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VideoCacheCleaner.InternalService.class.getName(), clear.getComponent().getClassName());
        // Robolectric only records started services, so the service is built and started by hand.
        Robolectric.buildService(VideoCacheCleaner.InternalService.class, clear).create().startCommand(0, 1);
        // Waits up to 100 × 20 ms = 2 s for the deletion.
        for (int i = 0; i < 100 && junk.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(junk.exists());
        // The junk file is gone while the log file remains.
        assertTrue(log.exists());
    }

    /**
     * A 640x480 frame at 12 bits per pixel (YUV 4:2:0): 460800 bytes.
     */
    private static final int FRAME_BYTES = 640 * 480 * 3 / 2;

    /**
     * The finish page's guard against double starts keeps its last start time across tests, whose
     * clocks start over.
     */
    @Before
    public void allowTheFinishPageToStart() {
        // Zero puts the last start long before any test's clock.
        ReflectionHelpers.setStaticField(RecordFinishActivity.class, "lastClickTime2", 0L);
    }

    /**
     * The camera device of the screen (android.hardware.Camera under the presenter's camera model).
     */
    private Camera device() {
        Object at = activity.getPresenter();
        // Each name is one private field along the path; renaming any field on it breaks the
        // lookup here.
        for (String name : new String[]{"camera", "normalController", "camera", "cameraController", "camera", "camera"}) {
            at = ReflectionHelpers.getField(at, name);
        }
        return (Camera) at;
    }

    /**
     * The camera delivers preview frames 40 ms apart while the take runs.
     */
    private void frames(int count) {
        Camera camera = device();
        for (int i = 0; i < count; i++) {
            // Each frame is a zeroed buffer handed to the camera's preview callback.
            shadowOf(camera).invokePreviewCallback(new byte[FRAME_BYTES]);
            // 40 ms per frame, so frames 0 to 25 span exactly one second.
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The platform encoders of a device (here ones that pass their input through), and a
     * microphone that hears nothing, so the audio track is known only when the take ends.
     */
    private void encoders() {
        encoders(false);
    }

    /**
     * As {@link #encoders()}; with delivering, the microphone answers each read in full, with
     * silence (zeros), as a device's does.
     */
    private void encoders(final boolean delivering) {
        // The H.264 encoder copies input to output with FRAME_BYTES buffers, so each kept frame
        // adds one frame's bytes to the clip.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(FRAME_BYTES, FRAME_BYTES, (in, out) -> out.put(in)));
        // The AAC encoder also passes data through, with 8192-byte buffers.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    // 10 ms per read paces the recorder's audio thread.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Returning 0 delivers no audio data; with delivering, each read is filled in
                // full.
                return delivering ? sizeInBytes : 0;
            }
        });
        // Storage access for the recorder's files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Waits for the encoders, which are finished on a thread of their own.
     */
    private void untilTheTakeIsSaved() throws InterruptedException {
        // Up to 200 × 10 ms = 2 s while the presenter reports that it is recording.
        for (int i = 0; i < 200 && activity.getPresenter().isCameraRecording(); i++) {
            Thread.sleep(10);
        }
        settle();
    }

    /**
     * A swipe to the left on the take-rate bar selects the next mode (normal, fast to slow, skip
     * frames, slow motion).
     */
    private void swipeTakeRate(int times) {
        View bar = view(R.id.videotool_camera_take_rate);
        int[] xy = new int[2];
        bar.getLocationInWindow(xy);
        float x = xy[0] + bar.getWidth() / 2f;
        float y = xy[1] + bar.getHeight() / 2f;
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            // Down 50 px right of centre, up 50 px left of it 10 ms later: a short left fling,
            // repeated as many times as asked.
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x + 50, y, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x - 50, y, 0));
            settle();
        }
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<RecordEntity> sections(Intent finishPage) {
        return (ArrayList<RecordEntity>) finishPage.getSerializableExtra("video_paths");
    }

    @Test
    public void aTakeRecordedOnTheScreenIsHandedToTheFinishPage() throws Exception {
        encoders();
        start(true);

        // The first tap starts the take and the second stops it.
        click(R.id.videotool_camera_take_btn);
        // 70 frames span 69 intervals of 40 ms, which gives the 2760 ms total checked below.
        frames(70);
        click(R.id.videotool_camera_take_btn);
        untilTheTakeIsSaved();
        assertTrue(view(R.id.videotool_camera_next_btn).isEnabled());
        click(R.id.videotool_camera_next_btn);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordFinishActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, sections(intent).size());
        // The clip file must hold data.
        assertTrue(new File(sections(intent).get(0).getVideoPath()).length() > 0);
        assertEquals(2760L, intent.getLongExtra("key_for_camera_total_time", 0));
    }

    @Test
    public void fastToSlowChosenTheFirstTimeShowsItsTips() {
        start(true);

        // No rate tips were marked as shown, so the chosen rate's tips open.
        swipeTakeRate(1);

        Fragment tips = activity.getSupportFragmentManager().findFragmentByTag("CameraRateTipsFragment");
        assertTrue(tips.isResumed());
        View content = tips.getView().findViewById(R.id.videotool_guide_content_view);
        // placed below the title, in the space above the screen's bottom controls
        assertTrue(((ViewGroup.MarginLayoutParams) content.getLayoutParams()).topMargin > 0);
    }

    @Test
    public void slowMotionFillsTheRingWithTheTimeOfTheVideo() throws Exception {
        // Rates 2 and 3 are marked as shown, so no tips page opens over the screen.
        CameraPrefs.markRateShown(2);
        CameraPrefs.markRateShown(3);
        encoders();
        start(true);
        // Three swipes reach slow motion.
        swipeTakeRate(3);
        TakeVideoRingBarView ring = view(R.id.videotool_take_ring_bar_view);

        click(R.id.videotool_camera_take_btn);
        // one second of slow motion gives 2.5 s of video
        frames(26);

        // 26 frames span 25 × 40 ms = 1000 ms, and × 2.5 that is 2500 ms on the ring.
        assertEquals(2500f, ring.getCursorPos(), 0f);
    }

    @Test
    public void aTakeStoppedBeforeItsFirstFrameLeavesNoSection() throws Exception {
        ArrayList<RecordEntity> take = leaveUnfinishedTake();
        // Unlike the other takes, the microphone delivers data here.
        encoders(true);
        start(true);
        click(R.id.layout_don_positive);

        // Start and stop with no frame between them.
        click(R.id.videotool_camera_take_btn);
        click(R.id.videotool_camera_take_btn);
        untilTheTakeIsSaved();
        click(R.id.videotool_camera_next_btn);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Only the two restored sections reach the finish page, and the total stays 5500 ms.
        assertEquals(2, sections(intent).size());
        assertEquals(take.get(1).getVideoPath(), sections(intent).get(1).getVideoPath());
        assertEquals(5500L, intent.getLongExtra("key_for_camera_total_time", 0));
    }

    @Test
    public void skipFramesDropsTheFramesOfItsWindowsAndClosesTheGaps() throws Exception {
        CameraPrefs.markRateShown(2);
        CameraPrefs.markRateShown(3);
        encoders();
        start(true);
        // Two swipes reach skip frames.
        swipeTakeRate(2);
        TakeVideoRingBarView ring = view(R.id.videotool_take_ring_bar_view);

        click(R.id.videotool_camera_take_btn);
        // 50 frames, at 0 to 1960 ms.
        frames(50);
        click(R.id.videotool_camera_take_btn);
        untilTheTakeIsSaved();

        // the windows 766.6-1400 ms and 1633.3-2000 ms drop 25 of the 50 frames; the others, all
        // encoded before the audio track was known, are kept, and the last, at 1600 ms, is 966 ms
        // into the video
        File clip = new File(RestoreUtils.getRestoreEntities().get(0).getVideoPath());
        // With pass-through encoding, each kept frame is FRAME_BYTES of the file, so length /
        // FRAME_BYTES counts 25 frames.
        assertEquals(25, clip.length() / FRAME_BYTES);
        assertEquals(966f, ring.getCursorPos(), 0f);
    }

    @Test
    public void fastToSlowMovesTheTimesAlongItsCurve() throws Exception {
        CameraPrefs.markRateShown(2);
        encoders();
        start(true);
        touch(view(R.id.videotool_segment_label_view));
        // 30 s in three sections makes each section 10 s.
        click(R.id.videotool_segment_30s_3seg);
        swipeTakeRate(1);
        TakeVideoRingBarView ring = view(R.id.videotool_take_ring_bar_view);

        click(R.id.videotool_camera_take_btn);
        // the curve (0.45, 0.9, 0.55, 0.1) over the 10 s section: the first second is 1.8 s of video
        frames(26);

        // 26 frames span 1000 ms of clock; the ring is allowed 10 ms either side of 1824.
        assertEquals(1824f, ring.getCursorPos(), 10f);
    }

    @Test
    public void importAsksTheAlbumForVideosOfTheRecordedShape() {
        // Storage access lets the import open the album.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(true);

        // The album is started with the ratio the recorded take needs.
        click(R.id.videotool_camera_import_tv);

        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoalbumActivity.class.getName(), album.getComponent().getClassName());
        // the back camera's 640x480 frames, upright in a portrait take
        assertEquals(480f / 640f, album.getFloatExtra("key_for_video_ratio", 0), 0.001f);
    }
}
