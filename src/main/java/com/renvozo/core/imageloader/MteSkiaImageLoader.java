/*
 * Implements IImageLoader on top of native methods from the mttypes and android-skia libraries,
 * which the static initializer loads. Each decode first creates an empty NativeBitmap and has
 * native code fill it. It is then shrunk so its longer side fits maxSize. The Bitmap variants run
 * the NativeBitmap path and recycle the intermediate. init has to run first: it hands the context
 * and assets to native code and records the application context that getAssetManager prefers.
 * Saving and info reads pass straight to native calls, and the info comes back as a four-int array
 * unpacked into ImageInfo.
 */
package com.renvozo.core.imageloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.renvozo.core.MteApplication;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

import unnamed.LibraryLoader;

public class MteSkiaImageLoader implements IImageLoader {
	
	/**
	 * Set by ndkInit from the context given to init. getAssetManager reads it before falling back
	 * to the application singleton.
	 */
	private static Context applicationContext;
	
	protected static native boolean NDKInit(Context context, AssetManager assetManager);
	
	/**
	 * jInstance is the nativeInstance handle of a NativeBitmap made by NativeBitmap.createBitmap.
	 * The native side decodes into that object and reports success as a boolean.
	 */
	private static native boolean decodeImageFromFile(long jInstance, String filePath, int maxSize, boolean bRotateWithExif, boolean bNeedAlpha);
	private static native boolean decodeImageFromMemory(long jInstance, byte[] memoryBytes, int maxSize, boolean bRotateWithExif, boolean bNeedAlpha);
	
	private static native boolean encodeBitmapToFile(Bitmap bitmap, String savePath, int quality, int imageFormat);
	private static native boolean encodeNativeBitmapToFile(long jInstance, String savePath, int quality, int imageFormat);
	
	private static native int[] readImageInfoFromFile(String imagePath, boolean bLoadExif);
	private static native int[] readImageInfoFromMemory(byte[] memoryBytes, boolean bLoadExif);
	
	/**
	 * Load so init
	 */
	static {
		// With an application context the libraries go through LibraryLoader; otherwise the
		// plain System.loadLibrary path is used. Load failures are only printed, so later native
		// calls fail with UnsatisfiedLinkError.
		if (MteApplication.getInstance().getContext() != null) {
			try {
				LibraryLoader.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
				LibraryLoader.loadLibrary(MteApplication.getInstance().getContext(), "android-skia");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else { 
			try {
				System.loadLibrary("mttypes");
				System.loadLibrary("android-skia");
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The application context is stored before native init is tried, so getAssetManager works even
	 * when NDKInit fails or throws. Returns false for a null context, null assets or any thrown
	 * error.
	 */
	private static boolean ndkInit(Context context){
		boolean bInit = false;
		
		if (context != null) {
			applicationContext = context.getApplicationContext();
			AssetManager sAssetManager = context.getAssets();
			
			if (sAssetManager != null) {
				try {
					bInit = NDKInit(context, sAssetManager);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		
		return bInit;
	}
	
	@Override
	public void init(Context context) {
		// The boolean result of ndkInit is dropped, so a failed native init only shows up in later
		// calls.
		ndkInit(context);
	}

	/**
	 * Only shrinks, keeping the aspect ratio, when the longer side exceeds boundSize. A boundSize
	 * of zero or less leaves the bitmap as it is. For example, 4000x3000 with bound 1000 becomes
	 * 1000x750, and 3000x4000 becomes 750x1000. A square bitmap takes the else branch and becomes
	 * bound by bound.
	 */
	private NativeBitmap resizeNativeBitmap(final NativeBitmap nativeBitmap, int boundSize, boolean autoRecycleOnResize) {
		if (Math.max(nativeBitmap.getWidth(), nativeBitmap.getHeight()) > boundSize) {
			if (boundSize > 0) {
				NativeBitmap newNativeBitmap;
				
				if (nativeBitmap.getWidth() > nativeBitmap.getHeight()) {
					newNativeBitmap = nativeBitmap.scale(boundSize, (int)(nativeBitmap.getHeight() * boundSize * 1.0F / nativeBitmap.getWidth()));
				} else {
					newNativeBitmap = nativeBitmap.scale((int)(nativeBitmap.getWidth() * 1.0F / nativeBitmap.getHeight() * boundSize), boundSize);
				}
				
				// The source is recycled only when a scaled copy was made. The unscaled path
				// returns the same object, which must stay alive.
				if (autoRecycleOnResize) {
					nativeBitmap.recycle(); // 回收
				}
				
				return newNativeBitmap;
			}
		}
		
        return nativeBitmap;
	}

	@Override
	public NativeBitmap loadImageFromFileToNativeBitmap(final String filePath, final int maxSize, final boolean bRotateWithExif, final boolean bNeedAlpha) {
		NativeBitmap nativeBitmap = null;
		
		if (filePath != null) {
			// A null path skips everything and returns null.
			nativeBitmap = NativeBitmap.createBitmap();
			
			long t1 = System.currentTimeMillis();			
			// A failed decode recycles the empty NativeBitmap and returns null.
			if (!decodeImageFromFile(nativeBitmap.nativeInstance(), filePath, maxSize, bRotateWithExif, bNeedAlpha)) {
				nativeBitmap.recycle();
				return null;
			}

			// maxSize is also passed to the native decoder. This step still guarantees that, for a
			// positive maxSize, the longer side ends up no larger than maxSize.
			nativeBitmap = resizeNativeBitmap(nativeBitmap, maxSize, true);
		}
		
		return nativeBitmap;
	}

	@Override
	public Bitmap loadImageFromFileToBitmap(final String filePath, final int maxSize, final boolean bRotateWithExif, final boolean bNeedAlpha) {
		NativeBitmap nativeBitmap = loadImageFromFileToNativeBitmap(filePath, maxSize, bRotateWithExif, bNeedAlpha);
		Bitmap bitmap = null;
		
		if (nativeBitmap != null) {
			// The Bitmap is taken from the native bitmap before the native bitmap is recycled. The
			// result is null when the path is null or decoding failed.
			bitmap = nativeBitmap.getImage();
			nativeBitmap.recycle();
		}
		
		return bitmap;
	}

	@Override
	public NativeBitmap loadImageFromMemoryToNativeBitmap(final byte[] memoryBytes, final int maxSize, final boolean bRotateWithExif, final boolean bNeedAlpha) {
		NativeBitmap nativeBitmap = null;
		
		if (memoryBytes != null) {
			nativeBitmap = NativeBitmap.createBitmap();
			long t1 = System.currentTimeMillis();			
			// Same flow as the file path: a null array returns null, and a failed decode recycles
			// the empty NativeBitmap and returns null.
			if (!decodeImageFromMemory(nativeBitmap.nativeInstance(), memoryBytes, maxSize, bRotateWithExif, bNeedAlpha)) {
				nativeBitmap.recycle();
				return null;
			}
			nativeBitmap = resizeNativeBitmap(nativeBitmap, maxSize, true);
		}
		
		return nativeBitmap;
	}

	@Override
	public Bitmap loadImageFromMemoryToBitmap(final byte[] memoryBytes, final int maxSize, final boolean bRotateWithExif, final boolean bNeedAlpha) {
		NativeBitmap nativeBitmap = loadImageFromMemoryToNativeBitmap(memoryBytes, maxSize, bRotateWithExif, bNeedAlpha);
		Bitmap bitmap = null;
		
		if (nativeBitmap != null){
			bitmap = nativeBitmap.getImage();
			nativeBitmap.recycle();
		}
		
		return bitmap;
	}

	@Override
	public boolean saveImageToDisk(NativeBitmap bitmap, String savePath, int quality) {
		// The three-argument form always encodes as JPEG.
		return saveImageToDisk(bitmap, savePath, quality, ImageInfo.ImageFormat.JPEG);
	}	
	
	@Override
	public boolean saveImageToDisk(NativeBitmap nativeBitmap, String savePath, int quality, ImageInfo.ImageFormat compressFormat) {
		boolean bResult = false;
		
		if (nativeBitmap != null) {
			long t1 = System.currentTimeMillis();	
			// The format's nativeInt is passed to the encoder, so compressFormat must be non-null.
			// A null nativeBitmap returns false without encoding.
			bResult = encodeNativeBitmapToFile(nativeBitmap.nativeInstance(), savePath, quality, compressFormat.nativeInt);
			NDebug.i("lier", "MteSkiaImageLoader saveImageToDisk [" + savePath + "] [" + nativeBitmap.getWidth() + "," + nativeBitmap.getHeight() + "] use " + (System.currentTimeMillis() - t1) + " ms");
		}

		return bResult;
	}
	
	@Override
	public boolean saveImageToDisk(final Bitmap bitmap, final String savePath, final int quality, ImageInfo.ImageFormat compressFormat) {
		boolean bResult = false;
		
		if (bitmap != null) {
			long t1 = System.currentTimeMillis();			
			// A null bitmap returns false. Otherwise the native encoder's result is returned
			// unchanged.
			bResult = encodeBitmapToFile(bitmap, savePath, quality, compressFormat.nativeInt);
		}
		
		return bResult;
	}

	@Override
	public ImageInfo readImageInfo(final String imagePath, final boolean bLoadExif) {
		ImageInfo imgInfo = null;
		
		if (imagePath != null) {
			try {
				int[] intInfos = readImageInfoFromFile(imagePath, bLoadExif);
				
				if (intInfos != null) {
					ImageInfo parsedInfo = new ImageInfo();
					// The native array holds four values: index 0 is the ImageFormat ordinal, 1
					// the width, 2 the height and 3 the ImageExif ordinal.
					parsedInfo.setImageFormat(ImageInfo.ImageFormat.values()[intInfos[0]]);
					parsedInfo.setWidth(intInfos[1]);
					parsedInfo.setHeight(intInfos[2]);
					parsedInfo.setExif(ImageInfo.ImageExif.values()[intInfos[3]]);
					imgInfo = parsedInfo;
				}
			} catch (Throwable e) {
				// failures while reading yield null
			}
		}
		
		return imgInfo;
	}
	
	@Override
	public ImageInfo readImageInfo(final byte[] jMemoryBytes, final boolean bLoadExif) {
		ImageInfo imgInfo = null;
		
		if (jMemoryBytes != null) {
			try {
				int[] intInfos = readImageInfoFromMemory(jMemoryBytes, bLoadExif);
				
				if (intInfos != null) {
					ImageInfo parsedInfo = new ImageInfo();
					// Unpacked with the same four-value layout as the file variant.
					parsedInfo.setImageFormat(ImageInfo.ImageFormat.values()[intInfos[0]]);
					parsedInfo.setWidth(intInfos[1]);
					parsedInfo.setHeight(intInfos[2]);
					parsedInfo.setExif(ImageInfo.ImageExif.values()[intInfos[3]]);
					imgInfo = parsedInfo;
				}
			} catch (Throwable e) {
				// failures while reading yield null
			}
		}
		
		return imgInfo;
	}
	
	/**
	 * Prefers the context recorded by init. Before init it falls back to the application
	 * singleton's context, and returns null when neither is available.
	 */
	public static AssetManager getAssetManager() {
		AssetManager assetManager;
		
		if (applicationContext == null) {
			assetManager = (MteApplication.getInstance() != null) && (MteApplication.getInstance().getContext() != null) ? MteApplication.getInstance().getContext().getAssets() : null;
		} else {
			assetManager = applicationContext.getAssets();
		}
		
		return assetManager;
	}
	
}
