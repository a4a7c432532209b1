package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvozo.partynow.videotool.app.camera.activity.CameraActivity;

/**
 * Opens the camera screen from another screen, with optional extras for it.
 */
public class CameraLauncher {

    public static void launch(Activity activity, Bundle extras) {
        // A null activity launches nothing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CameraActivity.class);
        // With null extras the screen starts without any.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
