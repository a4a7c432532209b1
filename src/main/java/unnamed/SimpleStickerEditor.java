/*
 * Manages a set of text stickers on top of TextStickerEditor and shows one sticker at a time.
 * addOrUpdateSticker shows the passed sticker and hides every other tracked one. A new sticker
 * with no end time gets a default time span taken from the video metadata. That metadata is
 * collected in onApplyEditInfo before the parent replays its cached stickers. Until then the time
 * helpers return 0.
 */
package unnamed;

import com.renvozo.library.editor.partynow.texteffect.TextStickerInfo;
import com.renvozo.library.media.model.mv.AbsMVMetadata;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.library.media.model.mv.VideoMetadata;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 恶搞表情贴纸管理器
 */
public class SimpleStickerEditor extends TextStickerEditor {

    /**
     * Only the VideoMetadata entries of the MV info, rebuilt on each onApplyEditInfo; it is null
     * before the first apply.
     */
    private List<VideoMetadata> videoMetadata;
    /**
     * Stickers this class accepted, matched by reference in addOrUpdateSticker; it is kept
     * alongside the parent's own list.
     */
    private List<TextStickerInfo> stickers = new LinkedList<>();

    public boolean addOrUpdateSticker(TextStickerInfo stickerInfo) {
        EditorLog.logInfo("SimpleStickerEditor", "addOrUpdateSticker");
        boolean hasSticker = false;
        // Matching is by identity, so an equal but distinct object counts as new; stickers whose
        // mode is still 0 are skipped by updateTextStickerVisibility.
        for (TextStickerInfo tempInfo : stickers) {
            if (tempInfo == stickerInfo) {
                updateTextStickerVisibility(tempInfo, true);
                hasSticker = true;
            } else {
                updateTextStickerVisibility(tempInfo, false);
            }
        }
        boolean isSuccessAdded = false;
        if (!hasSticker) {
            EditorLog.logInfo("SimpleStickerEditor", "addOrUpdateSticker: add new sticker");
            //设置默认时间戳
            if (stickerInfo.getEndTime() == 0) {
                stickerInfo.setStartTime(getVideoRawStartTime(0));
                stickerInfo.setEndTime(getTotalRawDuration());
            }
            // The method returns false for a sticker that was already present, even though that
            // sticker was just made visible.
            if (addTextSticker(stickerInfo)) {
                isSuccessAdded = true;
                stickers.add(stickerInfo);
            }
        }
        return isSuccessAdded;
    }

    public void clearAllStickers() {
        EditorLog.logInfo("SimpleStickerEditor", "clearAllSticker");
        // This also clears the parent's list and removes registered effects from the timeline, so
        // both lists end up empty.
        removeAllTextStickers();
        stickers.clear();
    }

    private long getVideoRawStartTime(int videoIndex) {
        long startTime = 0;
        // For index 0, the loop does not run and the result is the first entry's getDuration();
        // out-of-range indexes give 0.
        if (videoMetadata != null && videoIndex < videoMetadata.size()) {
            startTime = videoMetadata.get(videoIndex).getDuration();
            for (int i = 0; i < videoIndex; i++) {
                startTime += videoMetadata.get(i).getStartTime();
            }
            EditorLog.logInfo("SimpleStickerEditor", "getVideoRawStartTime=" + startTime);
        } else {
            EditorLog.logDebug("SimpleStickerEditor", "getVideoRawStartTime(): illegal videoIndex");
        }
        return startTime;
    }

    public long getTotalRawDuration() {
        long duration = 0;
        if (videoMetadata != null && !videoMetadata.isEmpty()) {
            for (VideoMetadata meta : videoMetadata) {
                duration += meta.getStartTime();
            }
            EditorLog.logInfo("SimpleStickerEditor", "getTotalRawDuration=" + duration);
        } else {
            EditorLog.logDebug("SimpleStickerEditor", "getTotalRawDuration(): there is no video");
        }
        return duration;
    }

    @Override
    protected void onApplyEditInfo() {
        // Refreshed before the parent re-registers the stickers it cached, so later adds see the
        // current videos.
        videoMetadata = extractVideoMetadata(getEditor().getMVInfo());
        super.onApplyEditInfo();
    }

    private List<VideoMetadata> extractVideoMetadata(BaseMVInfo mvInfo) {
        // getMetadataList must be non-null; other entry types are dropped and the order is kept.
        List<AbsMVMetadata> list = mvInfo.getMetadataList();
        List<VideoMetadata> videoList = new ArrayList<>();
        for (AbsMVMetadata metadata : list) {
            if (metadata instanceof VideoMetadata) {
                videoList.add((VideoMetadata) metadata);
            }
        }
        return videoList;
    }
}
