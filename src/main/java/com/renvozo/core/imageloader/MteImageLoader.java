package com.renvozo.core.imageloader;

import android.graphics.Bitmap;

import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class MteImageLoader {
	
	private static volatile IImageLoader imageLoader = null;
	
	private static Object sync = new Object();
	
	/**
	 * Lazily picks the loader with double-checked locking; the field is volatile and is set only
	 * after the loader has been initialized.
	 */
	private static IImageLoader instance(){
		if (imageLoader == null) {
			synchronized (sync) {
				if (imageLoader == null) {
					Class clz = null;
					try {	
						try {
							// The Skia-backed loader is tried first by name; only when that class
							// is absent does the lookup fall back to AndroidImageLoader.
							clz = Class.forName("com.renvozo.core.imageloader.MteSkiaImageLoader");
						} catch (ClassNotFoundException e) {
							try {
								clz = Class.forName("com.renvozo.core.imageloader.AndroidImageLoader");
							} catch (ClassNotFoundException e1) {
							}
						}
					} catch (Throwable e) {
						// Errors other than ClassNotFoundException, such as a failing static
						// initializer, are rethrown to the caller rather than swallowed.
						throw e;
					}
					// When neither class is found, nothing is created and instance() returns null,
					// so every public method below throws NullPointerException.
					if (clz != null) {
						IImageLoader loader = null;
						try {
							loader = (IImageLoader) clz.newInstance();
						} catch (InstantiationException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
						// If reflection fails to construct the found class, the system loader is
						// used instead.
						if (loader == null) {
							NDebug.e("lier", "警告: 无法找到meitu skia 加载库, 现在使用的是系统图片加载方法。");
							loader = new AndroidImageLoader();
						}
						// init runs once per created loader, inside the lock, before it is
						// returned to any caller.
						loader.init(MteApplication.getInstance().getContext());
						imageLoader = loader;
					}
				}
			}
		}
		return imageLoader;
	}	

	/**
	 * NativeBitmap
	 * @param filePath
	 * @param maxSize
	 * @return
	 */
	public static NativeBitmap loadImageFromFileToNativeBitmap(String filePath, int maxSize) {
		// Defaults to EXIF-based rotation and keeping the alpha channel.
		return loadImageFromFileToNativeBitmap(filePath, maxSize, true, true);
	}
	
	/**
	 * NativeBitmap
	 * @param filePath
	 * @param maxSize
	 * @param bRotateWithExif  是否读取exif并自动旋转
	 * @return
	 */
	public static NativeBitmap loadImageFromFileToNativeBitmap(final String filePath, final int maxSize, final boolean bRotateWithExif, final boolean bNeedAlpha) {
		return instance().loadImageFromFileToNativeBitmap(filePath, maxSize, bRotateWithExif, bNeedAlpha);
	}
	
	/**
	 * Bitmap
	 * @param filePath
	 * @param maxSize
	 * @param bRotateWithExif  是否读取exif并自动旋转
	 * @return
	 */
	public static Bitmap loadImageFromFileToBitmap(final String filePath, final int maxSize, final boolean bRotateWithExif, final boolean bNeedAlpha) {
		return instance().loadImageFromFileToBitmap(filePath, maxSize, bRotateWithExif, bNeedAlpha);
	}
	
	/**
	 * NativeBitmap 
	 * @param memoryBytes
	 * @param maxSize
	 * @param bRotateWithExif  是否读取exif并自动旋转
	 * @return
	 */
	public static NativeBitmap loadImageFromMemoryToNativeBitmap(final byte[] memoryBytes, final int maxSize, final boolean bRotateWithExif, final boolean bNeedAlpha) {
		return instance().loadImageFromMemoryToNativeBitmap(memoryBytes, maxSize, bRotateWithExif, bNeedAlpha);
	}
	
	/**
	 * Bitmap 
	 * @param memoryBytes
	 * @param maxSize
	 * @param bRotateWithExif  是否读取exif并自动旋转
	 * @return
	 */
	public static Bitmap loadImageFromMemoryToBitmap(final byte[] memoryBytes, final int maxSize, final boolean bRotateWithExif, final boolean bNeedAlpha) {
		return instance().loadImageFromMemoryToBitmap(memoryBytes, maxSize, bRotateWithExif, bNeedAlpha);
	}
	
	/**
	 * 保存图片到磁盘
	 * @param bitmap
	 * @param savePath
	 * @param compressQuality
	 * @return
	 */
	public static boolean saveImageToDisk(final NativeBitmap bitmap, final String savePath, final int compressQuality) {
		return instance().saveImageToDisk(bitmap, savePath, compressQuality);
	}

	public static boolean saveImageToDisk(final NativeBitmap nativeBitmap, final String savePath, final int quality, final ImageInfo.ImageFormat compressFormat) {
		return instance().saveImageToDisk(nativeBitmap, savePath, quality, compressFormat);
	}	

	/**
	 * 保存图片到磁盘
	 * @param bitmap
	 * @param savePath
	 * @param compressQuality
	 * @return
	 */
	public static boolean saveImageToDisk(final Bitmap bitmap, final String savePath, final int compressQuality, final ImageInfo.ImageFormat compressFormat) {
		return instance().saveImageToDisk(bitmap, savePath, compressQuality, compressFormat);
	}

	/**
	 * 读取图片信息(长、宽、类型、exif方向)
	 * @param imagePath  图片路径
	 * @return  image dimension
	 */
	public static ImageInfo readImageInfo(final String imagePath, final boolean bLoadExif) {
		return instance().readImageInfo(imagePath, bLoadExif);
	}
	
	/**
	 * 读取图片信息(长、宽、类型、exif方向)
	 * @param jMemoryBytes  内存中的图片数组
	 * @return  image dimension
	 */
	public static ImageInfo readImageInfo(final byte[] jMemoryBytes, final boolean bLoadExif) {
		return instance().readImageInfo(jMemoryBytes, bLoadExif);
	}
	
}
