/*
 * Deprecated single-callback interface; PlayerEventDispatcher.notifyPlayerStopBegin calls
 * onStopBegin on each registered listener.
 */
package unnamed;

@Deprecated
public interface StopBeginListener {
    /**
     * 播放器开始停止
     */
    void onStopBegin();
}
