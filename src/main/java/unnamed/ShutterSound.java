package unnamed;

import android.media.MediaActionSound;

/**
 * The system camera sounds; sound 0 is the shutter click.
 */
public class ShutterSound extends MediaActionSound {
}
