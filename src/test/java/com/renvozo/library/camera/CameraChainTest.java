package com.renvozo.library.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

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
    private final List<String> componentEvents = new ArrayList<>();
    private final List<String> listenerEvents = new ArrayList<>();

    /**
     * Writes down the hooks the dispatcher calls on its component list.
     */
    private class EventComponent extends CameraComponent {
        @Override
        protected void onCameraDataChanged(MTCamera camera, MTCamera.CameraInfo cameraData) {
            super.onCameraDataChanged(camera, cameraData);
            componentEvents.add("opened " + cameraData.getFacing());
        }

        @Override
        protected void onCameraStarted(MTCamera camera) {
            componentEvents.add("preview started");
        }

        @Override
        protected void onCameraStopped(MTCamera camera) {
            componentEvents.add("switched");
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
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MTCameraLayout layout = new MTCameraLayout(activity, Robolectric.buildAttributeSet().build());
        layoutId = View.generateViewId();
        layout.setId(layoutId);
        activity.setContentView(layout);
    }

    private MTCamera buildCamera() {
        return new MTCamera.Builder(activity, SurfaceTexture.class, layoutId)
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
        if (camera != null) {
            camera.onPause2();
            camera.onStop2();
            camera.onDestroy2();
            settle();
        }
    }

    private MTCamera startPreview() {
        camera = buildCamera();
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
        assertEquals("[preview started FRONT, switched BACK, preview started BACK]", listenerEvents.toString());
        assertTrue(componentEvents.contains("switched"));
    }
}
