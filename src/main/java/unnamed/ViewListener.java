/*
 * Single-callback interface; PlayerEventDispatcher.notifyPlayerViewRenderReady calls
 * onViewRenderReady on each registered listener.
 */
package unnamed;

public interface ViewListener {

    /**
     * 播放器渲染准备好
     */
    void onViewRenderReady();
}
