/*
 * A single process-wide bitmap cache keyed by string, created eagerly and bounded by memory rather
 * than by entry count.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapCache {
    private static BitmapCache instance = new BitmapCache();

    private LruCache<String, Bitmap> cache;

    public static BitmapCache getInstance() {
        return instance;
    }

    private BitmapCache() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Capacity and entry sizes are both in kilobytes: one eighth of the heap limit, so a 256
        // MB heap gives 32768 KB.
        int cacheSize = maxMemory / 8;
        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public void putBitmap(String key, Bitmap bm) {
        // An existing entry for the key wins and the new bitmap is not stored.
        if (getBitmap(key) == null) {
            cache.put(key, bm);
        }
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public synchronized void removeBitmap(String key) {
        if (key != null && cache != null) {
            // Removing recycles the bitmap, so anyone still holding it can no longer draw it.
            Bitmap bitmap = cache.remove(key);
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
