/*
 * Adapts a MediaFilter object to the VideoCutter contract. open() reads the input's sizes,
 * rotation, bitrate and stream durations into fields, and most getters later return those fields
 * without asking the filter again. cutVideo() sets the output file, pushes the CutConfig options
 * into the filter through applyEditParams, then runs process(). Expected order is open, then
 * cutVideo or getFrame, then close; cutVideo returns false and close only logs when nothing is
 * open. Watermark bitmaps are saved as PNG files in the external cache directory and handed to the
 * filter by path, and postInfo maps numeric event codes onto CutListener callbacks.
 */
package com.renvozo.media.tools.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvozo.media.tools.filter.MediaFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import unnamed.CutConfig;
import unnamed.MmNativeLoader;
import unnamed.VideoCutter;

public class VideoFilterEdit extends VideoCutter {
    /**
     * When true, postInfo returns at once and no listener hears anything; being static, it applies
     * to every instance.
     */
    private static boolean postInfoDisabled = false;
    static {
        // Runs once at class initialization, before any instance field initializer, so
        // loadNativeLibs has finished before the first MediaFilter below is constructed.
        MmNativeLoader.loadNativeLibs();
    }

    /**
     * Whether mediaFilter currently holds an input: open() sets it, close() clears it, and
     * cutVideo() and close() check it first.
     */
    private boolean opened = false;
    /**
     * One filter per editor, created with the instance and reused across every open/close cycle.
     */
    private MediaFilter mediaFilter = new MediaFilter();
    /**
     * This field and the ones down to audioStreamDuration are only written by a successful open();
     * close() does not clear them, so after a failed open they still describe the previously
     * opened file.
     */
    private int videoWidth;
    private int videoHeight;
    private int showWidth;
    private int showHeight;
    private int rotation;
    private long videoBitrate;
    private long videoStreamDuration;
    private long audioStreamDuration;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File cacheDir;
    /**
     * Counter for watermark file names; it is never reset, so successive cuts write
     * watermark_0.png, watermark_1.png and so on.
     */
    private int watermarkIndex = 0;

    public VideoFilterEdit(Context context) {
        // getExternalCacheDir() can return null when external storage is unavailable, in which
        // case addWatermark throws.
        cacheDir = context.getExternalCacheDir();
    }

    @Override
    public void release() {
    }

    @Override
    protected long getVideoStreamDuration() {
        return videoStreamDuration;
    }

    @Override
    protected long getAudioStreamDuration() {
        return audioStreamDuration;
    }

    @Override
    protected int getShowWidth() {
        return showWidth;
    }

    @Override
    protected long getVideoBitrate() {
        return videoBitrate;
    }

    @Override
    protected int getShowHeight() {
        return showHeight;
    }

    @Override
    protected void abort() {
        // Only logs when nothing is open; the abort request still goes to the filter either way.
        if(!opened){
            Log.e("VideoFilterEdit", "video not opened, abort");
        }
        mediaFilter.abort();
    }

    @Override
    protected boolean isSeekable() {
        return false;
    }

    @Override
    protected boolean open(String videoPath) {
        // Reopening closes the previous input first, so the filter holds at most one input at a
        // time.
        if (opened) {
            mediaFilter.close();
            opened = false;
        }
        Log.d("VideoFilterEdit", "init");
        // The handle returned by the native method is handed to mediaFilter.open below; init runs
        // on every call, after any earlier close.
        long jnicallback = CreateJniCallBack();
        mediaFilter.init();
        // A missing file returns the current flag, which is false here because any earlier input
        // was closed above.
        if(!new File(videoPath).exists()) return opened;
        try {
            // A Throwable from open or from any getter below is printed and the method falls
            // through to return false.
            opened = mediaFilter.open(videoPath,jnicallback);
            if (opened) {
                // Both real and show sizes are kept: getVideoWidth/getVideoHeight return the real
                // ones, getShowWidth/getShowHeight the show ones.
                videoWidth = mediaFilter.getRealWidth();
                videoHeight = mediaFilter.getRealHeight();
                showWidth = mediaFilter.getShowWidth();
                showHeight = mediaFilter.getShowHeight();

                rotation = mediaFilter.getRotate();
                videoBitrate = mediaFilter.getVideoBitrate();
                videoStreamDuration = mediaFilter.getVideoStreamDuration();
                audioStreamDuration = mediaFilter.getAudioStreamDuration();
                Log.d("VideoFilterEdit","mVideoWidth " + videoWidth +
                        " mVideoHeight " + videoHeight + "mRotation" + rotation + "mVideoBitrate" + videoBitrate +
                        "mediaduration " + mediaFilter.getDuration());
                return true;
            }
        }catch (Throwable th){
            th.printStackTrace();
        }
        return false;

    }

    @Override
    protected void close() {
        if (!opened) {
            Log.e("VideoFilterEdit","Cut video err, open file first!");
            return;
        }
        mediaFilter.close();
        Log.i("VideoFilterEdit","video close");
        opened = false;
    }

    @Override
    protected int getVideoWidth() {
        return videoWidth;
    }

    @Override
    protected int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Native method whose long result is passed to MediaFilter.open as its callback argument.
     */
    public native long CreateJniCallBack ();

    @Override
    protected boolean cutVideo(CutConfig params) {
        if (!opened) {
            Log.e("VideoFilterEdit","Cut video err, open file first!");
            return false;
        }
        // The output name is set before any option is applied; a negative result stops the cut
        // before applyEditParams runs.
        String outFile = params.outputPath;
        Log.e("VideoFilterEdit", "Set out file name: " + outFile);
        if (mediaFilter.setOutFileName(outFile) < 0) {
            Log.e("VideoFilterEdit", "Open out file err!");
            return false;
        }
        applyEditParams(params);
        // Any nonzero result from process, positive or negative, is reported as failure.
        return mediaFilter.process() == 0;
    }

    @Override
    protected double getDuration() {
        // Asks the filter on every call instead of reading a stored field.
        return mediaFilter.getDuration();
    }

    @Override
    protected int getRotation() {
        return rotation;
    }

    @Override
    protected Bitmap getFrame(float time) {
        // One-element arrays act as out-parameters; their first slots are read as the frame width
        // and height after the size query.
        int[] pWidth = new int[1];
        int[] pHeight = new int[1];
        int size = mediaFilter.getFrameRgbaSize(pWidth, pHeight);
        // The size is queried first so the buffer can be allocated; zero or a negative value ends
        // with null.
        if (size <= 0) {
            Log.e("VideoFilterEdit","size is < 0");
            return null;
        }
        byte[] data = new byte[size];
        Log.e("VideoFilterEdit", "size "+size);

        int ret = mediaFilter.getFrameRgbaData(time, data);
        // A negative result from the read means no bitmap is produced.
        if (ret < 0 ) {
            Log.e("VideoFilterEdit","Get frame data 2 Bimap null");
            return null;
        }
        ByteBuffer buf = ByteBuffer.wrap(data);
        // ARGB_8888 uses four bytes per pixel, so copyPixelsFromBuffer needs at least
        // width*height*4 bytes; a 640x360 frame, for example, needs 921,600.
        Bitmap bmp = Bitmap.createBitmap(pWidth[0] ,pHeight[0], Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);
        return bmp;
    }

    @Override
    protected float getFrameRate() {
        return mediaFilter.getAverageFrameRate();
    }

    /**
     * Each option reaches the filter only when its value passes a check, so zero or negative
     * fields leave that setting alone; params.endTime may be rewritten in place.
     */
    private void applyEditParams(CutConfig params) {
        // A zero position is accepted, since the test is >= 0, while the crop size needs both
        // sides positive.
        if (params.cropX >= 0 && params.cropY >= 0)
            mediaFilter.setCropPos(params.cropX, params.cropY);
        if (params.cropWidth > 0 && params.cropHeight > 0)
            mediaFilter.setCropResolution(params.cropWidth, params.cropHeight);
        // Triggered by a positive reverseEnd alone, whatever reverseStart holds; mode value 2 is
        // passed.
        if(params.reverseEnd > 0){
            mediaFilter.setReverseMedia(2);
            mediaFilter.setReverseInterval(params.reverseStart, params.reverseEnd);
        }

        if (params.outWidth > 0 && params.outHeight > 0)
            mediaFilter.setOutResolution(params.outWidth, params.outHeight);
        // An endTime of zero, below zero or Double.MAX_VALUE is replaced by the full duration and
        // written back into params; with a 12.5 second input and endTime 0, setCropTime receives
        // (startTime, 12.5).
        if (params.endTime <= 0 || params.endTime == Double.MAX_VALUE)
            params.endTime = mediaFilter.getDuration();
        // Both times are narrowed from double to float for the filter.
        if (params.startTime >= 0 && params.endTime > 0)
            mediaFilter.setCropTime((float)params.startTime, (float)params.endTime);

        if (params.scaleWidth > 0 || params.scaleHeight > 0 || params.scaleFlags > 0)
            mediaFilter.setScaleModel(params.getScaleMode(),
                    params.scaleWidth, params.scaleHeight, params.scaleFlags);
        mediaFilter.setScaleModel(params.scaleType,params.scaleWidth, params.scaleHeight, params.scaleFlags);

        if(params.reverseStart >= 0 && params.reverseEnd > 0){
            mediaFilter.setReverseMedia(2);
            mediaFilter.setReverseInterval(params.reverseStart, params.reverseEnd);
        }
        // A positive min edge also sets the output resolution to 0x0, replacing any
        // outWidth/outHeight sent earlier; outWidth 1280, outHeight 720 with minEdge 540 ends with
        // setOutResolution(0, 0).
        if (params.getMinEdge() > 0){
            mediaFilter.setMinEdge(params.getMinEdge());
            mediaFilter.setOutResolution(0, 0);
        }
        if(params.getFrameRate()>0){
            mediaFilter.setOutFrameRate(params.getFrameRate());
        }

        // params.watermarks must not be null; each entry is written to a new cache file in list
        // order.
        for (CutConfig.Watermark m : params.watermarks) {
            addWatermark(m.bitmap, m.x, m.y, m.width, m.height, m.start, m.duration);
        }

    }

    /**
     * add watermark
     * @param bitmap watermark
     * @param x positionX
     * @param y positonY
     * @param width  watermark realwidht
     * @param height watermark realheight
     * @param start startime
     * @param duration duration
     */
    public void addWatermark(Bitmap bitmap ,float x ,float y,
                             float width ,float height,double start ,double  duration){
        // A null bitmap is logged and skipped without creating a file or advancing the counter.
        if (bitmap == null) {
            Log.e("VideoFilterEdit", "WatermarkFile bitmap is null");
            return;
        }

        // The IllegalStateException propagates out of applyEditParams and cutVideo to the caller.
        if (cacheDir == null || !cacheDir.isDirectory()) {
            throw new IllegalStateException("Water mark try to use cache dir but it can use for now.");
        }

        String name = "watermark_" + String.valueOf(watermarkIndex) + ".png";
        // The counter advances before the write, so a name is never reused within this instance
        // even when saving fails.
        watermarkIndex++;

        File file = new File(cacheDir, name);
        String watermarkPath = cacheDir + "/" + name;


        // Write errors are printed, not thrown; the exists check below decides whether the filter
        // gets the watermark. PNG is lossless, so the quality argument 100 has no effect.
        try {
            FileOutputStream out = new FileOutputStream(watermarkPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("VideoFilterEdit","WatermarkFile  " + watermarkPath +
                " x:" + x +"y:" +y+"w:" + width +"h:" + height+
                "start:" + start +"duration " + duration);
        if (file.exists()) {
            // The int casts truncate toward zero, so x 10.9 becomes 10; start and duration are
            // narrowed to float.
            mediaFilter.setWatermark(watermarkPath,(int)x, (int)y,(int)width,(int)height,(float)start,(float)duration);
        }
    }





    /**
     * Codes 1, 2, 3 and 4 map to onStart, onProgress with curP and totalP, onFinish and onError;
     * any other code is ignored.
     */
    public void postInfo(final int what, final double curP, final double totalP) {
        if (postInfoDisabled){
            return;
        }
        WeakReference<CutListener> mListener = null;
        // The lock is the class object, shared by every instance, and covers only reading the
        // listener.
        synchronized (VideoFilterEdit.class) {
            if (getListener() == null) {
                Log.e( "VideoFilterEdit","_postInfo getListener() == null return");
                return;
            }
            mListener = new WeakReference<CutListener>(getListener());
        }
        // The callbacks run after the lock is released, so a slow listener does not hold up
        // postInfo calls from other instances.
        if (what == 1) {
            if (mListener.get() == null) return;
            CutListener mListener_ = mListener.get();
            if (mListener_ != null)
                mListener_.onStart(this);
        } else if (what == 2) {
            if (mListener.get() == null) return;
            CutListener mListener_ = mListener.get();
            if (mListener_ != null)
                mListener_.onProgress(this, curP, totalP);
        } else if (what == 3) {
            if (mListener.get() == null) return;
            CutListener mListener_ = mListener.get();
            if (mListener_ != null)
                mListener_.onFinish(this);
        }else if(0x4 == what){
            if (mListener.get() == null) return;
            CutListener mListener_ = mListener.get();
            if (mListener_ != null)
                mListener_.onError(this);
        }
    }

    public enum MTVideoImportSizeMode
    {
        /// 缩放最大边长
        MT_IMPORT_MAX_SIZE,
        /// 缩放最小边长
        MT_IMPORT_MIN_SIZE,
        /// 缩放最小并16 对齐
        MT_IMPORT_MIN_SIZE_MULTIPLE_16,
        /// 无缩放
        MT_IMPORT_FREE
    }

    public enum MeiPaiWaterMarkType
    {
        ///无水印
        WATERMARK_NONE,
        ///左上角水印
        WATERMARK_TOP_LEFT,
        ///右上角水印
        WATERMARK_TOP_RIGHT,
        ///左下角水印
        WATERMARK_BOTTOM_LEFT,
        ///右下脚水印
        WATERMARK_BOTTOM_RIGHT,
    }

}
