/*
 * Keeps its own list of editor components and forwards the pause-before-super event to each of
 * them in the order they were added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * AbsEditorComponent事件分发者
 */
public class EditorComponentEventDispatcher {
    private final List<AbsEditorComponent> editorComponents = new ArrayList<>();

    /**
     * 添加扩展AbsEditorComponent
     */
    public void addEditorComponents(List<AbsEditorComponent> pcList) {
        // Null or empty input is only logged; any other list is appended as is, duplicates
        // included.
        if (pcList == null || pcList.isEmpty()) {
            EditorLog.logInfo("EditorComponentEventDispatcher", "addEditorComponent is null");
            return;
        }
        editorComponents.addAll(pcList);
    }

    /**
     * 清除扩展AbsEditorComponent
     */
    public void clearEditorComponents() {
        editorComponents.clear();
    }

    public void notifyOnPauseBeforeSuper(boolean lifecycleKeep) {
        EditorLog.logInfo("EditorComponentEventDispatcher", "notifyOnPauseBeforeSuper " + lifecycleKeep);
        if (editorComponents.isEmpty()) {
            EditorLog.logInfo("EditorComponentEventDispatcher", "editorComponent is empty");
            return;
        }

        // Every component receives the same lifecycleKeep value.
        for (AbsEditorComponent pc : editorComponents) {
            pc.onPauseBeforeSuper(lifecycleKeep);
        }

    }
}
