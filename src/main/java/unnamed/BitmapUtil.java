package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Thumbnails of the share platforms: an image file scaled into a box, and a bitmap as bytes.
 */
public class BitmapUtil {

    /**
     * Decodes the file scaled to fit width x height, keeping its aspect ratio; null when the file
     * cannot be decoded.
     */
    public static Bitmap loadFromFile(String path, int width, int height) {
        if (path == null || width <= 0 || height <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, so no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // The sample doubles only while the reduced image still covers the box, so the decode is
        // never smaller than asked. Example: 4000x3000 into 500x500 gives sample 4 (1000x750),
        // because 8 would give 500x375.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        float scale = Math.min((float) width / decoded.getWidth(), (float) height / decoded.getHeight());
        // Images already within the box are returned as they are, never enlarged.
        if (scale >= 1f) {
            return decoded;
        }
        // Math.max keeps each side at least 1 pixel for very thin images.
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        // createScaledBitmap can return its input, which must then not be recycled.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    public static byte[] toThumbBytes(Bitmap bitmap, boolean recycle) {
        return compressToBytes(bitmap, recycle, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Null for a missing or recycled bitmap; with recycle the bitmap is recycled once written.
     */
    public static byte[] compressToBytes(Bitmap bitmap, boolean recycle, Bitmap.CompressFormat format, int quality) {
        if (!PackageUtil.isBitmapValid(bitmap)) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Android ignores quality for lossless formats such as PNG.
        bitmap.compress(format, quality, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
