/*
 * Contract for a cache cleaner: a time gate, an idle check, a synchronous clear, and a termination
 * request with its reset.
 */
package unnamed;

public interface ClearStrategy {

    /**
     * 是否满足时间量约束条件
     */
    boolean isMeetTimeCondition();

    /**
     * 是否为空闲状态
     */
    boolean isIdle();

    /**
     * 同步清理缓存
     */
    void doClearSync();

    /**
     * 请求终止清理缓存
     */
    void requestTerminate();

    /**
     * 重置终止请求标志位
     */
    void resetTerminate();
}
