/*
 * Keeps an MVPlayer's playback inside a start-to-end window and can loop within it. Attaching
 * fetches the host editor's player and registers a listener on it. start() first seeks back to the
 * window start when the current position lies outside the window, then starts the player. While
 * playing, progress callbacks seek back to the start or pause once the end is reached, and the end
 * callback restarts playback when looping is on. The window is enforced only after setPlayDuration
 * has been called with an end other than -1.
 */
package unnamed;

import com.renvozo.library.media.player.MVPlayer;

/**
 * 将播放限制在 {@link #startPosition} 到 {@link #endPosition} 之间，可选择在该区间内循环播放
 */
public class PlayDurationPlayerComponent extends PlayerComponent {

    private MVPlayer player;

    /**
     * 循环播放
     */
    private boolean looping;

    /**
     * Marker for an unset position; both positions start at this value and isDurationValid
     * compares against it.
     */
    private final int unsetValue = -1;

    private long startPosition = -1;
    private long endPosition = -1;
    private PlayDurationListener playListener = new PlayDurationListener();


    @Override
    protected void onAttach(MVEditor editor) {
        super.onAttach(editor);
        initPlayer();
    }


    private void initPlayer() {
        EditorLog.logInfo("PlayDurationPlayerComponent", "initMVPlayer");
        // getHost() is only filled in by PlayerComponent.attach, which calls onAttach, so the
        // player is fetched only after the host is set.
        player = getHost().getPlayer();
        // Looping is expected to be off on the player itself, since this component does its own
        // looping; a looping player is only logged, not changed.
        if (player.isLooping()) {
            EditorLog.logDebug("PlayDurationPlayerComponent", "onAttachEditor error!, mvPlayer#isLoop() is true, the value must be set to false");
        }
        player.addOnPlayerPlayListener(playListener);
    }

    /**
     * 设置播放时长
     * <p>
     * 在{@link #looping}设置为true，即循环播放
     * 如果设置播放时长{@link #startPosition}=-1，{@link #endPosition}=-1
     * 一直循环播放
     * 如果设置播放时长{@link #startPosition}!=-1，{@link #endPosition}!=-1
     * 在所设置的时长内循环播放
     * <p>
     * 非循环播放
     * 如果设置播放时长{@link #startPosition}=-1，{@link #endPosition}=-1
     * 一直播放到尾段，不会循环
     * 如果设置播放时长{@link #startPosition}!=-1，{@link #endPosition}!=-1
     * 播放到{@link #endPosition}即结束播放
     */
    public void setPlayDuration(long startPosition, long endPosition) {
        EditorLog.logDebug("PlayDurationPlayerComponent", "setPlayDuration startTime:" + startPosition + " endTime:" + endPosition);
        // Only the start is clamped: start -5 with end 3000 becomes 0..3000, so the window turns
        // valid, while an end of -1 passes through and leaves the window unset.
        if (startPosition < 0) {
            EditorLog.logDebug("PlayDurationPlayerComponent", "setPlayDuration startTime less than zero, set value zero!");
            startPosition = 0;
        }
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    public void setLooping(boolean looping) {
        EditorLog.logInfo("PlayDurationPlayerComponent", "setLooping:" + looping);
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    private boolean isDurationValid() {
        return endPosition != unsetValue && startPosition != unsetValue;
    }

    public void start() {
        EditorLog.logInfo("PlayDurationPlayerComponent", "start");
        // Before attach the player is null, and start() then does nothing.
        if (player != null) {
            checkPreStartPlayStatus();
            player.start();
        }
    }

    private void checkPreStartPlayStatus() {
        EditorLog.logInfo("PlayDurationPlayerComponent", "checkPreStartPlayStatus");
        boolean durationValid = isDurationValid();
        long currentPosition = player.getCurrentPosition();
        EditorLog.logInfo("PlayDurationPlayerComponent", "isDurationValid:" + durationValid + " currentPos:" + currentPosition);
        if (durationValid) {
            // With start 1000 and end 5000, a current position of 5000 or 600 seeks to 1000 before
            // playing, while 2500 plays on from where it is.
            if (currentPosition >= endPosition) {
                EditorLog.logInfo("PlayDurationPlayerComponent", "checkPreStartPlayStatus ,current pos is end, restart from " + startPosition);
                player.seekToForce(startPosition);
            } else if (currentPosition < startPosition) {
                EditorLog.logInfo("PlayDurationPlayerComponent", "checkPreStartPlayStatus ,current pos is less than cut start pos, restart to " + startPosition);
                player.seekToForce(startPosition);
            } else {
                EditorLog.logInfo("PlayDurationPlayerComponent", "restart");
            }
        }
    }


    class PlayDurationListener implements PlayListener {

        @Override
        public void onPlayPrepared() {
            //do nothing...
        }

        @Override
        public void onPlayStart2() {
        }

        @Override
        public void onPlayPause2() {
            // do nothing...
        }

        @Override
        public void onPlayEnd2() {
            // When looping, start() runs checkPreStartPlayStatus again, which seeks to the window
            // start if the player stopped at or past the window end.
            boolean isLooping = isLooping();
            EditorLog.logInfo("PlayDurationPlayerComponent", "onPlayEnd mIsLoopPlay: " + isLooping);
            if (isLooping) {
                start();
            }
        }

        @Override
        public void onPlayProgress(long currPos, long duration) {
            if (isDurationValid()) {
                // A position at or past the full duration is only logged here and left to
                // onPlayEnd2.
                if (currPos >= duration) {
                    EditorLog.logInfo("PlayDurationPlayerComponent", "currPos is end pos : " + currPos);
                } else if (endPosition <= currPos) {
                    boolean isLooping = looping;
                    EditorLog.logInfo("PlayDurationPlayerComponent", "play to the end of clipping. isLooping:" + isLooping);
                    if (isLooping) {
                        player.seekToForce(startPosition);
                    } else if (player.isPlaying()) {
                        player.pause();
                    }
                } else if (startPosition > currPos) {
                    EditorLog.logInfo("PlayDurationPlayerComponent", "play to the start of clipping.");
                    player.seekToForce(startPosition);
                }
            }
        }
    }
}
