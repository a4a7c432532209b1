package unnamed;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

/**
 * Loads the native engine libraries: by name from the app's library folder, and where the system
 * loader fails, through ReLinker, which unpacks the library from the APK.
 */
public class LibraryLoader {
    private static boolean mvCoreLoaded;

    public static void loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            ReLinker.loadLibrary(context, name);
        }
    }

    /**
     * The libraries the MV engine modules link against, in dependency order, once.
     */
    public static synchronized void load() {
        // If a load throws, the flag stays false and the next call starts again from ffmpeg.
        if (!mvCoreLoaded) {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("mtmvcore");
            mvCoreLoaded = true;
        }
    }
}
