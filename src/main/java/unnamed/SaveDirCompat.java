/*
 * Picks the folder where saved media goes: DCIM/Camera on most devices, and a top-level folder
 * named 相机 on external storage for vivo devices outside a fixed model list. getSaveDir makes that
 * choice once and keeps it in a static field. Both folders are created when absent.
 */
package unnamed;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class SaveDirCompat {

    private static String saveDir;
    /**
     * The listed models are the exceptions that keep DCIM/Camera, while other vivo models use 相机.
     * Matching is by prefix of manufacturer-model, so a model such as "vivo X21A" matches too.
     */
    private static final String[] vivoModels = new String[]{
            "vivo-vivo X21",
            "vivo-vivo X20",
            "vivo-vivo Y21",
    };

    //存在问题的机型使用SDcard/相机目录,其他的使用DCIM/Camera目录
    public static String getSaveDir() {
        if (saveDir != null) {
            return saveDir;
        }
        saveDir = shouldUseSdCardDir() ? getSdCardCameraDir() :
                getDcimCameraDirPath();
        return saveDir;
    }

    /**
     * Unlike getSaveDir, this always gives DCIM/Camera, is worked out again on each call, and
     * creates the folder if needed.
     */
    public static String getDcimCameraDir() {
        return getDcimCameraDirPath();
    }

    private static boolean shouldUseSdCardDir() {
        boolean result = false;
        // equals is case sensitive, so only the exact lowercase manufacturer string takes this
        // path.
        if (Build.MANUFACTURER.equals("vivo")) {
            String str = Build.MANUFACTURER + "-" + Build.MODEL;
            result = true;
            for (String model : vivoModels) {
                if (str.startsWith(model)) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    private static String getDcimCameraDirPath() {
        final File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return ensureSubDir(dcimDir.getAbsolutePath(), "Camera");
    }

    private static String getSdCardCameraDir() {
        String saveDirPath;
        String state = Environment.getExternalStorageState();
        // When storage is not mounted, it falls back to DCIM/Camera.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            PartyLog.debug("PathCompat", "getSaveDirUnderSDCardOrEMMC->path:" + path + " isExternalStorageEmulated:" + Environment.isExternalStorageEmulated());
            saveDirPath = ensureSubDir(path, "相机");
        } else {
            PartyLog.debug("PathCompat", "getSaveDirUnderSDCardOrEMMC->state not MEDIA_MOUNTED:" + state);
            saveDirPath = getDcimCameraDirPath();
        }
        return saveDirPath;
    }

    private static String ensureSubDir(String parentPath, String name) {
        String dirPath = parentPath + File.separator + name;
        if (!FileUtils3.fileExistsOnStorage(dirPath)) {
            FileUtils3.getOrCreateDir(dirPath);
        }
        return dirPath;
    }

}
