package unnamed;

/**
 * Callbacks for show/hide and for enabled changes.
 */
public interface VisibilityListener
{
    /**
     * 显示隐藏回调
     *
     * @param visible 是否显示
     */
    void onVisibilityChanged(boolean visible);

    /**
     * 可用状态回调
     *
     * @param enabled 是否可用
     */
    void onEnabledChanged(boolean enabled);
}
