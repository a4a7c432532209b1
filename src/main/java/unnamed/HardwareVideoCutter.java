/*
 * Cuts a time range out of a video file, optionally crops, scales, drops frames and overlays
 * watermarks, and writes the result with a hardware MediaCodec decoder whose Surface feeds a
 * renderer and a VideoMuxer. open reads the source metadata through a temporary VideoFilterEdit
 * and stores it in fields. cutVideo copies the CutConfig into fields, then blocks while EncodeTask
 * runs on its own thread: encodeHardware computes the output size and transform, seeks to a key
 * frame and sets up source, muxer, renderer and decoder, and transcodeLoop moves audio and video
 * into the muxer. If the hardware path throws, EncodeTask retries the whole cut with
 * VideoFilterEdit, using the static cutConfig, and the static softwareFallback flag tells cutVideo
 * who reports completion.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.renvozo.media.tools.editor.VideoFilterEdit;
import com.renvozo.media.tools.utils.KeyFremePtsExtractor;
import com.renvozo.media.tools.utils.debug.Logger;
import com.renvozo.media.tools.utils.system.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 硬编的方法
 * 根据设定的视频码率，分辨率等参数进行硬编
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class HardwareVideoCutter extends VideoCutter {

	private String inputPath;

	/**
	 * Duration in the same unit as CutConfig start and end times, which the encoding code
	 * multiplies by 1E6 to get microseconds; open treats 0 as a failed open.
	 */
	private double duration;
	private int videoWidth, videoHeight;
	private int rotation = 0;
	//源文件的宽和高
	private int sourceWidth, sourceHeight;
	//截取后的视频的宽和高
	private int cropWidth,cropHeight;
	//截取后视频左上角的坐标
	private int cropX,cropY;
	//短边缩放后的大小
	private int scaleSize;
	private String outputPath;
	/**
	 * Used with audioDurationUs in transcodeLoop's 90% end-of-stream test.
	 */
	private long videoDurationUs;
	private long audioDurationUs;
	private long videoBitrate;
	//输出的裁剪模式、帧率(小于1为原帧率)、半帧间隔、旋转角度
	private int cutMode;
	private float outputFrameRate;
	/**
	 * Half of one output frame period in microseconds, e.g. 25 fps gives 1e6/25/2 = 20000, and
	 * transcodeLoop advances kept frames by twice this, 40000.
	 */
	private long frameIntervalUs;
	private int outputRotation;
	//上一个保留帧的时间，丢帧时用
	private long lastFrameTimeUs;
	//测试开关：打开时直接走软编
	boolean softwareTest = false;


	private final int videoTrackType = 2;
	private final int audioTrackType = 1;
	/**
	 * Set by abort only while running; transcodeLoop checks it every iteration, and EncodeTask's
	 * watcher thread forwards it to the software editor.
	 */
	private boolean cancelled = false;
	private boolean running = false;
	private static final File externalStorageDir = Environment.getExternalStorageDirectory();
	/**
	 * Static, so every constructor call replaces the context seen by all instances and by the
	 * static EncodeTask code.
	 */
	private static Context appContext;
	/**
	 * Set true once the software path has run, set false after a hardware success; cutVideo reads
	 * it after the worker joins to decide whether it sends onFinish or onError itself.
	 */
	private static boolean softwareFallback = false;
	/**
	 * The last config passed to cutVideo, kept so the software fallback in EncodeTask can repeat
	 * the same cut.
	 */
	private static CutConfig cutConfig = null;
	/**
	 * Filled by computeOutputSize through computeTransform before decoding starts, then passed to
	 * every drawFrame call.
	 */
	private float[] transformMatrix = new float[16];
	private long frameCount = 0;
	private float frameRate = 0;
	//水印列表
	ArrayList<WatermarkOverlay> watermarks = new ArrayList<WatermarkOverlay>(2);
	/**
	 * Bit 0x01 marks audio end of stream and bit 0x02 video; once it equals trackMask, every track
	 * the file has is finished.
	 */
	private int eosFlags = 0;
	/**
	 * Records which tracks exist with the same bits, so a video-only file has trackMask 0x02 and
	 * the video end alone satisfies eosFlags == trackMask.
	 */
	private int trackMask = 0;
	/**
	 * Created in encodeHardware; EncodeTask drains and releases it after the hardware path returns
	 * or fails.
	 */
	VideoMuxer muxer;
	int fitMode, fitWidth, fitHeight;

	HardwareVideoCutter(Context context) {
		super();
		appContext = context;
		// The default bitrate, 4,000,000, which encodeHardware passes through getBitrate to the
		// VideoMuxer unless the caller changes it.
		HardwareVideoCutter.this.setBitrate(4000000);
	}

	@Override
	protected boolean open(String filePath) {
		// Reads all metadata through a throwaway VideoFilterEdit that is closed and released
		// before returning, so no reader stays open between open and cutVideo.
		boolean openResult = false;
		VideoCutter VideoFilterEdit = new VideoFilterEdit(appContext);
		if (!VideoFilterEdit.open(filePath)) {
			Logger.error("Open file error!");
		} else {
			rotation = VideoFilterEdit.getRotation();
			videoWidth = VideoFilterEdit.getVideoWidth();
			videoHeight = VideoFilterEdit.getVideoHeight();
			duration = VideoFilterEdit.getDuration();
			videoDurationUs = VideoFilterEdit.getVideoStreamDuration();
			audioDurationUs = VideoFilterEdit.getAudioStreamDuration();
			frameCount = VideoFilterEdit.getFrameCount();
			frameRate = VideoFilterEdit.getFrameRate();
			videoBitrate = VideoFilterEdit.getVideoBitrate();
			VideoFilterEdit.close();
			VideoFilterEdit.release();
			Logger.debug("Message : " + videoHeight + " : " + videoWidth + " : " + duration +" " + rotation);
			// A zero width, height or duration counts as failure, and inputPath is set only on
			// success, so the encoding code always reads a file that passed these checks.
			if (videoHeight == 0 || videoWidth == 0 || duration == 0) {
				return false;
			}
			this.inputPath = filePath;
			return true;
		}
		return openResult;
	}

	@Override
	protected void reset() {

	}

	@Override
	protected long getVideoStreamDuration() {
		return videoDurationUs;
	}

	@Override
	protected long getAudioStreamDuration() {
		return audioDurationUs;
	}

	@Override
	protected int getVideoWidth() {
		return videoWidth;
	}

	@Override
	protected int getVideoHeight() {
		return videoHeight;
	}

	@Override
	protected double getDuration() {
		return duration;
	}

	@Override
	protected int getRotation() {
		return rotation;
	}

	@Override
	protected int getShowWidth() {
		// Display width after rotation: a 1920x1080 stream rotated 90 reports 1080 here and 1920
		// from getShowHeight.
		return (rotation == 90 || rotation == 270) ? videoHeight : videoWidth;
	}

	@Override
	protected long getVideoBitrate() {
		return videoBitrate;
	}

	@Override
	protected long getFrameCount() {
		return frameCount;
	}

	@Override
	protected int getShowHeight() {
		return (rotation == 90 || rotation == 270) ? videoWidth : videoHeight;
	}

	@Override
	protected void abort() {
		// Has no effect while idle; during a cut the flag stops transcodeLoop at its next
		// iteration.
		if (running) {
			cancelled = true;
		}
	}

	@Override
	protected boolean isIdle() {
		return !running;
	}

	@Override
	public void release() {
	}

	/**
	 * Runs one cut on a worker thread started by runCodecTest and, in the software path, serves as
	 * the VideoFilterEdit listener, forwarding each callback to the owner's listener with the
	 * owner as the source.
	 */
	static class EncodeTask implements VideoCutter.CutListener, Runnable {
		private HardwareVideoCutter owner;
		private String path;
		private Throwable error;
		private double startTime, endTime;
		VideoCutter ffmpegEditor = null;
		/**
		 * 裁剪视频，重新编码
		 */
		private EncodeTask(HardwareVideoCutter owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			try {
				// The test switch throws straight into the catch block so the software path runs
				// without touching the hardware codec.
				if (owner.softwareTest) {
					throw new Throwable("TEST: Hardware to software");
				}
				owner.encodeHardware(path, startTime, endTime);
				// The final drain is skipped on cancel, but the muxer is always released so the
				// output file is closed.
				if(!owner.cancelled)
					owner.muxer.drainEncoder(true);
				owner.muxer.release();
				softwareFallback = false;
			} catch (Throwable e) {
				e.printStackTrace();
				// The muxer from the failed attempt is released and cleared before the software
				// path writes to the same output path.
				if (owner.muxer != null) {
					try {
						owner.muxer.release();
					} catch (Throwable t) {
						t.printStackTrace();
					}
					owner.muxer = null;
				}
				Log.e("VideoEditorHardware","Hardware encoder fail! Try to encode with FFmpeg!");
				boolean success = false;
				//如果硬编失败或测试开关打开的话，就采用软编
				if (!owner.cancelled) {
					ffmpegEditor = new VideoFilterEdit(appContext);
					ffmpegEditor.setListener(EncodeTask.this);
					boolean initSuccess = ffmpegEditor.open(owner.inputPath);
					// A one-element array lets this method clear the flag after the watcher
					// thread, which can only capture effectively final locals, has started.
					final boolean[] loop = {true};
					// The watcher polls every 30 ms and aborts the software editor once the owner
					// is cancelled; loop[0] is cleared before the interrupt, so it exits even if
					// the interrupt lands during sleep and clears the thread's interrupted status.
					final Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							while (!owner.cancelled && !Thread.interrupted() && loop[0]) {
								try {
									Thread.sleep(30);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							if (owner.cancelled) {
								try {
									ffmpegEditor.abort();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
					if (initSuccess) {
						thread.start();
						// The software cut runs synchronously on this worker thread and reports
						// progress and completion through this task's listener methods.
						success = ffmpegEditor.cut(cutConfig);
						if (!success) {
							Logger.error("VideoEditorAny cut fail! Please check media file format!");
						}
						// Set whether or not the cut succeeded, because the listener methods have
						// already reported the outcome and cutVideo must not report it a second
						// time.
						HardwareVideoCutter.softwareFallback = true;
					}
					loop[0] = false;
					thread.interrupt();
					if (initSuccess) {
						ffmpegEditor.close();
					}
				}
				// Without a successful software cut the output file is removed and the original
				// hardware error is kept for runCodecTest to rethrow.
				if (!success) {
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
					error = e;
				}
			}
		}

		public static void runCodecTest(HardwareVideoCutter owner, String path, double start, double end)
				throws Throwable {
			// Starts the task on a new thread and joins it, so the call blocks until the hardware
			// or software cut ends; an error is thrown only when the software path did not
			// succeed.
			EncodeTask task = new EncodeTask(owner);
			task.path = path;
			task.startTime = start;
			task.endTime = end;
			Thread thread = new Thread(task, "codec test");
			thread.start();
			thread.join();
			if (task.error != null) {
				throw task.error;
			}
		}

		@Override
		public void onStart(VideoCutter VideoCutter) {
			if (owner.getListener() != null) {
				owner.getListener().onStart(owner);
			}
		}

		@Override
		public void onProgress(VideoCutter VideoCutter, double progress, double length) {
			if (owner.getListener() != null) {
				// Caps the reported position at the length, e.g. a progress of 10.5 with a length
				// of 10 is sent as 10.
				if (progress > length) {
					progress = length;
				}
				owner.getListener().onProgress(owner, progress, length);
			}
		}

		@Override
		public void onFinish(VideoCutter VideoCutter) {
			if (owner.getListener() != null) {
				owner.getListener().onFinish(owner);
			}
			// The software editor is released only after the owner's listener has been told.
			if (ffmpegEditor != null) {
				ffmpegEditor.release();
			}
		}

		@Override
		public void onError(VideoCutter VideoCutter) {
			if (owner.getListener() != null) {
				owner.getListener().onError(owner);
			}
			if (ffmpegEditor != null) {
				ffmpegEditor.release();
			}
		}
	}

	/**
	 * 用硬编去裁剪视频
	 */
	@Override
	protected boolean cutVideo(CutConfig config) throws Exception {
		// Copies the config into fields, builds watermark overlays, clamps the end time, runs the
		// cut synchronously through EncodeTask, and judges success by whether the output file
		// exists.
		boolean result = false;
		// A null config returns false without throwing or firing callbacks.
		if (config == null) {
			return false;
		}
		// Stored first so a software fallback can repeat the cut with the same config.
		cutConfig = config;
		watermarks.clear();
		try {
			// The source size is taken from the config only when both values are positive,
			// otherwise from the rotated display size.
			if (config.sourceHeight > 0 && config.sourceWidth > 0) {
				sourceWidth = config.sourceWidth;
				sourceHeight = config.sourceHeight;
			} else {
				sourceWidth = getShowWidth();
				sourceHeight = getShowHeight();
			}
			// A crop of 0x0 means "no crop" and takes the resolved sourceWidth and sourceHeight
			// fields.
			if(config.cropWidth == 0 && config.cropHeight == 0){
				cropWidth = sourceWidth;
				cropHeight = sourceHeight;
			}else{
				cropWidth = config.cropWidth;
				cropHeight = config.cropHeight;
			}
			// Crop coordinates are in the display orientation; computeTransform maps them to the
			// stored frame on devices below API 21.
			cropX = config.cropX;
			cropY = config.cropY;
			outputPath = config.outputPath;
			//开始编辑
			if (getListener() != null)
				getListener().onStart(this);
			// Set after onStart, so abort does nothing before this point.
			running = true;
			cancelled = false;
			Logger.debug("ready to add watermark");
			//准备画水印
			for (CutConfig.Watermark originWatermarks : config.watermarks) {
				Logger.error("originWatermarks x " + originWatermarks.x + "y" + originWatermarks.y);
				WatermarkOverlay newWatermark = WatermarkOverlay.create(
						originWatermarks.bitmap,
						originWatermarks.x,
						originWatermarks.y,
						originWatermarks.width,
						originWatermarks.height,
						originWatermarks.start,
						originWatermarks.start + originWatermarks.duration);
				// These clip bounds are static on WatermarkOverlay and shared by every overlay;
				// with no watermarks they keep earlier values.
				WatermarkOverlay.clipStartTime = config.startTime;
				WatermarkOverlay.clipEndTime = config.endTime;
				watermarks.add(newWatermark);
			}
			//获取配置信息
			double endTime;
			// An end of 0 or past the duration means cut to the end: with a duration of 12.0, an
			// end of 0 or 15 gives 12.0, and an end of 8 gives 8.
			if (config.endTime > duration || config.endTime == 0) {
				endTime = duration;
			} else {
				endTime = config.endTime;
			}
			this.cutMode = config.getCutMode();
			this.fitMode = config.fitMode;
			this.fitWidth = config.fitWidth;
			this.fitHeight = config.fitHeight;
			this.scaleSize = config.getScaleSize();
			// A rate of 1 or less keeps the source rate; 15 gives frameIntervalUs = 1e6/15/2 =
			// 33333.
			if (config.getFrameRate() > 1) {
				//如果大于1说明设置了视频帧率
				this.outputFrameRate = config.getFrameRate();
				this.frameIntervalUs = (long) (1000000f / this.outputFrameRate / 2);
				//小于1的话说明没设置，仍然使用原视频的帧率
			}
			if(config.getRotation() > 0){
				this.outputRotation = config.getRotation();
			}
			// Blocks until the worker thread ends and throws the stored error when neither path
			// produced output.
			EncodeTask.runCodecTest(this, outputPath, config.startTime, endTime);
			result = new File(outputPath).exists();
			// After a software fallback the EncodeTask callbacks have already reported the
			// outcome, so only the hardware path reports it here.
			if (!softwareFallback && getListener() != null) {
				if (!cancelled) {
					getListener().onFinish(this);
				} else {
					getListener().onError(this);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			result = false;
			// Cancellation suppresses the exception so an aborted cut returns instead of throwing.
			if (!cancelled) {
				throw new Exception("Do cut video fail!");
			}
		} finally {
			// Throws when no file was written and the cut was not cancelled; otherwise clears
			// running and returns the result.
			if (!result && !cancelled) {
				throw new Exception("Do cut video fail!");//手动添加上挂掉点
			} else {
				running = false;
				return result;
			}
		}
	}

	@Override
	protected Bitmap getFrame(float frameTime) {
		// Always throws, since this class only cuts and does not extract single frames.
		throw new RuntimeException("Hardware video get video frame not support, Try software FFmpeg get video frame version");
	}

	@Override
	protected float getFrameRate() {
		return frameRate;
	}

	//输入输出初始化
	private void encodeHardware(String path, double startTime, double endTime) {
		//输入
		MediaCodec decoder = null;
		// Builds the hardware pipeline: output size and transform, key frame seek, track selection
		// and formats, muxer, renderer and decoder, then hands off to transcodeLoop; every
		// exception becomes an IllegalStateException and the decoder, renderer and source are
		// released in finally.
		SampleSource sampleSource = null;
		//音频和视频的track索引
		int[] trackIndices = {-1, -1};
		//缓冲区可以一直重用
		int[] out_width_height_rotation = new int[3];
		// One buffer reused for every format probe read below.
		SampleBuffer sampleBuffer = new SampleBuffer(0);
		SampleResult sampleResult = new SampleResult();
		FrameRenderer2 outputSurface = null;
		// Reset per run because the same instance can cut more than once.
		eosFlags = 0;
		trackMask = 0;
		muxer = null;
		//需要先获取编码后的文件大小
		computeOutputSize(out_width_height_rotation);
		//计算宽高比获取具体的宽度和高度
		long[] keyFremePtsArr = KeyFremePtsExtractor.getKeyFremePtsTimeList(inputPath);
		// trackPosition keeps the requested start while startPosition moves back to the key frame
		// at or before it; with key frames at 0, 2e6 and 4e6 and a start of 3.0 s, the loop stops
		// at i = 2 and startPosition becomes 2e6, and a start of 5.0 s uses the last key frame,
		// 4e6.
		long startPosition = (long) (1E6 * startTime);
		long trackPosition = (long) (1E6 * startTime);
		//遍历查找seek到有效的I帧位置
		if (keyFremePtsArr != null) {
			//如果I帧的个数为1 直接去读取
			if (keyFremePtsArr.length == 1) {
				startPosition = keyFremePtsArr[0];
			} else {
				if (trackPosition < keyFremePtsArr[keyFremePtsArr.length - 1]) {
					for (int i = 1; i < keyFremePtsArr.length; i++) {
						if (trackPosition >= keyFremePtsArr[i - 1] && trackPosition < keyFremePtsArr[i]) {
							startPosition = keyFremePtsArr[i - 1];
							break;
						}
					}
				} else {
					startPosition = keyFremePtsArr[keyFremePtsArr.length - 1];
				}
			}
		}
		// Rounding up to a multiple of 16 leaves 0 at 0, so this still catches a zero size.
		if (out_width_height_rotation[0] == 0 && out_width_height_rotation[1] == 0) {
			throw new IllegalStateException("Output video size is zero.! please check input !!");
		}
		int saveWidth = out_width_height_rotation[0];
		int saveHeight = out_width_height_rotation[1];
		// computeOutputSize always stores 0 here, so the muxer gets no rotation and orientation is
		// handled by the transform matrix.
		int rotate = out_width_height_rotation[2];
		try {
			File inputFile = new File(inputPath);
			if (!inputFile.canRead()) {
				throw new FileNotFoundException("Unable to read " + inputFile);
			}
			// prepare must succeed before track counts or formats can be read.
			sampleSource = new SampleSource(new DataSource(inputPath, null), 2);
			if (!sampleSource.prepare()) {
				throw new IllegalStateException("Input file sample source prepare fail!");
			}
			TrackFormat audioTrackFormat = null;
			TrackFormat srcVideoTrackFormat = null;
			int trackCount = sampleSource.getTrackCount();
			int needTrackCount = 2;   //Track总数
			//一个循环中找到音频和视频的track索引号
			for (int trackIndex = 0; trackIndex < trackCount && needTrackCount != 0; trackIndex++) {
				TrackInfo trackInfo = sampleSource.getTrack(trackIndex);
				boolean isVideo = trackInfo.mimeType.startsWith("video/");
				boolean isAudio = trackInfo.mimeType.startsWith("audio/");
				if (isVideo) {
					// Each enabled track starts at the key frame position, so decoding begins at a
					// frame the decoder can decode on its own.
					sampleSource.enableTrack(trackIndex, startPosition);
					//更新视频的Track索引-视频的格式
					trackIndices[0] = trackIndex;
					needTrackCount--;
					trackMask |= 0x02;
				} else if (isAudio) {
					sampleSource.enableTrack(trackIndex, startPosition);
					//更新音频的Track索引-音频的格式
					trackIndices[1] = trackIndex;
					needTrackCount--;
					trackMask |= 0x01;
					//mp3、amr格式的音频硬编无法处理，交由软编
					if (trackInfo.mimeType.compareToIgnoreCase(MediaFormat.MIMETYPE_AUDIO_MPEG) == 0
							|| trackInfo.mimeType.compareToIgnoreCase(MediaFormat.MIMETYPE_AUDIO_AMR_NB) == 0
							|| trackInfo.mimeType.compareToIgnoreCase(MediaFormat.MIMETYPE_AUDIO_AMR_WB) == 0) {
						throw new IllegalStateException("Unknown mime type 'audio/mpeg, 3gpp ,amr-wb Software encode replace Mediacodec!");
					}
				}
			}
			if (trackIndices[0] >= 0) {
				//得到基本的视频信息
				srcVideoTrackFormat = null;
				// Reads until the track's format arrives; data results are discarded into the
				// reused buffer, and an end result leaves the format null.
				do {
					int index = sampleSource.readData(trackIndices[0], startPosition, sampleResult, sampleBuffer, false);
					// -4: 读到格式信息, -1: 读取结束
					if (index == -4) {
						srcVideoTrackFormat = sampleResult.format;
					} else if (index == -1) {
						Log.d("VideoEditorHardware", "video track cannot found");
						break;
					}
				} while (srcVideoTrackFormat == null);
			}
			if (trackIndices[1] >= 0) {
				//得到基本的音频信息
				audioTrackFormat = null;
				do {
					int index = sampleSource.readData(trackIndices[1], startPosition, sampleResult, sampleBuffer, false);
					if (index == -4) {
						audioTrackFormat = sampleResult.format;
					} else if (index == -1) {
						Log.d("VideoEditorHardware", "Audio track cannot found");
						break;
					}
				} while (audioTrackFormat == null);
			}
			//输出
			File outFile = new File(path);
			// Any old output is deleted first, so the file's existence afterwards, which cutVideo
			// checks, reflects this run.
			if (outFile.exists()) {
				outFile.delete();
			}
			// Uses the configured rate when set, otherwise the source rate truncated to an int,
			// e.g. 29.97 becomes 29.
			final int fps = outputFrameRate > 0 ? (int) outputFrameRate : (int) this.frameRate;
			muxer = new VideoMuxer(appContext, saveWidth, saveHeight, (int) getBitrate(), outFile, rotate, fps, audioTrackFormat);
			Log.e("VideoEditorHardware", "saveWidth " + saveWidth + " saveHeight " + saveHeight + " outbitrate " + getBitrate() + " audioFormat " + audioTrackFormat);
			//如果有音轨的话
			if (audioTrackFormat != null) {
				muxer.addAudioTrack(audioTrackFormat.getMediaFormat());
			}
			//初始化出视频surface传递到encoder
			outputSurface = new FrameRenderer2(saveWidth, saveHeight, this);
			//输入
			//codec的配置
			decoder = MediaCodec.createDecoderByType(srcVideoTrackFormat.mimeType);
			decoder.configure(srcVideoTrackFormat.getMediaFormat(), outputSurface.getSurface(), null, 0);
			decoder.start();
			//////////////////////////////////////////////////////////////////////////////////////////////
			transcodeLoop(sampleSource, trackIndices, decoder, outputSurface, startTime, endTime);
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new IllegalStateException("ffCodec start fail!");
		} finally {
			// The muxer is not released here; EncodeTask releases it after the final drain.
			if (decoder != null) {
				decoder.stop();
				decoder.release();
				decoder = null;
			}
			if (outputSurface != null) {
				outputSurface.release();
				outputSurface = null;
			}
			if (sampleSource != null) {
				sampleSource.release();
				sampleSource.release();
				sampleSource = null;
			}
		}
	}

	/**
	 * 旋转矩阵
	 *
	 * @param matrix
	 * @param rot    - 旋转角度
	 */
	private void rotateMatrix(float[] matrix, int rot) {
		// Rotates in place about the z axis by rot degrees.
		Matrix.rotateM(matrix, 0, rot, 0, 0, 1);
	}

	private void computeTransform(int videoWidth, int videoHeight, float[] matrix, int rotation) {

		// Builds the matrix that maps the crop region onto the output frame; without a crop it
		// only scales and compensates rotation, and with a crop it converts the crop rectangle
		// into a scale and translation in normalized device coordinates.
		float sx = 1;
		float sy = 1;
		float tx = 0;
		float ty = 0;
		float sw, sh;
		float playerWidth, playerHeight;
		//源文件同裁剪后宽高都一样，不需要进行裁剪，如果分辨率不同的话要进行缩放
		if (cropX == 0 && cropY == 0 && cropWidth == getShowWidth() && cropHeight == getShowHeight()) {
			int tempRotation;
			if (matrix != null) {
				Matrix.setIdentityM(matrix, 0);
				if (cutMode == 1) {
					// From API 21 the rotation needs no compensation here, so tempRotation is 0
					// and neither rotation step runs.
					tempRotation = SystemUtils.SDK_AT_LEAST_21 ? 0 : rotation;
					if (tempRotation == 90 || tempRotation == 270) {
						rotateMatrix(matrix, -tempRotation); //因为已经旋转过了，所以得逆向转回来
						// Source 1920x1080 with no crop gives an output of 1920x1080 in mode 1, so
						// the scale is 1 on both axes.
						Matrix.scaleM(matrix, 0, (float) videoHeight / sourceHeight, (float) videoWidth / sourceWidth, 1f);
					} else {
						Matrix.scaleM(matrix, 0, (float) videoWidth / sourceWidth, (float) videoHeight / sourceHeight, 1f);
					}
				} else if (cutMode == 2) {
					tempRotation = SystemUtils.SDK_AT_LEAST_21 ? 0 : rotation;
					if (tempRotation == 90 || tempRotation == 270) {
						rotateMatrix(matrix, -tempRotation);
						// With crop 1920x1080 and scaleSize 720, mode 2 yields an output of
						// 1280x720, and videoHeight equals scaleSize, so the scale is 720/720 = 1.
						if (videoHeight == scaleSize) {
							Matrix.scaleM(matrix, 0, (float) videoHeight / scaleSize, (float) videoHeight / scaleSize, 1f);
						} else {
							Matrix.scaleM(matrix, 0, (float) videoWidth / scaleSize, (float) videoWidth / scaleSize, 1f);
						}
					} else {
						if (videoHeight != scaleSize) {
							Matrix.scaleM(matrix, 0, (float) videoWidth / scaleSize, (float) videoWidth / scaleSize, 1f);
						} else {
							Matrix.scaleM(matrix, 0, (float) videoHeight / scaleSize, (float) videoHeight / scaleSize, 1f);
						}
					}
				} else {
					tempRotation = rotation;
				}
			} else {
				tempRotation = rotation;
			}
			// On API 21 and above tempRotation is 0, so this rotation runs only below 21; after
			// the earlier rotation by -tempRotation, the scale then sits between two opposite
			// rotations.
			if (tempRotation == 90 || tempRotation == 270) {
				Matrix.rotateM(matrix, 0, rotation, 0, 0, 1);
			}
		} else {
			// A zero output size cannot give a ratio, so the matrix falls back to identity.
			if (videoWidth == 0 || videoHeight == 0 || matrix == null) {
				if (matrix != null) {
					Matrix.setIdentityM(matrix, 0);
					return;
				}
				return;
			}
			/**
			 * step 1. 算出缩放比
			 */
			//放大的比例（目标->原始）
			if ((videoWidth * 1.0f) / videoHeight > (cropWidth * 1.0f) / cropHeight) {
				//width大，所以辅助width的那条边放大
				playerWidth = cropWidth * videoHeight / cropHeight;
				sx = videoHeight;
				sx /= cropHeight;
				sy = sx;
			} else {
				playerHeight = cropHeight * videoWidth / cropWidth;
				float widthScale = (float) videoWidth / cropWidth;
				sx = getShowWidth() / cropWidth * widthScale;
				sy = playerHeight / cropHeight * (getShowHeight() / cropHeight);
			}
			/**
			 * step 2： 算出左上角的坐标比值
			 */
			float playerLX, playerLY, windowW, windowH, ww, wh;

			// From API 21 the crop rectangle is used as given; below 21 it is rotated into
			// stored-frame coordinates, e.g. rotation 90 on a 1080x1920 display with crop x=100,
			// y=200, w=500, h=600 gives left 200, top 1080-500-100 = 480 in a 1920x1080 window.
			if (SystemUtils.SDK_AT_LEAST_21) {
				//旋转会自动处理
				playerLX = cropX;
				playerLY = cropY;
				ww = cropWidth;
				wh = cropHeight;
				windowW = getShowWidth();
				windowH = getShowHeight();
			} else {
				if (rotation == 90) {
					ww = cropHeight;
					wh = cropWidth;
					playerLX = cropY;
					playerLY = getShowWidth() - cropWidth - cropX;
					windowW = getShowHeight();
					windowH = getShowWidth();
				} else if (rotation == 180) {
					ww = cropWidth;
					wh = cropHeight;
					playerLX = getShowWidth() - cropX - cropWidth;
					playerLY = getShowHeight() - cropY - cropHeight;
					windowW = getShowWidth();
					windowH = getShowHeight();
				} else if (rotation == 270) {
					ww = cropHeight;
					wh = cropWidth;
					playerLX = getShowHeight() - cropHeight - cropY;
					playerLY = cropX;
					windowW = getShowHeight();
					windowH = getShowWidth();
				} else {
					playerLX = cropX;
					playerLY = cropY;
					ww = cropWidth;
					wh = cropHeight;
					windowW = getShowWidth();
					windowH = getShowHeight();
				}
			}
			if (cutMode == 1) {
				final int tempRotation = SystemUtils.SDK_AT_LEAST_21 ? 0 : rotation;
				if (tempRotation == 90 || tempRotation == 270) {
					Matrix.scaleM(matrix, 0, sy / sourceHeight, sx / sourceWidth, 1f);
				} else {
					Matrix.scaleM(matrix, 0, sx / sourceWidth, sy / sourceHeight, 1f);
				}
			} else if (cutMode == 2) {
				final int tempRotation = SystemUtils.SDK_AT_LEAST_21 ? 0 : rotation;
				if (tempRotation == 90 || tempRotation == 270) {
					if (videoHeight == scaleSize) {
						Matrix.scaleM(matrix, 0, sy / scaleSize, sy / scaleSize, 1f);
					} else {
						Matrix.scaleM(matrix, 0, sx / scaleSize, sx / scaleSize, 1f);
					}
				} else {
					if (videoHeight == scaleSize) {
						Matrix.scaleM(matrix, 0, sx / scaleSize, sx / scaleSize, 1f);
					} else {
						Matrix.scaleM(matrix, 0, sy / scaleSize, sy / scaleSize, 1f);
					}
				}
			} else {
				Log.i("VideoEditorHardware", "normal model");
			}
			/**
			 * step 3. 算出坐标
			 */
			float gLX, gLY, gTY, gRX;
			// Maps the crop edges to the -1..1 range with y flipped; a window 1920 wide with left
			// 480 and width 960 gives gLX = -0.5 and gRX = 0.5, so sw = 0.5 and tx = 0.
			gLX = 2 * (playerLX / windowW) - 1;
			gRX = 2 * ((playerLX + ww) / windowW) - 1;
			gLY = -(2 * (playerLY / windowH) - 1);
			gTY = -(2 * ((playerLY + wh) / windowH) - 1);
			sw = (gRX - gLX) / 2;
			sh = (gLY - gTY) / 2;
			tx = -((gLX + gRX) / 2);
			ty = -((gTY + gLY) / 2);
			/**
			 * step 4 . 算出matrix
			 */
			Matrix.setIdentityM(matrix, 0);
			float[] translateMatrix = new float[16];
			float[] scaleMatrix = new float[16];
			Matrix.setIdentityM(translateMatrix, 0);
			Matrix.setIdentityM(scaleMatrix, 0);
			Matrix.translateM(translateMatrix, 0, tx, ty, 0);
			Matrix.scaleM(scaleMatrix, 0, 1 / sw, 1 / sh, 1f);
			Matrix.multiplyMM(matrix, 0, scaleMatrix, 0, translateMatrix, 0);
		}
	}
	/**
	 * 1. 首先求出原始的目标宽高
	 * 2. 求出目标放大到原视频的缩放比
	 * 3. 得到一个矩阵，以及宽高
	 */

	/**
	 * 计算出输出的视频宽和高，0表示宽，1表示高，2表示旋转
	 *
	 * @param out_width_height_rotation
	 */
	private void computeOutputSize(int[] out_width_height_rotation) {
		// 90 and 270 output rotations swap the source ratio; mode 1 with source 1920x1080 and crop
		// 1080x1080 has 1.78 > 1.0, so the height stays 1080 and the width is 1080 * 1.0 + 0.5
		// truncated to 1080.
		float inputRatio = (outputRotation == 90 || outputRotation == 270) ? (sourceHeight * 1.0f / sourceWidth) :
				(sourceWidth * 1.0f / sourceHeight);
		float playRatio = cropWidth * 1.0f / cropHeight;
		int outputWidth = this.sourceWidth;
		int outputHeight = this.sourceHeight;

		if (cutMode == 1) {
			if (inputRatio > playRatio) {
				//源文件的快，那么需要原始的高作为基准，乘于playRatio得到
				outputHeight = this.sourceHeight;
				outputWidth = (int) (this.sourceHeight * playRatio + 0.5f);
			} else {
				outputWidth = this.sourceWidth;
				outputHeight = (int) (outputWidth / playRatio + 0.5f);
			}
		} else if (cutMode == 2) {
			int outWidth, outHeight;
			// The shorter crop side is scaled to scaleSize: crop 1600x900 with scaleSize 720 gives
			// a height of 720 and a width of 720/900*1600 + 0.5, truncated to 1280.
			if (cropWidth > cropHeight) {
				outHeight = scaleSize;
				outWidth = (int) (scaleSize * 1.0f / cropHeight * cropWidth + 0.5f);
			} else {
				float playRatio2 = cropHeight * 1.0f / cropWidth;
				outWidth = scaleSize;
				outHeight = (int) (scaleSize * 1.0f / cropWidth * cropHeight + 0.5f);
			}
			outputWidth = outWidth;
			outputHeight = outHeight;
		}
		Log.i("VideoEditorHardware", "mVideoRotation " + rotation);
		// The transform uses the size before mode 1 resets it, so in mode 1 the encoded frame
		// keeps the source size and the matrix positions the cropped content inside it.
		computeTransform(outputWidth, outputHeight, transformMatrix, rotation);
		if (1 == cutMode) {
			outputWidth = this.sourceWidth;
			outputHeight = this.sourceHeight;
		}

		//h264编码之间宽和高必须是16的倍数
		outputWidth = (outputWidth + 15) / 16 * 16;
		outputHeight = (outputHeight + 15) / 16 * 16;

		out_width_height_rotation[0] = outputWidth;
		out_width_height_rotation[1] = outputHeight;
		out_width_height_rotation[2] = 0;
	}

	private static void logDebug(String log) {
		Log.d("VideoEditorHardware", log);
	}

	///////////////////////////////////////////////////////////// 音频处理///////////////////////////

	/**
	 * @param source   - 输入
	 * @param decoder  - codec解码
	 * @param renderer - 输出OutputSurface
	 */
	void transcodeLoop(SampleSource source, int[] trackIndices, MediaCodec decoder, FrameRenderer2 renderer, double startTime , double endTime) {
		/////////////////////////////// 视频
		ByteBuffer[] mDecInputBuffers = decoder.getInputBuffers();
		// A timeout of 0 makes every dequeue call non-blocking; each loop iteration reads one
		// audio sample, tries to queue one video sample and polls one decoder output, so audio and
		// video move into the muxer interleaved.
		final long TIMEOUT_USEC = 0;
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		boolean outputEOS = false;
		boolean decodeDone = false;
		int inputBufIndex = -1;
		int queuedCount = 0;
		long totalTime = 0;
		double audioProgress = 0;
		int count = 0;
		long lastVideoPtsUs = 0;
		/////////////////////////////// 音频
		double videoProgress = 0;
		MediaCodec.BufferInfo mAudioBufInfo = new MediaCodec.BufferInfo();
		ArrayList<SampleBuffer> mAudioSamples = new ArrayList<>(10);
		// Passed to every read so both tracks start from the same seek time.
		long seekTime = (long) (1E6 * startTime);
		SampleBuffer audioData = new SampleBuffer(2);
		audioData.allocate(2 * 1024);
		// Its data field is replaced with the decoder's input buffer before each video read.
		SampleBuffer buffer = new SampleBuffer(0);
		WatermarkOverlay[] watermarkArray = new WatermarkOverlay[watermarks.size()];
		watermarks.toArray(watermarkArray);
		lastFrameTimeUs = seekTime;
		int audioSampleCounter = 0;
		while (!decodeDone && !cancelled) {
			//读入音频数据，-3: 读到数据, -1: 读取结束
			int sourceTrackIndex = source.readData(trackIndices[1], seekTime, null, audioData, false);
			if (-3 == sourceTrackIndex) {
				//读取到音频的数据
				double audioTimeInSec = audioData.timeUs / 1E6;
				audioProgress = audioTimeInSec / endTime;
				// Audio outside the cut range is dropped and its buffer cleared for the next read.
				if (audioTimeInSec < startTime || audioTimeInSec > endTime) {
					((Buffer) audioData.data).clear();
				} else {
					// Until the muxer has started, samples are held in a list and a fresh buffer
					// is allocated each time, because the list keeps the old one; once started,
					// held samples are written in order before the current one.
					if (muxer.isStarted()) {
						for (SampleBuffer sample : mAudioSamples) {
							mAudioBufInfo.offset = 0;
							mAudioBufInfo.size = sample.size;
							mAudioBufInfo.flags = sample.flags;
							mAudioBufInfo.presentationTimeUs = sample.timeUs;
							muxer.writeAudioSample(sample.data, mAudioBufInfo);
						}
						if (mAudioSamples.size() > 0) {
							mAudioSamples.clear();
						}
						mAudioBufInfo.offset = 0;
						mAudioBufInfo.size = audioData.size;
						mAudioBufInfo.flags = audioData.flags;
						mAudioBufInfo.presentationTimeUs = audioData.timeUs;
						muxer.writeAudioSample(audioData.data, mAudioBufInfo);
						//读完数据一定要调用ByteBuffer#clear
						((Buffer) audioData.data).clear();
						audioSampleCounter++;
					} else {
						mAudioSamples.add(audioData);
						audioData = new SampleBuffer(2);
						audioData.allocate(2 * 1024);
					}
				}
			} else if (-1 == sourceTrackIndex) {
				// Audio ended; when every present track has ended, no more video is queued, and if
				// the last written audio time is under 10% of the audio duration, e.g. 1,000,000
				// us for 10 s, the file is rejected so EncodeTask falls back to software.
				eosFlags |= 0x01;
				Log.e("VideoEditorHardware", "Read Audio end");
				if (eosFlags == trackMask) {
					outputEOS = true;
					if (0.1 * audioDurationUs > mAudioBufInfo.presentationTimeUs) {
						Log.e("VideoEditorHardware", "audio  IllegalStateException, progress v: " + videoProgress + " a:" + audioProgress);
						throw new IllegalStateException("Illegal file!");
					}
				}
			}
			// At most one decoder input buffer is held, and its index is kept across iterations
			// until a sample is queued into it.
			if (inputBufIndex < 0 && !outputEOS) {
				inputBufIndex = decoder.dequeueInputBuffer(0);
				if (inputBufIndex >= 0) {
					final ByteBuffer inputBuf = mDecInputBuffers[inputBufIndex];
					buffer.data = inputBuf;
					((Buffer) buffer.data).clear();
				}
			}
			if (inputBufIndex >= 0) {
				int trackIndex = source.readData(trackIndices[0], seekTime, null, buffer, false);
				if (-3 == trackIndex && !outputEOS) {
					// The sample size is the buffer position, since readData leaves the buffer
					// unflipped.
					int size =  buffer.data.position();
					lastVideoPtsUs =  buffer.timeUs;
					decoder.queueInputBuffer(inputBufIndex, 0, size, lastVideoPtsUs, 0);
					videoProgress = lastVideoPtsUs / (1E6 * endTime);
					inputBufIndex = -1;
					queuedCount++;
				} else if (-1 == trackIndex) {
					// End of stream goes to the decoder once every track has ended, or once both
					// the last video and audio times are past 90% of their durations, e.g. 9.5e6 >
					// 9e6 for 10 s of video.
					eosFlags |= 0x02;
					boolean stopContral;
					if( eosFlags == trackMask){
						stopContral  = true;
					}else{
						stopContral = (lastVideoPtsUs > videoDurationUs * 0.9 && mAudioBufInfo.presentationTimeUs > audioDurationUs * 0.9) ? true : false;
					}
					if (stopContral) {
						Log.e("VideoEditorHardware", "video  stopContral " + (eosFlags == trackMask));
						decoder.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						outputEOS = true;
						inputBufIndex = -1;
					}
				}
			}
			if (!decodeDone) {
				int decoderStatus = decoder.dequeueOutputBuffer(info, TIMEOUT_USEC);

				if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
					// no output available yet
				} else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
					// not important for us, since we're using Surface
				} else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					MediaFormat newFormat = decoder.getOutputFormat();
				} else if (decoderStatus < 0) {
					logDebug("unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
				} else { // decoderStatus >= 0
					// The decoder's end-of-stream exits the loop at once, without rendering that
					// buffer.
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						decodeDone = true;
						break;
					}
					boolean doRender = (info.size != 0);
					if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					}
					// As soon as we call releaseOutputBuffer, the buffer will be forwarded
					// to SurfaceTexture to convert to a texture.  The API doesn't guarantee
					// that the texture will be available before the call returns, so we
					// need to wait for the onFrameAvailable callback to fire.
					if (!doRender && info.size == 0 && info.presentationTimeUs >= 0) {
						doRender = true;
					}
					long startWhen = System.nanoTime();
					decoder.releaseOutputBuffer(decoderStatus, doRender);
					if (doRender) {
						// This waits for the image and renders it after it arrives.
						renderer.awaitNewImage();
						// Send it to the encoder.
						double countTotalTime = endTime - startTime;
						double dd = info.presentationTimeUs / 1E6;
						// Frames decoded from the key frame before the start are discarded, and
						// the first frame past the end stops the loop.
						if (dd >= startTime && dd <= endTime) {
							//如果选择的视频帧率比源文件帧率小的话那么久需要丢到部分帧
							if (this.outputFrameRate > 0 && this.outputFrameRate < this.frameRate) {
								if (info.presentationTimeUs <= lastFrameTimeUs) {
									Log.i("VideoEditorHardware", "Drop frame");
									muxer.drainEncoder(false);
									continue;
								}
								lastFrameTimeUs += frameIntervalUs * 2;
								info.presentationTimeUs = lastFrameTimeUs;
							}
							boolean fitCopy = muxer.getCopyMode() == 1;
							renderer.drawFrame(fitCopy, info.presentationTimeUs, transformMatrix, watermarkArray);
							muxer.drainEncoder(false);
							totalTime += System.nanoTime() - startWhen;
							count++;
							if (getListener() != null) {
								// Progress is seconds since the cut start against the cut length.
								getListener().onProgress(this, dd - startTime, countTotalTime);
							}
						} else if (dd > endTime) {
							decodeDone = true;
						}
					}
				}
			}
		}
		//如果音轨还未写入
		if (audioSampleCounter == 0 && trackIndices[1] >= 0) {
			// write an extra empty packet of audio data.
			mAudioBufInfo.offset = 0;
			// When the file has an audio track but no audio sample was written, a single fixed
			// 325-byte sample at the seek time is added so the audio track is not empty.
			audioData.size = 325;
			mAudioBufInfo.size = audioData.size;
			audioData.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
			mAudioBufInfo.flags = audioData.flags;
			mAudioBufInfo.presentationTimeUs = (long) (seekTime);
			muxer.writeAudioSample(audioData.data, mAudioBufInfo);
			((Buffer) audioData.data).clear();
		}
		// Watermark overlays are released here, while the muxer is left for EncodeTask to drain
		// and release.
		for (WatermarkOverlay overlay : watermarkArray) {
			if (overlay != null)
				overlay.release();
		}
		// Average time per written frame, from output dequeue to encoder drain, in microseconds.
		if (count > 0) {
			Log.e("VideoEditorHardware", "Saving " + count + " frames took " + (totalTime / count / 1000) + " us per frame");
		}
	}
}
