/*
 * A base for editors that play an MV timeline and overlay filters on time ranges of its clips.
 * initFilterInfos builds a table from filter id to filter info and, on Lollipop and later, a
 * second table of noise filters keyed by the same id. buildFilterInfos turns a clip list into
 * per-clip filter copies placed on the timeline. applyEditableMetas hands the MV info to the
 * player, prepares it and then applies those copies through filterRenderer. The tables must be
 * built before buildFilterInfos sees a non-zero filter id.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.renvozo.library.editor.filter.unified.UnifiedFilterInfo;
import com.renvozo.library.media.model.mv.MVInfo;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.partynow.videotool.model.BaseFilterEntity;
import com.renvozo.partynow.videotool.model.EditableVideoMeta;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public abstract class MvFilterEditor extends PlayerInfoFactory {
    /**
     * Keyed by the entity id and filled only by initFilterInfos.
     */
    protected SparseArray<UnifiedFilterInfo> filterInfos;
    /**
     * Stays null before Lollipop, so noise filters are then never built or applied.
     */
    protected SparseArray<UnifiedFilterInfo> noiseFilterInfos;
    protected MVEditor mvPlayer;
    protected SimplePlayerMonitor playerMonitor;
    protected UnifiedFilterEditor filterRenderer = new UnifiedFilterEditor();
    protected int videoWidth;
    protected int videoHeight;

    protected WeakReference<Activity> activityRef;
    protected WeakReference<ViewGroup> containerRef;

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Each call builds fresh tables, skips entries with id 0, and joins paths to the config name
     * with "/". A noise filter uses its own noise id as its material directory name and is placed
     * on layer 1.
     */
    public void initFilterInfos(BasicFilterConfig filterConfigs) {
        if (filterConfigs != null) {
            List<BaseFilterEntity> entities = filterConfigs.getItems();
            filterInfos = new SparseArray<>(10);
            if (isLollipopOrLater()) {
                noiseFilterInfos = new SparseArray<>(10);
            }
            String basePath = filterConfigs.getName();
            for (BaseFilterEntity entity : entities) {
                if (entity.getId() == 0) {
                    continue;
                }

                int key = entity.getId();
                String filterConfigFile = basePath + "/" + entity.getConfigPath();
                String materialDir = basePath + "/" + entity.getMaterialDir();
                UnifiedFilterInfo filterInfo = new UnifiedFilterInfo(entity.getId(), filterConfigFile, materialDir);
                filterInfos.put(key, filterInfo);

                int noiseFilterId = entity.getNoiseId();
                if (noiseFilterInfos != null && noiseFilterId != 0) {
                    String configFile = basePath + "/" + entity.getNoiseConfigEditorPath();
                    String materialDirNoise = basePath + "/" + noiseFilterId;
                    UnifiedFilterInfo noiseFilterInfo = new UnifiedFilterInfo(noiseFilterId, configFile, materialDirNoise);
                    noiseFilterInfo.setLayer(1);
                    noiseFilterInfos.put(key, noiseFilterInfo);
                }
            }
        }
    }

    public void applyEditableMetas(List<EditableVideoMeta> editableMetas) {
        if (null != mvPlayer) {
            MVInfo mvInfo = createMVInfo(editableMetas);
            List<UnifiedFilterInfo> filters = buildFilterInfos(editableMetas);
            // The MV info is set and prepared before the filters are applied, and nothing happens
            // without a player.
            mvPlayer.setMVInfo(mvInfo).prepare();
            applyFilterInfos(filters);
        }
    }

    public List<UnifiedFilterInfo> buildFilterInfos(List<EditableVideoMeta> editableMetas) {
        List<UnifiedFilterInfo> result = new LinkedList<>();
        long firstDuration = 0;
        // A running offset gives each clip's start. Example: clips of 3000 and 2000 timeline units
        // start at 0 and 3000, and each filter's end time is set to its clip's own duration. A
        // clip with filter id 0 adds nothing but still advances the offset. Copies are made so
        // that setting times never changes the table entries.
        for (EditableVideoMeta editableMeta : editableMetas) {
            long secondDuration = firstDuration + editableMeta.getTimelineDuration();
            int filterId = editableMeta.getFilterId();
            if (filterId != 0) {
                UnifiedFilterInfo filterInfo = filterInfos.get(filterId);
                if (null != filterInfo) {
                    UnifiedFilterInfo filterInfoClone = new UnifiedFilterInfo(filterInfo.getFilterId(), filterInfo.getPlistFilePath(), filterInfo.getPlistDir());
                    filterInfoClone.setStartTime(firstDuration);
                    filterInfoClone.setEndTime(editableMeta.getTimelineDuration());
                    result.add(filterInfoClone);
                }
                // The noise filter of the same filter id, kept only from Lollipop on.
                UnifiedFilterInfo noiseFilter = noiseFilterInfos != null ? noiseFilterInfos.get(filterId) : null;
                if (null != noiseFilter) {
                    UnifiedFilterInfo filterInfoClone = new UnifiedFilterInfo(noiseFilter.getFilterId(), noiseFilter.getPlistFilePath(), noiseFilter.getPlistDir());
                    filterInfoClone.setLayer(1);
                    filterInfoClone.setStartTime(firstDuration);
                    filterInfoClone.setEndTime(editableMeta.getTimelineDuration());
                    result.add(filterInfoClone);
                }
            }
            firstDuration = secondDuration;
        }
        return result;
    }

    public void applyFilterInfos(List<UnifiedFilterInfo> unifiedFilterInfo) {
        if (null != filterRenderer) {
            // Earlier filters are removed first, so applying a list replaces the current set; a
            // null list only clears it.
            filterRenderer.removeAllFilters();
            for (int i = 0; unifiedFilterInfo != null && i < unifiedFilterInfo.size(); i++) {
                UnifiedFilterInfo filterInfo = unifiedFilterInfo.get(i);
                filterRenderer.addFilterInRange(filterInfo, filterInfo.getStartTime(), filterInfo.getEndTime());
            }
        }
    }

    /**
     * Returns null when there is no player or it has no editor.
     */
    public MTMVTimeLine getTimeLine() {
        return (null != mvPlayer && mvPlayer.getEditor() != null) ? mvPlayer.getEditor().getTimeLine() : null;
    }

}
