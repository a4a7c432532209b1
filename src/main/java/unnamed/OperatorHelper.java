/*
 * Returns the network operator name only when READ_PHONE_STATE is granted, the TelephonyManager is
 * present and the SIM state is READY; every other case, a null name or any exception gives back
 * def.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

public class OperatorHelper {

    public static String getOperatorName(Context context, String def) {
        try {
            if (DeviceUtil.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    int simState = tm.getSimState();
                    if (simState == TelephonyManager.SIM_STATE_READY) {
                        String carrier = tm.getNetworkOperatorName();
                        if (carrier != null)
                            return carrier;
                    }
                }
            }
        } catch (Exception e) {
        }
        return def;
    }
}
