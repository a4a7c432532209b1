/*
 * Backs the edit-finish presenter with parsed facts about the saved video. setVideoPath must come
 * first, since setListener both checks the path and launches the parse on a worker thread. The
 * results land in fields that the getters read later, and the listener hears the outcome on the
 * main thread.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Parses the saved video in the background: its size, its duration in milliseconds and a cover
 * frame saved as a JPEG.
 */
public class VideoParseModel implements VideoPlayContract.VideoPlayerView {
    private String videoPath;
    private String coverPath;
    private long videoDuration;
    /**
     * Becomes true only when the video opens, after size, duration and cover have been written.
     */
    private boolean parsed;
    private int videoHeight;
    private int videoWidth;

    @Override
    public boolean isParsed() {
        return parsed;
    }

    @Override
    public void setVideoPath(String path) {
        this.videoPath = path;
    }

    @Override
    public String getVideoPath() {
        return videoPath;
    }

    @Override
    public String getCoverPath() {
        return coverPath;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public long getVideoDuration() {
        return videoDuration;
    }

    @Override
    public void setListener(VideoPlayContract.PlayerCallback listener) {
        // An empty path is reported at once, but the method does not return, so the background
        // parse still starts.
        if (TextUtils.isEmpty(videoPath) && listener != null) {
            listener.onError(ResourceUtils.getString2(R.string.videotool_video_crop_pathisempty));
        }
        ThreadUtils.execute(new ThreadUtils.NamedRunnable("EditFinishModel") {
            @Override
            public void doWork() {
                VideoCutter videoCutter = VideoEditorFactory.create(BaseApplication.getInstance());
                final boolean isParsed = videoCutter.open(videoPath);
                if (isParsed) {
                    videoHeight = videoCutter.getVideoHeight();
                    videoWidth = videoCutter.getVideoWidth();
                    // Scaled by 1000 and truncated: a duration of 12.5 becomes 12500.
                    videoDuration = (long) (videoCutter.getDuration() * 1000.0);
                    // Bitrate and frame rate are read only for the log line.
                    int videoOutputBps = (int) videoCutter.getVideoBitrate();
                    int videoOutputFrameRate = (int) videoCutter.getFrameRate();

                    PartyLog.debug("EditFinishModel", String.format(Locale.getDefault(),
                            "mVideoHeight:%d mVideoWidth:%d mVideoDuration:%d bitrate:%d fps:%d",
                            videoHeight, videoWidth, videoDuration,
                            videoOutputBps, videoOutputFrameRate));

                    // The first frame is grabbed before the cutter is closed; saving it needs only
                    // the bitmap.
                    Bitmap coverBitmap = videoCutter.getFrame(0f);
                    videoCutter.close();
                    // A missing or invalid frame leaves coverPath unset, yet the parse still
                    // counts as successful.
                    if (BitmapUtils.isBitmapValid(coverBitmap)) {
                        // Named by the current time, so each parse writes a new file.
                        final String coverPath = PathUtils.getCoverSaveDir()
                                + File.separator + System.currentTimeMillis() + ".jpg";
                        BitmapUtils.saveBitmap(coverBitmap, coverPath, Bitmap.CompressFormat.JPEG);
                        VideoParseModel.this.coverPath = coverPath;
                        PartyLog.debug("EditFinishModel", "parseVideo-> cover success!");
                    }
                    parsed = true;
                }
                // Released whether or not the open succeeded.
                videoCutter.release();
                if (listener != null) {
                    // The outcome is delivered on the main thread: onFinished when the open
                    // worked, otherwise an error message.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                if (isParsed) {
                                    listener.onFinished();
                                } else {
                                    listener.onError(ResourceUtils.getString2(R.string.videotool_video_crop_failed_tips_at_background));
                                }
                            }
                        }
                    });
                }
            }
        });
    }
}
