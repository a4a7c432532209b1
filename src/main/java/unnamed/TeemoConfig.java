/*
 * Holds static storage settings: a debug flag, the private directory name, and external-storage
 * paths computed once when StoragePaths is first loaded. getDataDir caches the app data directory
 * on its first call. getSharedPrefs builds on that path and opens a SharedPreferences file only if
 * its XML file already exists.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * teemo配置文件
 */
public final class TeemoConfig {

    /**
     * Read when storageDirName and StoragePaths initialize; setting it later does not change
     * values already computed.
     */
    public static boolean debugEnabled = false;

    /**
     * 存储目录名
     */
    final static String storageDirName = debugEnabled ? "teemo" : "teemo_test";

    /**
     * 常用存储路径类
     */
    public static class StoragePaths {
        /*
         *是否sd卡挂载了
         */
        public final static boolean sdCardMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        /*
        sdcard的路径
         */
        public final static String externalRoot;
        /*
        teemo在sdcard的存储路径
         */
        public final static String teemoDir;
        /**
         * Cached by getDataDir, and also writable from outside since it is public.
         */
        public static String dataDir;
        /*
        older SDK versions kept their data files under this root
         */
        public final static String sExternalDataFilesDir;

        static {
            // Null when external storage is not mounted; teemoDir and sExternalDataFilesDir are
            // then null too.
            externalRoot = sdCardMounted ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
            // Debug uses a plain folder name, otherwise a dot-prefixed one.
            teemoDir = sdCardMounted ? externalRoot + File.separator + (debugEnabled ? "teemo" : ".teemo") : null;
            sExternalDataFilesDir = externalRoot;
        }

        /**
         * 获取应用数据目录路径
         *
         * @param context 上下文
         * @return 文件目录路径
         */
        public static String getDataDir(Context context) {
            if (dataDir == null) {
                // The first context passed fixes the value; later contexts are ignored.
                dataDir = context.getApplicationInfo().dataDir;
            }
            return dataDir;
        }

        /**
         * @param context 上下文对象
         * @param prefsName 文件名字
         * @return shared_prefs目录下的文件
         */
        public static File getPrefsFile(Context context, String prefsName) {
            String dataDir = getDataDir(context);
            // Builds dataDir/shared_prefs/name, the directory where Android keeps
            // SharedPreferences XML files.
            String prefsDir = dataDir + File.separator + "shared_prefs";
            return new File(prefsDir, prefsName);
        }

        /**
         * 获取SharedPreferences
         * @param context 上下文对象
         * @param name 文件名字
         * @return 文件不存在时返回null
         */
        public static SharedPreferences getSharedPrefs(Context context, String name) {
            File prefsFile = getPrefsFile(context, name + ".xml");
            // Returns null for a preferences file that was never written, so callers can tell an
            // absent file from an empty one.
            if (!prefsFile.exists()) {
                return null;
            }
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }
}
