/*
 * Builds timeline content from video metadata; subclasses provide createTimeline. addVideoMetadata
 * fills in a missing duration or size by probing the file. It then builds a group of the track's
 * length and a track from createVideoTrack. It sets volume and speed and hands the group to the
 * timeline editor. createVideoTrack accounts for rotation, then the crop rectangle, and then fits
 * the result into the project size with resizeTrackWidthAndHeight.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;

import com.renvozo.library.media.model.MVSaveInfo;
import com.renvozo.library.media.model.mv.VideoMetadata;
import com.renvozo.media.mtmvcore.MTMVGroup;
import com.renvozo.media.mtmvcore.MTMVTrack;

/**
 * video 操作抽象基类
 * 负责timeline的创建
 */
public abstract class TimelineFactory {
    /**
     * Subclasses create the timeline editor bound to the given MVEditor.
     */
    public abstract BaseTimeLineEditor createTimeline(Context context, MVEditor mvEditor);

    /**
     * 自动调整media元素的宽和高
     * 保持轨道的宽高比, 使其适应工程的宽和高
     */
    public int[] resizeTrackWidthAndHeight(int projectWidth, int projectHeight, int trackWidth, int trackHeight) {
        // Example: project 1080x1920 (ratio 0.5625) with track 1920x1080 (ratio 1.78); the project
        // ratio is smaller, so the width 1080 is kept and the height is 1080/1920*1080 = 607.5,
        // truncated to 607.
        int[] widthAndHeight = new int[2];
        // Any zero dimension returns {0, 0}, which also avoids a division by zero.
        if (projectWidth == 0 || projectHeight == 0 || trackWidth == 0 || trackHeight == 0) {
            EditorLog.logDebug("AbsTimeLineFactory", "illegal arguments in resizeTrackWidthAndHeight");
        } else {
            double projectRatio = (double) projectWidth / projectHeight;
            double videoRatio = (double) trackWidth / trackHeight;
            if (projectRatio > videoRatio) {
                // 保持工程高度, 按比例计算宽度
                projectWidth = (int) ((double) projectHeight / trackHeight * trackWidth);
            } else {
                // 保持工程宽度, 按比例计算高度
                projectHeight = (int) ((double) projectWidth / trackWidth * trackHeight);
            }
            widthAndHeight[0] = projectWidth;
            widthAndHeight[1] = projectHeight;
        }
        return widthAndHeight;
    }

    protected MTMVTrack createVideoTrack(VideoMetadata videoInfo, int projectWidth, int projectHeight) {
        MTMVTrack videoTrack = MTMVTrack.newVideoTrack(videoInfo.getPath(), 0, videoInfo.getStartTime(), videoInfo.getDuration());
        EditorLog.logInfo("AbsTimeLineFactory", "video path=" + videoInfo.getPath());
        EditorLog.logInfo("AbsTimeLineFactory", "video duration=" + videoInfo.getStartTime());
        int videoWidth = videoInfo.getWidth();
        int videoHeight = videoInfo.getHeight();

        int rotateAngle = videoInfo.getRotation();
        if (rotateAngle != 0) {
            // The angle is negated into the range 0..359, so 90 becomes 270; only 90-degree odd
            // multiples such as 90 or 270 swap width and height.
            videoTrack.setContentRotateAngle((-rotateAngle + 360) % 360);
            EditorLog.logInfo("AbsTimeLineFactory", "createVideoTrack--video rotateAngle=" + rotateAngle);
            if (rotateAngle % 180 != 0) {
                int temp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = temp;
                EditorLog.logInfo("AbsTimeLineFactory", "createVideoTrack--swap videoWidth and videoHeight due to rotate");
            }
        }

        if (videoInfo.getCropRect() != null) {
            Rect videoClipRect = videoInfo.getCropRect();
            // The crop is mapped against the size after rotation, and after cropping the track
            // size becomes the crop rectangle's size.
            ViewportRect viewportRect = new ViewportRect(videoClipRect, videoWidth, videoHeight);
            float left = viewportRect.getLeft();
            float right = viewportRect.getRight();
            float bottom = viewportRect.getBottom();
            float top = viewportRect.getTop();
            videoTrack.setUV(left, right, bottom, top);
            EditorLog.logInfo("AbsTimeLineFactory", "video clip rect=" + videoClipRect.toShortString());
            videoWidth = videoClipRect.width();
            videoHeight = videoClipRect.height();
        }

        // If either size is still zero, no fitting is done and the raw values go to
        // setWidthAndHeight.
        if (videoWidth != 0 && videoHeight != 0) {
            EditorLog.logInfo("AbsTimeLineFactory", "before track resize trackWidth=" + videoWidth + " trackHeight=" + videoHeight);
            int trackWidthAndHeight[] = resizeTrackWidthAndHeight(projectWidth, projectHeight, videoWidth, videoHeight);
            videoWidth = trackWidthAndHeight[0];
            videoHeight = trackWidthAndHeight[1];
            EditorLog.logInfo("AbsTimeLineFactory", "after track resize trackWidth=" + videoWidth + " trackHeight=" + videoHeight);
        }

        videoTrack.setWidthAndHeight(videoWidth, videoHeight);
        // The track is centered on the project, not on the fitted size.
        float centerX = (float) projectWidth / 2;
        float centerY = (float) projectHeight / 2;
        videoTrack.setCenter(centerX, centerY);
        return videoTrack;
    }


    protected void addVideoMetadata(Context context, MVEditor mvEditor, MVSaveInfo outputInfo, BaseTimeLineEditor timeLineEditor, VideoMetadata metadata, boolean autoChangeVideoSpeed) {
        EditorLog.logInfo("AbsTimeLineFactory", "addVideoMetadata");
        long videoStartTime = metadata.getStartTime();
        // A start time of -1 or a missing size triggers a probe of the file; if the probe returns
        // null, the metadata is used unchanged.
        if (videoStartTime == -1 || metadata.getWidth() == 0 || metadata.getHeight() == 0) {
            MediaInfoUtils.MediaSourceInfo mediaInfo = MediaInfoUtils.getMediaSourceInfo(context, metadata.getPath());
            if (mediaInfo != null) {
                metadata.setWidth(mediaInfo.getWidth());
                metadata.setHeight(mediaInfo.getHeight());
                if (videoStartTime == -1) {
                    // The probed duration is multiplied by 1000 and written back; for example, 2.5
                    // becomes 2500.
                    videoStartTime = (long) (mediaInfo.getDuration() * 1000.0F);
                    metadata.setStartTime(videoStartTime);
                }
            }
        }

        MTMVGroup videoGroup = MTMVGroup.newVideoGroup(videoStartTime);
        MTMVTrack videoTrack = createVideoTrack(metadata, outputInfo.getWidth(), outputInfo.getHeight());
        // Track volume comes from scaleY and group volume from scaleX; when auto speed is on, the
        // speed comes from alpha.
        videoTrack.setVolume(metadata.getScaleY());
        videoGroup.setVolume(metadata.getScaleX());
        videoGroup.addTrackObject(videoTrack);
        if (autoChangeVideoSpeed) {
            videoGroup.setSpeed(metadata.getAlpha());
        } else {
            videoGroup.setSpeed(mvEditor.getPlaybackSpeed());
        }
        // The track is released after being added to the group and before the group goes to the
        // timeline editor.
        videoTrack.release();
        timeLineEditor.addMVGroup(videoGroup);
    }
}
