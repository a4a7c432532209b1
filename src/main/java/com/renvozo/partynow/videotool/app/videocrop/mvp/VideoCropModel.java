/*
 * Loads the metadata of a local video and cuts a time range out of it into a cache file, reporting
 * through a load listener and a crop listener. loadVideo checks the path, then opens the file on a
 * ThreadUtils task and stores duration, size, bitrate and frame rate in fields that cropVideo
 * reads later. cropVideo reopens the file if the editor is not open, builds CropParams with capped
 * size, bitrate and frame rate, and runs the cut. Progress, success and cancel come back through
 * the VideoEditor.Listener methods. After a successful cut the editor is replaced, so the next
 * crop opens the file again.
 */
package com.renvozo.partynow.videotool.app.videocrop.mvp;

import android.text.TextUtils;

import com.renvozo.partynow.framework.application.FrameworkApplication;

import java.io.File;
import java.util.Date;

import unnamed.CropParams;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.PathUtils;
import unnamed.R;
import unnamed.StorageUtils;
import unnamed.ThreadUtils;
import unnamed.VideoCropContract;
import unnamed.VideoEditor;
import unnamed.VideoEditorFactory;

public class VideoCropModel implements VideoEditor.Listener, VideoCropContract.Model {

    /**
     * 视频原始宽高
     */
    private int originalWidth = 480;
    private int originalHeight = 480;
    /**
     * 视频原始时长
     */
    private long duration;
    /**
     * 源码流比特率
     */
    private long originalBitrate;
    /**
     * 视频帧率
     */
    private float frameRate;
    /**
     * 裁剪/导出 结果视频路径
     */
    private String outputPath;
    /**
     * 视频裁剪时长
     */
    private long cropDuration;

    /**
     * 需要裁剪的视频源文件路径
     */
    private String sourcePath;
    /**
     * 裁剪所用工具类
     */
    private VideoEditor editor;
    /**
     * 加载监听器
     */
    private VideoCropContract.LoadListener loadListener;
    /**
     * 裁剪监听器
     */
    private VideoCropContract.CropListener cropListener;

    /**
     * Crop outputs go into a crop folder under StorageUtils.getCachePath(); loadVideoInfo creates
     * that folder when needed.
     */
    private String cacheDir;

    /**
     * 裁剪，加载错误信息
     */
    public enum LoadError {
        PathIsEmpty(R.string.videotool_video_crop_pathisempty),
        PathIsNotExist(R.string.videotool_video_crop_pathisnotexist),
        VideoEditorNotInit(R.string.videotool_video_crop_videoeditornotinit),
        VideoOpenFailed(R.string.videotool_video_crop_videoopenfailed),
        VideoCachePathNotCreated(R.string.videotool_video_crop_videocachepathnotcreated),
        VideoTooShort(R.string.videotool_video_crop_videotooshort),;

        private int resId;

        LoadError(int resId) {
            this.resId = resId;
        }

        @Override
        public String toString() {
            // Resolves the message from string resources through the application instance each
            // time it is printed.
            return FrameworkApplication.getInstance().getString(resId);
        }

        public int resId() {
            return resId;
        }

    }

    public enum CropError {
        VideoOpenFailed(R.string.videotool_video_crop_videoopenfailed),
        VideoNotExsit(R.string.videotool_video_crop_videoopenfailed),;

        private int resId;

        CropError(int resId) {
            this.resId = resId;

        }

        @Override
        public String toString() {
            return FrameworkApplication.getInstance().getString(resId);
        }

        public int resId() {
            return resId;
        }

    }

    /**
     * Creates the editor and registers this object as its listener before any load or crop can
     * run.
     */
    public VideoCropModel() {
        initEditor("when model created.");
        cacheDir = StorageUtils.getCachePath() + File.separator + "crop";
    }


    @Override
    public void release() {
        // Only an opened editor is closed and released; one that was never opened is left as it
        // is.
        if (editor != null && editor.isOpened()) {
            editor.close();
            editor.release();
        }
    }

    @Override
    public void loadVideo(String sourcePath) {
        this.sourcePath = sourcePath;
        // If no load listener is set, nothing happens at all, not even the path checks or the
        // background open.
        if (loadListener != null) {
            if (TextUtils.isEmpty(this.sourcePath)) {
                loadListener.onLoadError(LoadError.PathIsEmpty);
            } else if (!new File(this.sourcePath).exists()) {
                loadListener.onLoadError(LoadError.PathIsNotExist);
            } else if (editor == null) {
                loadListener.onLoadError(LoadError.VideoEditorNotInit);
            } else {
                loadListener.onLoadStart();
                ThreadUtils.execute(new ThreadUtils.Task("videoCrop-local") {
                    @Override
                    public void run() {
                        // loadVideoInfo reports its own failures to the load listener, so only
                        // success is handled here. Both run inside the background task.
                        if (loadVideoInfo()) {
                            if (loadListener != null) {
                                loadListener.onLoadSuccess(duration, originalBitrate, originalWidth, originalHeight);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void cropVideo(long currentStart, long currentEnd) {
        // Checked on the calling thread before onCropStart, so a missing file yields only
        // onCropError.
        if (!PathUtils.isFileExists(sourcePath)) {
            if (cropListener != null) {
                cropListener.onCropError(CropError.VideoNotExsit);
            }
            return;
        }

        if (cropListener != null) {
            cropListener.onCropStart();
        }

        ThreadUtils.execute(new ThreadUtils.Task("videoCrop-crop") {
            @Override
            public void run() {
                // Short-circuits. An editor already opened by loadVideo is reused; otherwise the
                // file is opened again. Any failure there is also reported to the load listener
                // before this crop error.
                if (!isEditorReady() && !loadVideoInfo()) {
                        if (cropListener != null) {
                            cropListener.onCropError(CropError.VideoOpenFailed);
                        }
                        Logger.log("VideoCropModel", "video open failed before cutvideo");
                } else {
                    CropParams crop = new CropParams();
                    // Start and end are scaled by 0.001, so 2500 becomes 2.5. This matches
                    // duration, which is the editor's value times 1000.
                    double startTime = currentStart * 0.001;// 裁剪的开始时间
                    double endTime = currentEnd * 0.001; // 裁剪的结束时间
                    cropDuration = currentEnd - currentStart;
                    // The crop rectangle covers the whole frame, so only time is cut, never the
                    // picture.
                    crop.setCropRegion(0, 0,
                            originalWidth,
                            originalHeight,
                            startTime, endTime);

                    //设置输出尺寸
                    int outputW;
                    int outputH;
                    // Scales so the short side is at most 720 and keeps the ratio with integer
                    // division. 1920x1080 gives 1280x720, while 640x480 is kept as it is.
                    int shortSide = Math.min(originalWidth, originalHeight);
                    if (shortSide > 720) {
                        if (originalWidth == shortSide) {//宽度是短边
                            outputW = 720;
                            outputH = originalHeight * 720 / originalWidth;
                        } else {//高度是短边
                            outputW = originalWidth * 720 / originalHeight;
                            outputH = 720;
                        }
                    } else {
                        outputW = originalWidth;
                        outputH = originalHeight;
                    }
                    // Odd sizes are rounded down to even: 1000x1333 scales to 720x959, which
                    // becomes 720x958.
                    if (outputW % 2 != 0) {
                        outputW = outputW - 1;
                    }
                    if (outputH % 2 != 0) {
                        outputH = outputH - 1;
                    }
                    // Each output file is named by the current time in milliseconds, so crops
                    // started in different milliseconds never share a path.
                    outputPath = cacheDir + File.separator + new Date().getTime() + ".mp4";
                    crop.setOutput(outputPath, outputW, outputH);
                    // Bitrate is capped at 5*1024*1000 = 5,120,000, and lower source rates pass
                    // through unchanged. Frame rate is capped at 40 in the same way.
                    final long outputBitrate = originalBitrate > 5 * 1024 * 1000 ? 5 * 1024 * 1000 : originalBitrate;
                    crop.setBitrate(outputBitrate);// 设置编码比特率
                    crop.setFrameRate(frameRate > 40.0f ? 40.0f : frameRate);// 设置目标帧率
                    crop.setMode(1);

                    // 开始编辑（以上面设置的参数）
                    boolean croped = editor.cutVideo(crop);
                    Logger.log("VideoCropModel", " cropVideo mCropDutaion=" + cropDuration +
                            " mOriginalVideoWidth=" + originalWidth +
                            " mOriginalVideoHeight=" + originalHeight +
                            " outputBitrate=" + outputBitrate +
                            " mOutputW=" + outputW +
                            " mOutputH=" + outputH +
                            " mOriginalBitrate=" + originalBitrate +
                            " croped=" + croped);
                    // After a successful cut, the opened editor is closed, released and replaced
                    // with a fresh one, so the next crop goes through loadVideoInfo again.
                    if (croped && editor.isOpened()) {// 裁剪成功并且编辑类中有数据 则释放编辑类
                        editor.close();
                        editor.release();// 释放编辑类
                        initEditor("when video croped and closed editor.");
                    }

                }
            }
        });
    }


    public boolean isEditorReady() {
        return editor != null && editor.isOpened();
    }

    @Override
    public void cancelCrop() {
        // Abort is only tried on an opened editor, and any exception is printed and swallowed.
        // Cancellation reaches the crop listener only through onProgressCanceled.
        if (editor != null && isEditorReady()) {
            try {
                editor.abort();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onProgressStarted(VideoEditor videoEditor) {

    }


    @Override
    public void onProgressUpdate(VideoEditor videoEditor, double progress, double total) {
        if (cropListener != null) {
            // Turns the editor's progress into a truncated whole percent: 3.2 of 8 gives 40.
            cropListener.onCropProgress((int)((progress / total) * 100));
        }

    }

    @Override
    public void onProgressEnded(VideoEditor videoEditor) {
        Logger.log("VideoCropModel", "videoEditorProgressEnded");
        if (cropListener != null) {
            // Reports the path and duration set by the latest cropVideo run.
            cropListener.onCropSuccess(outputPath, cropDuration);
        }
    }

    @Override
    public void onProgressCanceled(VideoEditor videoEditor) {
        if (cropListener != null) {
            cropListener.onCropCanceled();
        }
    }


    /**
     * 载入视频
     */
    private boolean loadVideoInfo() {
        boolean loadOk = false;
        // 打开视频
        if (!editor.open(sourcePath)) {
            if (loadListener != null) {
                loadListener.onLoadError(LoadError.VideoOpenFailed);
            }
        } else {
            // Duration is the editor's value times 1000, the same scale that cropVideo undoes with
            // 0.001.
            duration = (long) (editor.getVideoDuration() * 1000);
            originalWidth = editor.getVideoWidth();
            originalHeight = editor.getVideoHeight();
            originalBitrate = editor.getVideoBitrate();
            frameRate = editor.getFrameRate();
            // Size, bitrate and frame rate are kept even when a later check fails. The cache
            // folder is checked before the length.
            if (!FileUtils.createDirectory(cacheDir).exists()) {
                if (loadListener != null) {
                    loadListener.onLoadError(LoadError.VideoCachePathNotCreated);
                }
            } else if (duration < 5 * 1000) {
                if (loadListener != null) {
                    loadListener.onLoadError(LoadError.VideoTooShort);
                }
            } else {
                loadOk = true;
            }
        }
        return loadOk;
    }

    private void initEditor(String desc) {
        editor = VideoEditorFactory.create(FrameworkApplication.getInstance());
        editor.setListener(this);
    }

    @Override
    public void setCropListener(VideoCropContract.CropListener listener) {
        cropListener = listener;

    }

    @Override
    public void setLoadListener(VideoCropContract.LoadListener listener) {
        loadListener = listener;

    }
}
