/*
 * Collects analytics state for a video shooting and editing session in one shared instance and
 * sends it through EventReporter2. Each shot's filter, AR and shoot-mode choice is pushed onto
 * three parallel stacks, so the entry at one index in each stack describes the same clip.
 * popSelections, keepSelectedIndices and reportPreviewDelete remove or prune entries, and they
 * rely on the three stacks staying the same length. Toggle states, segment and picture mode, and
 * the delete and reorder flags are set as the user acts. They are read when reportVideoComplete or
 * reportVideoSave builds its attribute map and array map, and reset clears the stacks and the two
 * flags.
 */
package unnamed;

import android.text.TextUtils;

import com.renvozo.partynow.videotool.model.RecordEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class EditStatistics {


    /**
     * Lazily created by getInstance; every caller shares this one object and all of its state.
     */
    private static EditStatistics editStatistics;


    /**
     * Toggle states are reported as "on" or "off", while the delete and reorder flags go through
     * boolToChinese instead.
     */
    public String getBeautyState() {
        return beautyState ? "on" : "off";
    }

    public static String boolToChinese(boolean value) {
        return value ? "是" : "否";
    }

    public void setBeautyState(boolean enable) {
        beautyState = enable;
    }

    private boolean beautyState;

    public String getCountdownState() {
        return countdownState ? "on" : "off";
    }

    public void setCountdownState(boolean enable) {
        countdownState = enable;
    }

    private boolean countdownState;


    public String getWatermarkState() {
        return waterMarkState ? "on" : "off";
    }

    public void setWaterMarkState(boolean enable) {
        waterMarkState = enable;
    }

    private boolean waterMarkState;


    /**
     * Null modes read as empty strings, so the attribute maps built by the report methods never
     * hold null for them.
     */
    public String getSegmentMode() {
        return segmentMode == null ? "" : segmentMode;
    }

    public String getPicMode() {
        return picMode == null ? "" : picMode;
    }


    private String picMode;


    /**
     * segmentState decides in reportVideoSave whether the clip count is added to the attributes.
     */
    public void setSegmentMode(boolean segmented, String segmentMode) {
        segmentState = segmented;
        this.segmentMode = segmentMode;
    }

    private boolean segmentState;
    private String segmentMode;


    public void setPicMode(String picMode) {
        this.picMode = picMode;
    }


    /**
     * Parallel stacks with one entry per recorded clip, all pushed together by pushSelection. They
     * are created on the first push and set back to null by reset.
     */
    private Stack<String> filterStack;
    private Stack<String> arStack;
    private Stack<String> shootModeStack;


    /**
     * Always pushes to all three stacks so their lengths stay equal, which the index lookups in
     * keepSelectedIndices and reportPreviewDelete depend on.
     */
    public void pushSelection(String selectedFilter, String selectedAr, String selectedShootMode) {
        pushFilter(selectedFilter);
        pushAr(selectedAr);
        pushShootMode(selectedShootMode);
    }


    private void pushFilter(String filterName) {
        if (filterStack == null) {
            filterStack = new Stack<>();
        }
        filterStack.add(filterName);
    }


    private String popFilter() {
        return filterStack != null && filterStack.size() > 0 ? filterStack.pop() : null;
    }


    private void pushAr(String arName) {
        if (arStack == null) {
            arStack = new Stack<>();
        }
        arStack.add(arName);
    }


    private String popAr() {
        return arStack != null && arStack.size() > 0 ? arStack.pop() : null;
    }


    private void pushShootMode(String shootMode) {
        if (shootModeStack == null) {
            shootModeStack = new Stack<>();
        }
        shootModeStack.add(shootMode);
    }


    private String popShootMode() {
        return shootModeStack != null && shootModeStack.size() > 0 ? shootModeStack.pop() : null;
    }


    /**
     * Pops the newest clip's choices in the order filter, AR, shoot mode; each slot is null when
     * its stack is missing or empty.
     */
    public String[] popSelections() {
        return new String[]{popFilter(), popAr(), popShootMode()};
    }


    /**
     * Setting the stacks to null rather than only clearing them makes the getters return null, so
     * the report methods then leave the stack arrays out. confirmPageVisited, the toggle states
     * and the modes are not touched here.
     */
    public void reset() {
        if (arStack != null) {
            arStack.clear();
            arStack = null;
        }

        if (filterStack != null) {
            filterStack.clear();
            filterStack = null;
        }

        if (shootModeStack != null) {
            shootModeStack.clear();
            shootModeStack = null;
        }


        deleteFlag = false;
        reorderFlag = false;
    }

    public static EditStatistics getInstance() {
        if (editStatistics == null) {
            editStatistics = new EditStatistics();
        }
        return editStatistics;
    }

    private boolean deleteFlag;
    private boolean reorderFlag;


    /**
     * Returns the live stack, or null before the first push or after reset.
     */
    public Stack<String> getFilterStack() {
        return filterStack;
    }

    public Stack<String> getArStack() {
        return arStack;
    }

    public Stack<String> getShootModeStack() {
        return shootModeStack;
    }


    /**
     * PreFilm_FilterSelect 滤镜
     * PreFilm_ARSelect AR素材
     * ShootModeSelect 拍摄模式
     * PreFilm_SegSelect 分段模式
     * PicModeSelect 画幅模式
     */
    public void reportPreFilmSelect(String selectedFilter, String selectedAr, String selectedShootMode, String segmentMode, String picMode, boolean singleMode) {
        // Empty or null choices become the literal text "null" both in the events and on the
        // stacks, so every pushed clip still has an entry.
        if (TextUtils.isEmpty(selectedFilter)) selectedFilter = "null";
        if (TextUtils.isEmpty(selectedAr)) selectedAr = "null";
        if (TextUtils.isEmpty(selectedShootMode)) selectedShootMode = "null";


        EventReporter2.onEventWithValue("PreFilm_FilterSelect", "滤镜", selectedFilter);
        EventReporter2.onEventWithValue("PreFilm_ARSelect", "AR素材", selectedAr);
        EventReporter2.onEventWithValue("ShootModeSelect", "拍摄模式", selectedShootMode);

        // Picture and segment mode are sent only in single mode, and they are sent as given,
        // without the "null" substitution.
        if (singleMode) {
            EventReporter2.onEventWithValue("PicModeSelect", "画幅模式", picMode);
            EventReporter2.onEventWithValue("PreFilm_SegSelect", "分段模式", segmentMode);

        }


        pushSelection(selectedFilter, selectedAr, selectedShootMode);
    }


    public void reportShootSelect(String selectedFilter, String selectedAr, String selectedShootMode) {
        if (TextUtils.isEmpty(selectedFilter)) selectedFilter = "null";
        if (TextUtils.isEmpty(selectedAr)) selectedAr = "null";
        if (TextUtils.isEmpty(selectedShootMode)) selectedShootMode = "null";


        EventReporter2.onEventWithValue("PreFilm_FilterSelect", "滤镜", selectedFilter);
        EventReporter2.onEventWithValue("PreFilm_ARSelect", "AR素材", selectedAr);
        EventReporter2.onEventWithValue("ShootModeSelect", "拍摄模式", selectedShootMode);

        pushSelection(selectedFilter, selectedAr, selectedShootMode);
    }


    /**
     * Keeps the stacks aligned with clips that have no recorded choices; a size of zero or less
     * pushes nothing.
     */
    public void pushEmptySelections(int size) {
        while (size-- > 0) {
            pushSelection("null", "null", "null");
        }
    }

    /**
     * VideoComplete 视频拍摄完成
     */
    public void reportVideoComplete(ArrayList<RecordEntity> videos) {
        HashMap<String, String> flagMap = new HashMap<>();

        flagMap.put("美颜", getBeautyState());
        flagMap.put("倒计时", getCountdownState());
        flagMap.put("水印", getWatermarkState());

        flagMap.put("分段模式", getSegmentMode());
        flagMap.put("画幅模式", getPicMode());

        flagMap.put("是否删除", boolToChinese(deleteFlag));
        flagMap.put("是否调整顺序", boolToChinese(reorderFlag));

        HashMap<String, String[]> debugMap = new HashMap<>();

        // toArray gives null for a stack that was never created or was reset, and the matching key
        // is then left out of the array map.
        String[] filterStack = toArray(getFilterStack());
        String[] arStack = toArray(getArStack());
        String[] shootModeStack = toArray(getShootModeStack());

        if (filterStack != null) debugMap.put("滤镜完成", filterStack);
        if (arStack != null) debugMap.put("AR完成", arStack);
        if (shootModeStack != null) debugMap.put("拍摄模式", shootModeStack);

        // Both arrays follow the clips' order. Duration in milliseconds is shown in seconds with
        // one decimal in the default locale, so 1500 gives "1.5s"; imported clips are marked "0"
        // and shot clips "1".
        if (videos != null && !videos.isEmpty()) {
            int size = videos.size();
            String[] videoLengths = new String[size];
            String[] inAlbumFlags = new String[size];
            for (int i = 0; i < videoLengths.length; i++) {
                RecordEntity video = videos.get(i);
                videoLengths[i] = String.format(Locale.getDefault(), "%.1fs", video.getDuration() / 1000f);
                inAlbumFlags[i] = video.isFromImport() ? "0" : "1";
            }

            debugMap.put("视频时长", videoLengths);
            debugMap.put("是否自主拍摄", inAlbumFlags);
        }

        EventReporter2.onEventWithAttributesAndArrays("VideoComplete", flagMap, debugMap);
    }

    /**
     * VideoSave 视频保存
     */
    public void reportVideoSave(String musicName, String transitionName, String wallPaperState, List<RecordEntity> videos) {


        if (TextUtils.isEmpty(transitionName)) {
            transitionName = "null";
        }

        HashMap<String, String> flagMap = new HashMap<>();

        flagMap.put("美颜", getBeautyState());
        flagMap.put("倒计时", getCountdownState());
        flagMap.put("水印", getWatermarkState());

        flagMap.put("音乐素材", musicName);
        flagMap.put("分段模式", getSegmentMode());
        flagMap.put("画幅模式", getPicMode());

        flagMap.put("是否删除", boolToChinese(deleteFlag));
        flagMap.put("是否调整顺序", boolToChinese(reorderFlag));

        flagMap.put("转场素材", transitionName);
        // The flag is read before it is set to true. Unless setConfirmPageVisited(false) runs
        // between saves, only the first save after a false value reports "拍摄页跳转", and later saves
        // report "确认页返回".
        flagMap.put("保存方式", confirmPageVisited ? "确认页返回" : "拍摄页跳转");

        confirmPageVisited = true;

        flagMap.put("贴纸保存", wallPaperState);

        HashMap<String, String[]> debugMap = new HashMap<>();

        String[] filterStack = toArray(getFilterStack());
        String[] arStack = toArray(getArStack());
        String[] shootModeStack = toArray(getShootModeStack());

        if (filterStack != null) debugMap.put("滤镜保存", filterStack);
        if (arStack != null) debugMap.put("AR保存", arStack);
        if (shootModeStack != null) debugMap.put("拍摄模式保存", shootModeStack);

        if (videos != null && !videos.isEmpty()) {
            int size = videos.size();
            // The clip count is added only when setSegmentMode was last called with segmented
            // true.
            if (segmentState)
                flagMap.put("视频分段", String.valueOf(size));

            String[] videoLengths = new String[size];
            String[] inAlbumFlags = new String[size];
            for (int i = 0; i < videoLengths.length; i++) {
                RecordEntity video = videos.get(i);
                videoLengths[i] = String.format(Locale.getDefault(), "%.1fs", video.getDuration() / 1000f);
                inAlbumFlags[i] = video.isFromImport() ? "0" : "1";
            }

            debugMap.put("视频时长", videoLengths);
            debugMap.put("是否自主拍摄", inAlbumFlags);
        }

        EventReporter2.onEventWithAttributesAndArrays("VideoSave", flagMap, debugMap);
    }

    /**
     * Keeps only the clips at the given indices, in the order given, and sends a
     * PreviewDeleteSelect event for each clip not kept. Out-of-range indices are ignored, and a
     * repeated index adds that clip twice. Example: with three clips and indices {2, 0}, the new
     * stacks hold clip 2 then clip 0, and one delete event is sent for clip 1.
     */
    public void keepSelectedIndices(int[] subIndices) {
        if (filterStack != null && !filterStack.isEmpty()) {
            Stack<String> subFilterStack = new Stack<>();
            Stack<String> subArStack = new Stack<>();
            Stack<String> subShootModeStack = new Stack<>();

            int[] flags = new int[filterStack.size()];
            // 0xffffffff is -1 and marks an index as not kept; kept indices are set to 1.
            Arrays.fill(flags, 0xffffffff);

            for (int i = 0; i < subIndices.length; i++) {
                int index = subIndices[i];
                if (index >= 0 && index < filterStack.size()) {
                    subFilterStack.add(filterStack.elementAt(index));
                    subArStack.add(arStack.elementAt(index));
                    subShootModeStack.add(shootModeStack.elementAt(index));
                    flags[index] = 1;
                }
            }

            for (int i = 0; i < flags.length; i++) {
                if (flags[i] == 0xffffffff) {
                    HashMap<String, String> deleteMap = new HashMap<>();

                    String filter = filterStack.elementAt(i);
                    String ar = arStack.elementAt(i);

                    deleteMap.put("滤镜删除", filter);
                    deleteMap.put("AR删除", ar);

                    EventReporter2.onEventWithAttributes("PreviewDeleteSelect", deleteMap);
                }
            }

            // The fields are replaced only after the loop, so the delete events above still read
            // the old stacks.
            filterStack = subFilterStack;
            arStack = subArStack;
            shootModeStack = subShootModeStack;
        }
    }

    /**
     * Reports every remaining clip as deleted, then resets, which also clears the delete and
     * reorder flags. With no clips, nothing is sent and nothing is reset.
     */
    public void reportPreviewDelete() {
        if (filterStack != null && !filterStack.isEmpty()) {

            for (int i = 0; i < filterStack.size(); i++) {
                HashMap<String, String> deleteMap = new HashMap<>();

                String filter = filterStack.elementAt(i);
                String ar = arStack.elementAt(i);

                deleteMap.put("滤镜删除", filter);
                deleteMap.put("AR删除", ar);

                EventReporter2.onEventWithAttributes("PreviewDeleteSelect", deleteMap);
            }

            reset();
        }
    }

    /**
     * Copies in stack order, bottom first, so index 0 holds the earliest pushed clip.
     */
    private String[] toArray(Stack<String> stack) {
        String[] result = null;
        if (stack != null) {
            result = new String[stack.size()];
            int i = 0;
            for (String st : stack) {
                result[i++] = st;
            }
        }
        return result;
    }

    public void markDeleteSelected() {
        deleteFlag = true;
    }

    public void setReorderFlag() {
        reorderFlag = true;
    }

    private boolean confirmPageVisited;

    public void setConfirmPageVisited(boolean confirmPageVisited) {
        this.confirmPageVisited = confirmPageVisited;
    }


}
