/*
 * Chooses encoder settings by looking through Android's MediaCodecList, then creates a native
 * writer with them. Native code reports progress, completion and failure through @Keep callbacks,
 * which forward to the listener if one is set. startRecording, finishRecording, cancel and
 * setLiveVideoEncoding pass the current handle to native code. destroy releases the handle and
 * sets it to 0.
 */
package com.renvozo.gpuimagex;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.Keep;

import unnamed.NativeTarget;

public class MovieWriter implements NativeTarget {

    public interface MovieWriterListener {
        void onRecordingProgress(MovieWriter movieWriter, double progress);

        void onRecordingCompleted(MovieWriter movieWriter);

        void onRecordingFailed(MovieWriter movieWriter, int errorCode);
    }

    private long nativeWriter = 0;

    private MovieWriterListener listener = null;

    /**
     * The chosen color format and bitrate mode are passed to native init as plain ints.
     */
    public MovieWriter(String path, int width, int height, long bitRate, int outputOrientation) {
        // -1 means no bitrate mode was chosen, and 0 means no color format was chosen; both stay
        // that way on API 19 and below.
        int bitrateMode = -1;
        int color = 0;
        if (Build.VERSION.SDK_INT > 19) {
            MediaCodecInfo codecInfo = null;
            int count = MediaCodecList.getCodecCount();
            for (int i = 0; i < count; i++) {
                if (codecInfo != null) {
                    break;
                }
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                if (info.isEncoder()) {
                    String[] types = info.getSupportedTypes();
                    for (String type : types) {
                        if (type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                            codecInfo = info;
                            break;
                        }
                    }
                }
            }
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // Only on API 22 and above. CQ is preferred, then CBR, then VBR, giving 0, 1 or 2. For
            // example, an encoder that supports only CBR and VBR gives 1. If none is supported, -1
            // is kept.
            if (Build.VERSION.SDK_INT > 21) {
                MediaCodecInfo.EncoderCapabilities encoderCapabilities = capabilities.getEncoderCapabilities();
                if (encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)) {
                    bitrateMode = 0;
                } else if (encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)) {
                    bitrateMode = 1;
                } else if (encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)) {
                    bitrateMode = 2;
                }
            }
            // Takes the first YUV420 planar or semi-planar format in the encoder's list order and
            // leaves the loop once color is nonzero.
            for (int i = 0; i < capabilities.colorFormats.length; i++) {
                switch (capabilities.colorFormats[i]) {
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                        color = capabilities.colorFormats[i];
                        break;
                }
                if (color != 0) {
                    break;
                }
            }
        }

        nativeWriter = init(path, width, height, bitRate, outputOrientation, color, bitrateMode);
    }

    public void setListener(MovieWriterListener listener) {
        this.listener = listener;
    }

    private native long init(String path, int width, int height, long bitRate, int outputOrientation, int colorFormat, int bitRateMode);

    @Override
    public long getNativeHandle() {
        return nativeWriter;
    }

    @Override
    public void destroy() {
        if (nativeWriter > 0) {
            dispose(nativeWriter);
            nativeWriter = 0;
        }
    }

    private native void dispose(long nativeWriter);

    //***** native call java

    @Keep
    private void onNativeMovieWriterRecordingAtTime(double progress) {
        if (listener != null) {
            listener.onRecordingProgress(this, progress);
        }
    }

    @Keep
    private void onNativeMovieWriterRecodingCompleted() {
        if (listener != null) {
            listener.onRecordingCompleted(this);
        }
    }

    @Keep
    private void onNativeMovieWriterRecodingFailed(int reason) {
        if (listener != null) {
            listener.onRecordingFailed(this, reason);
        }
    }

    private native void nativeStartRecoding(long nativeHandle);
    private native void nativeFinishRecoding(long nativeHandle);
    private native void cancelRecording(long nativeHandle);
    private native void setEncodingLiveVideo(long nativeHandle, boolean liveVideo);

    public void setLiveVideoEncoding(boolean enable) {
       // Forwards the current handle, which is 0 after destroy.
       setEncodingLiveVideo(nativeWriter, enable);
    }

    public void startRecording() {
        nativeStartRecoding(nativeWriter);
    }

    public void finishRecording() {
        nativeFinishRecoding(nativeWriter);
    }

    public void cancel() {
        cancelRecording(nativeWriter);
    }
}
