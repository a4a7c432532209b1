/*
 * Callback interface through which some code hands a Bitmap result back to its caller.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
}
