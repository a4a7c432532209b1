/*
 * Static helpers for camera display work. They convert the window's rotation constant into degrees
 * and combine it with the camera's sensor orientation to get the angle for showing the preview.
 * There is also a check for whether a package is installed and a list membership test that
 * tolerates null.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.Surface;

import com.renvozo.library.camera.MTCamera;

import java.util.List;

public class CameraUtils {

    /**
     * 获取当前窗口角度
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        // Any value outside the four Surface constants falls back to 0 degrees.
        return 0;
    }

    public static int getCameraDisplayOrientation(MTCamera.CameraInfo cameraData, Activity activity) {
        int degree = getDisplayRotation(activity);
        // The front camera's summed angle is subtracted from 360 and the back camera's display
        // angle is subtracted from the sensor angle. A front sensor at 270 on a display at 0 gives
        // (360 - 270) % 360 = 90, and a back sensor at 90 on a display at 0 gives 90.
        if (cameraData.getFacing() == MTCamera.Facing.FRONT) {
            return (360 - (degree + cameraData.getOrientation()) % 360) % 360;
        } else {
            return (cameraData.getOrientation() - degree + 360) % 360;
        }
    }
  

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Scans every installed package and compares names exactly, so a null packageName argument
        // never matches.
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo installedPackage : installedPackages) {
            if (!TextUtils.isEmpty(installedPackage.packageName) && installedPackage.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static <T> boolean listContains(T element, List<T> list)
    {
        return element != null && list != null && list.contains(element);
    }
}
