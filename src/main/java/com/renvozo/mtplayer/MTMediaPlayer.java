package com.renvozo.mtplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.AbstractMediaPlayer;
import unnamed.IMediaPlayer;
import unnamed.LibLoader;
import unnamed.CodecCandidate;
import unnamed.MTLog;

/**
 * Media player backed by the native mtplayer library.
 */
public class MTMediaPlayer extends AbstractMediaPlayer {

    private static final String TAG = MTMediaPlayer.class.getSimpleName();

    private static LibLoader sLocalLibLoader = new LibLoader() {
        @Override
        public void loadLibrary(String libName) {
            System.loadLibrary(libName);
        }
    };

    private static volatile boolean mIsLibLoaded = false;
    public static void loadLibrariesOnce(LibLoader libLoader)
    {
        // Locks on LibLoader.class with a volatile flag, so concurrent first constructions load
        // each library only once.
        synchronized (LibLoader.class) {
            if (!mIsLibLoaded) {
                // A null loader falls back to plain System.loadLibrary.
                if (libLoader == null) {
                    libLoader = sLocalLibLoader;
                }
                // ffmpeg is loaded before mtplayer; keep this order when adding libraries.
                libLoader.loadLibrary("ffmpeg");
                libLoader.loadLibrary("mtplayer");
                // Set only after both loads return, so if either load throws, the flag stays false
                // and a later call tries again.
                mIsLibLoaded = true;
            }
        }
    }

    /**
     * handleMessage treats a value of 0 as a player that has gone away.
     */
    private long mNativeMediaPlayer;
    private SurfaceHolder     mSurfaceHolder;
    private PowerManager.WakeLock mWakeLock = null;
    private boolean mScreenOnWhilePlaying;
    private boolean mStayAwake;
    private String mPath;
    private MediaCodecSelector mOnMediaCodecSelectListener;

    /**
     * Levels rise with severity, from VERBOSE at 2 to SILENT at 8; pass one to native_setLogLevel.
     */
    public static final int MT_LOG_SILENT   = 8;
    public static final int MT_LOG_FATAL    = 7;
    public static final int MT_LOG_ERROR    = 6;
    public static final int MT_LOG_WARN     = 5;
    public static final int MT_LOG_INFO     = 4;
    public static final int MT_LOG_DEBUG    = 3;
    public static final int MT_LOG_VERBOSE  = 2;

    public static final int PS_READY    = 0;
    public static final int PS_OPENING  = 1;
    public static final int PS_PAUSING  = 2;
    public static final int PS_PAUSED   = 3;
    public static final int PS_PLAYING  = 4;
    public static final int PS_PLAY     = 5;
    public static final int PS_CLOSING  = 6;

    public MTMediaPlayer() {
        this(sLocalLibLoader);
    }

    public MTMediaPlayer(final LibLoader libLoader) {
        initPlayer(libLoader);
    }

    private void initPlayer(LibLoader libLoader) {
        loadLibrariesOnce(libLoader);

        // deliver native events on the current thread's looper, else on the main looper
        Looper looper;
        // Events go to the looper of the constructing thread. If that thread has none, they go to
        // the main looper.
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
        /*
         * Native setup requires a weak reference to our object.
         */
        native_setup(new WeakReference<MTMediaPlayer>(this));
    }

    /*
     * Passes the video output surface to the native player.
     */
    private native void _setVideoSurface(Surface surface);

    /**
     * Sets the {@link SurfaceHolder} to use for displaying the video portion
     * of the media.
     * <p>
     * A null surface holder will result in only the audio track being played.
     *
     * @param sh
     *            the SurfaceHolder to use for video display
     */
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        Surface surface;
        if (sh != null) {
            surface = sh.getSurface();
        } else {
            surface = null;
        }
        _setVideoSurface(surface);
        updateSurfaceScreenOn();
    }

    /**
     * Sets the {@link Surface} to be used as the sink for the video portion of
     * the media. This is similar to {@link #setDisplay(SurfaceHolder)}, but
     * does not support {@link #setScreenOnWhilePlaying(boolean)}.
     * A null surface will result in only the audio track being played.
     *
     * @param surface
     *                The {@link Surface} to be used for the video portion of the
     *                media.
     */
    public void setSurface(Surface surface) {
        // A bare Surface cannot keep the screen on; only a SurfaceHolder given through setDisplay
        // can.
        if (mScreenOnWhilePlaying && surface != null) {
            MTLog.w(TAG, "setScreenOnWhilePlaying(true) is ineffective for Surface");
        }
        _setVideoSurface(surface);
        updateSurfaceScreenOn();
    }


    /**
     * Replaces the wake lock with one of the given mode; a lock that was held
     * stays held.
     */
    @SuppressLint("Wakelock")
    public void setWakeMode(Context context, int mode) {
        // Remembers whether the old lock was held, so the new lock is acquired in its place and
        // the hold is not lost when the mode changes.
        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE is always added to the caller's mode.
        mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, MTMediaPlayer.class.getName());
        // Not reference counted: one release() undoes any number of acquire() calls. stayAwake
        // relies on this through isHeld().
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }

    /**
     * Control whether we should use the attached SurfaceHolder to keep the
     * screen on while video playback is occurring. This is the preferred
     * method over {@link #setWakeMode} where possible, since it doesn't
     * require that the application have permission for low-level wake lock
     * access.
     *
     * @param screenOn Supply true to keep the screen on, false to allow it to turn off.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Setting the same value again does nothing, not even the warning.
        if (mScreenOnWhilePlaying != screenOn) {
            if (screenOn && mSurfaceHolder == null) {
                MTLog.w(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
            }
            mScreenOnWhilePlaying = screenOn;
            updateSurfaceScreenOn();
        }
    }


    public void setScreenOnWhilePlaying(boolean screenOn, SurfaceHolder holder) {
        mSurfaceHolder = holder;
        setScreenOnWhilePlaying(screenOn);
    }

    @SuppressLint("Wakelock")
    private void stayAwake(boolean awake) {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        // Recorded even without a wake lock, because the SurfaceHolder screen-on state depends on
        // it.
        mStayAwake = awake;
        updateSurfaceScreenOn();
    }

    private void updateSurfaceScreenOn() {
        if (mSurfaceHolder != null) {
            // The screen stays on only while both flags are set, for example after
            // setScreenOnWhilePlaying(true) followed by start().
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
        }
    }

    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Sets the data source (file-path or http/rtsp URL) to use.
     *
     * @param path the path of the file, or the http/rtsp URL of the stream you want to play
     */
    public void setDataSource(String path) {
        mPath = path;
    }

    /**
     * Prepares the player for playback, asynchronously, by opening the data source.
     *
     * @throws IllegalStateException if no data source has been set
     */
    public void prepareAsync() {
        // Only null is rejected here; an empty path is passed on to the native open.
        if (mPath == null) {
            throw new IllegalStateException("DataSource is null");
        }
        // Returns once the open is started; MEDIA_OPENED later triggers notifyonPrepared on the
        // event looper.
        this.open(mPath);
        return;
    }
    private void open(String path) {
        _open(path);
    }
    private native void _open(String path);
    private native void _closing();
    /**
     * Starts or resumes playback.
     */
    public void start() {
        stayAwake(true);
        _play();
    }
    private native void _play();

    /**
     * Stops playback.
     */
    public void stop() {
        // Releases the wake lock first, so the screen may turn off while the native side closes.
        stayAwake(false);
        _closing();
    }

    /**
     * Pauses playback. Call start() to resume.
     */
    public void pause() {
        stayAwake(false);
        _pause();
    }
    private native void _pause();

    /**
     * Checks whether the MediaPlayer is playing.
     *
     * @return true if currently playing, false otherwise
     */
    public boolean isPlaying() {
        // Only PS_PLAY counts as playing; PS_PLAYING and PS_PAUSING return false.
        return getPlayState() == PS_PLAY;
    }

    /**
     * Releases resources associated with this MediaPlayer object.
     * It is considered good practice to call this method when you're
     * done using the MediaPlayer. In particular, whenever an Activity
     * of an application is paused (its onPause() method is called),
     * or stopped (its onStop() method is called), this method should be
     * invoked to release the MediaPlayer object, unless the application
     * has a special need to keep the object around. In addition to
     * unnecessary resources (such as memory and instances of codecs)
     * being held, failure to call this method immediately if a
     * MediaPlayer object is no longer needed may also lead to
     * continuous battery consumption for mobile devices, and playback
     * failure for other applications if no multiple instances of the
     * same codec are supported on a device. Even if multiple instances
     * of the same codec are supported, some performance degradation
     * may be expected when unnecessary multiple instances are used
     * at the same time.
     */
    public void release() {
        // The wake lock is released and the screen-on flag cleared before the native close and
        // release.
        stayAwake(false);
        updateSurfaceScreenOn();
        // Clearing listeners also clears the codec selector, so any later codec choice uses the
        // default selector.
        resetListeners();
        _close();
        _release();
    }
    private native void _close();
    private native void _release();

    /**
     * Resets the MediaPlayer to its uninitialized state. After calling
     * this method, you will have to initialize it again by setting the
     * data source and calling prepareAsync().
     */
    public void reset() {
        stayAwake(false);
        _closing();
        _close();
        // Drops events still queued from the closed source, so they are not delivered after the
        // reset.
        mEventHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the player to be looping or non-looping.
     *
     * @param looping whether to loop forever.
     */
    public void setLooping(boolean looping) {
        _setConfig(CONFIGID_LOOPPLAY, looping ? 1 : 0);
    }

    /**
     * Checks whether the MediaPlayer is looping or non-looping.
     *
     * @return true if the MediaPlayer is currently looping, false otherwise
     */
    public boolean isLooping() {
        // Reads the native setting with a default of 0, so anything other than exactly 1 counts as
        // not looping.
        return (int)_getConfig(CONFIGID_LOOPPLAY, 0) == 1;
    }

    /**
     * Returns the length of the media item being played, in milliseconds.
     *
     * @return  the length of the media item being played, in milliseconds
     */
    public native long getDuration();

    /**
     * Gets the path of the file, or the http/rtsp URL of the stream you want to play
     *
     * @return the path of the file, or the http/rtsp URL of the stream you want to play
     */
    public String getDataSource() { return mPath; }

    /**
     * Sets the player to be autoplay or non-autoplay.
     *
     * @param isAutoPlay whether to autoplay.
     */
    public void setAutoPlay(boolean isAutoPlay) {
        _setConfig(CONFIGID_AUTOPLAY, isAutoPlay ? 1 : 0);
    }

    /**
     * Checks whether the MediaPlayer is autoplay or non-autoplay.
     *
     * @return true if the MediaPlayer is currently autoplay, false otherwise
     */
    public boolean isAutoPlay() {
        return (int)_getConfig(CONFIGID_AUTOPLAY, 0) == 1;
    }

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     */
    public native void seekTo(long msec);

    public native long getCurrentPosition();

    /**
     * Draws the current frame again, e.g. on a new surface.
     */
    public native void requestForceRefresh();

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Sets playback rate
     * @param rate playback rate
     */
    public void setPlaybackRate(float rate) {
        _setConfigFloat(CONFIGID_PACKBACKRATE, rate);
    }

    public float getPlaybackRate() {
        // Defaults to 1, normal speed, when the native side has no value.
        return _getConfigFloat(CONFIGID_PACKBACKRATE, 1);
    }

    public native int getPlayState();

    /**
     * Ids shared with the native config getters and setters; changing a value here changes which
     * native setting is read or written.
     */
    private static final int CONFIGID_LOOPPLAY = 1;
    private static final int CONFIGID_AUTOPLAY = 2;
    private static final int CONFIGID_PACKBACKRATE = 3;
    private static final int CONFIGID_AUDIOVOLUME = 4;
    private native void _setConfig(int configId, long value);
    private native long _getConfig(int configId, long default_value);
    private native void _setConfigFloat(int configId, float value);
    private native float _getConfigFloat(int configId, float default_value);
    public native static void native_setLogLevel(int level);

    /**
     * Sets the audio volume for both the left and right
     *
     * @param volume the volume
     */
    public void setAudioVolume(float volume) {
        _setConfigFloat(CONFIGID_AUDIOVOLUME, volume);
    }

    /**
     * Returns the audio volume
     *
     * @return the volume of audio
     */
    public float getAudioVolume() {
        return _getConfigFloat(CONFIGID_AUDIOVOLUME, 1.0f);
    }

    private native void native_setup(Object MTMediaPlayer_this);

    private static final int MEDIA_OPENED = 1;
    /**
     * Event codes from native; they must match the values the native side posts through
     * postEventFromNative.
     */
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_PROGRESS = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_PLAY_STATE_CHANGED = 5;
    private static final int MEDIA_SET_VIDEO_SIZE = 6;

    private static final int MEDIA_INFO = 200;
    private static final int MEDIA_ERROR = 100;
    /** Unspecified media player error. */
    public static final int MEDIA_ERROR_UNKNOWN = 800;
    public static final int MEDIA_ERROR_OPEN_FAILED = 801;
    public static final int MEDIA_ERROR_OPEN_AGAIN_BY_FFMPEG = 802;
    /** File or network related operation errors. */
    public static final int MEDIA_ERROR_EXTRA_READ = -5;

    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 2;
    public static final int MEDIA_INFO_AUDIO_RENDERING_START = 3;
    public static final int MEDIA_INFO_VIDEO_ROTATION = 4;
    public static final int MEDIA_INFO_AUDIO_EXIST = 5;

    private EventHandler mEventHandler;
    /**
     * Called from native code with the WeakReference given to native_setup. Events for a collected
     * player, or one without a handler, are dropped. The rest are handed to the handler's looper
     * thread rather than run on the calling thread.
     */
    private static void postEventFromNative(Object weakThiz, int what,
                                            int arg1, int arg2, Object obj) {
        if (weakThiz == null)
            return;

        MTMediaPlayer mp = (MTMediaPlayer) ((WeakReference) weakThiz).get();
        if (mp == null || mp.mEventHandler == null) {
            return;
        }

        Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
        mp.mEventHandler.sendMessage(m);
    }

    static class EventHandler extends Handler {
        private WeakReference<MTMediaPlayer> playerRef;

        public EventHandler(MTMediaPlayer mp, Looper looper) {
            super(looper);
            playerRef = new WeakReference<MTMediaPlayer>(mp);
        }

        @Override
        public void handleMessage(Message msg) {
            MTMediaPlayer player = playerRef.get();
            // Events that arrive once the native handle is 0 are dropped with a warning rather
            // than dispatched.
            if (player == null || player.mNativeMediaPlayer == 0) {
                MTLog.w(TAG, "MTMediaPlayer went away with unhandled events");
                return;
            }
            switch (msg.what) {
                case MEDIA_OPENED:
                {
                    // With autoplay on, playback begins without start(), so the wake lock is taken
                    // here instead.
                    if (player.isAutoPlay()) {
                        player.stayAwake(true);
                    }
                    player.notifyonPrepared();
                    return;
                }
                case MEDIA_PLAYBACK_COMPLETE:
                {
                    player.stayAwake(false);
                    player.notifyOnCompletion();
                    return;
                }
                case MEDIA_BUFFERING_PROGRESS:
                    player.notifyOnBufferingUpdate(msg.arg1);
                    return;
                case MEDIA_SEEK_COMPLETE:
                    player.notifyOnSeekComplete(msg.arg1);
                    return;
                case MEDIA_PLAY_STATE_CHANGED:
                    player.notifyOnPlayStateChange(msg.arg1, msg.arg2);
                    return;
                case MEDIA_SET_VIDEO_SIZE:
                    // The size is stored before listeners are notified, so getVideoWidth and
                    // getVideoHeight already return the new values inside the callback.
                    player.mVideoWidth = msg.arg1;
                    player.mVideoHeight = msg.arg2;
                    player.notifyOnVideoSizeChanged(player.mVideoWidth, player.mVideoHeight);
                    return;
                case MEDIA_ERROR:
                    MTLog.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    player.stayAwake(false);
                    // An error that no listener handles is also reported as completion, so a
                    // completion listener still sees the end of playback.
                    if (!player.notifyOnError(msg.arg1, msg.arg2)) {
                        player.notifyOnCompletion();
                    }
                    return;
                case MEDIA_INFO:
                    switch (msg.arg1) {
                        case MEDIA_INFO_VIDEO_RENDERING_START: {
                            MTLog.i(TAG, "Info: MEDIA_INFO_VIDEO_RENDERING_START\n");
                        }
                        break;
                    }
                    // Every info code reaches the listeners; only video rendering start is also
                    // logged.
                    player.notifyOnInfo(msg.arg1, msg.arg2);
                    return;
                default:
                    MTLog.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    /**
     * Option categories for {@link #setOption}.
     */
    public static final int OPT_CATEGORY_FORMAT     = 1;
    public static final int OPT_CATEGORY_CODEC      = 2;
    public static final int OPT_CATEGORY_SWS        = 3;
    public static final int OPT_CATEGORY_PLAYER     = 4;
    /**
     * Passes a string option to the native player under one of the OPT_CATEGORY_* values.
     */
    public void setOption(int category, String name, String value) {
        _setOption(category, name, value);
    }

    private native void _setOption(int category, String name, String value);

    /**
     * Sets a numeric native player option in the given category.
     */
    public void setOption(int category, String name, long value) {
        _setOption(category, name, value);
    };
    private native void _setOption(int category, String name, long value);

    /*
     * Copies the current video frame into the given bitmap.
     */
    public native boolean _takeScreenShot(Bitmap screenShot);
    /**
     * The return value comes from the native copy into the given bitmap.
     */
    public boolean takeScreenShot(Bitmap screenShot) {
        return _takeScreenShot(screenShot);
    }

    public static final int FFP_PROP_INT64_VIDEO_DECODER = 20003;
    public static final int FFP_PROP_INT64_PKT_TOTAL_SIZE = 20004;
    public static final int FFP_PROPV_DECODER_UNKNOWN = 0;
    public static final int FFP_PROPV_DECODER_AVCODEC = 1;
    public static final int FFP_PROPV_DECODER_MEDIACODEC = 2;
    public static final int FFP_PROPV_DECODER_VIDEOTOOLBOX = 3;
    /**
     * get current video decoder type, one of the FFP_PROPV_DECODER_* values
     */
    public int getVideoDecoder() {
        // Uses the same config getter with property id 20003. The result is one of the
        // FFP_PROPV_DECODER_* values, with 0 meaning unknown.
        return (int)_getConfig(FFP_PROP_INT64_VIDEO_DECODER, 0);
    }

    /**
     * get the total size of the packets read from the stream so far
     */
    public long getReadPktSizeCount() {
        // Property 20004, a running byte count that defaults to 0.
        return _getConfig(FFP_PROP_INT64_PKT_TOTAL_SIZE, 0);
    }

    public static class DefaultMediaCodecSelector implements MediaCodecSelector {
        public static final DefaultMediaCodecSelector DEFAULT = new DefaultMediaCodecSelector();

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public String selectCodec(IMediaPlayer mp, String mime, int profile, int level) {
            // MediaCodecList.getCodecCount and getCodecInfoAt need Jelly Bean; on earlier releases
            // no codec name is returned.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                return null;

            if (TextUtils.isEmpty(mime))
                return null;
            String selectedCodecName = null;
            Log.i(TAG, String.format(Locale.US, "onSelectCodec: mime=%s, profile=%d, level=%d", mime, profile, level));
            ArrayList<CodecCandidate> candidateArray = new ArrayList<>();
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                Log.d(TAG, String.format(Locale.US, "  found codec: %s", codecInfo.getName()));
                if (codecInfo.isEncoder())
                    continue;
                String[] types = codecInfo.getSupportedTypes();
                if (types == null)
                    continue;

                for(String type : types) {
                    if (TextUtils.isEmpty(type))
                        continue;

                    Log.d(TAG, String.format(Locale.US, "    mime: %s", type));
                    // The MIME match ignores case, so "video/AVC" still matches "video/avc".
                    if (!type.equalsIgnoreCase(mime))
                        continue;

                    CodecCandidate candidate = CodecCandidate.createCandidate(codecInfo, mime);
                    if (candidate == null)
                        continue;

                    candidateArray.add(candidate);

                    Log.i(TAG, String.format(Locale.US, "candidate codec: %s rank=%d", codecInfo.getName(), candidate.rank));
                    candidate.setMimeType(mime);
                }
            }

            if (candidateArray.isEmpty()) {
                // do nothing
            } else {
                // pick the highest rank
                CodecCandidate bestCandidate = candidateArray.get(0);
                for (CodecCandidate candidate : candidateArray) {
                    // Strictly greater, so on equal rank the codec listed first wins.
                    if (candidate.rank > bestCandidate.rank) {
                        bestCandidate = candidate;
                    }
                }
                // A best rank below 600 is rejected and null is returned, the same result as
                // finding no candidate at all.
                if (bestCandidate.rank < 600) {
                    Log.w(TAG, String.format(Locale.US, "unaccetable codec: %s", bestCandidate.codecInfo.getName()));
                } else {
                    Log.i(TAG, String.format(Locale.US, "selected codec: %s rank=%d", bestCandidate.codecInfo.getName(), bestCandidate.rank));
                    selectedCodecName = bestCandidate.codecInfo.getName();
                }
            }

            return selectedCodecName;
        }
    }

    /**
     * Returns the name of the decoder to use, or null to leave the choice to the native player.
     */
    public interface MediaCodecSelector {
        public String selectCodec(IMediaPlayer mp, String mimeType, int profile, int level);
    }

    public void setOnMediaCodecSelectListener(MediaCodecSelector listener) {
        mOnMediaCodecSelectListener = listener;
    }

    @Override
    public void resetListeners() {
        super.resetListeners();
        mOnMediaCodecSelectListener = null;
    }

    /**
     * Called from native code to choose a decoder. It returns null when the reference is not a
     * WeakReference, or the player has been collected. Without a listener,
     * DefaultMediaCodecSelector.DEFAULT decides.
     */
    private static String onSelectCodec(Object weakThiz, String mimeType, int profile, int level) {
        if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
            return null;

        MTMediaPlayer player = (MTMediaPlayer) ((WeakReference) weakThiz).get();
        if (player == null)
            return null;

        MediaCodecSelector onMediaCodeSelector = player.mOnMediaCodecSelectListener;
        if (onMediaCodeSelector == null)
            onMediaCodeSelector = DefaultMediaCodecSelector.DEFAULT;

        return onMediaCodeSelector.selectCodec(player, mimeType, profile, level);
    }
}
