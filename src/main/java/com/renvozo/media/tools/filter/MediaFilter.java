/*
 * Wraps a native filter object reached through a long handle: each operation method passes the
 * handle and this instance to the matching static MediaEditJNI method and returns its result
 * unchanged. The public constructor creates the native object and marks it owned; release()
 * deletes it only when owned and then zeroes the handle, with finalize calling release as a
 * fallback. VideoFilterEdit treats a negative setOutFileName result and a nonzero process result
 * as failure.
 */
package com.renvozo.media.tools.filter;

public class MediaFilter {
    /**
     * Zero means no object; an instance built with ownership false never has its object deleted by
     * release.
     */
    private transient long nativePtr;
    protected transient boolean memoryOwn;

	@Override
	protected void finalize() {
		release();
	}

    /**
     * Synchronized so an explicit call and the finalizer cannot both delete; memoryOwn is cleared
     * before the delete call.
     */
    public synchronized void release() {
        if(nativePtr != 0){
            if (memoryOwn) {
                memoryOwn = false;
                MediaEditJNI.delete_MediaFilter(nativePtr);
            }
            nativePtr = 0;
        }
    }

    /**
     * Takes an existing handle; the ownership flag decides whether release frees it.
     */
    protected MediaFilter(long nativeObject, boolean bMemoryOwn) {
        memoryOwn = bMemoryOwn;
        nativePtr = nativeObject;
    }

    public MediaFilter() {
        // Allocates the native object immediately, so every new MediaFilter owns one.
        this(MediaEditJNI.new_MediaFilter(), true);
    }

    public  int    init() { return MediaEditJNI.MediaFilter_init(nativePtr, this);
    }

    public  boolean    open(String inFile,long callbackptr) { return MediaEditJNI.MediaFilter_open(nativePtr, this,inFile,callbackptr);
    }

    public  void close() { MediaEditJNI.MediaFilter_close(nativePtr, this); }

    public  int process() { return MediaEditJNI.MediaFilter_process(nativePtr, this);
    }

    public  boolean abort() { return MediaEditJNI.MediaFilter_abort(nativePtr, this);
    }

    /**
     * The parameters named longitude and latitude receive the watermark start and duration from
     * VideoFilterEdit.addWatermark.
     */
    public  int    setWatermark(String watermarkFile, int xOffset, int yOffset,int width,int height ,float longitude,float latitude) { return MediaEditJNI.MediaFilter_setWatermark(nativePtr, this, watermarkFile, xOffset, yOffset,width,height, longitude,latitude);
    }

    public  int     setCropPos(int cropX, int cropY) { return MediaEditJNI.MediaFilter_setCropPos(nativePtr, this, cropX, cropY);
    }

    public  int    setCropResolution(int cropWidth, int cropHeight) { return MediaEditJNI.MediaFilter_setCropResolution(nativePtr, this, cropWidth, cropHeight);
    }

    public  int    setCropTime(float startTime, float endTime) { return MediaEditJNI.MediaFilter_setCropTime(nativePtr, this, startTime, endTime);
    }

    public  int    setOutFrameRate(float frameRate) { return MediaEditJNI.MediaFilter_setOutVideoFrameRate(nativePtr, this, frameRate);
    }

    /**
     * VideoFilterEdit passes 0, 0 here when a minimum edge is configured.
     */
    public  int    setOutResolution(int outWidth, int outHeight) { return MediaEditJNI.MediaFilter_setOutResolution(nativePtr, this, outWidth, outHeight);
    }

    public  int    setOutFileName(String outName) { return MediaEditJNI.MediaFilter_setOutFileName(nativePtr, this, outName);
    }

    public  int     getShowHeight() { return MediaEditJNI.MediaFilter_getMeidaShowHight(nativePtr, this);
    }

    public  int    getShowWidth() { return MediaEditJNI.MediaFilter_getMediaShowWidth(nativePtr, this);
    }

    public  int    getRealHeight() { return MediaEditJNI.MediaFilter_getMediaRealHight(nativePtr, this);
    }

    public  int   getRealWidth() { return MediaEditJNI.MediaFilter_getMediaRealWidth(nativePtr, this);
    }

    public  double   getDuration() { return MediaEditJNI.MediaFilter_getMediaDuration(nativePtr, this);
    }

    public  float    getAverageFrameRate() { return MediaEditJNI.MediaFilter_getAverFrameRate(nativePtr, this);
    }

    public  int    getRotate() { return MediaEditJNI.MediaFilter_getMediaRotate(nativePtr, this);
    }

    public  long     getVideoBitrate() { return MediaEditJNI.MediaFilter_getMediaVideoRate(nativePtr, this);
    }

    public  int     setScaleModel(int scaleMode, int outWidth, int outHeight, int needPad) { return MediaEditJNI.MediaFilter_setScaleModel(nativePtr, this, scaleMode, outWidth, outHeight, needPad);
    }

    public  int    setReverseMedia(int calpha) { return MediaEditJNI.MediaFilter_setReverseMedia(nativePtr, this, calpha);
    }

    /**
     * Callers read width[0] and height[0] after this call and use the return value as the byte
     * count to allocate.
     */
    public  int    getFrameRgbaSize(int[]  width, int[] height) { return MediaEditJNI.MediaFilter_getFrameRGBASize(nativePtr, this, width, height);
    }

    /**
     * imgData is expected to be sized from getFrameRgbaSize.
     */
    public  int   getFrameRgbaData(float time, byte[] imgData) { return MediaEditJNI.MediaFilter_getFrameRGBAData(nativePtr, this, time, imgData);
    }

    public  int setReverseInterval(float reverseStart, float reverseEnd) { return MediaEditJNI.MediaFilter_setReverseInterval(nativePtr, this, reverseStart, reverseEnd);
    }
    /**
     * Both stream durations come back as int and are widened to long when VideoFilterEdit stores
     * them.
     */
    public int getVideoStreamDuration(){return MediaEditJNI.MediaFilter_getVideoStreamDuration(nativePtr, this);}

    public int getAudioStreamDuration(){return MediaEditJNI.MediaFilter_getAudioStreamDuration(nativePtr, this);}

    public  int  setMinEdge(int minedge){ return MediaEditJNI.MediaFilter_setMinEage(nativePtr,this,minedge);}

}
