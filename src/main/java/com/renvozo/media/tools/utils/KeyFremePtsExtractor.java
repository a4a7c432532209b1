/*
 * Exposes one native call that maps a video path to a long array, and loads the native libraries
 * when the class is initialized.
 */
package com.renvozo.media.tools.utils;

import unnamed.MmNativeLoader;

public class KeyFremePtsExtractor{

    static
    {
        MmNativeLoader.loadNativeLibs();
    }

    public static native long[] getKeyFremePtsTimeList(String videoPath);

    public KeyFremePtsExtractor()
    {
    }
}
