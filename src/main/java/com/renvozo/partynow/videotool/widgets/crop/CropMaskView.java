/*
 * Dims the whole view except a dashed-outline crop window, which the user can drag within the area
 * where the video is shown. The video rectangle is the video's aspect ratio fitted inside the view
 * and centred. The crop window either copies a preset rectangle or is the largest box of cropRatio
 * centred in the video rectangle. getCropRectForVideo maps the window back to video pixel
 * coordinates.
 */
package com.renvozo.partynow.videotool.widgets.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.R;
import unnamed.TransitionCompat;

/**
 * Description:视频裁剪带mask的View
 */
public class CropMaskView extends View {

    /**
     * Crop window in view coordinates; it is drawn, dragged and returned by getCropRectForWidget.
     */
    private RectF cropRect = new RectF();
    private Paint clearPaint = new Paint();
    private Paint strokePaint = new Paint();
    private int strokeColor = Color.rgb(109, 65, 255);
    private int strokeWidth = 4;

    private Paint maskPaint = new Paint();
    private int maskColor = Color.argb(128, 0, 0, 0);

    private RectF fullRect = new RectF();
    /**
     * Area the video occupies inside the view; it stays the full view until updateCropRect can
     * compute it.
     */
    private RectF videoRect = new RectF();
    private int viewWidth;
    private int viewHeight;

    private int videoWidth;
    private int videoHeight;
    /**
     * Width divided by height of the crop window; zero means unset and keeps updateCropRect from
     * doing anything.
     */
    private float cropRatio;
    private RectF presetCropRect;

    private float lastTouchX;
    private float lastTouchY;
    private boolean dragging;

    private CropMaskTouchListener callback;

    public CropMaskView(Context context) {
        this(context, null);
    }

    public CropMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CropMaskView);
            try {
                maskColor = typedArray.getColor(R.styleable.CropMaskView_maskColor, maskColor);
                strokeColor = typedArray.getColor(R.styleable.CropMaskView_strokeLineColor, strokeColor);
                strokeWidth = typedArray.getDimensionPixelOffset(R.styleable.CropMaskView_strokeLineWidth, strokeWidth);
            } finally {
                typedArray.recycle();
            }
        }

        maskPaint.setAntiAlias(true);
        maskPaint.setColor(maskColor);
        maskPaint.setStyle(Paint.Style.FILL);

        clearPaint.setAntiAlias(true);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setColor(Color.TRANSPARENT);
        // With SRC_OUT, this transparent paint clears the mask pixels under the crop rectangle,
        // leaving a hole.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        if (TransitionCompat.isPreLollipop()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        // Dash pattern of five stroke widths on and two off; the default width of 4 gives 20 px
        // dashes and 8 px gaps.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{5 * strokeWidth, 2 * strokeWidth}, 0));
        // Clickable makes super.onTouchEvent accept the gesture, so the MOVE events needed for
        // dragging keep arriving.
        setClickable(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        fullRect.set(0, 0, viewWidth, viewHeight);
        videoRect.set(0, 0, viewWidth, viewHeight);
        updateCropRect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing into an offscreen layer makes the clear paint cut only the mask, not what lies
        // beneath the view. The order of mask, hole, then outline matters.
        int count = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.drawRect(fullRect, maskPaint);
        canvas.drawRect(cropRect, clearPaint);
        canvas.drawRect(cropRect, strokePaint);
        canvas.restoreToCount(count);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {//处理上层滑动事件如果在mask  不让上层的ViewPager滑动
        boolean result = false;
        float x = event.getX();
        float y = event.getY();
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (callback != null) {
                    callback.onTouchDown(this, x, y);
                }
                // The callback is notified before this check. A down outside the window returns
                // false without calling super, so the view declines the whole gesture.
                if (!cropRect.contains(x, y)) {
                    dragging = false;
                    return result;
                }
                this.lastTouchX = x;
                this.lastTouchY = y;
                this.dragging = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                this.dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    //滑动的增量
                    float dx = x - lastTouchX;
                    float dy = y - lastTouchY;
                    moveCropRect(dx, dy);
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
        }
        // Every event other than an outside down also reaches super, which supplies the return
        // value.
        result = super.onTouchEvent(event);
        return result;
    }

    public void setCropRatio(float cropRatio, RectF presetRect) {
        this.cropRatio = cropRatio;
        this.presetCropRect = presetRect;
        updateCropRect();
    }

    /**
     * [0,0]的起始点
     */
    private void moveCropRect(float deltaX, float deltaY) {
        //确保move后的块还在视频范围内，如果超过就置为edge
        float left = cropRect.left + deltaX;
        // Clamps the window inside videoRect on each axis. With videoRect from 0 to 1000 and a
        // width of 400, a left of 700 moved by 50 gives 750, which is above 600 and so becomes
        // 600.
        left = left < videoRect.left ? videoRect.left : left;
        left = left > videoRect.right - cropRect.width() ? videoRect.right - cropRect.width() : left;

        float top = cropRect.top + deltaY;
        top = top < videoRect.top ? videoRect.top : top;
        top = top > videoRect.bottom - cropRect.height() ? videoRect.bottom - cropRect.height() : top;

        cropRect.set(left, top, left + cropRect.width(), top + cropRect.height());
        invalidate();
    }

    /**
     * 设置显示Video的宽高
     */
    public void setVideoSize(int width, int height) {
        // A zero width or height is ignored, and the previous size is kept.
        if (width == 0 || height == 0) {
            return;
        }
        videoWidth = width;
        videoHeight = height;
        updateCropRect();
    }

    private void updateCropRect() {
        // Returns until the view size, video size and ratio are all nonzero, so setup calls may
        // come in any order.
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0 || cropRatio == 0) {
            return;
        }
        float viewRatio = viewWidth * 1.0f / viewHeight;
        float videoRatio = videoWidth * 1.0f / videoHeight;

        // Fits the video inside the view. For a 1080x1920 view and a 1920x1080 video, the video is
        // wider, so its height is 1080/1920*1080 = 607.5 and its top is (1920-607.5)/2 = 656.25.
        if (videoRatio <= viewRatio) {
            float finalVideoWidth = viewHeight * 1.0f / videoHeight * videoWidth;
            float videoLeft = (viewWidth - finalVideoWidth) * 1.0f / 2;
            videoRect.set(videoLeft, 0, videoLeft + finalVideoWidth, viewHeight);
        } else {
            float finalVideoHeight = viewWidth * 1.0f / videoWidth * videoHeight;
            float videoTop = (viewHeight - finalVideoHeight) * 1.0f / 2;
            videoRect.set(0, videoTop, viewWidth, videoTop + finalVideoHeight);
        }
        if (presetCropRect != null) {
            // The preset is copied as is, in view coordinates, without clamping to videoRect.
            cropRect.set(presetCropRect);
        } else {
            // Continuing the example with cropRatio 1: 1 is at most 1.778, so the window is 607.5
            // wide at full video height, with its left at 540 - 303.75 = 236.25.
            if (cropRatio <= videoRatio) {
                float cropWidth = videoRect.height() * cropRatio;
                float left = videoRect.centerX() - cropWidth * 1.0f / 2;
                cropRect.set(left, videoRect.top, left + cropWidth, videoRect.bottom);
            } else {
                float cropHeight = videoRect.width() * 1.0f / cropRatio;
                float top = videoRect.centerY() - cropHeight * 1.0f / 2;
                cropRect.set(videoRect.left, top, videoRect.right, top + cropHeight);
            }
        }

        invalidate();
    }


    /**
     * 获取相对视频的cropRect
     * videoRect
     */
    public RectF getCropRectForVideo() {
        float left = cropRect.left - videoRect.left;
        float top = cropRect.top - videoRect.top;
        float right = left + cropRect.width();
        float bottom = top + cropRect.height();
        // Scales view offsets to video pixels. In the example, 1920/1080 turns a left of 236.25
        // into 420 and a right of 843.75 into 1500.
        float ratioX = videoWidth * 1.0f / videoRect.width();
        float ratioY = videoHeight * 1.0f / videoRect.height();
        return new RectF(left * ratioX, top * ratioY, right * ratioX, bottom * ratioY);
    }

    /**
     * widget cropRect
     */
    public RectF getCropRectForWidget() {
        // Returns the internal rectangle itself, so changes made by the caller alter the drawn
        // window.
        return this.cropRect;
    }

    public void setCallback(CropMaskTouchListener callback) {
        this.callback = callback;
    }

    public interface CropMaskTouchListener {
        void onTouchDown(CropMaskView maskView, float x, float y);
    }
}
