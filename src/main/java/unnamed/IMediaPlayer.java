/*
 * Declares a media player only through the listeners it accepts, with one setter per event and one
 * callback interface for each. Every callback except the play-state one receives the player that
 * raised it. Both the info and the error listeners return a boolean.
 */
package unnamed;

/**
 * A media player and the events it reports.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp, int result);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    interface OnErrorListener {
        /**
         * @return whether the error was handled; if not, playback is reported complete
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    /**
     * Unlike the other callbacks, this one gets no player, only two ints, so a listener shared by
     * several players cannot tell which one changed state.
     */
    interface OnPlayStateChangeListener {
        void onPlayStateChange(int playState, int sync);
    }

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPlayStateChangeListener(OnPlayStateChangeListener listener);
}
