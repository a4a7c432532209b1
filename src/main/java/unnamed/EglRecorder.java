/*
 * Mirrors frames drawn on an existing GL thread into a MediaEncoder's input surface, and pumps
 * audio bytes from a FrameSource into the same encoder. start builds the encoder and hooks up its
 * callbacks: onPrepared fetches the input surface, the video callbacks raise flags that drawFrame
 * consumes on the GL thread, and the audio callbacks start and stop a background thread that runs
 * feedTask. updateGlContext must run on the GL thread with a current context before drawFrame.
 * drawFrame borrows that context, draws one texture into the encoder surface and then restores the
 * caller's surfaces. releaseGlContext drops the captured EGL state so that a later updateGlContext
 * can capture it again.
 */
package unnamed;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class EglRecorder {
    /**
     * Corner pairs of clip space from -1 to 1, in the order bottom-left, bottom-right, top-left,
     * top-right. TEXTURE_COORDS lists the matching corners of the 0..1 texture space in the same
     * order, so the texture is stretched over the whole viewport.
     */
    private static final float[] VERTEX_COORDS = { -1.0f, -1.0f, 1.0f, -1.0f,
            -1.0f, 1.0f, 1.0f, 1.0f };
    private static final float[] TEXTURE_COORDS = { 0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 1.0f };
    private static final FloatBuffer VERTEX_BUFFER = GlBuffers.toFloatBuffer(VERTEX_COORDS);
    private static final FloatBuffer TEXTURE_BUFFER = GlBuffers.toFloatBuffer(TEXTURE_COORDS);
    private static final float[] FILL_COLOR = { 1, 0, 0, 1 };
    /**
     * A column-major 4x4 identity matrix, handed to the drawer with every frame.
     */
    private static final float[] IDENTITY_MATRIX = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

    protected MediaEncoder encoder;
    Surface inputSurface;
    MediaEncoder.VideoSize size;
    EGLContext eglContext;
    EGLDisplay eglDisplay;
    EGLSurface savedDrawSurface;
    EGLSurface savedReadSurface;
    EGLSurface eglSurface;
    EGLConfig eglConfig;
    int[] eglAttribs;
    GlTextureRenderer glDrawer;
    Thread renderThread;
    FrameSource frameSource;
    /**
     * These flags are set from encoder callbacks and consumed by drawFrame, which clears each one
     * before acting on it, so each request is handled once on the GL thread.
     */
    boolean needCreateSurface = false;
    boolean needDestroySurface = false;
    /**
     * A one-slot array reused by every drawFrame call to pass the caller's texture name to the
     * drawer.
     */
    int[] textureId = new int[1];

    /**
     * Runs on the thread started by onAudioStart until stopFeeding is set. Each pass clears the
     * direct buffer, asks frameSource for up to 2048 bytes, then copies the returned count from
     * the buffer's current position into pcmBuffer and writes it to the encoder. The source must
     * therefore leave the position at the start of the data. A zero or negative return skips the
     * write and loops again at once.
     */
    Runnable feedTask = new Runnable() {
        @Override
        public void run() {
            while(!stopFeeding){
                inputBuffer.clear();
                int size = frameSource.read(inputBuffer, pcmBuffer.length);
                if(size > 0){
                    inputBuffer.get(pcmBuffer, 0, size);
                    encoder.writeAudio(pcmBuffer, size);
                }
            }
        }
    };
    /**
     * Written by the audio callbacks and read by the feed thread; it is volatile.
     */
    volatile boolean stopFeeding = false;
    /**
     * pcmBuffer and inputBuffer have the same 2048-byte size; pcmBuffer.length caps each read
     * request.
     */
    byte[] pcmBuffer = new byte[2048];
    ByteBuffer inputBuffer = ByteBuffer.allocateDirect(2048);


    /**
     * applyConfig and drawFrame both use encoder, so start must come first. The encoder is
     * created, its thread is started and 20*60*1000 = 1,200,000 is set as the maximum duration
     * before the callbacks are attached; applyConfig then pushes the user settings.
     */
    public void start(RecordParams params) {
        encoder = new MediaEncoder();
        encoder.initThread();
        encoder.setMaxDuration(20 * 60 * 1000);
        encoder.addListener(new MediaEncoder.EncoderListener() {
            @Override
            public void onPrepared(int error) {
                // Only a zero error code fetches the input surface; drawFrame later wraps this
                // surface in an EGL window surface.
                if(error == 0){
                    inputSurface = encoder.createInputSurface();
                }
            }

            @Override
            public void onStarted(int error) {

            }

            @Override
            public void onStopped(int error) {

            }

            @Override
            public void onProgress(long progress) {

            }

            @Override
            public void onFileAvailable() {

            }
        });
        encoder.setVideoCallback(new MediaEncoder.VideoStateCallback() {
            @Override
            public void onVideoStart() {
                // Only a flag is set here; the EGL surface work happens in the next drawFrame call
                // on the GL thread, where the shared context is current.
                needCreateSurface = true;
            }

            @Override
            public void onVideoStop() {
                needDestroySurface = true;
            }
        });
        encoder.setAudioCallback(new MediaEncoder.AudioStateCallback() {
            @Override
            public void onAudioStart() {
                // A feed thread left over from an earlier start is stopped and joined first, so a
                // restart does not leave two feed threads reading frameSource.
                if(renderThread != null){
                    stopFeeding = true;
                    try {
                        renderThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The flag is cleared only after the old thread has finished; otherwise the old
                // loop could see false again and keep running.
                stopFeeding = false;
                renderThread = new Thread(feedTask);
                renderThread.start();
            }

            @Override
            public void onAudioStop() {
                // Expects a feed thread started by onAudioStart. After the join, renderThread is
                // cleared so the next onAudioStart starts a new thread without joining.
                stopFeeding = true;
                try {
                    renderThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                renderThread = null;
            }
        });
        applyConfig(params);
    }

    public void applyConfig(RecordParams params) {
        encoder.setOutputPath(params.getOutputPath());
        encoder.setVideoSize(params.getWidth(), params.getHeight());
        encoder.setIFrameInterval(params.getIFrameInterval());
        encoder.setFrameRate(params.getFrameRate());
        encoder.setVideoBitrate(params.getVideoBitrate());
        encoder.setAudioBitrate(params.getAudioBitrate());
        encoder.setSampleRate(params.getSampleRate());
        encoder.setChannelCount(params.getChannelCount());
    }

    /**
     * Must be set before audio starts, because feedTask calls frameSource.read without a null
     * check.
     */
    public void setFrameSource(FrameSource source){
        this.frameSource = source;
    }

    public MediaEncoder getEncoder(){
        return encoder;
    }


    /**
     * eglDisplay must already hold the current display. Only one matching config is requested, and
     * the first slot is returned. The attributes ask for 8 bits per RGBA channel, GLES 2 rendering
     * and a recordable surface.
     */
    private EGLConfig chooseEglConfig() {
        eglAttribs = new int[]{
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                12610, 1, // EGL_RECORDABLE_ANDROID
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if(!EGL14.eglChooseConfig(eglDisplay, eglAttribs, 0, configs, 0, configs.length,
                numConfigs, 0)){
            throw new RuntimeException("failed to find valid RGB8888 EGL14 EGLConfig");
        }
        return configs[0];
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void updateGlContext() {
        Log.d("MTAVRecorder", "updateGLContext");
        glDrawer = new GlTextureRenderer(1);
        eglContext = EGL14.eglGetCurrentContext();
        eglDisplay = EGL14.eglGetCurrentDisplay();
        eglConfig = chooseEglConfig();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void releaseGlContext() {
        Log.d("MTAVRecorder", "beforeReleaseGLContext");
        if (glDrawer != null) {
            glDrawer.release();
            glDrawer = null;
        }
        // 主动销毁一次eglsurface，让下次绘制时重新生成
        if(eglSurface != null){
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
            needCreateSurface = true;
        }
        savedDrawSurface = null;
        savedReadSurface = null;
        eglDisplay = null;
        eglContext = null;
    }

    public void drawFrame(int texture, long timestampUs) {
        // A pending stop takes priority: the encoder surface is destroyed and this frame is not
        // drawn.
        if(needDestroySurface){
            needDestroySurface = false;
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
            return;
        }
        // Creates the window surface on the encoder's input surface with the captured display and
        // config. It also caches the encoder's video size, which sets the viewport for later
        // frames.
        if(needCreateSurface){
            needCreateSurface = false;
            int[] attribs = new int[]{
                    EGL14.EGL_NONE
            };
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, inputSurface,
                    attribs, 0);
            if(eglSurface == EGL14.EGL_NO_SURFACE){
                throw new RuntimeException("create eglSurface failed");
            }

            size = encoder.getVideoSize();
        }

        if(eglSurface != null){
            // The caller's current draw and read surfaces are saved so they can be made current
            // again after the encoder frame is swapped.
            savedDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            savedReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);

            boolean rst = false;
            // eglMakeCurrent is tried up to three times before the method gives up with an
            // exception.
            for(int i = 0; i < 3; i++){
                rst = EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
                if(rst)break;
            }

            if(!rst){
                throw new RuntimeException("make current with video input surface failed");
            }

            textureId[0] = texture;
            GLES20.glViewport(0, 0, size.width, size.height);
            glDrawer.draw(VERTEX_BUFFER, TEXTURE_BUFFER, textureId, GLES20.GL_TEXTURE_2D,
                    0, FILL_COLOR, IDENTITY_MATRIX);

            // The timestamp is in microseconds, but eglPresentationTimeANDROID takes nanoseconds,
            // so 33,333 µs becomes 33,333,000 ns. It is set before the swap so that the frame
            // queued to the encoder carries it.
            encoder.setVideoTimeUs(timestampUs);
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timestampUs * 1000);
            EGL14.eglSwapBuffers(eglDisplay, eglSurface);

            rst = false;
            for(int i = 0; i < 3; i++){
                // Restores the saved surfaces with the same captured context, again with up to
                // three tries.
                rst = EGL14.eglMakeCurrent(eglDisplay, savedDrawSurface, savedReadSurface, eglContext);
                if(rst)break;
            }

            if(!rst){
                throw new RuntimeException("make current with screen surface failed");
            }
        }
    }

    /**
     * Fills byteBuffer with at most sizeInBytes audio bytes and returns how many it wrote;
     * feedTask reads them starting from the buffer's position.
     */
    public interface FrameSource{
        public int read(ByteBuffer byteBuffer, int sizeInBytes);
    }


}
