package unnamed;

/**
 * Save callbacks; progress may come on a worker thread, the others come on the main thread.
 */
public interface SaveListener {

    /**
     * 开始保存
     */
    void onSaveStart();

    /**
     * 保存进度
     */
    void onSaveProgress(long currentPosition, long duration);

    /**
     * 保存完成
     */
    void onSaveComplete();

    /**
     * 保存失败
     *
     * @param resultCode 错误码
     */
    void onSaveFailed(int resultCode);
}
