/*
 * Holds a bitmap to share; the only constructor leaves uri null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

public class ShareImage {
	
	public final Bitmap bitmap;
	public final Uri uri;
	
	@Deprecated
	public ShareImage(Bitmap bitmap) {
		super();
		this.bitmap = bitmap;
		this.uri = null;
	}
}
