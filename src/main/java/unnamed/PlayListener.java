package unnamed;

/**
 * Player playback callbacks; the dispatcher delivers most of them on the main thread.
 */
public interface PlayListener {

    /**
     * 播放准备好
     */
    void onPlayPrepared();

    /**
     * 进度回调
     *
     * @param currentPosition 进度
     * @param duration        总时长
     */
    void onPlayProgress(long currentPosition, long duration);

    /**
     * 开始播放了
     */
    void onPlayStart2();

    /**
     * 暂停
     */
    void onPlayPause2();

    /**
     * 播放结束
     */
    void onPlayEnd2();
}
