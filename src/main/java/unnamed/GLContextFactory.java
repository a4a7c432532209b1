/*
 * Picks a GL context by API level. From API 18 it builds a window context over the given surface.
 * On API 16 and 17 it builds an offscreen pbuffer context of width×height, and below 16 it throws.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Surface;

public class GLContextFactory {
    public GLContext createContext(int width, int height, Object object, boolean shared, boolean debug, int nGLESVersion) {
        AbstractGLContext glContext;
        if(Build.VERSION.SDK_INT >= 18) {
            // Only a Surface or SurfaceTexture passes this check; width, height and the GLES
            // version are unused on this path.
            if(!(object instanceof Surface) && !(object instanceof SurfaceTexture)) {
                throw new RuntimeException("invalid surface: " + object);
            }

            glContext = new WindowGLContext(new SurfaceTarget(object), shared, debug);
        } else {
            if(Build.VERSION.SDK_INT < 16) {
                throw new RuntimeException("GLContextFactory can not create right version GLContext for Android SDK" + Build.VERSION.SDK_INT);
            }

            glContext = new PbufferGLContext(width, height, shared, debug, nGLESVersion);
        }

        return glContext;
    }
}
