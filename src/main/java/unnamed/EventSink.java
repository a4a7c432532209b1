package unnamed;

/**
 * 事件管理器
 */
public interface EventSink extends ObservableSource<StatusListener2> {
    /**
     * 上传事件
     *
     * @param item 基础事件
     */
    void accept(EventRecord item);
}
