/*
 * Finds the core_info file under the app's private "tbs" directory and reads it as Java
 * properties, giving back an empty set when the file is absent.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class CoreInfoStore {
    /**
     * @return the core_info file under the app's tbs/share directory.
     */
    public static File getCoreInfoFile(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; getDir creates the directory if needed, while share and
        // core_info are only path objects here.
        File tbsDir = context.getDir("tbs", 0);
        File shareDir = new File(tbsDir, "share");
        return new File(shareDir, "core_info");
    }


    public static Properties loadCoreInfo(Context context) {
        File coreInfoFile = getCoreInfoFile(context);
        Properties props = new Properties();
        FileInputStream inputStream = null;
        try {
            if (coreInfoFile.exists()) {
                inputStream = new FileInputStream(coreInfoFile);
                props.load(inputStream);
            }

            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Throwable throwable) {

            // Any failure while opening or parsing is swallowed, and props is returned as it
            // stands at that point.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeException) {
                    // ignore
                }
            }
        }
        return props;
    }



}
