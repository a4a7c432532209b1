package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the cut's output file: an H.264 encoder fed through its input surface, and the source's
 * audio samples copied as they are. The file starts once the encoder reports its format (and the
 * audio track, when there is one, has been added).
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
class VideoMuxer {
    private static final String VIDEO_MIME = "video/avc";
    private static final long TIMEOUT_US = 10000;

    private final MediaCodec encoder;
    private final MediaMuxer muxer;
    private final Surface inputSurface;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private final boolean expectAudio;
    private final int rotation;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean started;

    VideoMuxer(Context context, int width, int height, int bitrate, File outFile, int rotation, int fps,
               TrackFormat audioFormat) throws IOException {
        this.expectAudio = audioFormat != null;
        this.rotation = rotation;
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps > 0 ? fps : 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType(VIDEO_MIME);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = encoder.createInputSurface();
        encoder.start();
        muxer = new MediaMuxer(outFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        muxer.setOrientationHint(rotation);
    }

    Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * 1 when the output carries the rotation as a hint, so frames are copied as decoded; 0 when
     * frames are drawn through the cut's transform.
     */
    int getCopyMode() {
        return rotation != 0 ? 1 : 0;
    }

    void addAudioTrack(MediaFormat format) {
        audioTrack = muxer.addTrack(format);
    }

    boolean isStarted() {
        return started;
    }

    void writeAudioSample(ByteBuffer data, MediaCodec.BufferInfo info) {
        data.position(info.offset);
        data.limit(info.offset + info.size);
        muxer.writeSampleData(audioTrack, data, info);
    }

    /**
     * Writes what the encoder has made; at the end of stream, ends the input and writes all.
     */
    void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        ByteBuffer[] outputs = encoder.getOutputBuffers();
        while (true) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputs = encoder.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                videoTrack = muxer.addTrack(encoder.getOutputFormat());
                if (!expectAudio || audioTrack >= 0) {
                    muxer.start();
                    started = true;
                }
            } else if (index >= 0) {
                ByteBuffer data = outputs[index];
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && started) {
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(videoTrack, data, bufferInfo);
                }
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    void release() {
        encoder.stop();
        encoder.release();
        inputSurface.release();
        if (started) {
            muxer.stop();
        }
        muxer.release();
    }
}
