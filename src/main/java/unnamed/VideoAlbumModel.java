/*
 * Queries an album's videos and, for a chosen file, reads its metadata with a video editor and
 * re-encodes the file when it is too large, reporting each stage to a single Callback. checkVideo
 * queues parseVideo on a worker task. parseVideo calls onParseStart, opens either the existing
 * cropped copy or the source, and fills a VideoInfo. It then asks buildCropParams whether a cut is
 * needed and either reports the parsed info or reports it with a pending crop and runs the cut.
 * The editor field is shared by parseVideo, cancel and releaseEditor, and release clears the
 * callback so later events are dropped.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;

import com.renvozo.partynow.framework.component.video.VideoEntity;
import com.renvozo.partynow.framework.model.bean.VideoInfo;
import com.renvozo.partynow.framework.modularprotocol.face.AppModuleInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoAlbumModel implements VideoAlbumContract.Model {
    /**
     * Cleared by release; each use below checks it for null first.
     */
    private Callback callback;
    /**
     * Recreated for each parsed file and freed by releaseEditor; cancel acts on whichever one is
     * current.
     */
    private VideoCutter editor;

    private ThreadUtils.NamedRunnable checkVideoTask;

    @Override
    public ArrayList<VideoEntity> loadVideos(long albumId) {
        return VideoQuery.queryVideos(MainApplication.getAppContext(), albumId);
    }

    @Override
    public void checkVideo(String str) {
        // Asks ThreadUtils to drop the previously queued check, if any, before queuing a new one,
        // so a newer selection replaces an older pending one.
        if (checkVideoTask != null) {
            ThreadUtils.remove(checkVideoTask);
            checkVideoTask = null;
        }
        checkVideoTask = new ThreadUtils.NamedRunnable("VideoalbumModelCheckVideoInfo") {
            @Override
            public void doWork() {
                parseVideo(str);
            }
        };
        ThreadUtils.execute(checkVideoTask);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void parseVideo(String str) {
        final VideoInfo videoInfo = new VideoInfo();
        videoInfo.path = str;
        if (callback != null) {
            callback.onParseStart();
            PartyLog.debug("VideoalbumModel", "onVideoParseCropOpenBegin");
        }
        // A null, empty or missing path skips the editor entirely and ends with the not-exist
        // error at the bottom.
        if (!TextUtils.isEmpty(str) && new File(str).exists()) {
            PartyLog.debug("VideoalbumModel", "parseVideoInfoAndCut before resetVideoEditor()");
            // Frees any editor left from an earlier parse before a new one is created.
            releaseEditor();
            PartyLog.debug("VideoalbumModel", "parseVideoInfoAndCut after resetVideoEditor()");
            // The switch picks the editor factory and also decides whether a crop failure is later
            // logged under a software or hardware key.
            boolean useFfmpeg = SwitchManager.getInstance().isCropWithFfmpeg();
            PartyLog.debug("VideoalbumModel", "cutVideo with: path = [" + str + "]" + " useFFmpeg=" + useFfmpeg);

            if (useFfmpeg) {
                editor = VideoEditorFactory.create(MainApplication.getAppContext());
            } else {
                editor = VideoEditorFactory.createEditor(MainApplication.getAppContext());
            }
            String buildOutputPath = CropParams.buildOutputPath(str, false);
            boolean open;
            // When a cropped copy from an earlier run exists it is opened instead, so the reported
            // metadata describes that copy.
            if (SystemUtils2.fileExists(buildOutputPath)) {
                open = editor.open(buildOutputPath);
            } else {
                open = editor.open(str);
            }
            PartyLog.debug("VideoalbumModel", "parseVideoInfoAndCut after open isOpened=" + open);
            if (open) {
                long uptimeMillis = SystemClock.uptimeMillis();
                PartyLog.debug("VideoalbumModel", "getVideoInfo() called with: path = [" + str + "]" + " firstTime=" + uptimeMillis);
                // Scales the editor's duration by 1000 and truncates, e.g. 12.3456 becomes 12345;
                // buildCropParams scales it back by 0.001 for the cut region.
                videoInfo.duration = (long) (editor.getDuration() * 1000.0d);
                videoInfo.width = editor.getVideoWidth();
                videoInfo.height = editor.getVideoHeight();
                videoInfo.showWidth = editor.getShowWidth();
                videoInfo.showHeight = editor.getShowHeight();
                videoInfo.bitrate = editor.getVideoBitrate();
                videoInfo.fps = editor.getFrameRate();
                if (callback != null) {
                    // Metadata is only turned into crop parameters when a callback is set; without
                    // one the parse ends after reading metadata.
                    final CropParams cropInfo = buildCropParams(videoInfo.path, videoInfo.showWidth, videoInfo.showHeight, videoInfo.duration, videoInfo.bitrate, videoInfo.fps);
                    videoInfo.cropedPath = cropInfo.cropedPath;
                    // When the parameters carry no cropped path but a cropped copy exists on disk,
                    // that copy is reported as the cropped path.
                    if (videoInfo.cropedPath == null && SystemUtils2.fileExists(buildOutputPath)) {
                        videoInfo.cropedPath = buildOutputPath;
                    }
                    PartyLog.debug("VideoalbumModel", "parseVideoInfoAndCut() called with: cutParams = [" + cropInfo + "]");
                    // Crop branch: the listener is attached before cut is called so start,
                    // progress, finish and error events reach the callback.
                    if (cropInfo.needCut && cropInfo.source != null) {
                        FileUtils.ensureDirectory(CropParams.getOutputDir());
                        editor.setListener(new VideoCutter.CutListener() {
                            @Override
                            public void onStart(VideoCutter videoCutter) {
                                PartyLog.debug("VideoalbumModel", "videoEditorProgressBegan() called ");
                                if (callback != null) {
                                    callback.onCropBegan();
                                }
                            }

                            @Override
                            public void onProgress(VideoCutter videoCutter, double d, double d2) {
                                // Progress as a whole percentage of total, e.g. 2.5 of 10.0 gives
                                // 25.
                                int i = (int) ((100.0d * d) / d2);
                                PartyLog.debug("VideoalbumModel", "videoEditorProgressChanged() called with: i = [" + i + "], progress = [" + d + "], total = [" + d2 + "]");
                                if (callback != null) {
                                    callback.onProgress(i);
                                }
                            }

                            @Override
                            public void onFinish(VideoCutter videoCutter) {
                                File file = new File(cropInfo.croppingPath);
                                File file2 = new File(cropInfo.cropedPath);
                                PartyLog.debug("VideoalbumModel", "videoEditorProgressEnded() called with: cropingFile = [" + file + "]" + " cropedFile=" + file2);
                                // The editor writes to the in-progress path. Only a successful
                                // rename to the final path counts as success, and then the
                                // reported size, frame rate and bitrate are replaced by the crop's
                                // output values.
                                if (file.exists() && file.renameTo(file2)) {
                                    PartyLog.debug("VideoalbumModel", "videoEditorProgressEnded() called Ended rename success.");
                                    if (callback != null) {
                                        videoInfo.showWidth = cropInfo.cropedWidth;
                                        videoInfo.showHeight = cropInfo.cropedHeight;
                                        videoInfo.fps = cropInfo.cropedFps;
                                        videoInfo.bitrate = cropInfo.cropedBitrate;
                                        callback.onCropFinished(true, videoInfo);
                                        return;
                                    }
                                    return;
                                }
                                PartyLog.debug("VideoalbumModel", "videoEditorProgressEnded() called Ended rename error.");
                                if (callback != null) {
                                    callback.onCropFinished(false, videoInfo);
                                }
                            }

                            @Override
                            public void onError(VideoCutter videoCutter) {
                                PartyLog.debug("VideoalbumModel", "videoEditorProgressCanceled() called Canceled");
                                // Removes the partial output file before reporting the cancel.
                                FileUtils.deleteFile(cropInfo.croppingPath);
                                if (callback != null) {
                                    callback.onCanceled(videoInfo);
                                }
                            }
                        });
                        if (callback != null) {
                            // Reported with true before the cut so the presenter keeps its
                            // processing flag set until the crop ends.
                            callback.onVideoParsed(videoInfo, true);
                            PartyLog.debug("VideoalbumModel", "parseVideoInfoAndCut needCrop true.");
                        }
                        PartyLog.debug("VideoalbumModel", "parseVideoInfoAndCut before cutVideo.");
                        boolean cut = editor.cut(cropInfo.source);
                        PartyLog.debug("VideoalbumModel", "parseVideoInfoAndCut after cutVideo cropped=" + cut);
                        // A false result removes the partial file. A cancel is not treated as
                        // failure; otherwise failure is reported and an event is sent with the
                        // device info under a software or hardware key.
                        if (!cut) {
                            FileUtils.deleteFile(cropInfo.croppingPath);
                            if (!editor.isCanceled()) {
                                if (callback != null) {
                                    callback.onCropFinished(false, videoInfo);
                                }
                                HashMap<String, String> hashMap = new HashMap<>();
                                String deviceInfo = AppConfigure.getInstance().getDeviceInfo();
                                if (useFfmpeg) {
                                    hashMap.put("software", deviceInfo);
                                } else {
                                    hashMap.put("hardware", deviceInfo);
                                }
                                ModuleManager.getInstance().getModule(AppModuleInterface.class).fabricEvent(new NameParamsPair("Crop_Failed", hashMap));
                            }
                        }
                    } else if (callback != null) {
                        callback.onVideoParsed(videoInfo, false);
                        PartyLog.debug("VideoalbumModel", "parseVideoInfoAndCut needCrop false.");
                    }
                }
                // Reached whether or not a crop ran; detaches the listener and frees the editor.
                releaseEditor();
                PartyLog.debug("VideoalbumModel", "getVideoInfo() called with: path = [" + str + "]" + " cost = " + (SystemClock.uptimeMillis() - uptimeMillis));
                return;
            }
            // The editor could not open the file, so the same not-exist error is reported as for a
            // missing path.
            videoInfo.errorRes = R.string.common_video_not_exist;
            if (callback != null) {
                callback.onVideoParsed(videoInfo, false);
                return;
            }
            return;
        }
        videoInfo.errorRes = R.string.common_video_not_exist;
        if (callback != null) {
            callback.onVideoParsed(videoInfo, false);
        }
    }

    @Override
    public boolean cancel() {
        // True only when an editor exists and both its cancel and the task removal finish without
        // throwing; exceptions are logged, not rethrown.
        boolean z = false;
        if (editor != null) {
            try {
                editor.cancel();
                ThreadUtils.remove(checkVideoTask);
                PartyLog.debug("VideoalbumModel", "cancelVideoProcessing() called" + " success:");
                z = true;
            } catch (Exception e) {
                PartyLog.warnWithTrace("VideoalbumModel", e);
            }
        }
        return z;
    }

    @Override
    public void release() {
        // Clearing the callback first means a parse still running reports nothing further.
        callback = null;
        releaseEditor();
        checkVideoTask = null;
    }

    private void releaseEditor() {
        if (editor != null) {
            // Detached before cancel and stop, so any event the editor raises during them reaches
            // no handler.
            editor.setListener(null);
            try {
                // A running editor is canceled once, then stopped if it is still running, and
                // released unless something throws. Any exception is logged, and the editor field
                // keeps its reference.
                if (editor.isRunning() && !editor.isCanceled()) {
                    editor.cancel();
                }
                if (editor.isRunning()) {
                    editor.stop();
                }
                editor.release();
                PartyLog.debug("VideoalbumModel", "release() called" + " successed.");
            } catch (Exception e) {
                PartyLog.warnWithTrace("VideoalbumModel", e);
            }
        }
    }

    public interface Callback {
        void onCanceled(VideoInfo info);

        void onVideoParsed(VideoInfo videoInfo, boolean z);

        void onCropFinished(boolean z, VideoInfo videoInfo);

        void onProgress(int i);

        void onParseStart();

        void onCropBegan();
    }

    /**
     * Decides whether a video needs re-encoding and with which limits. The shorter side is capped
     * at 1080 keeping the aspect ratio, both sides are made even, bitrate is capped at 20971520
     * and frame rate at 40. For 1440x2560, the shorter side 1440 becomes 1080 and the height
     * becomes 2560*1080/1440 = 1920. If no limit is exceeded, or the cropped file already exists,
     * it returns needCut false with no config and the input values unchanged.
     */
    public static CropParams buildCropParams(String path, int showWidth, int showHeight, long duration, long bitrate, float fps) {
        CutConfig cutConfig = null;
        boolean needCut = false;
        String buildOutputPath = null;
        int min = Math.min(showWidth, showHeight);
        // Re-encode only when resolution, bitrate or frame rate exceed the limits and no cropped copy exists yet
        if (min > 1080 || bitrate > 20971520L || fps > 40.0f) {
            buildOutputPath = CropParams.buildOutputPath(path, false);
            if (!new File(buildOutputPath).exists()) {
                cutConfig = new CutConfig();
                // The cut covers the whole frame and the whole duration, converted back from the
                // thousandths stored in VideoInfo.
                cutConfig.setRegion(0, 0, showWidth, showHeight, 0.0d, duration * 0.001d);
                if (min > 1080) {
                    if (showWidth == min) {
                        showHeight = showHeight * 1080 / showWidth;
                        showWidth = 1080;
                    } else {
                        showWidth = showWidth * 1080 / showHeight;
                        showHeight = 1080;
                    }
                }
                // Odd sizes are rounded down to even, e.g. 1599 becomes 1598.
                if (showWidth % 2 != 0) {
                    showWidth--;
                }
                if (showHeight % 2 != 0) {
                    showHeight--;
                }
                // Output goes to the path built with true; the path built with false is the one
                // the existence checks look for.
                cutConfig.setOutput(CropParams.buildOutputPath(path, true), showWidth, showHeight);
                if (bitrate > 20971520L) {
                    bitrate = 20971520L;
                }
                cutConfig.setBitrate(bitrate);
                if (fps > 40.0f) {
                    fps = 40.0f;
                }
                cutConfig.setFrameRate(fps);
                cutConfig.setMode(1);
                needCut = true;
            }
        }
        return new CropParams(cutConfig, needCut, path, buildOutputPath, showWidth, showHeight, fps, bitrate);
    }
}
