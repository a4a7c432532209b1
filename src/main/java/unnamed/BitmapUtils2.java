/*
 * Static helpers that rotate or uniformly scale a Bitmap through a Matrix passed to
 * Bitmap.createBitmap, and that open the system app-details settings screen for the calling
 * activity's own package. Both bitmap helpers return null for a null or already recycled input.
 * They hand back the input itself when there is nothing to change. When allocation throws
 * OutOfMemoryError they return null, and they log the failure and the elapsed time through
 * CameraLog.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.Settings;

public class BitmapUtils2 {
  /**
   * 旋转Bitmap
   *
   * @param bmp
   *            要旋转的Bitmap
   * @param rotation
   *            旋转角度
   * @param needRecycle
   *            是否需要对原始Bitmap进行回收
   * @return 旋转后的新的Bitmap
   */
  public static Bitmap rotateBitmap(Bitmap bmp, float rotation, boolean needRecycle) {
    if (bmp == null || bmp.isRecycled()) {
      return null;
    }

    // A zero angle returns the very same instance, so a caller that recycles the result here also
    // recycles its input.
    if (rotation != 0) {
      long start = System.currentTimeMillis();
      Bitmap result = null;
      try {
        Matrix m = new Matrix();
        m.postRotate(rotation);
        result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        // The identity check below keeps the bitmap being returned from being recycled if
        // createBitmap yields the source itself.
        if (needRecycle) {
          // 清除原bitmap的缓存
          if (result != bmp) {
            bmp.recycle();
          }
        }
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
        CameraLog.logError("MTCameraUtils", "Failed to rotate bitmap: " + e.getMessage());
      } finally {
        // The timing log runs on success and on OutOfMemoryError alike; after a failure, result is
        // still null and is returned.
        CameraLog.logDebug("MTCameraUtils",
                "Rotate bitmap: " + (System.currentTimeMillis() - start) + "ms");
      }
      return result;
    }
    return bmp;
  }

  /**
   * 缩放Bitmap
   *
   * @param bmp
   *            要缩放的Bitmap
   * @param scaleWidth
   *            缩放的宽度
   * @param scaleHeight
   *            缩放的高度
   * @param needRecycle
   *            是否需要对原始Bitmap进行回收
   * @return 缩放后的新的Bitmap
   */
  public static Bitmap scaleBitmap(Bitmap bmp, int scaleWidth, int scaleHeight,
                                   boolean needRecycle) {
    if (bmp == null || bmp.isRecycled()) {
      return null;
    }

    // Both targets zero means no scaling was asked for, and the input comes back as is.
    if (scaleWidth != 0 || scaleHeight != 0) {
      int width = bmp.getWidth();
      int height = bmp.getHeight();
      // Scaling happens only on an exact float match of aspect ratios: 1920x1080 to 1280x720 gives
      // 1.7777 on both sides and scales, while 1920x1080 to 1000x1000 does not match and returns
      // the input unchanged.
      if (width * 1.0f / height == scaleWidth * 1.0f / scaleHeight) {
        // The factor comes from width alone and is applied to both axes, e.g. 1280 / 1920 =
        // 0.6667, which turns 1080 into 720.
        float factor = scaleWidth * 1f / width;
        long start = System.currentTimeMillis();
        Matrix m = new Matrix();
        m.postScale(factor, factor);
        Bitmap result = null;
        try {
          result = Bitmap.createBitmap(bmp, 0, 0, width, height, m, true);
          if (needRecycle) {
            // 清除原bitmap的缓存
            if (result != bmp) {
              bmp.recycle();
            }
          }
        } catch (OutOfMemoryError e) {
          e.printStackTrace();
          CameraLog.logError("MTCameraUtils", "Failed to scale bitmap: " + e.getMessage());
        } finally {
          CameraLog.logDebug("MTCameraUtils",
                  "scale bitmap: " + (System.currentTimeMillis() - start) + "ms");
        }
        return result;
      }
    }
    return bmp;
  }

  /**
   * Builds a "package:" data URI from this activity's package name so the settings screen opens on
   * this app's entry.
   */
  public static void openAppSettings(Activity activity) {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.parse("package:" + activity.getPackageName()));
    activity.startActivity(intent);
  }
}
