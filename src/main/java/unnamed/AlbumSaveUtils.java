/*
 * Copies videos and saves bitmaps into the device's camera folder, then hands each new file to
 * SystemUtils2 for media scanning. The async video path checks the path and copies on a background
 * thread through ThreadUtils. It then posts the outcome to the main thread. Bitmap saving can
 * first stamp a watermark in the lower-right corner, sized from the shorter image side, and names
 * the JPEG by the current time.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlbumSaveUtils {
    public static void saveVideoToAlbumAsync(final String filePath, final SaveCallback callback) {
        // A null or empty path fails at once on the caller's thread, and no background work is
        // started.
        if (TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        ThreadUtils.execute(new ThreadUtils.NamedRunnable("SaveToAlbumAsync") {
            @Override
            public void doWork() {
                final boolean saved = saveVideoToAlbum(filePath);

                if (callback != null) {
                    // The result is posted to the main thread, so the callback may touch UI.
                    ThreadUtils.runOnMainThread(() -> {
                        if (callback != null) {
                            if (saved) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the file under its own name into the folder chosen by SaveDirCompat.getSaveDir, then
     * scans the copy. Returns false for an empty path or when an IOException is thrown.
     */
    public static boolean saveVideoToAlbum(final String filePath) {
        PartyLog.debug("AlbumSaveUtils", "saveVideoToAlbum->filePath:" + filePath);
        boolean isSuccess = false;
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File srcMediaFile = new File(filePath);
                String fileName = srcMediaFile.getName();
                String saveDirString = SaveDirCompat.getSaveDir();
                File destMediaFile = new File(saveDirString, fileName);
                FileUtils3.copyFile(srcMediaFile, destMediaFile);
                SystemUtils2.scanMediaFile(BaseApplication.getInstance2(), destMediaFile);
                isSuccess = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    public static boolean saveBitmapToAlbum(boolean hasWaterMask, Bitmap bitmap) {
        if (hasWaterMask) {
            if (!bitmap.isMutable()) {
                // Canvas needs a mutable bitmap
                Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                if (null == newBitmap) {
                    return false;
                }
                // The original is recycled only when the copy is a distinct object. After that,
                // the caller's own reference points to a recycled bitmap.
                if (newBitmap != bitmap) {
                    BitmapUtils.recycleBitmap(bitmap);
                    bitmap = newBitmap;
                }
            }
            Canvas canvas = new Canvas(bitmap);
            Bitmap watermarkBitmap = BitmapUtils.decodeBitmap(BaseApplication.getInstance2(), "watermark/watermark.png");
            // A missing or invalid watermark asset is skipped, and the image is still saved
            // without it.
            if (BitmapUtils.isBitmapValid(watermarkBitmap)) {
                canvas.drawBitmap(watermarkBitmap, calcWatermarkMatrix(bitmap.getWidth(), bitmap.getHeight(), watermarkBitmap.getWidth(), watermarkBitmap.getHeight()), new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            }
        }

        // jpg
        String destDir = SaveDirCompat.getDcimCameraDir();
        // The file name carries the time to the second, in the pattern yyyyMMddHHmmss.
        String suffixTimeStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        String destFilePath = destDir + File.separator + "PartyNow-" + suffixTimeStr + ".jpg";
        boolean isSuccess = BitmapUtils.saveBitmap(bitmap, destFilePath, Bitmap.CompressFormat.JPEG);
        // Only a file that was actually written is scanned into the media database.
        if (isSuccess) {
            // add database
            SystemUtils2.scanFile(destFilePath);
        }
        return isSuccess;
    }

    /**
     * Scales the watermark so its width is 20% of the shorter image side, keeping its aspect
     * ratio. It then moves it so its lower-right corner meets the image's lower-right corner.
     * Example: a 1080x1920 image and a 200x100 watermark give unit 1080 and scale 1.08, so a
     * 216x108 mark is placed at (864, 1812).
     */
    private static Matrix calcWatermarkMatrix(int width, int height, int bitmapWidth, int bitmapHeight) {
        int unit = width < height ? width : height;
        float scale = unit * 0.2f / bitmapWidth;
        float tranX = width - bitmapWidth * scale;
        float tranY = height - bitmapHeight * scale;
        Matrix matrixTemp = new Matrix();
        matrixTemp.postScale(scale, scale, 0, 0);
        matrixTemp.postTranslate(tranX, tranY);
        return matrixTemp;
    }

    /**
     * Result listener for saveVideoToAlbumAsync; one of the two methods is called per request.
     */
    public interface SaveCallback {
        void onSuccess();

        void onFailure();
    }
}
