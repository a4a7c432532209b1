/*
 * An Output source built from a media path. Native code reports the end of playback through a
 * @Keep callback that passes this Movie to completionListener.
 */
package com.renvozo.gpuimagex;

import android.support.annotation.Keep;

public class Movie extends Output {

    private native long initWithPath(String path);

    protected native void cancelProcessing(long handle);

    protected native void startProcessing(long handle);

    public MovieCompletionListener completionListener;

    @Keep
    private void onNativeCompletePlayingMovie() {
        if (completionListener != null) {
            completionListener.onPlayingCompleted(this);
        }
    }

    protected native void setMovieWriter(long handle, long movieWriter);

    @Override
    public void setAudioTarget2(MovieWriter audioTarget) {
        setMovieWriter(nativeOutput, audioTarget != null ? audioTarget.getNativeHandle() : 0);
    }

    public interface MovieCompletionListener {
        void onPlayingCompleted(Movie movie);
    }
}
