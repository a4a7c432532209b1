/*
 * Loads a batch-processing setup from external storage: a folder of source images, a folder for
 * results and a plist of effect parameters, all kept in static fields. The static initialiser
 * loads the default locations once at class load, and loadEffectParamFromStorage can be called
 * later to replace the paths, the image list and the parameters. The getters read that shared
 * state and fall back to zero, false or null when nothing was loaded.
 */
package com.renvozo.core.util;

import android.os.Environment;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.parse.MtePlistParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MteDebugData {
    private static final String SDcard_DIR = Environment.getExternalStorageDirectory().toString();
    private static String DEBUG_PARAM_CONFIG = SDcard_DIR + "/MEITU_EFFECT/effect_debug.plist";
    private static String DEBUG_IMAGE_DIR = SDcard_DIR + "/MEITU_EFFECT/Image";
    private static String DEBUG_IMAGE_RESULT_DIR = SDcard_DIR + "/MEITU_EFFECT/Result";
    public static ArrayList<String> imageList = null;
    public static MteDict effectParams = null;

    static {
        // Any Throwable is swallowed, so a missing or unreadable setup leaves effectParams null
        // and isDebug false instead of failing class initialisation.
        try {
            loadEffectParamFromStorage(DEBUG_IMAGE_DIR, DEBUG_IMAGE_RESULT_DIR, DEBUG_PARAM_CONFIG);
        } catch (Throwable e) {
        }
    }

    /**
     * All three arguments must be non-null: a null path is stored and then passed to new File,
     * which throws. Missing source and result folders are created without checking mkdirs, and the
     * previous image list and parameters are replaced, leaving effectParams null when parsing
     * fails.
     */
    public static void loadEffectParamFromStorage(String srcImageDir, String dstImageDir, String paramConfigFile) {
        if (!DEBUG_IMAGE_DIR.equals(srcImageDir)) {
            DEBUG_IMAGE_DIR = srcImageDir;
        }

        if (!DEBUG_IMAGE_RESULT_DIR.equals(dstImageDir)) {
            DEBUG_IMAGE_RESULT_DIR = dstImageDir;
        }

        if (!DEBUG_PARAM_CONFIG.equals(paramConfigFile)) {
            DEBUG_PARAM_CONFIG = paramConfigFile;
        }

        File resultImagePath = new File(DEBUG_IMAGE_RESULT_DIR);
        if (resultImagePath == null || !resultImagePath.exists()) {
            resultImagePath.mkdirs();
        }

        File srcImagePath = new File(DEBUG_IMAGE_DIR);
        if (srcImagePath == null || !srcImagePath.exists()) {
            srcImagePath.mkdirs();
        }

        imageList = (ArrayList<String>) scanImagePathListForDir(srcImageDir);

        MtePlistParser parser = new MtePlistParser();
        effectParams = parser.parse(paramConfigFile, null);
        if (effectParams != null) {
            // A root array holding a single dictionary is unwrapped to that dictionary
            if (effectParams.type() == MteDict.DICT_TYPE.TYPE_ARRAY && effectParams.size() == 1) {
                // The single element is cast to MteDict, so a lone non-dictionary element throws
                // ClassCastException.
                effectParams = (MteDict) effectParams.objectForIndex(0);
            }
        }
    }

    public static boolean isDebug() {
        return effectParams != null;
    }

    public static int getCountOfImagesForBatch() {
        return imageList == null ? 0 : imageList.size();
    }

    /**
     * Indexes past the end return null, for example i = 3 with three images; a negative index is
     * not caught and throws from ArrayList.get.
     */
    public static String getPathOfImageWithIndex(int i) {
        String ret = null;

        if (imageList != null && i < imageList.size()) {
            ret = imageList.get(i);
        }

        return ret;
    }

    public static String getDirOfImageForBatch() {
        return DEBUG_IMAGE_DIR;
    }

    public static String getDirOfProcessedImageForBatch() {
        return DEBUG_IMAGE_RESULT_DIR;
    }

    /**
     * Reads a value two levels deep: category selects a nested dictionary in effectParams and key
     * a value inside it. No parameters, an empty category or key, or an absent category give 0.0f;
     * a category holding a non-dictionary throws ClassCastException. The boolean, int and string
     * variants follow the same path.
     */
    public static float floatValueForKey(String category, String key) {
        float ret = 0.0f;
        if (effectParams != null && !isTextEmpty(category) && !isTextEmpty(key)) {
            MteDict dict = (MteDict) effectParams.objectForKey(category);
            if (dict != null) {
                ret = dict.floatValueForKey(key);
            }
        }

        return ret;
    }

    public static boolean booleanValueForKey(String category, String key) {
        boolean ret = false;
        if (effectParams != null && !isTextEmpty(category) && !isTextEmpty(key)) {
            MteDict dict = (MteDict) effectParams.objectForKey(category);
            if (dict != null) {
                ret = dict.booleanValueForKey(key);
            }
        }

        return ret;
    }

    public static int intValueForKey(String category, String key) {
        int ret = 0;
        if (effectParams != null && !isTextEmpty(category) && !isTextEmpty(key)) {
            MteDict dict = (MteDict) effectParams.objectForKey(category);
            if (dict != null) {
                ret = dict.intValueForKey(key);
            }
        }

        return ret;
    }

    public static String stringValueForKey(String category, String key) {
        String ret = null;
        if (effectParams != null && !isTextEmpty(category) && !isTextEmpty(key)) {
            MteDict dict = (MteDict) effectParams.objectForKey(category);
            if (dict != null) {
                ret = dict.stringValueForKey(key);
            }
        }

        return ret;
    }

    /**
     * Keeps the result folder itself; exceptions, including one from a null listing, are printed
     * rather than thrown.
     */
    public static void clearResultDir() {
        try {
            deleteDirectory(new File(DEBUG_IMAGE_RESULT_DIR), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isTextEmpty(String str) {
        if (str == null || str.length() <= 0 || str.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null for an empty, missing or unlistable path such as a plain file; otherwise walks
     * subfolders depth-first and collects image paths in listFiles order, skipping subfolders
     * whose scan returned null.
     */
    private static List<String> scanImagePathListForDir(String rootDirPath) {
        List<String> ret = null;

        if (!isTextEmpty(rootDirPath)) {
            File file = new File(rootDirPath);
            if (file != null && file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    ret = new ArrayList<String>();

                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        if (f.exists() && f.isDirectory()) {
                            List<String> list = scanImagePathListForDir(f.getPath());
                            for (int j = 0; list != null && !list.isEmpty() && j < list.size(); j++) {
                                ret.add(list.get(j));
                            }
                        } else if (f.exists() && f.isFile() && checkIsImageFile(f.getPath())) {
                            ret.add(f.getPath());
                        }
                    }
                }
            }
        }

        return ret;
    }

    private static boolean checkIsImageFile(String fName) {
        boolean isImageFile = false;

        // Takes the text after the last dot, lowercased: /img/A.JPG gives jpg and matches. With no
        // dot, lastIndexOf gives -1, so /x.d/file yields d/file, which matches nothing.
        String FileEnd = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

        if (FileEnd.equals("jpg") || FileEnd.equals("png") || FileEnd.equals("jpeg") || FileEnd.equals("gif") || FileEnd.equals("bmp") || FileEnd.equals("webp")) {
            isImageFile = true;
        } else {
            isImageFile = false;
        }
        return isImageFile;
    }

    /**
     * With skip false, a file is deleted and each child of a directory is passed back with skip
     * true; then a directory gets a single File.delete, which only succeeds if it is empty, so
     * nested content survives. Returns false for a missing path, the delete result for a file, and
     * true for any directory.
     */
    private static boolean deleteDirectory(File file, boolean skip) {
        boolean ret = true;

        if (file != null && file.exists()) {
            if (file.isFile()) {
                ret = file.delete();
            } else if (file.isDirectory()) {
                if (skip == false) {
                    File files[] = file.listFiles();
                    for (File f : files) {
                        deleteDirectory(f, true);
                    }
                } else {
                    file.delete();
                }
            }
        } else {
            ret = false;
        }

        return ret;
    }
}
