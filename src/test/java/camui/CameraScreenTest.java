package camui;

import static org.junit.Assert.assertNotNull;

import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.BaseApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CameraScreenTest {
    @Test
    public void starts() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertNotNull(activity.findViewById(unnamed.R.id.videotool_camera_take_btn));
    }
}
