/*
 * Receives face rectangle updates and reports detection timing. startDetect stamps a start time
 * and clears both marks. After that, the first material mark and the first non-empty face list
 * each fire the callback once and record a timestamp. Marks are ignored until a callback is set
 * and startDetect has run. The log text gives each event's delay from the start in milliseconds.
 */
package com.renvozo.partynow.videotool.app.camera.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import unnamed.FaceDetectionManager;

public class FaceView extends View implements FaceDetectionManager.FaceRectListener {
    private static final String logTag = FaceView.class.getSimpleName();

    private FaceDetectCallback callback;

    private long startTime = -1;
    private long faceTime = -1;
    private long materialTime = -1;

    public FaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public FaceView(Context context) {
        this(context, null);
        init();
    }

    public FaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    @Override
    public void onFaceRectsChanged(List<Rect> rects) {
        // A null or empty list is ignored.
        if (rects != null && rects.size() > 0) {
            markFaceDetected();
        }
    }

    public String getFaceDetectLogInfo() {
        StringBuilder sb = new StringBuilder();
        // Both marks start at -1, so only events seen since the last startDetect are listed, e.g.
        // "检测到人脸时间:350".
        if (materialTime > 0) {
            sb.append("检测到素材时间:" + (materialTime - startTime) + "\n");
        }
        if (faceTime > 0) {
            sb.append("检测到人脸时间:" + (faceTime - startTime) + "\n");
        }
        return sb.toString();
    }

    public void startDetect() {
        startTime = System.currentTimeMillis();
        faceTime = -1;
        materialTime = -1;
    }

    public void markMaterialDetected() {
        // A positive startTime means startDetect has run. The materialTime check fires this at
        // most once per start, and nothing is recorded without a callback.
        if (startTime > 0 && callback != null && materialTime <= 0) {
            materialTime = System.currentTimeMillis();
            callback.onMaterialDetected();
        }
    }

    private void markFaceDetected() {
        if (startTime > 0 && callback != null && faceTime <= 0) {
            faceTime = System.currentTimeMillis();
            callback.onFaceDetected();
        }
    }

    public void setFaceViewCallback(FaceDetectCallback callback) {
        this.callback = callback;
    }

    public interface FaceDetectCallback {
        void onMaterialDetected();

        void onFaceDetected();
    }
}
