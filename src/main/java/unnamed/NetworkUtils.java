/*
 * Classifies the active network into integer codes and treats two of them as available. Each
 * lookup stores the ConnectivityManager and NetworkInfo in static fields shared by all callers.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

public class NetworkUtils {

    private static ConnectivityManager connectivityManager;
    private static NetworkInfo activeNetworkInfo;
    public static boolean isNetworkAvailable(Context context) {
        // Only the connected codes 1 and -5 count as available.
        int type = getNetworkType(context);
        return (type == 1 || type == -5);
    }


    /**
     * Codes: -3 when there is no active network, -1 when it is not connected, -5 when its extra
     * info contains "wap" after index 0, 1 for any other connected network, and -4 when an
     * exception is thrown during the lookup.
     */
    public static int getNetworkType(Context context) {
        int netType = -4;
        try {
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                netType = -3;
            } else {
                if (!activeNetworkInfo.isConnected()) {
                    netType = -1;
                } else {
                    String extraInfo = activeNetworkInfo.getExtraInfo();
                    if (TextUtils.isEmpty(extraInfo)) {
                        netType = 1;
                    } else if (activeNetworkInfo.getExtraInfo().toLowerCase()
                            .indexOf("wap") > 0) {
                        netType = -5; // WAP
                    } else {
                        netType = 1; // net
                    }
                }
            }

        } catch (Exception e) {
            Debug.a(e);

            // default
            netType = -4;
        }
        return netType;

    }

}
