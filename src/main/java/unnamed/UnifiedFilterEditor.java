/*
 * Keeps a list of filter descriptions and places them on the editor timeline as shader entries.
 * Filters added before the timeline is known, or while editing is off, are only queued;
 * onApplyEditInfo then fetches the timeline and applies every listed filter. Applying a filter
 * registers its materials and ids with the native filter model, pushes each returned shader id at
 * its own level and stores the returned handles on the filter, which removeAllFilters later uses
 * to remove them.
 */
package unnamed;

import com.renvozo.core.mvFilterEffect.MvFilterEffectJNI;
import com.renvozo.core.mvFilterEffect.MvFilterParameterJNI;
import com.renvozo.library.editor.filter.unified.UnifiedFilterInfo;
import com.renvozo.media.mtmvcore.MTMVTimeLine;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UnifiedFilterEditor extends AbsEditorComponent<ShaderEffectEditor> {
    protected List<UnifiedFilterInfo> filterInfos = new LinkedList<UnifiedFilterInfo>();
    private MTMVTimeLine timeline;


    public UnifiedFilterEditor() {
        super(new ShaderEffectEditor());
    }

    /********public 公共方法 ********/

    /**
     * 添加滤镜，时间轴未就绪时先缓存，就绪后再应用
     */
    public void addFilterInRange(UnifiedFilterInfo filter, long startTime, long duration) {
        EditorLog.logInfo("UnifiedFilterEditor", "addFilter");
        if (filter == null) {
            EditorLog.logDebug("UnifiedFilterEditor",
                "param filterInfo is null when addFilter()");
            return;
        }
        // The end-time field receives the duration argument, and onApplyEditInfo passes it back as
        // the duration, so the two stay consistent.
        filter.setStartTime(startTime);
        filter.setEndTime(duration);

        // When the timeline is ready, the filter is kept only if registration succeeded; while it
        // is not ready, the filter is always kept for later.
        if (timeline == null || !isEditable()) {
            filterInfos.add(filter);
            EditorLog.logInfo("UnifiedFilterEditor",
                "Filter not applied now, will be applied when timeline ready");
        } else {
            boolean ok = addFilterInternal(filter, startTime, duration);
            if (ok) {
                filterInfos.add(filter);
            }
        }
    }

    /**
     * 移除所有filter
     */
    public void removeAllFilters() {
        EditorLog.logInfo("UnifiedFilterEditor", "removeAllFilter");
        // Without a timeline there is nothing to remove handles from, so only the list is cleared.
        if (timeline == null || !isEditable()) {
            filterInfos.clear();
        } else {
            for (UnifiedFilterInfo info : filterInfos) {
                List<Long> list = info.getTimestamps();
                if (list != null && list.size() > 0) {
                    for (Long ptr : list) {
                        removeShaderById(ptr);
                    }
                }
            }
            filterInfos.clear();
        }
    }

    @Override
    protected void onApplyEditInfo() {
        super.onApplyEditInfo();

        // The timeline is taken only when editing is allowed and the inner editor exists. Each
        // listed filter is applied with its stored start and duration, and failures are only
        // logged, leaving the filter in the list.
        if (isEditable() && getEditor().getEditor() != null) {
            timeline = getEditor().getEditor().getTimeLine();
            for (UnifiedFilterInfo info : filterInfos) {
                boolean ok = addFilterInternal(info, info.getStartTime(), info.getEndTime());
                if (!ok) {
                    EditorLog.logDebug("UnifiedFilterEditor", "onApplyEditInfo：add filter failed");
                }
            }
        }
    }

    private boolean addFilterInternal(UnifiedFilterInfo filter, long startTime, long duration) {
        EditorLog.logInfo("UnifiedFilterEditor", "addFilterInternal");
        MvFilterParameterJNI param = new MvFilterParameterJNI();
        param.setMvFilterMaterialsPath(filter.getPlistFilePath(), filter.getPlistDir());
        param.setMvFilterFilterID(filter.getFilterId(), filter.getChildId());
        // A null or empty result means registration failed, so nothing is pushed.
        int[] filterArray = MvFilterEffectJNI.registerShaderParamWithFilterModel(param);
        boolean ok = true;
        if (filterArray != null && filterArray.length > 0) {
            // An existing handle list is cleared and refilled, so it holds only the handles from
            // the latest apply.
            List<Long> list = filter.getTimestamps();
            if (list == null) {
                list = new ArrayList<Long>();
            } else {
                list.clear();
            }
            for (int i = 0; i < filterArray.length; i++) {
                // Consecutive ids go on consecutive levels: layer 5 with three ids gives levels 5,
                // 6 and 7.
                int level = filter.getLayer() + i;
                long ptr = pushShaderApply(filterArray[i], level, startTime, duration, filter.getScale());
                list.add(ptr);
                EditorLog.logInfo("UnifiedFilterEditor", "add filter to timeline filterId=" + filterArray[i] + "--shaderPrt=" + ptr + "--filterLevel=" + level);
            }
            filter.setTimestamps(list);
        } else {
            EditorLog.logDebug("UnifiedFilterEditor", "can't register shader id,check if the plistDir exists");
            ok = false;
        }
        return ok;
    }

    /**
     * Start and duration are converted by the time converter before the push, and the timeline
     * returns the handle that removeShaderById later takes.
     */
    private long pushShaderApply(int filterId, int level, long startTime, long duration, float scale) {
        long start = getTimeConverter().getSpeedTime(startTime);
        long end = getTimeConverter().getSpeedDuration(startTime, duration);
        return timeline.pushShaderApplyList(filterId, level, start, end, scale);
    }

    private void removeShaderById(long shaderId) {
        EditorLog.logInfo("UnifiedFilterEditor", "removeFilterByPointer");
        timeline.removeShaderFromApplyList(shaderId);
    }


}
