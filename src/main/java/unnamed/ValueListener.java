package unnamed;

/**
 * Value callbacks keyed by track index. canMove is the only hook that returns a result.
 */
public interface ValueListener
{
    /**
     * 新范围回调
     *
     * @param min 最小值
     * @param max 最大值
     */
    void onRangeChanged(int min, int max);

    /**
     * value 位置改变回调
     *
     * @param index 轨道索引
     * @param value 新位置
     */
    void onTimeChanged(int index, long value);

    /**
     * index is a track index, as in onTimeChanged.
     */
    void onNamedEvent(int index, String mark);

    void onSelected(int index);

    /**
     * 是否可以移动回调
     *
     * @param index    轨道索引
     * @param oldValue 位置
     */
    boolean canMove(int index, int oldValue);

    /**
     * 完成回调
     */
    void onComplete();

    void onRemoved(int index);
}
