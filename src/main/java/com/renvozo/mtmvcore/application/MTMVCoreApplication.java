/*
 * Bridges a native media renderer to an application lifecycle. The constructor creates the native
 * side and a player wired back to this object. The create, resize, render, pause and resume
 * callbacks forward to native code, and touch events go straight to static native methods.
 * Rendering is throttled to a frame rate unless the limiter is disabled or the player is saving.
 * In hardware mode the player's save callbacks drive an EglRecorder: onSaveBegan builds or
 * reconfigures the encoder, each saved frame draws the native render texture into it, audio is
 * pulled from native code, and encoder errors stop the player and switch hardware mode off.
 */
package com.renvozo.mtmvcore.application;

import android.opengl.GLES20;
import android.os.Build;
import android.util.Pair;

import com.renvozo.media.mtmvcore.MTMVConfig;

import java.nio.ByteBuffer;

import unnamed.ApplicationAdapter;
import unnamed.ApplicationListener;
import unnamed.EglRecorder;
import unnamed.FrameLimiter;
import unnamed.AppGlobals;
import unnamed.Graphics;
import unnamed.MediaEncoder;
import unnamed.RecordParams;
import unnamed.RenderInfo;

public final class MTMVCoreApplication extends ApplicationAdapter implements MTMVPlayer.PlayerActionListener, MTMVPlayer.SaveListener {
    private static final boolean VERBOSE = false;

    /**
     * Default limiter rate of 30 frames per second, kept until setFPS changes it.
     */
    private static final float REFRESH_FRAME_RATE = 30f;

    private boolean mIsEnableNativeTouch = false;

    /**
     * Id of the thread that ran create(); releaseGL_stop compares the caller against it, and it
     * stays 0 until create runs.
     */
    private long glThreadId;
    private boolean enableFPSLimiter = true;
    private FrameLimiter fpsLimiter = new FrameLimiter(REFRESH_FRAME_RATE);

    public void setEnableFPSLimiter(boolean enable) {
        enableFPSLimiter = enable;
    }

    public void setFPS(float fps) {
        fpsLimiter.setFrameRate(fps);
    }

    /**
     * Zero makes render return early and makes dispose skip player and native teardown;
     * nativeDestroyOnGL sets it back to zero.
     */
    long mNativeApplication;
    private boolean mFistRecord = true;

    public interface LifecycleListener {
        /**
         * 初始化 GL 环境后调用
         */
        void onCreate(MTMVCoreApplication application);

        /**
         * 在 GL 结束前调用
         */
        void onDispose(MTMVCoreApplication application);
    }


    private LifecycleListener listener;

    public LifecycleListener getListener() {
        return listener;
    }

    /**
     * 设置应用的生命周期监听器
     */
    public void setListener(LifecycleListener listener) {
        this.listener = listener;
    }

    private MTMVPlayer player;

    public MTMVPlayer getPlayer() {
        return player;
    }

    /**
     *  设置日志等级
     */
    @Deprecated
    public static void setLogLevel(int level) {
        MTMVConfig.setLogLevel(level);
    }

    /**
     * nativeCreate runs before the player is built, and this object registers as both the player's
     * save listener and its action listener. The recorder starts without an encoder, which is made
     * on the first hardware save.
     */
    public MTMVCoreApplication() {
        nativeCreate();
        player = new MTMVPlayer(this);
        player.setOnSaveListenerInternal(this);
        player.setOnPlayerActionListener(this);
        mMTAVRecorder = new EglRecorder();
    }

    @Deprecated
    public void setGraphics(Graphics graphics, ApplicationListener listener) {
    }

    @Deprecated
    public void setApplication(ApplicationListener listener) {
    }


    @Override
    public void create() {
        // Native init gets the current graphics size before the lifecycle listener's onCreate
        // runs, so the listener sees an initialised native side.
        nativeInit(AppGlobals.graphics.getWidth(), AppGlobals.graphics.getHeight());
        if (listener != null) {
            listener.onCreate(this);
        }

        // The recorder context is updated on this thread only in hardware mode and only on API 18
        // (JELLY_BEAN_MR2) or later.
        if (player.getHardwareMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mMTAVRecorder.updateGlContext();
        }
        // Recorded last; releaseGL_stop uses it to detect calls made on this thread.
        glThreadId = Thread.currentThread().getId();
    }

    @Override
    public void resize(int width, int height) {
        nativeOnSurfaceChanged(width, height);
        // Restarts the limiter's timing after a surface change.
        fpsLimiter.reset();
    }

    @Override
    public void render() {
        if (mNativeApplication == 0) return;

        if (enableFPSLimiter) {
            // Throttling is skipped while saving, so saved frames are produced as fast as native
            // rendering allows.
            if (!player.getSaveMode()) {
                fpsLimiter.throttle();
            }
        }

        nativeRender();
        // Restores the default framebuffer binding after native rendering.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void pause() {
        nativeOnPause();
    }

    @Override
    public void resume() {
        nativeOnResume();
    }

    @Override
    public void dispose() {
        // The listener hears onDispose while the recorder, player and native state still exist,
        // and is cleared so it is told only once.
        if (listener != null) {
            listener.onDispose(this);
            listener = null;
        }

        if (mMTAVRecorder != null) {
            // The encoder is stopped synchronously and released before the recorder's GL context
            // is released.
            if (mMTAVRecorder.getEncoder() != null) {
                mMTAVRecorder.getEncoder().stopSyncDefault();
                mMTAVRecorder.getEncoder().release();
            }
            mMTAVRecorder.releaseGlContext();
            mMTAVRecorder = null;
        }

        // The player is stopped and released before the native GL side is ended and deleted;
        // afterwards getPlayer returns null.
        if (mNativeApplication != 0) {
            player.stopAndRelease(false);
            nativeDestroyOnGL();
            player = null;
        }
    }

    public void setIsEnableNativeTouch(boolean enable) {
        mIsEnableNativeTouch = enable;
        ((RenderInfo) AppGlobals.graphics).setNativeTouchEnabled(mIsEnableNativeTouch);
    }

    @Override
    public void touchDown(int pointerId, float x, float y) {
        nativeTouchesBegin(pointerId, x, y);
    }

    @Override
    public void touchUp(int pointerId, float x, float y) {
        nativeTouchesEnd(pointerId, x, y);
    }

    @Override
    public void touchCancel(int[] pointerIds, float[] xs, float[] ys) {
        nativeTouchesCancel(pointerIds, xs, ys);
    }

    @Override
    public void touchMove(int pointerIds[], float[] xs, float[] ys) {
        nativeTouchesMove(pointerIds, xs, ys);
    }

    /**
     * Runs nativeReleaseGL_stop on the GL thread and blocks the caller until it has finished. On
     * the GL thread itself it runs inline, because posting and then waiting there would block the
     * very thread that must run the task. Otherwise the task is posted through AppGlobals.app and
     * the caller waits on the lock.
     */
    void releaseGL_stop() {
        Object lock = new Object();
        // 使用数组是因为匿名内部类中使用的变量必须声明为 final
        final boolean[] done = new boolean[]{false};
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                nativeReleaseGL_stop();
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        };

        if (glThreadId == Thread.currentThread().getId()) {
            runnable.run();
        } else {
            AppGlobals.app.postRunnable(runnable);
            synchronized (lock) {
                // The flag is read under the same lock the task sets it under, so a notify sent
                // before wait is not lost; the loop also covers spurious wakeups, and an interrupt
                // is printed and waiting continues.
                while (!done[0]) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Ends the GL release, deletes the native object, then zeroes the handle so later render calls
     * return early.
     */
    private void nativeDestroyOnGL() {
        nativeReleaseGL_end();
        nativeDelete();
        mNativeApplication = 0;
    }

    /**
     * @deprecated Invalid method, don't need to use it.
     */
    @Deprecated
    public int getSurfaceWidth() {
        // Always returns 0.
        return 0;
    }

    /**
     * @deprecated Invalid method, don't need to use it.
     */
    @Deprecated
    public void setSurfaceWidth(int surfaceWidth) {
    }

    /**
     * @deprecated Invalid method, don't need to use it.
     */
    @Deprecated
    public int getSurfaceHeight() {
        return 0;
    }

    /**
     * @deprecated Invalid method, don't need to use it.
     */
    @Deprecated
    public void setSurfaceHeight(int surfaceHeight) {
    }

    /**
     * @deprecated Invalid method, don't need to use it.
     */
    @Deprecated
    public int getOutput_width() {
        return MTMVConfig.getMVSizeWidth();
    }

    /**
     * 计算输出视频的分辨率，宽和高要求是16的整数倍，会就近调整（小于16/2调整至16的整数倍，大于16/2计算至16的整数倍+16）。
     *
     * @return Pair<getMVSizeWidth, getMVSizeHeight>
     */
    public static Pair<Integer, Integer> CalculateBestVideoOutputSize(int outputWidth, int outputHeight) {
        // Each side is rounded separately: 1080 has remainder 8, so it goes up to 1088, while 1920
        // is already a multiple and stays 1920.
        return new Pair<>(toMultipleOf16(outputWidth), toMultipleOf16(outputHeight));
    }


    /**
     * @deprecated Invalid method, you should use MTMVConfig.setMVSize.
     */
    @Deprecated
    public void setOutput_width(int output_width) {
        throw new RuntimeException("Please Use MTMVConfig.setMVSize to size output size.");
    }

    /**
     * @deprecated Invalid method, don't need to use it.
     */
    @Deprecated
    public int getOutput_height() {
        return MTMVConfig.getMVSizeHeight();
    }

    /**
     * @deprecated Invalid method, you should use MTMVConfig.setMVSize.
     */
    @Deprecated
    public void setOutput_height(int output_height) {
        throw new RuntimeException("Please Use MTMVConfig.setMVSize to size output size.");
    }

    /**
     * @deprecated Invalid method, don't need to use it.
     */
    @Deprecated
    public void setUseGlFinish(boolean use) {
    }

    public native void setBackgroundColor(int r, int g, int b);


    private native int getRenderTexture();

    private native void nativeInit(int w, int h);

    private native void nativeCreate();

    private native void nativeRender();

    private native void nativeOnPause();

    private native void nativeOnResume();

    private native void nativeOnSurfaceChanged(int w, int h);

    private native void nativeReleaseGL_stop();

    private native void nativeReleaseGL_end();

    private native void nativeDelete();


    private static native void nativeTouchesBegin(int pointerId, float x, float y);

    private static native void nativeTouchesEnd(int pointerId, float x, float y);

    private static native void nativeTouchesCancel(int[] pointerIds, float[] xs, float[] ys);

    private static native void nativeTouchesMove(int[] pointerIds, float[] xs, float[] ys);


    private native boolean isFrameAvailable();

    private native void resetFrameAvailable();

    private native int getAudioBufferData(ByteBuffer audioBuffer, int audioBufferSize);

    @Override
    public void onSaveBegan(MTMVPlayer mp) {
        // Only hardware mode records here; if no encoder could be set up, the player is stopped
        // instead of saving without one.
        if (player.getHardwareMode()) {
            createMTAVRecorderIfNecessary();
            if (mMTAVRecorder != null && mMTAVRecorder.getEncoder() != null)
                mMTAVRecorder.getEncoder().prepareAndStart();
            else {
                player.stop();
            }
        }

    }

    @Override
    public void onSaveFrameAvailable(MTMVPlayer mp, int timeStamp) {
        if (player.getHardwareMode() && null != mMTAVRecorder) {
            // The timestamp is widened and multiplied by 1000, so 40 becomes 40000, before the
            // native render texture is drawn into the recorder.
            mMTAVRecorder.drawFrame(getRenderTexture(), ((long) timeStamp) * 1000l);
        }
    }

    @Override
    public void onSaveEnded(MTMVPlayer mp) {
        // Ending and cancelling a save both stop the encoder synchronously when one exists.
        if (player.getHardwareMode() && null != mMTAVRecorder && null != mMTAVRecorder.getEncoder()) {
            mMTAVRecorder.getEncoder().stopSyncDefault();
        }
    }

    @Override
    public void onSaveCanceled(MTMVPlayer mp) {
        if (player.getHardwareMode() && null != mMTAVRecorder && null != mMTAVRecorder.getEncoder()) {
            mMTAVRecorder.getEncoder().stopSyncDefault();
        }
    }

    @Override
    public void onPaused() {
    }

    public void onResumed() {
    }

    private EglRecorder mMTAVRecorder;

    /**
     * 硬编模式下按需创建编码器；编码器已存在时只更新其配置
     */
    private EglRecorder createMTAVRecorderIfNecessary() {
        // Outside hardware mode the current recorder is returned unchanged.
        if (player.getHardwareMode()) {
            RecordParams params = null;
            try {
                final RecordParams.Builder builder = new RecordParams.Builder(player.getVideoSavePath());
                builder.setVideoSize(MTMVConfig.getMVSizeWidth(), MTMVConfig.getMVSizeHeight())
                        .setVideoBitrate((int) MTMVConfig.getVideoOutputBitrate())
                        .setAudioBitrate((int) MTMVConfig.getAudioOutputBitrate())
                        .setFrameRate(MTMVConfig.getVideoOutputFrameRate());
                params = builder.build();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A builder failure is only printed; the null return makes onSaveBegan stop the
            // player.
            if (params == null) return null;
            // On the first save the recorder is started, then given its debug mode, audio source
            // and error listener; on later saves the existing encoder only receives the new
            // params.
            if (mMTAVRecorder.getEncoder() == null) {
                mMTAVRecorder.start(params);
                mMTAVRecorder.getEncoder().setDebugMode(player.getDebugHardwareSaveMode());
                mMTAVRecorder.setFrameSource(new EglRecorder.FrameSource() {
                    @Override
                    public int read(ByteBuffer buffer, int size) {
                        // Audio for the encoder is pulled from native code into the given buffer,
                        // and the native return value is passed back.
                        return getAudioBufferData(buffer, size);
                    }
                });
                mMTAVRecorder.getEncoder().addListener(new MediaEncoder.EncoderListener() {
                    @Override
                    public void onPrepared(int status) {
                        // An illegal output path throws from inside the callback, while RESERVED_6
                        // and codec errors are routed to handleRecordError.
                        if (status == MediaEncoder.ErrorCode.ILLEGAL_OUTPUT_PATH)
                            throw new RuntimeException("illegal output file path");
                        else if (status == MediaEncoder.ErrorCode.RESERVED_6 || status == MediaEncoder.ErrorCode.CODEC_ERROR) {
                            handleRecordError();
                        }
                    }

                    @Override
                    public void onStarted(int status) {
                    }

                    @Override
                    public void onStopped(int status) {
                        // A codec error or a first-frame timeout reported on stop is handled like
                        // a prepare failure.
                        if (status == MediaEncoder.ErrorCode.CODEC_ERROR || status == MediaEncoder.ErrorCode.FIRST_FRAME_TIMEOUT) {
                            handleRecordError();
                        }
                    }

                    @Override
                    public void onProgress(long timeUs) {

                    }

                    @Override
                    public void onFileAvailable() {

                    }


                });
            } else {
                mMTAVRecorder.applyConfig(params);
            }
        }
        return mMTAVRecorder;
    }

    /**
     * Posts event 100 with argument 65537 to the player and ignores a NullPointerException from
     * it. It then stops the player and turns hardware mode off, so later saves do not use the
     * encoder.
     */
    private void handleRecordError() {
        try {
            player.postEvent(100, 65537, 0, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        player.stop();
        player.setHardwareMode(false);//关闭使用硬编
    }

    /**
     * Rounds to the nearest multiple of 16, with remainders 1 to 7 rounding down and 8 to 15
     * rounding up. For example, 100 has remainder 4 and becomes 96, and 110 has remainder 14 and
     * becomes 112. Zero stays zero. For a negative input Java's remainder is negative, so -20
     * becomes -16.
     */
    private static int toMultipleOf16(int inputSize) {
        int needChange = inputSize % 16;
        if (needChange != 0) {
            // 取大取整还是小取整（四舍五入）
            if (needChange <= 7) {
                inputSize -= needChange;
            } else {
                inputSize += (16 - needChange);
            }
        }
        return inputSize;
    }
}
