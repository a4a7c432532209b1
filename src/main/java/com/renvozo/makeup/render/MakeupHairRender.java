/*
 * Wraps a native hair-makeup renderer behind a GLSurfaceView.Renderer. Most public calls are not
 * run at once: they wrap a native call in a Runnable and queue it, and the GL thread drains that
 * queue in onSurfaceCreated and at the start of each onDrawFrame, before the native frame is
 * drawn. The constructor creates the native handle, onSurfaceChanged passes the surface size to
 * nativeInit, and finalize releases the handle. The brush, scale, model and point setters are the
 * exception: they call native code directly on the caller's thread. An optional listener is told
 * when queued steps, size changes and frames finish.
 */
package com.renvozo.makeup.render;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.renvozo.makeup.parse.MakeupData;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(3)
public class MakeupHairRender implements GLSurfaceView.Renderer {
    private static final String TAG = "MakeupHairRender";

    /**
     * Handle returned by nativeCreate and passed to every other native method. It is set once in
     * the constructor and released in finalize.
     */
    protected final long mNativeRender;
    /**
     * Pending GL-thread work, guarded by its own monitor. runOnDraw may add to it from any thread,
     * and the drain loops empty it in FIFO order.
     */
    private final Queue<Runnable> mRunOnDraw;
    private OnGLRunListener mGLRunListener = null;

    /**
     * The view offset and size are handed to nativeOnDrawFrame on every frame. The 960x1280 size
     * is only a default and is replaced on the first onSurfaceChanged.
     */
    private int surfaceViewX = 0;
    private int surfaceViewY = 0;
    private int surfaceWidth = 960;
    private int surfaceHeight = 1280;

    public MakeupHairRender(){
        mRunOnDraw = new LinkedList<Runnable>();
        mNativeRender = nativeCreate();
    }

    public void setOnGLRunListener(OnGLRunListener listener) {
        mGLRunListener = listener;
    }

    /**
     * Tasks run while the lock is held. A task that calls runOnDraw re-enters the same monitor and
     * adds to the queue, so that new task also runs in this loop before it ends.
     */
    protected void update(){
        synchronized (mRunOnDraw){
            while(!mRunOnDraw.isEmpty()){
                mRunOnDraw.poll().run();
            }
        }
    }

    /**
     * Only enqueues. The task runs on the GL thread at the next frame or surface creation, not on
     * the caller's thread.
     */
    protected void runOnDraw(Runnable runnable){
        synchronized (mRunOnDraw){
            mRunOnDraw.add(runnable);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "MakeupHairRender onSurfaceCreated");
        // Runs anything queued before the surface existed. In the GLSurfaceView lifecycle this
        // comes before onSurfaceChanged, so these tasks run before nativeInit has been called.
        synchronized (mRunOnDraw){
            while(!mRunOnDraw.isEmpty())
            mRunOnDraw.poll().run();
        }
    }


    /**
     * Only stores the offset. It takes effect at the next onDrawFrame.
     */
    public void onSurfaceChangedSrcPoint(int x, int y){
        surfaceViewX = x;
        surfaceViewY = y;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        // Runs on every size change, so the native side is re-initialised with the new width and
        // height each time.
        nativeInit(mNativeRender, surfaceWidth, surfaceHeight);
        if (null != mGLRunListener)
            mGLRunListener.onSurfaceChangeEnd(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Draining before the native draw makes touches, transforms and images queued since the
        // last frame show up in this frame.
        synchronized (mRunOnDraw){
            while (!mRunOnDraw.isEmpty())
                mRunOnDraw.poll().run();
        }

        nativeOnDrawFrame(mNativeRender, surfaceViewX, surfaceViewY, surfaceWidth, surfaceHeight);
        if (null != mGLRunListener)
            mGLRunListener.onDrawEnd();
    }
    
    private static native long nativeCreate();
    private static native void nativeInit(long addr, int width, int height);

    /**
     * Both native loads share one task, so onLoadImageEnd fires only after the source, mask, extra
     * and eraser bitmaps have all been handed over.
     */
    public void LoadImage(final Bitmap srcBitmap,final Bitmap maskBitmap,final Bitmap funBitmap, final Bitmap eraserBitmap){
        runOnDraw(new Runnable() {
            public void run() {
                nativeLoadImage(mNativeRender, srcBitmap, maskBitmap);
                nativeLoadExtImage(mNativeRender, funBitmap , eraserBitmap);

                if (null != mGLRunListener)
                    mGLRunListener.onLoadImageEnd();
            }
        });
    }
    private static native void nativeLoadImage(long addr, Bitmap srcBitmap, Bitmap maskBitmap);
    private static native void nativeLoadExtImage(long addr, Bitmap funBitmap, Bitmap eraserBitmap);
    private static native void nativeOnDrawFrame(long addr, int viewX, int viewY, int width, int height);

    /**
     * The touch handlers queue their coordinates, so the native side receives down, move and up in
     * the order they were called.
     */
    public void pressDown(final float x, final float y){
        runOnDraw(new Runnable() {
            public void run() {
                nativePressDown(mNativeRender, x, y);
            }
        });
    }
    private static native void nativePressDown(long addr, float x, float y);

    public void actionMove(final float x, final float y) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeMove(mNativeRender, x, y);
            }
        });
    }
    private static native void nativeMove(long addr, float x, float y);

    public void pressUp(final float x, final float y){
        runOnDraw(new Runnable() {
            public void run() {
                nativePressUp(mNativeRender, x, y);
            }
        });
    }
    private static native void nativePressUp(long addr, float x, float y);

    public void addTranslate(final float translateXValue, final float translateYValue) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeAddTranslate(mNativeRender, translateXValue, translateYValue);
            }
        });
    }
    private static native void nativeAddTranslate(long addr, float translateXValue, float translateYValue);

    public void setTranslate(final float translateXValue, final float translateYValue) {
        runOnDraw(new Runnable() {
            public void run() {
                nativeSetTranslate(mNativeRender, translateXValue, translateYValue);
            }
        });
    }

    private static native void nativeSetTranslate(long addr, float translateXValue, float translateYValue);

    /**
     * Scale and translate go in one task. Both therefore apply before the same frame, scale first.
     */
    public void setTranslateAndScale(final float translateXValue, final float translateYValue,final float scale){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeSetScale(mNativeRender, scale);
                nativeSetTranslate(mNativeRender, translateXValue, translateYValue);
            }
        });
    }

    public void setHairMakeUpInfo(final MakeupData makeupEffect) {
        runOnDraw(new Runnable() {
            public void run() {
                // A null effect skips the native call, but the listener is still notified.
                if (makeupEffect != null)
                    nativeSetHairMakeUpInfo(mNativeRender, makeupEffect.nativeInstance());
                if (null != mGLRunListener)
                    mGLRunListener.onSetAdvanceEffectPartEnd();
            }
        });
    }
    private static native void nativeSetHairMakeUpInfo(long addr, long makeupEffect);


    public void saveHairMaskFile(final String maskPath){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The path comes first and the handle second here, unlike most native calls in
                // this class.
                nativeSaveHairMaskFile(maskPath, mNativeRender);
                if (null != mGLRunListener)
                    mGLRunListener.onSaveHairMaskFileEnd();
            }
        });
    }

    private static native void nativeSaveHairMaskFile(String maskPath, long addr);

    public void loadHairMaskFile(final String maskPath){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeLoadHairMaskFile(maskPath, mNativeRender);
                if (null != mGLRunListener)
                    mGLRunListener.onLoadHairMaskFileEnd();
            }
        });
    }

    private static native void nativeLoadHairMaskFile(String maskPath, long nativeRender);

    public void getHairMaskBitmap(){
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                nativeHairMaskBitmap(mNativeRender);
                if (null != mGLRunListener)
                    mGLRunListener.onGetHairMaskEnd();
            }
        });

    }

    private static native Bitmap nativeHairMaskBitmap(long addr);


    /**
     * This setter and the others like it below call native code immediately on the caller's
     * thread. They are not ordered with the queued tasks.
     */
    public void setHairMaskPoint(float[] hairMixPOs){
        nativeSetHairMaskMidPoint(mNativeRender, hairMixPOs);
    }
    private static native void nativeSetHairMaskMidPoint(long neativeRender, float[] point);

    public void setFaceResPoint(float[] faceRes){
        nativeSetFaceResPoint(mNativeRender, faceRes);
    }
    private static native void nativeSetFaceResPoint(long neativeRender, float[] point);

    public void setBrushSize(float size){
        nativeSetBrushSize(mNativeRender, size);
    }
    private  static native void nativeSetBrushSize(long neativeRender, float size);

    /**
     * The int is passed through to native code unchecked.
     */
    public void setDaubModel(int model){
        nativeSetDaubModel(mNativeRender, model);
    }
    private  static native void nativeSetDaubModel(long neativeRender, int model);

    public void setScale(float scale){
        nativeSetScale(mNativeRender, scale);
    }
    private static native void nativeSetScale(long neativeRender, float scale);


    private static native void finalizer(long addr);
    /**
     * finalizer the native render
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable {
        // The native object is freed when the Java object is collected. The handle is final and
        // not cleared, so nothing may use it afterwards.
        try {
            Log.e(TAG,"java finalize render obj address="+mNativeRender);
            finalizer(mNativeRender);
        } finally{
            super.finalize();
        }
    };

    /**
     * Each callback is made on the GL thread, from a queued task or a renderer callback.
     */
    public interface OnGLRunListener {
        public abstract void onSetAdvanceEffectPartEnd();
        
        public abstract void onSaveHairMaskFileEnd();
        public abstract void onLoadHairMaskFileEnd();
        public abstract void onGetHairMaskEnd();
        public abstract void onSurfaceChangeEnd(int width, int height);
        public abstract void onDrawEnd();
        public abstract void onLoadImageEnd();
    }
}
