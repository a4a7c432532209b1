package app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.renvozo.partynow.application.AppApplication;
import com.renvozo.partynow.framework.modularprotocol.face.AppModuleInterface;
import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import unnamed.DataTestServer;
import unnamed.ModuleManager;
import unnamed.R;

/** The app as the launcher starts it: its Application, then the screen the launcher intent names. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theLauncherOpensTheCameraAndCaughtErrorsReachCrashReporting() throws Exception {
        DataTestServer.reset();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        CameraActivity camera = (CameraActivity) Robolectric.buildActivity(
                CameraActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(camera.findViewById(R.id.videotool_camera_take_btn));

        IllegalStateException error = new IllegalStateException("caught while saving");
        ModuleManager.getInstance().getModule(AppModuleInterface.class).fabricCrashReport(error);
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(log -> log.msg.contains("caught while saving")));
    }
}
