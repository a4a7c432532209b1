/*
 * Declares an empty abstract subclass of Android's Image class.
 */
package unnamed;

import android.media.Image;

public abstract class BaseImage extends Image {}
