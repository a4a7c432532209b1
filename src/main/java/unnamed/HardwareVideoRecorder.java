/*
 * Records preview frames and microphone PCM into one MP4 through an H.264 and an AAC MediaCodec
 * feeding a single MediaMuxer. startRecording builds the muxer and encoders. After that,
 * onPreviewFrame and onAudioData each queue input and drain output on their caller's thread, and
 * samples produced before every track exists wait in pendingSamples. stopRecording ends intake,
 * then finishRecording, on a thread of its own, flushes the encoders, stops the muxer and releases
 * everything. All shared state is guarded by lock, and listeners are called on the main thread.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Bundle;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Records the camera's preview frames (NV21) and the microphone PCM with the platform encoders
 * (MediaCodec H.264 and AAC) into an MP4 (MediaMuxer). Frame times go through the take's time
 * stamper (skip windows or speed curve) and are divided by the record speed; the audio processor
 * gets the same settings. A recording stops by itself when the video reaches the maximum duration.
 */
public class HardwareVideoRecorder extends MTVideoRecorder implements MTAudioProcessor.AudioDataListener {
    private static final String TAG = "HardwareVideoRecorder";
    /**
     * Wait in microseconds used only while ending a stream. During recording, drain polls with 0
     * so frame callbacks do not block.
     */
    private static final long TIMEOUT_US = 10000L;

    private final MTVideoRecorder.RecordListener listener;
    private final MTVideoRecorder.RecordListenerAdapter secondaryListener;
    private MTAudioProcessor audioProcessor;

    /**
     * Guards all the state below, which the frame callback, the audio callback, stopRecording and
     * the stop thread all touch.
     */
    private final Object lock = new Object();
    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    private MediaMuxer muxer;
    /**
     * Each track index stays -1 until its encoder reports an output format.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    /**
     * Set when a video sample reaches the muxer; without it a finished take counts as not saved.
     */
    private boolean videoWritten;
    private final ArrayList<PendingSample> pendingSamples = new ArrayList<>();
    /**
     * recording means frames and audio are accepted; stopping means finishRecording has not yet
     * completed. startRecording refuses both states, and isRecording reports either.
     */
    private boolean recording;
    private boolean stopping;
    private String videoPath;
    private int frameWidth;
    private int frameHeight;
    /**
     * Reused NV12 frame, reallocated only when the frame size changes.
     */
    private byte[] frameBuffer;
    private float speed = 1f;
    private LongTransformer timeStamper;
    private long maxRecordTime;
    /**
     * System.nanoTime of the first frame of the take, or -1 before it; every frame time is
     * measured from it.
     */
    private long videoStartNs = -1;
    private long videoTime;
    /**
     * PCM bytes queued so far; audio times are derived from this count, not from the clock.
     */
    private long audioBytes;
    private int audioSampleRate;
    private int audioChannels;

    public HardwareVideoRecorder(MTVideoRecorder.MTVideoRecorderBuilder builder) {
        listener = builder.listener;
        secondaryListener = builder.listenerAdapter;
    }

    @Override
    protected void setContainer(CameraContainer container, Bundle savedInstanceState) {
        super.setContainer(container, savedInstanceState);
        audioProcessor = findComponent(MTAudioProcessor.class);
        if (audioProcessor != null) {
            audioProcessor.addAudioDataListener(this);
        }
    }

    @Override
    public void startRecording(RecordParams params) {
        MTCamera camera = getCamera();
        MTCamera.CameraInfo cameraData = getCameraData();
        synchronized (lock) {
            // A start while recording, while still finishing, or without a running preview is
            // ignored with no listener call.
            if (recording || stopping || cameraData == null || camera == null || !camera.isPreviewing()) {
                return;
            }
            MTCamera.PreviewSize previewSize = cameraData.getPreviewSize();
            if (previewSize == null) {
                return;
            }
            frameWidth = previewSize.width;
            frameHeight = previewSize.height;
            speed = params.getRecordSpeed();
            maxRecordTime = params.getMaxOutputVideoDuration();
            timeStamper = createTimeStamper(params);
            videoPath = buildVideoPath(params.getVideoDir(), params.getVideoName());
            boolean withAudio = params.getRecordAudio() && audioProcessor != null && audioProcessor.isRecording();
            try {
                muxer = new MediaMuxer(videoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                muxer.setOrientationHint(getVideoRotation(cameraData, params.getOrientation()));
                MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, frameWidth, frameHeight);
                videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
                // Without a configured bitrate, width*height*4 bits per second is used: 1280x720
                // gives 3,686,400.
                videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, params.getVideoBitrate() > 0 ? params.getVideoBitrate() : frameWidth * frameHeight * 4);
                videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                // The I-frame interval is in seconds, so there is one key frame per second.
                videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                videoEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                videoEncoder.start();
                if (withAudio) {
                    audioSampleRate = audioProcessor.getSampleRate();
                    // Stereo input gives two channels; any other channel config is encoded as
                    // mono.
                    audioChannels = audioProcessor.getChannelConfig() == MTAudioProcessor.ChannelConfig.CHANNEL_IN_STEREO ? 2 : 1;
                    MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, audioSampleRate, audioChannels);
                    audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, params.getAudioBitrate() > 0 ? params.getAudioBitrate() : 128000);
                    audioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                    audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    audioEncoder.start();
                    audioProcessor.setSpeedAndPitch(speed, params.getRecordAudioPitch());
                    MTVideoRecorder.TimeStamper curve = params.getTimeStamper();
                    if (curve != null) {
                        audioProcessor.setTimeStamper(maxRecordTime, curve.getControlX1(), curve.getControlY1(),
                                curve.getControlX2(), curve.getControlY2());
                        audioProcessor.enableSkip();
                    }
                    audioProcessor.setSkipTimes(params.getSkipTimes());
                    audioProcessor.setMuted(false);
                    audioProcessor.resumeRecord();
                }
            } catch (Exception e) {
                CameraLog.logError(TAG, "Failed to start record: " + e.getMessage());
                // Any setup failure releases whatever was created and reports UNKNOWN. recording
                // stays false, so the take never starts.
                releaseEncoders();
                notifyError(ErrorCode.UNKNOWN);
                return;
            }
            // Per-take state is reset only after setup has succeeded, so no track index or pending
            // sample from an earlier take carries over.
            videoTrack = -1;
            audioTrack = -1;
            muxerStarted = false;
            videoWritten = false;
            pendingSamples.clear();
            videoStartNs = -1;
            videoTime = 0;
            audioBytes = 0;
            recording = true;
        }
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordStart3();
                }
                if (secondaryListener != null) {
                    secondaryListener.onRecordStart3();
                }
            }
        });
    }

    /**
     * Skip frames drops the frames inside its windows and closes the gaps; fast to slow moves the
     * times along its curve over the take's length.
     */
    private LongTransformer createTimeStamper(RecordParams params) {
        // Non-empty skip windows take priority over a curve. With neither, the stamper is null and
        // frame times are used as measured.
        if (params.getSkipTimes() != null && !params.getSkipTimes().isEmpty()) {
            return new SkipTimeStamper(params.getSkipTimes());
        }
        MTVideoRecorder.TimeStamper curve = params.getTimeStamper();
        if (curve == null) {
            return null;
        }
        InterpolatedTimeStamper stamper = new InterpolatedTimeStamper(params.getMaxOutputVideoDuration());
        stamper.setCurve(curve.getControlX1(), curve.getControlY1(), curve.getControlX2(), curve.getControlY2());
        return stamper;
    }

    /**
     * The rotation the player applies: the camera's, corrected by the display rotation (the front
     * camera is mirrored) and by a requested output orientation.
     */
    private int getVideoRotation(MTCamera.CameraInfo cameraData, int orientation) {
        int displayOrientation = getRotation();
        int rotation;
        if (cameraData.getFacing() == MTCamera.Facing.FRONT) {
            // A back camera at 90 with display 0 gives 90. A front camera at 270 with display 90
            // gives (270-90+360)%360 = 180.
            rotation = (cameraData.getOrientation() - displayOrientation + 360) % 360;
        } else {
            rotation = (cameraData.getOrientation() + displayOrientation) % 360;
        }
        // -1 means no orientation was requested. Otherwise, for rotation 90, orientation 0 and
        // display 0: (0-90+360)%360 = 270, then 270+360-0 = 630, and (90+630)%360 = 0.
        if (orientation != -1) {
            rotation = (rotation + ((orientation - 90 + 360) % 360 + 360 - displayOrientation)) % 360;
        }
        return rotation;
    }

    @Override
    protected void onPreviewFrame(byte[] data) {
        super.onPreviewFrame(data);
        final long progress;
        synchronized (lock) {
            // A frame shorter than a full NV21 frame of the configured size is dropped, as is any
            // frame outside a recording.
            if (!recording || data == null || data.length < frameWidth * frameHeight * 3 / 2) {
                return;
            }
            long now = System.nanoTime();
            // The clock starts at the first frame that arrives while recording, even if the
            // stamper then rejects that frame.
            if (videoStartNs < 0) {
                videoStartNs = now;
            }
            long frameNs = now - videoStartNs;
            if (timeStamper != null && !timeStamper.accepts(frameNs)) {
                return;
            }
            // A frame 2,000,000,000 ns in, with no stamper and speed 2, becomes 2,000,000 us / 2 =
            // 1,000,000 us, so speed 2 halves the output duration.
            long presentationUs = (long) ((timeStamper != null ? timeStamper.transform(frameNs) : frameNs) / 1000L / speed);
            // If no input buffer is free, the frame is not queued, but its time still counts as
            // progress.
            int index = videoEncoder.dequeueInputBuffer(0);
            if (index >= 0) {
                ByteBuffer input = videoEncoder.getInputBuffer(index);
                input.clear();
                input.put(toNv12(data));
                videoEncoder.queueInputBuffer(index, 0, frameWidth * frameHeight * 3 / 2, presentationUs, 0);
            }
            // Output is drained after every frame, without waiting, so the encoder's output
            // buffers are freed for further input.
            drain(videoEncoder, false, true);
            progress = presentationUs / 1000L;
            videoTime = progress;
        }
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(progress);
                }
                if (secondaryListener != null) {
                    secondaryListener.onProgress(progress);
                    secondaryListener.onFrameTimestamp(progress);
                }
            }
        });
        // progress is output time in ms, so at speed 2 the limit is reached after about twice as
        // much real time.
        if (progress >= maxRecordTime) {
            stopRecording();
        }
    }

    /**
     * The encoder takes the chroma as U, V pairs (NV12); the camera gives V, U (NV21).
     */
    private byte[] toNv12(byte[] nv21) {
        int ySize = frameWidth * frameHeight;
        int size = ySize * 3 / 2;
        if (frameBuffer == null || frameBuffer.length != size) {
            frameBuffer = new byte[size];
        }
        System.arraycopy(nv21, 0, frameBuffer, 0, ySize);
        // After the Y plane, chroma bytes are swapped in pairs: for a 4x2 frame, ySize is 8 and
        // size is 12, and bytes 8..11 change from V0 U0 V1 U1 to U0 V0 U1 V1.
        for (int i = ySize; i + 1 < size; i += 2) {
            frameBuffer[i] = nv21[i + 1];
            frameBuffer[i + 1] = nv21[i];
        }
        return frameBuffer;
    }

    @Override
    public void onAudioData(byte[] audioBuffer, int len, int maxLen) {
        synchronized (lock) {
            if (!recording || audioEncoder == null || len <= 0) {
                return;
            }
            // Audio time comes from FlyEncoder.bytesToUs over the bytes queued so far, so it
            // advances only as data is queued.
            long presentationUs = FlyEncoder.bytesToUs((int) audioBytes, 2, audioSampleRate, audioChannels);
            int index = audioEncoder.dequeueInputBuffer(0);
            if (index >= 0) {
                ByteBuffer input = audioEncoder.getInputBuffer(index);
                input.clear();
                // A chunk larger than the input buffer is cut to the space left, and only the
                // bytes taken are added to audioBytes.
                int size = Math.min(len, input.remaining());
                input.put(audioBuffer, 0, size);
                audioEncoder.queueInputBuffer(index, 0, size, presentationUs, 0);
                audioBytes += size;
            }
            drain(audioEncoder, false, false);
        }
    }

    @Override
    public void onRecordStart2() {
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onRecordError2() {
    }

    /**
     * Writes what the encoder has finished to the muxer; with endOfStream it waits for the end.
     * Samples that come before the muxer has all its tracks are kept until it starts.
     */
    private void drain(MediaCodec encoder, boolean endOfStream, boolean video) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            // During recording this polls without waiting and returns on TRY_AGAIN_LATER. At end
            // of stream it waits TIMEOUT_US per try and loops until the end-of-stream buffer
            // arrives.
            int index = encoder.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (video) {
                    videoTrack = muxer.addTrack(encoder.getOutputFormat());
                } else {
                    audioTrack = muxer.addTrack(encoder.getOutputFormat());
                }
                // MediaMuxer must have all its tracks before it starts and takes no more tracks
                // afterwards. With audio, the start therefore waits for both formats, and the held
                // samples are then written in arrival order.
                if (videoTrack >= 0 && (audioEncoder == null || audioTrack >= 0)) {
                    muxer.start();
                    muxerStarted = true;
                    for (PendingSample sample : pendingSamples) {
                        writeSample(sample.video, sample.data, sample.info);
                    }
                    pendingSamples.clear();
                }
            } else if (index >= 0) {
                ByteBuffer output = encoder.getOutputBuffer(index);
                // Codec config data is not written as a sample; the muxer takes it from the track
                // format.
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0) {
                    // Position and limit frame the valid bytes, which both writeSampleData and the
                    // PendingSample copy read.
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    if (muxerStarted) {
                        writeSample(video, output, info);
                    } else {
                        // The output buffer goes back to the encoder just below, which is why the
                        // pending sample copies its bytes.
                        pendingSamples.add(new PendingSample(video, output, info));
                    }
                }
                encoder.releaseOutputBuffer(index, false);
                // The end-of-stream flag ends the loop in waiting mode as well.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void writeSample(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
        muxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
        // Only video samples set the flag; audio samples leave it unchanged.
        videoWritten |= video;
    }

    /**
     * The encoders are finished on a thread of their own; the listeners hear of it on the main
     * thread.
     */
    @Override
    public void stopRecording() {
        synchronized (lock) {
            if (!recording) {
                return;
            }
            if (audioProcessor != null) {
                // The audio the tempo still holds goes into the take; the next take starts
                // without its settings.
                audioProcessor.releaseTempo();
            }
            recording = false;
            // Clearing recording stops new frames and audio at once, and stopping keeps
            // startRecording out until finishing is done.
            stopping = true;
        }
        // The waiting drain runs off the caller's thread, which may be the frame callback itself,
        // since onPreviewFrame calls stopRecording.
        new Thread(new Runnable() {
            @Override
            public void run() {
                finishRecording();
            }
        }, "HardwareVideoRecorderStopThread").start();
    }

    private void finishRecording() {
        boolean saved;
        final String path;
        final boolean reachedMax;
        synchronized (lock) {
            try {
                // Video is flushed first, then audio, each waiting for its encoder's final
                // buffers.
                endStream(videoEncoder, true);
                if (audioEncoder != null) {
                    endStream(audioEncoder, false);
                }
                // A take stopped before its first frame has no video: it is not saved.
                saved = muxerStarted && videoWritten;
                // Only a started muxer is stopped; an unstarted one is just released.
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (Exception e) {
                CameraLog.logError(TAG, "Failed to finish record: " + e.getMessage());
                saved = false;
            }
            // Runs on both the saved and failed paths, and also clears the pending samples.
            releaseEncoders();
            if (!saved) {
                // What the take wrote (audio alone) goes, so the error path drops its entry.
                new File(videoPath).delete();
            }
            if (audioProcessor != null) {
                audioProcessor.pauseRecord();
            }
            path = videoPath;
            // True when the last frame's output time reached the limit.
            reachedMax = videoTime >= maxRecordTime;
            // stopping is cleared last, still under the lock, so a new start gets in only after
            // the file is closed.
            stopping = false;
        }
        if (saved) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onRecordFinished(path, reachedMax);
                    }
                    if (secondaryListener != null) {
                        secondaryListener.onRecordFinished(path, reachedMax);
                    }
                }
            });
        } else {
            // Every unsaved take is reported with this code, including one that failed while
            // finishing.
            notifyError(ErrorCode.STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE);
        }
    }

    private void endStream(MediaCodec encoder, boolean video) {
        // An empty input buffer flagged END_OF_STREAM makes the encoder flush. If no input buffer
        // frees up within TIMEOUT_US, the drain is skipped.
        int index = encoder.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            encoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(encoder, true, video);
        }
    }

    /**
     * Each object is null-checked, so this also works after a partial setup, and all fields end as
     * null for the next take.
     */
    private void releaseEncoders() {
        if (videoEncoder != null) {
            videoEncoder.release();
            videoEncoder = null;
        }
        if (audioEncoder != null) {
            audioEncoder.release();
            audioEncoder = null;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
        muxerStarted = false;
        pendingSamples.clear();
    }

    private void notifyError(final ErrorCode error) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(error);
                }
                if (secondaryListener != null) {
                    secondaryListener.onError(error);
                }
            }
        });
    }

    @Override
    public boolean isRecording() {
        synchronized (lock) {
            // Stays true while the stop thread is finishing, so callers see one busy state until
            // the file is complete.
            return recording || stopping;
        }
    }

    /**
     * An encoded sample, copied, that waits for the muxer to start.
     */
    private static class PendingSample {
        final boolean video;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

        PendingSample(boolean video, ByteBuffer output, MediaCodec.BufferInfo outputInfo) {
            this.video = video;
            // Copies the bytes between the output buffer's position and limit into a heap buffer
            // flipped for reading. The info's offset becomes 0 because the copy starts at the
            // front.
            data = ByteBuffer.allocate(outputInfo.size);
            data.put(output);
            data.flip();
            info.set(0, outputInfo.size, outputInfo.presentationTimeUs, outputInfo.flags);
        }
    }
}
