package app;

import android.content.Context;

import com.renvozo.core.facedetect.MTFaceTracker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The face tracker's part of the stand-in for the native engines (robolectric.properties): its init
 * answers with a handle, as the engine does on a device; every other call stays a native method
 * that answers 0, so no face is ever found.
 */
@Implements(MTFaceTracker.class)
public class ShadowFaceTracker {

    @Implementation
    protected static long nativeInit(long detector, Context context, MTFaceTracker.Config config) {
        return 1;
    }
}
