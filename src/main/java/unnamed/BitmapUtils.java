/*
 * Decodes bitmaps from assets, streams and files, downsampling them to a size budget, applying
 * EXIF orientation, scaling and saving them. Scaled decodes run two passes: a bounds-only decode
 * fills outWidth and outHeight, calcPowerOfTwoSampleSize turns those into inSampleSize, and the
 * second pass decodes the pixels. A value of -1 for a width or pixel limit means no limit.
 * decodeFileInternal then reads the EXIF orientation and passes non-normal values to rotateBitmap,
 * which recycles the unrotated bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.renvozo.library.util.Debug.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class BitmapUtils {
	/**
	 * Returns a raw divisor from the pixel budget: ceil(sqrt(w*h/maxPixels)), or 1 when maxPixels
	 * is -1; a 4000x3000 image with maxPixels 1,000,000 gives ceil(sqrt(12)) = 4. The width bound
	 * is min(floor(w/maxWidth), floor(h/maxWidth)), or 128 when maxWidth is -1. It replaces the
	 * pixel result only when maxWidth is set and the width bound is at least as large. With both
	 * limits at -1 the result is 1; with maxWidth -1 and a pixel budget, the budget alone decides
	 * (4 above).
	 */
	private static int calcRawSampleSize(BitmapFactory.Options options,
			int maxWidth, int maxPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int sampleSize = maxPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt((w * h) / maxPixels));
		int samplePixels = maxWidth == -1 ? 128 : (int) Math.min(Math.floor(w / maxWidth), Math.floor(h / maxWidth));
		// 上限小于下限时使用下限
		if (samplePixels >= sampleSize) {
			if((maxPixels == -1) && (maxWidth == -1)) {
				sampleSize = 1;
			} else if(maxWidth != -1) {
				sampleSize = samplePixels;
			}
		}
		return sampleSize;
	}

	/**
	 * Rounds the raw size up: values up to 8 go to the next power of two (3 becomes 4, 5 becomes
	 * 8, 1 or less stays 1), and larger values go to the next multiple of 8 (10 becomes 16, 17
	 * becomes 24).
	 */
	public static int calcPowerOfTwoSampleSize(BitmapFactory.Options options,
			int maxWidth, int maxPixels) {
		int start = calcRawSampleSize(options, maxWidth, maxPixels);
		int sampleSize = 1;
		if (start <= 8) {
			// The empty loop body is intended: doubling in the update clause stops at the first
			// power of two not below start.
			for (sampleSize = 1; sampleSize < start; sampleSize <<= 1) {
			}
		} else {
			sampleSize = (start + 7) / 8 * 8;
		}
		return sampleSize;
	}

	/**
	 * Returns null for ORIENTATION_NORMAL, so callers must skip that value, as decodeFileInternal
	 * does. Any other value not matched by a case, such as 0, leaves the matrix as identity and
	 * produces a plain copy.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotation, boolean recycle) {
		if (rotation == ExifInterface.ORIENTATION_NORMAL) {
			return null;
		}
		Matrix m = new Matrix();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		switch (rotation) {
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			m.preScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			m.preScale(1, -1);
			break;
		// With pre-concatenation the rotate is applied to the pixels after the flip here, and
		// before it in TRANSPOSE, so the two cases differ only in that order.
		case ExifInterface.ORIENTATION_TRANSVERSE:
			m.preRotate(90);
			m.preScale(-1, 1);
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			m.preScale(-1, 1);
			m.preRotate(90);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			m.preRotate(90);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			m.preRotate(180);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			m.preRotate(270);
			break;
		default:
			break;
		}
		Bitmap bmp = null;
		// An identity matrix needs no filtering. The other cases enable bilinear filtering so
		// rotated or flipped pixels are smoothed.
		if (m.isIdentity()) {
			bmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, null, false);
		} else {
			bmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
		}
		// createBitmap can hand back the source object itself, so the source is recycled only when
		// a distinct bitmap was made and the caller asked for it.
		if ((recycle) && (bmp != bitmap)) {
			bitmap.recycle();
		}
		return bmp;
	}

	/**
	 * getConfig returns null for some pixel formats; ARGB_8888 is used in that case so
	 * createBitmap always gets a config.
	 */
	private static Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
		Bitmap.Config config = bitmap.getConfig();
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		return config;
	}

	/**
	 * 获取图片的尺寸
	 * 
	 * @param imagePath
	 *            图片的路径
	 * @return 返回的数组，0：图片的宽度，1：图片的高度
	 */
	public static int[] getImageSize(String imagePath) {
		// Both entries start at -1 and stay -1 for a null path. The bounds-only decode allocates
		// no pixels and returns null; the size is read from the options.
		int[] imgArray = new int[2];
		Arrays.fill(imgArray, -1);
		if (imagePath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			if (options != null) {
				imgArray[0] = options.outWidth;
				imgArray[1] = options.outHeight;
			}
		}
		return imgArray;
	}

	/**
	 * 读取照片exif的orientation信息
	 * 
	 * @param filePath 图片路径
	 * @return exif的orientation值，读取失败时返回1
	 */
	public static int readExifOrientation(String filePath) {
		// 1 is ORIENTATION_NORMAL. A missing tag gives a null string, parseInt throws, and the
		// catch leaves 1; an explicit 0 (undefined) is also mapped to normal.
		int orientation = 1;// 1为没有旋转的角度
		try {
			ExifInterface exif = new ExifInterface(filePath);
			String orientStr = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
			orientation = Integer.parseInt(orientStr);
			if (orientation == 0) {
				orientation = ExifInterface.ORIENTATION_NORMAL;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orientation;
	}

	/**
	 * 判断Bitmap对象是否有效
	 */
	public static boolean isBitmapValid(Bitmap bitmap) {
		return bitmap != null && !bitmap.isRecycled();
	}

	public static Bitmap decodeBitmap(Context context, String fileName) {
		return decodeBitmap(context, fileName, -1, -1);
	}

	/**
	 * Opens an asset and decodes it fully when either dimension is -1, or downsamples it to a
	 * width*height pixel budget; the stream is closed in finally whatever the outcome.
	 */
	public static Bitmap decodeBitmap(Context context, String fileName,
			int width, int height) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = IoUtils2.openAsset(context, fileName);
			if (height == -1 || width == -1) {
				bitmap = decodeStream(is);
			} else {
				bitmap = decodeStreamScaled(is, width, height);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return bitmap;
	}

	/**
	 * 读取本地图片文件，并按exif信息旋转
	 * 
	 * @param filePath 图片路径
	 * @return 读取到的图片
	 */
	public static Bitmap decodeFile(String filePath) {
		// All limits are -1, so calcRawSampleSize yields 1 and the file decodes at full size, then
		// gets its EXIF orientation applied.
		return decodeFileInternal(filePath, -1, -1, -1);
	}

	public static Bitmap decodeFileScaled(String filePath, int width, int height) {
		// Only a pixel budget is set. An 800x600 request gives 480,000 pixels; a 4000x3000 photo
		// then gets sqrt(25) = 5, rounded to a sample size of 8, about 500x375.
		return decodeFileInternal(filePath, -1, width * height, -1);
	}

	private static Bitmap decodeFileInternal(String filePath, int maxWidth,
			int maxPixels, int sampleSize) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opt);
		// A positive sampleSize bypasses the calculation; both public callers pass -1, so the
		// budget is always computed.
		if (sampleSize > 0) {
			opt.inSampleSize = sampleSize;
		} else {
			opt.inSampleSize = calcPowerOfTwoSampleSize(opt, maxWidth,
					maxPixels);
		}

		opt.inJustDecodeBounds = false;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, opt);
		} catch (Exception e) {
			return bitmap;
		}
		// Orientation is read from the file after decoding, and applied with recycle true so only
		// the rotated copy survives.
		int orientation = readExifOrientation(filePath);// 获得图片的exif方向
		if (bitmap != null && orientation != ExifInterface.ORIENTATION_NORMAL) {
			bitmap = BitmapUtils.rotateBitmap(bitmap, orientation, true);
		}
		return bitmap;
	}

	public static Bitmap decodeStream(InputStream is) {
		Bitmap bitmap = null;
		// A null stream returns null; inScaled false keeps the image at its own pixel size
		// regardless of screen density, and an OutOfMemoryError also leads to null.
		if (is == null) {
			return null;
		}

		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inPurgeable = true;
			opt.inScaled = false;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			bitmap = BitmapFactory.decodeStream(
					is,
					new Rect(),
					opt);
		} catch (OutOfMemoryError e) {
			Debug.b(e);
		}
		return bitmap;
	}

	public static Bitmap decodeStreamScaled(InputStream is, int width,
			int height) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opt.inJustDecodeBounds = true;
		Rect padding = new Rect();
		BitmapFactory.decodeStream(is, padding, opt);

		try {
			// The bounds pass consumed the stream, so it must be rewound for the pixel pass; the
			// stream must support reset for that to work.
			is.reset();
		} catch (IOException e) {
			Debug.b(e);
		}
		int maxPixels = width * height;
		// maxWidth -1 makes the pixel budget the only limit; for example a 100x100 request allows
		// 10,000 pixels.
		opt.inSampleSize = calcPowerOfTwoSampleSize(opt, -1, maxPixels);

		Debug.b("BitmapUtil", "options.inSampleSize = "
				+ opt.inSampleSize);
		opt.inJustDecodeBounds = false;
		opt.inPurgeable = true;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(
					is,
					padding,
					opt);
		} catch (OutOfMemoryError e) {
			Debug.b(e);
		}
		return bitmap;
	}

	/**
	 * 释放图片的内存资源
	 * 
	 * @param bitmap 要释放的图片
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (isBitmapValid(bitmap)) {
			bitmap.recycle();
		}
	}

	/**
	 * 将图片保存到指定路径
	 * 
	 * @param bitmap
	 *            要保存的图片
	 * @param path
	 *            图片路径
	 * @param fmt
	 *            图片格式，例如Bitmap.CompressFormat.PNG
	 * @return 是否保存成功
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path,
			Bitmap.CompressFormat fmt) {
		boolean result = false;
		File f = new File(path);
		try {
			// An existing file is kept and then truncated by FileOutputStream. Only a failure to
			// create or open it returns early.
			f.createNewFile();
		} catch (IOException e) {
			Debug.c(e);
			return result;
		}
		FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			Debug.c(e);
			return result;
		}
		// Quality 100 is the highest setting for lossy formats; PNG ignores it. The result is true
		// only when flush and close both succeed.
		bitmap.compress(fmt, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
			result = true;
		} catch (IOException e) {
			Debug.c(e);
		}
		return result;
	}

	/**
	 * 将图片进行缩放
	 * 
	 * @param bitmap
	 *            原始图片
	 * @param factor
	 *            缩放比例
	 * @param recycle
	 *            释放原始图片的资源
	 * @return 缩放后的图片；尺寸不变时返回原始图片，图片无效时返回null
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float factor,
			boolean recycle) {
		if (isBitmapValid(bitmap)) {
			// A 200x100 bitmap with factor 0.5 becomes 100x50. Factor 1.0 leaves the size
			// unchanged and returns the same object; an invalid bitmap gives null.
			int width = Math.round(bitmap.getWidth() * factor);
			int height = Math.round(bitmap.getHeight() * factor);
			if ((width != bitmap.getWidth()) || (height != bitmap.getHeight())) {
				Bitmap bmp = null;
				try {
					bmp = Bitmap.createBitmap(width, height,
							getConfigOrDefault(bitmap));
					Canvas canvas = new Canvas(bmp);
					// The canvas is scaled by the same factor the size was computed from, so
					// drawing at the origin fills the new bitmap exactly.
					canvas.scale(factor, factor);
					canvas.drawBitmap(bitmap, 0.0f, 0.0f, new Paint(
							Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
					// Recycling happens only after a successful draw. If an OutOfMemoryError is
					// caught, null is returned and the source is left intact.
					if (recycle) {
						recycleBitmap(bitmap);
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				return bmp;
			}
			return bitmap;
		}
		return null;
	}
}
