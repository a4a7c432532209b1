/*
 * Turns ARCore availability into an int code. CameraCoreManager.isArCoreSupported returning false
 * gives 4. Otherwise checkArCoreAvailability asks CameraCoreManager with the application instance,
 * logs the answer, and the switch maps it: SUPPORTED_INSTALLED to 0, SUPPORTED_APK_TOO_OLD to 1,
 * UNSUPPORTED_DEVICE_NOT_CAPABLE to 3.
 */
package unnamed;

import android.app.Activity;

import com.renvozo.gpuimagex.ARCoreCamera;

public class ARCoreUtils {
    public static int getArCoreSupportState(Activity activity) {
        int supportState;
        if (!CameraCoreManager.isArCoreSupported(activity)) {
            supportState = 4;
        } else {
            ARCoreCamera.Availability availability = checkArCoreAvailability();
            switch (availability) {
                case SUPPORTED_INSTALLED:
                    supportState = 0;
                    break;
                case SUPPORTED_APK_TOO_OLD:
                    supportState = 1;
                    break;
                case UNSUPPORTED_DEVICE_NOT_CAPABLE:
                    supportState = 3;
                    break;
                // Every other Availability value lands on 2, so 2 covers all the cases the switch
                // does not name.
                default:
                    supportState = 2;
            }
        }
        return supportState;
    }

    public static ARCoreCamera.Availability checkArCoreAvailability() {
        ARCoreCamera.Availability availability = CameraCoreManager.getArCoreAvailability(BaseApplication.getInstance2());
        PartyLog.debug("ARCoreUtils", "checkARCoreSupportSate() called with: availability = [" + availability + "]");
        return availability;
    }
}
