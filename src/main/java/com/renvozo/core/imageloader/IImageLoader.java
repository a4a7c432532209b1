/*
 * Contract for images: decode from a file path or byte array into an engine NativeBitmap or an
 * Android Bitmap, encode to a file, and read ImageInfo.
 */
package com.renvozo.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

/**
 * Decodes, saves and inspects images; MteImageLoader picks the implementation.
 */
public interface IImageLoader {
    void init(Context context);

    /**
     * Four decode variants, file or memory source crossed with NativeBitmap or Bitmap result, all
     * taking the same size, EXIF-rotation and alpha flags.
     */
    NativeBitmap loadImageFromFileToNativeBitmap(String filePath, int maxSize, boolean bRotateWithExif, boolean bNeedAlpha);

    Bitmap loadImageFromFileToBitmap(String filePath, int maxSize, boolean bRotateWithExif, boolean bNeedAlpha);

    NativeBitmap loadImageFromMemoryToNativeBitmap(byte[] memoryBytes, int maxSize, boolean bRotateWithExif, boolean bNeedAlpha);

    Bitmap loadImageFromMemoryToBitmap(byte[] memoryBytes, int maxSize, boolean bRotateWithExif, boolean bNeedAlpha);

    /**
     * The NativeBitmap saves take a format optionally, the Bitmap save always; each answers with a
     * boolean.
     */
    boolean saveImageToDisk(NativeBitmap bitmap, String savePath, int quality);

    boolean saveImageToDisk(NativeBitmap bitmap, String savePath, int quality, ImageInfo.ImageFormat format);

    boolean saveImageToDisk(Bitmap bitmap, String savePath, int quality, ImageInfo.ImageFormat format);

    ImageInfo readImageInfo(String imagePath, boolean bLoadExif);

    ImageInfo readImageInfo(byte[] memoryBytes, boolean bLoadExif);
}
