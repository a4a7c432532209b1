/*
 * Robolectric tests that build an MTCamera through its Builder on a shadow Camera1 and then drive
 * the host lifecycle by hand. The shadow has a back camera at index 0 and a front camera at index
 * 1. startPreview runs create, start and resume, settles the loopers, hands over a SurfaceTexture
 * and settles again; tearDown runs pause, stop and destroy. EventComponent and the state listener
 * record the hooks they reach, so each test checks their order. The tests cover opening, switching
 * facing, and encoding preview frames into an mp4 through MTVideoRecorder.
 */
package com.renvozo.library.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;

import unnamed.Camera2;
import unnamed.CameraComponent;

/**
 * The camera as the Builder joins it: CameraModuleDispatcher over a StateCamera over an
 * AndroidCamera on the Camera1 device (ShadowCamera), with its components and listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraChainTest {
    private Activity activity;
    private int layoutId;
    private MTCamera camera;
    /**
     * Both lists are filled during a test and compared as strings at its end.
     */
    private final List<String> componentEvents = new ArrayList<>();
    private final List<String> listenerEvents = new ArrayList<>();

    /**
     * Writes down the hooks the dispatcher calls on its component list.
     */
    private class EventComponent extends CameraComponent {
        @Override
        protected void onCameraDataChanged(MTCamera camera, MTCamera.CameraInfo cameraData) {
            // The super call keeps the base component's handling of the new camera data; the event
            // is recorded after it.
            super.onCameraDataChanged(camera, cameraData);
            componentEvents.add("opened " + cameraData.getFacing());
        }

        @Override
        protected void onCameraStarted(MTCamera camera) {
            componentEvents.add("preview started");
        }

        @Override
        protected void onCameraStopped(MTCamera camera) {
            componentEvents.add("stopped");
        }
    }

    @Before
    public void setUp() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Index 0 is back and index 1 is front, which is why the default front camera reports id
        // "1" and the back camera "0".
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The layout gets a generated id and becomes the content view, so the Builder can find it
        // through layoutId.
        MTCameraLayout layout = new MTCameraLayout(activity, Robolectric.buildAttributeSet().build());
        layoutId = View.generateViewId();
        layout.setId(layoutId);
        activity.setContentView(layout);
    }

    private MTCamera buildCamera(CameraComponent... components) {
        MTCamera.Builder builder = new MTCamera.Builder(activity, SurfaceTexture.class, layoutId);
        for (CameraComponent component : components) {
            builder.addComponent(component);
        }
        return builder
                .addComponent(new EventComponent())
                .setCameraStateListener(new MTCamera.CameraStateListener() {
                    @Override
                    public void afterCameraStartPreview(MTCamera camera, MTCamera.CameraInfo cameraInfo) {
                        listenerEvents.add("preview started " + cameraInfo.getFacing());
                    }

                    @Override
                    public void onSwitchCameraSuccess(MTCamera camera, MTCamera.CameraInfo cameraInfo) {
                        listenerEvents.add("switched " + cameraInfo.getFacing());
                    }
                })
                .build();
    }

    /**
     * Runs the main looper and the camera thread until both have nothing left to do.
     */
    private void settle() {
        // Twenty passes over every looper, because a task run on one looper may post to another;
        // the count is a fixed bound, not a check that both are idle.
        for (int i = 0; i < 20; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // The camera thread quits when the camera is released; a quit looper has
                // nothing left to run.
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException quit) {
                    // quitting or quit
                }
            }
        }
    }

    /**
     * The host's pause, stop and destroy close the device, so the next open does not wait for it.
     */
    @After
    public void tearDown() {
        // Only tests that went through startPreview set camera.
        if (camera != null) {
            camera.onPause2();
            camera.onStop2();
            camera.onDestroy2();
            settle();
        }
    }

    private MTCamera startPreview(CameraComponent... components) {
        camera = buildCamera(components);
        // The hooks run in the host's order: create with no saved state, then start, then resume.
        camera.onCreate2(null);
        camera.onStart2();
        camera.onResume2();
        settle();
        // The preview view hands its SurfaceTexture once its GL surface exists.
        camera.onSurfaceAvailable(new SurfaceTexture(0));
        settle();
        return camera;
    }

    @Test
    public void openingThroughTheBuilderReachesPreviewStartedOnTheComponents() {
        MTCamera camera = startPreview();

        // The front camera opens by default, and the component sees it open before its preview
        // starts.
        assertEquals("[opened FRONT, preview started]", componentEvents.toString());
        assertEquals("[preview started FRONT]", listenerEvents.toString());
        assertTrue(camera.isPreviewing());
        assertEquals("1", camera.getCameraId());
    }

    @Test
    public void switchingFacingReopensTheOtherCameraAndStartsItsPreview() {
        MTCamera camera = startPreview();

        camera.switchCamera();
        settle();

        assertEquals(MTCamera.Facing.BACK, camera.getCameraInfo().getFacing());
        assertEquals("0", camera.getCameraId());
        assertTrue(camera.isPreviewing());
        // The listener sees the front preview, then the switch, then the back preview; the
        // components receive a stop while the front camera is closed.
        assertEquals("[preview started FRONT, switched BACK, preview started BACK]", listenerEvents.toString());
        assertTrue(componentEvents.contains("stopped"));
    }

    @Test
    public void recordingEncodesThePreviewFramesIntoAnMp4AndStopsAtTheMaximumLength() throws Exception {
        // The platform's H.264 encoder, here one that passes the frames through.
        int frameSize = 640 * 480 * 3 / 2;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(frameSize, frameSize, (in, out) -> out.put(in)));
        final List<String> recordEvents = new ArrayList<>();
        final String[] recordedPath = new String[1];
        MTVideoRecorder recorder = new MTVideoRecorder.MTVideoRecorderBuilder()
                .setListenerAdapter(new MTVideoRecorder.RecordListenerAdapter() {
                    @Override
                    public void onRecordStart3() {
                        recordEvents.add("started");
                    }

                    @Override
                    public void onError(MTVideoRecorder.ErrorCode error) {
                        recordEvents.add("error " + error);
                    }

                    @Override
                    public void onRecordFinished(String videoPath, boolean isTimeOut) {
                        recordEvents.add("finished, at the maximum: " + isTimeOut);
                        recordedPath[0] = videoPath;
                    }
                })
                .setRecorderType(1)
                .build();
        // The recorder is passed in as a component, so the camera hands it the same hooks and
        // frames.
        MTCamera camera = startPreview(recorder);

        // The video is capped at 1000 ms and audio is recorded too.
        recorder.startRecording(recorder.createRecordParams(activity.getCacheDir().getPath())
                .setVideoName("clip.mp4")
                .setRecordAudio(true)
                .setMaxOutputVideoDuration(1000));
        // The camera hands each preview frame to the components.
        Camera2.PreviewCallback frames = (Camera2.PreviewCallback) camera;
        // Each frame advances the clock by 40 ms, so the 1000 ms cap is reached after 25 of the 30
        // frames and the loop ends when isRecording turns false.
        for (int i = 0; i < 30 && recorder.isRecording(); i++) {
            frames.onPreviewFrame(new byte[frameSize]);
            ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        }
        // The encoders are finished on a thread of their own.
        for (int i = 0; i < 200 && recordedPath[0] == null; i++) {
            settle();
            Thread.sleep(10);
        }

        // isTimeOut is true because the recording ended at its maximum length rather than on a
        // stop call.
        assertEquals("[started, finished, at the maximum: true]", recordEvents.toString());
        File clip = new File(recordedPath[0]);
        // The output file is the given cache directory joined with the video name.
        assertEquals(new File(activity.getCacheDir(), "clip.mp4"), clip);
        assertTrue(clip.length() > 0);
    }
}
