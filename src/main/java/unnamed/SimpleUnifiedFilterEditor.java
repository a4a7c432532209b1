/*
 * Filter editor that spreads filters over the whole project. Each time edit info is applied, it
 * collects the video entries from the editor's metadata, resets the range to start at 0 with an
 * end computed from those entries, and rewrites every queued filter to that range before the base
 * class pushes the filters to the timeline.
 */
package unnamed;

import com.renvozo.library.editor.filter.unified.UnifiedFilterInfo;
import com.renvozo.library.media.model.mv.AbsMVMetadata;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.library.media.model.mv.VideoMetadata;

import java.util.LinkedList;
import java.util.List;

/**
 * 滤镜编辑
 */

public class SimpleUnifiedFilterEditor extends
    UnifiedFilterEditor {

    private List<VideoMetadata> metadataList;
    private long startTime;
    private long duration;


    /**
     * Uses the range from the last onApplyEditInfo; before the first call, both values are 0.
     */
    public void addFilterToFullRange(UnifiedFilterInfo filter) {
        addFilterInRange(filter, startTime, duration);
    }


    /**
     * 获取所有原片的原始总时长
     */
    private long getTotalRawDuration2() {
        // Adds up getStartTime() of each video entry; with no video entries it logs and returns 0.
        long result = 0;
        if (metadataList == null || metadataList.isEmpty()) {
            EditorLog.logDebug("SimpleUnifiedFilterEditor", "getTotalRawDuration(): no video found");
            return result;
        }
        for (VideoMetadata metadata : metadataList) {
            result += metadata.getStartTime();
        }
        return result;
    }


    @Override
    protected void onApplyEditInfo() {

        BaseMVInfo info = getEditor().getMVInfo();
        if (metadataList != null) {
            metadataList.clear();
        }
        metadataList = extractVideoMetadata(info);


        // 调整滤镜设置时间
        startTime = 0;
        duration = getTotalRawDuration2();


        // The times must be rewritten before super.onApplyEditInfo(), which reads them back when
        // it applies each filter.
        for (UnifiedFilterInfo filterInfo : filterInfos) {
            filterInfo.setStartTime(startTime);
            filterInfo.setEndTime(duration);
        }

        super.onApplyEditInfo();
    }

    private List<VideoMetadata> extractVideoMetadata(BaseMVInfo info) {
        List<AbsMVMetadata> data = info.getMetadataList();
        List<VideoMetadata> result = new LinkedList<VideoMetadata>();
        for (AbsMVMetadata metadata : data) {
            if (metadata instanceof VideoMetadata) {
                result.add((VideoMetadata) metadata);
            }
        }
        return result;
    }

}
