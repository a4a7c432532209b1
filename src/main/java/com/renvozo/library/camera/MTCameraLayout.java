/*
 * Hosts a camera preview surface (a SurfaceView or TextureView) and a cover view, and works out
 * where each one sits. updateDisplayArea fits the chosen aspect ratio into the padded bounds to
 * get displayArea, and updatePreviewRect scales the preview size so it covers that area to get
 * previewRect. onLayout then places the preview at previewRect and every other child over the
 * whole view, while the cover masks everything outside displayArea and can animate between areas.
 * Touches run through one or two gesture detectors, and their events go to a CameraLayoutCallback,
 * which must be set before touches or area changes arrive. The camera owner supplies the preview
 * params, size and open state, and onSizeChanged drives the recomputation.
 */
package com.renvozo.library.camera;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.annotation.RestrictTo;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.renvozo.library.camera.util.MTGestureDetector;

import unnamed.CameraLog;
import unnamed.CameraResources;

/**
 * MTCameraLayout
 * <p>
 * 相机用Layout, 封装了SurfaceView或者TextureView的裁减,摆放,显示区域等
 */
public class MTCameraLayout extends ViewGroup implements MTGestureDetector.OnGestureListener {
    private static final String TAG = "MTCameraLayout";
    /**
     * Maps the integer indices 0 to 3 to the four preset ratios, in the order fixed by the static
     * block below.
     */
    private static final SparseArray<MTCamera.AspectRatio> aspectRatios = new SparseArray<>();

    static {
        aspectRatios.put(0, MTCamera.AspectRatio.FULL_SCREEN);
        aspectRatios.put(1, MTCamera.AspectRatio.RATIO_4_3);
        aspectRatios.put(2, MTCamera.AspectRatio.RATIO_1_1);
        aspectRatios.put(3, MTCamera.AspectRatio.RATIO_9_16);
    }

    /**
     * Holds the display area as it was before the last change, and is passed to
     * onDisplayAreaChanged as the old value.
     */
    private final Rect lastDisplayArea = new Rect();
    /**
     * The part of the view, in view pixels, that shows the camera image. getDisplayArea hands out
     * this live instance, so callers see later updates, and any change a caller makes alters the
     * layout's state.
     */
    private final Rect displayArea = new Rect();
    /**
     * Where the preview surface is laid out. It may reach past the view's edges so that the image
     * covers displayArea.
     */
    private final Rect previewRect = new Rect();
    /**
     * Current and previous view sizes, reused for each onLayoutChanged call rather than allocated
     * per call.
     */
    private final Rect layoutSize = new Rect();
    private final Rect oldLayoutSize = new Rect();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Checked only when the cover is built and in showCover. When false, those two leave the
     * background transparent and the icon hidden.
     */
    private boolean previewCoverEnabled = true;

    /**
     * Built in the constructor and fed every touch. extraGestureDetector is optional and, when
     * set, also sees every touch.
     */
    private MTGestureDetector gestureDetector;
    private MTGestureDetector extraGestureDetector;

    /**
     * The surface that shows the camera image. It is set by addPreviewView or by onViewAdded for
     * any SurfaceView or TextureView child, and the last one added wins.
     */
    private View previewView;

    private PreviewCoverView previewCover;

    /**
     * Camera preview size. When fitted, its height is matched against the display width and its
     * width against the display height.
     */
    private MTCamera.Size previewSize;
    /**
     * Decides whether onSizeChanged also refreshes the preview rect.
     */
    private boolean cameraOpened;

    /**
     * Cover settings read from XML attributes in the constructor and handed to PreviewCoverView on
     * first attach. Without attributes they all stay 0, so the mask color is 0 and no interpolator
     * is loaded.
     */
    private int coverIconResId;
    private int coverIconWidth;
    private int coverIconHeight;
    private int coverAnimDuration;
    private int surfaceCoverColor;
    private int coverBackgroundColor;
    private int coverAnimInterpolatorResId;

    /**
     * Supplies the aspect ratio, paddings, alignments and offsets. updatePreviewRect reads it
     * without a check, so it must be set once a preview view exists.
     */
    private MTCamera.PreviewParams previewParams;

    private CameraLayoutCallback callback;

    public MTCameraLayout(Context context) {
        this(context, null);
    }

    public MTCameraLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTCameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new MTGestureDetector(context, this);

        // Drawing is enabled only in the layout editor, so that onDraw can paint a placeholder for
        // the display area.
        if (isInEditMode()) {
            setWillNotDraw(false);
        }

        if (attrs != null) {
            // Each cover attribute is read under two names, and the second lookup takes the first
            // as its default, so the second name wins when both are set.
            TypedArray ta = context.obtainStyledAttributes(attrs, CameraResources.Attr.MTCameraLayout);
            coverIconResId = ta.getResourceId(CameraResources.Attr.MTCameraLayout_coverIcon, 0);
            coverIconResId = ta.getResourceId(CameraResources.Attr.MTCameraLayout_previewCoverIcon, coverIconResId);
            coverIconWidth = ta.getDimensionPixelOffset(CameraResources.Attr.MTCameraLayout_coverIconWidth, 0);
            coverIconWidth = ta.getDimensionPixelOffset(CameraResources.Attr.MTCameraLayout_previewCoverIconWidth, coverIconWidth);
            coverIconHeight = ta.getDimensionPixelOffset(CameraResources.Attr.MTCameraLayout_coverIconHeight, 0);
            coverIconHeight = ta.getDimensionPixelOffset(CameraResources.Attr.MTCameraLayout_previewCoverIconHeight, coverIconHeight);
            coverAnimDuration = ta.getInt(CameraResources.Attr.MTCameraLayout_coverAnimDuration, 0);
            coverAnimDuration = ta.getInt(CameraResources.Attr.MTCameraLayout_previewCoverAnimDuration, coverAnimDuration);
            surfaceCoverColor = ta.getColor(CameraResources.Attr.MTCameraLayout_coverColor, Color.WHITE);
            surfaceCoverColor = ta.getColor(CameraResources.Attr.MTCameraLayout_surfaceCoverColor, surfaceCoverColor);
            coverBackgroundColor = ta.getColor(CameraResources.Attr.MTCameraLayout_coverBackgroundColor, Color.TRANSPARENT);
            coverBackgroundColor = ta.getColor(CameraResources.Attr.MTCameraLayout_previewCoverColor, coverBackgroundColor);
            // The interpolator falls back to the platform linear one when the attribute is absent.
            coverAnimInterpolatorResId = ta.getResourceId(CameraResources.Attr.MTCameraLayout_previewCoverAnimInterpolator, android.R.anim.linear_interpolator);

            // Returns the TypedArray to the pool, so it must not be read after this.
            ta.recycle();
        }
    }

    /**
     * Copies the sizes into the shared Rect fields and notifies the callback only if one is set.
     */
    private void notifyLayoutChanged(int width, int height, int oldWidth, int oldHeight) {
        oldLayoutSize.set(0, 0, oldWidth, oldHeight);
        layoutSize.set(0, 0, width, height);
        if (this.callback != null) {
            callback.onLayoutChanged(this, layoutSize, oldLayoutSize);
        }
    }

    /**
     * Fits the aspect ratio into the view bounds minus the four insets, places it by displayAlign, and
     * applies displayOffsetY. It only reports when the result differs from the current area. It does
     * nothing until both the params and the cover exist.
     */
    public void updateDisplayArea() {
        MTCamera.PreviewParams localPreviewParams = this.previewParams;
        PreviewCoverView cover = this.previewCover;
        // The cover is only made in onAttachedToWindow, so any call before attach, or in the
        // editor, is a no-op.
        if (localPreviewParams == null || cover == null || localPreviewParams.aspectRatio == null) {
            return;
        }

        MTCamera.AspectRatio ratio = localPreviewParams.aspectRatio;
        Rect rect = new Rect();

        int rectLeft = localPreviewParams.paddingLeft;
        int rectTop = localPreviewParams.paddingTop;
        // The available box is the view minus the paddings. bottomLimit keeps its bottom edge for
        // the offset clamp below.
        int rectRight = getWidth() - localPreviewParams.paddingRight;
        int rectBottom = getHeight() - localPreviewParams.paddingBottom;
        int bottomLimit = rectBottom;
        int rectWidth = rectRight - rectLeft;
        int rectHeight = rectBottom - rectTop;
        int displayWidth = rectWidth;
        // ratio.value() is used as height over width. The area first takes the full width, and if
        // that is too tall it takes the full height instead, each rounded to nearest. For a
        // 1080x1920 view with no padding and a value of 1.0, displayHeight is 1080, which fits.
        int displayHeight = (int) (ratio.value() * rectWidth + 0.5f);
        if (displayHeight > rectHeight) {
            displayWidth = (int) (rectHeight / ratio.value() + 0.5f);
            displayHeight = rectHeight;
        }

        // Horizontal placement is always centred, and displayAlign picks the vertical placement: 1
        // pins to the top padding, 2 to the bottom limit, anything else centres. In the example,
        // the default gives top (1920 - 1080) / 2 = 420, so the area is 0,420,1080,1500.
        switch (localPreviewParams.displayAlign) {
            case 1:
                rectLeft += (rectWidth - displayWidth) / 2;
                rectRight = rectLeft + displayWidth;
                rectTop = localPreviewParams.paddingTop;
                rectBottom = rectTop + displayHeight;
                break;
            case 2:
                rectLeft += (rectWidth - displayWidth) / 2;
                rectRight = rectLeft + displayWidth;
                // rectBottom still holds the bottom limit here, so the area sits on it.
                rectTop = rectBottom - displayHeight;
                break;
            default:
                rectLeft += (rectWidth - displayWidth) / 2;
                rectTop += (rectHeight - displayHeight) / 2;
                rectRight = rectLeft + displayWidth;
                rectBottom = rectTop + displayHeight;
                break;
        }

        // Apply the vertical offset, then shift the area back inside the available bounds
        rectTop += localPreviewParams.displayOffsetY;
        rectBottom += localPreviewParams.displayOffsetY;
        // Since the area is never taller than the box, one correction brings it back inside. In
        // the example, an offset of -500 moves the top to -80, above the padding of 0, so the area
        // shifts down by 80 to 0,0,1080,1080.
        if (rectTop < localPreviewParams.paddingTop) {
            rectBottom += (localPreviewParams.paddingTop - rectTop);
            rectTop = localPreviewParams.paddingTop;
        } else if (rectBottom > bottomLimit) {
            rectTop += (bottomLimit - rectBottom);
            rectBottom = bottomLimit;
        }

        rect.set(rectLeft, rectTop, rectRight, rectBottom);
        // Only a real change moves the cover and notifies the callback with the old area. The
        // cover animates the move if its animation is enabled.
        if (!displayArea.equals(rect)) {
            lastDisplayArea.set(displayArea);
            displayArea.set(rect);
            cover.layoutCover(displayArea.left, displayArea.top, displayArea.right, displayArea.bottom);
            cover.requestLayout();
            callback.onDisplayAreaChanged(this, displayArea, lastDisplayArea);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void addPreviewView(View previewView, LayoutParams params) {
        // Index 0 keeps the preview beneath every other child, so the cover draws over it. Adding
        // it also runs onViewAdded, which sets previewView again for a surface child.
        this.previewView = previewView;
        addView(previewView, 0, params);
    }

    /**
     * The coordinates are truncated to int, and Rect.contains excludes the right and bottom edges.
     */
    public boolean containsPoint(float x, float y) {
        return displayArea.contains((int) x, (int) y);
    }

    /**
     * Runs the same computation as updatePreviewRect but stores nothing. It returns true when the
     * result would differ from the current previewRect.
     */
    public boolean isPreviewRectChanged() {
        boolean ret = false;
        Rect rect = new Rect();
        int pw = 0;
        int ph = 0;
        if (previewSize != null) {
            pw = previewSize.height;
            ph = previewSize.width;
        } else if (isInEditMode()) {
            pw = 1080;
            ph = 1920;
        }

        float scale = Math.min((float) pw / displayArea.width(), (float) ph / displayArea.height());

        int width = (int) (pw / scale + 0.5f);
        int height = (int) (ph / scale + 0.5f);

        int left = displayArea.left;
        int top = displayArea.top;
        int bottom = top + height;
        int right = left + width;

        int offsetLeft;
        int offsetTop;

        offsetLeft = (width - displayArea.width()) / 2;
        left -= offsetLeft;
        right -= offsetLeft;

        switch (previewParams.previewAlign) {
            case 1:
                offsetTop = 0;
                break;
            case 2:
                offsetTop = height - displayArea.height();
                break;
            default:
                offsetTop = (height - displayArea.height()) / 2;
                break;
        }

        top -= offsetTop;
        bottom -= offsetTop;

        top += previewParams.previewOffsetY;
        bottom += previewParams.previewOffsetY;

        if (top > displayArea.top) {
            bottom += (displayArea.top - top);
            top = displayArea.top;
        } else if (bottom < displayArea.bottom) {
            top += (displayArea.bottom - bottom);
            bottom = displayArea.bottom;
        }

        rect.set(left, top, right, bottom);
        if (!previewRect.equals(rect)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Scales the preview size so it fully covers displayArea, centres it horizontally, aligns it
     * vertically by previewAlign and applies previewOffsetY. It then clamps the result so no gap
     * opens above or below the display area. It reads displayArea, so updateDisplayArea must have
     * run first.
     */
    public void updatePreviewRect() {
        if (previewView == null) {
            return;
        }

        Rect rect = new Rect();
        int pw = 0;
        int ph = 0;
        if (previewSize != null) {
            // In the layout editor, 1080 by 1920 is used when no size is set.
            pw = previewSize.height;
            ph = previewSize.width;
        } else if (isInEditMode()) {
            pw = 1080;
            ph = 1920;
        }

        // Taking the smaller ratio makes both scaled sides at least as large as the display's.
        // Example: a 1920x1080 preview gives pw 1080 and ph 1920, and a 1080x1440 display gives
        // ratios 1.0 and 1.33, so the scale is 1.0 and the rect is 1080x1920.
        float scale = Math.min((float) pw / displayArea.width(), (float) ph / displayArea.height());

        int width = (int) (pw / scale + 0.5f);
        int height = (int) (ph / scale + 0.5f);

        int left = displayArea.left;
        int top = displayArea.top;
        int bottom = top + height;
        int right = left + width;

        int offsetLeft;
        int offsetTop = 0;

        // The horizontal overhang is split evenly so the preview is centred, and in the example it
        // is 0.
        offsetLeft = (width - displayArea.width()) / 2;
        left -= offsetLeft;
        right -= offsetLeft;

        // previewAlign 1 keeps the top edges together, 2 keeps the bottom edges together, and
        // anything else centres. In the example, the default gives (1920 - 1440) / 2 = 240, so top
        // is displayArea.top - 240.
        switch (previewParams.previewAlign) {
            case 1:
                offsetTop = 0;
                break;
            case 2:
                offsetTop = height - displayArea.height();
                break;
            default:
                offsetTop = (height - displayArea.height()) / 2;
                break;
        }

        top -= offsetTop;
        bottom -= offsetTop;

        top += previewParams.previewOffsetY;
        bottom += previewParams.previewOffsetY;

        // After the offset, the preview must still cover the area vertically. If its top has moved
        // below the area's top it is pulled up; otherwise, if its bottom has risen above the
        // area's bottom, it is pushed down. In the example, an offset of +300 leaves top 60 below
        // the area, so it shifts back up by 60.
        if (top > displayArea.top) {
            bottom += (displayArea.top - top);
            top = displayArea.top;
        } else if (bottom < displayArea.bottom) {
            top += (displayArea.bottom - bottom);
            bottom = displayArea.bottom;
        }

        rect.set(left, top, right, bottom);

        // Only a change relays out the preview view and notifies the callback. The old rect is
        // copied first because previewRect is updated in place.
        if (!previewRect.equals(rect)) {
            Rect oldRect = new Rect(previewRect);
            previewRect.set(rect);
            if (previewView != null) {
                previewView.requestLayout();
            }
            callback.onPreviewRectChanged(this, previewRect, oldRect);
        }
    }

    /**
     * Does nothing before attach or in the editor, since no cover exists then.
     */
    public void showPreviewCover() {
        if (previewCover != null) {
            previewCover.showCover();
        }
    }

    /**
     * If the cover animation is running, hiding waits until it finishes.
     */
    public void hidePreviewCover() {
        if (previewCover != null) {
            previewCover.hideCover();
        }
    }

    public boolean isFpsEnabled() {
        return fpsEnabled;
    }

    public Rect getDisplayArea() {
        return displayArea;
    }

    public Point getDisplayAreaCenter() {
        return new Point(displayArea.centerX(), displayArea.centerY());
    }

    public int getDisplayAreaHeight() {
        return displayArea.height();
    }

    public int getDisplayAreaWidth() {
        return displayArea.width();
    }

    /**
     * Gives displayArea as fractions of previewRect, which is the visible part of the preview
     * image. Example: preview 0,-240,1080,1680 and display 0,0,1080,1440 give dTop 240 and dBottom
     * 1680 over a height of 1920, so the result is 0, 0.125, 1, 0.875.
     */
    public RectF getDisplayRectOnSurface() {
        float top = 0f, bottom = 1f;
        float left = 0f, right = 1f;
        // If the preview does not contain the area, or on an axis where the two sizes are equal,
        // that axis stays 0 to 1.
        if (previewRect.contains(displayArea)) {
            float pWidth = previewRect.width();
            float pHeight = previewRect.height();
            float dWidth = displayArea.width();
            float dHeight = displayArea.height();
            float dLeft = displayArea.left - previewRect.left;
            float dTop = displayArea.top - previewRect.top;
            float dRight = dLeft + dWidth;
            float dBottom = dTop + dHeight;
            if (dWidth != pWidth) {
                left = dLeft / pWidth;
                right = dRight / pWidth;
            }

            if (dHeight != pHeight) {
                top = dTop / pHeight;
                bottom = dBottom / pHeight;
            }
        }
        return new RectF(left, top, right, bottom);
    }

    public int getMarginBottomOfDisplayArea() {
        return getHeight() - displayArea.bottom;
    }

    public int getMarginTopOfDisplayArea() {
        return displayArea.top;
    }

    public View getPreviewView() {
        return previewView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode() && previewCover == null) {
            // The cover is created on the first attach and is not created in the editor, so the
            // cover-related methods check it for null.
            previewCover = new PreviewCoverView(getContext()
                    , surfaceCoverColor
                    , coverBackgroundColor
                    , coverIconResId
                    , coverIconWidth
                    , coverIconHeight
                    , coverAnimInterpolatorResId
                    , coverAnimDuration);

            // The cover is added last, so it is drawn above the preview at index 0. Being a plain
            // View, it leaves previewView unchanged in onViewAdded.
            LayoutParams lp = generateDefaultLayoutParams();
            lp.height = LayoutParams.MATCH_PARENT;
            lp.width = LayoutParams.MATCH_PARENT;
            addView(previewCover, lp);
        }
    }

    /**
     * The gesture methods below pass each detector event to the callback with the same arguments,
     * returning its result where the detector expects one. The callback must be set before any
     * touch.
     */
    @Override
    public void onCancel(PointF point, MotionEvent event) {
        callback.onCancel2(point, event);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e1, MotionEvent e2, MotionEvent e3) {
        return callback.onDoubleTap2(e1, e2, e3);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return callback.onDown2(e);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints the display area in the editor only. setColor leaves alpha 0 for this value, so
        // setAlpha is what makes the grey opaque.
        if (isInEditMode()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xaaaaaa);
            paint.setAlpha(0xff);
            canvas.drawRect(displayArea, paint);
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        return callback.onFling2(e1, e2, vx, vy);
    }

    @Override
    public boolean onFlingFromBottomToTop(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        return callback.onFlingFromBottomToTop2(e1, e2, vx, vy);
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent e1, MotionEvent e2, float vx, float yv) {
        return callback.onFlingFromLeftToRight2(e1, e2, vx, yv);
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        return callback.onFlingFromRightToLeft2(e1, e2, vx, vy);
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent e1, MotionEvent e2, float vx, float yv) {
        return callback.onFlingFromTopToBottom2(e1, e2, vx, yv);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The preview goes at previewRect, which may reach past the view. It is skipped in the
        // editor and until a preview rect exists.
        if (previewView != null) {
            if (!isInEditMode()) {
                if (!previewRect.isEmpty()) {
                    previewView.layout(previewRect.left, previewRect.top, previewRect.right, previewRect.bottom);
                }
            }
        }
        // Every other child, including the cover, fills the whole view.
        int childCount = getChildCount();
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child != previewView) {
                child.layout(0, 0, w, h);
            }
        }
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return callback.onLongPress2(e);
    }

    @Override
    public boolean onLongPressUp(MotionEvent e) {
        return callback.onLongPressUp2(e);
    }

    @Override
    public boolean onMajorFingerDown(MotionEvent e1) {
        return callback.onMajorFingerDown(e1);
    }

    @Override
    public boolean onMajorFingerUp(MotionEvent e1) {
        return callback.onMajorFingerUp2(e1);
    }

    @Override
    public boolean onMajorScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return callback.onMajorScroll2(e1, e2, distanceX, distanceY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode and measures every child, the preview included,
        // to exactly that size. onLayout still places the preview at previewRect.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onMinorFingerDown(MotionEvent e1) {
        return callback.onMinorFingerDown2(e1);
    }

    @Override
    public boolean onMinorFingerUp(MotionEvent e1) {
        return callback.onMinorFingerUp2(e1);
    }

    @Override
    public boolean onPinch(MTGestureDetector detector) {
        return callback.onPinch2(detector);
    }

    @Override
    public boolean onPinchBegin(MTGestureDetector detector) {
        return callback.onPinchBegin2(detector);
    }

    @Override
    public void onPinchEnd(MTGestureDetector detector) {
        callback.onPinchEnd2(detector);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return callback.onScroll2(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onShowPress(MotionEvent e) {
        callback.onShowPress2(e);
    }

    /**
     * Reports whether the first tap event lies inside displayArea, using its view coordinates
     * truncated to int.
     */
    @Override
    public void onSingleTap(MotionEvent e, MotionEvent e3) {
        int x = (int) e.getX();
        int y = (int) e.getY();
        boolean isTouchInside = displayArea.contains(x, y);
        callback.onSingleTapInArea(e, e3, isTouchInside);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        lastDisplayArea.set(0, 0, w, h);
        layoutSize.set(0, 0, w, h);

        notifyLayoutChanged(w, h, oldw, oldh);
        // FULL_SCREEN takes its short and long sides from this view, with the smaller dimension as
        // the short side; for example, both 1080x1920 and 1920x1080 set 1080 and 1920. This is a
        // shared constant, so the last view resized sets it for every user.
        int w1 = Math.min(w, h);
        int h1 = Math.max(w, h);
        MTCamera.AspectRatio.FULL_SCREEN.setShortSide(w1);
        MTCamera.AspectRatio.FULL_SCREEN.setLongSide(h1);
        // The display area is recomputed first because updatePreviewRect reads it. The preview
        // rect only follows while the camera is open.
        updateDisplayArea();
        if (cameraOpened) {
            updatePreviewRect();
        }
    }

    @Override
    public boolean onTap(MotionEvent e1, MotionEvent e2) {
        return callback.onTap2(e1, e2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret;
        // Uses |= rather than ||, so every detector and the callback see each event even after an
        // earlier one has consumed it.
        ret = gestureDetector.onTouchEvent(event);
        if (extraGestureDetector != null) {
            ret |= extraGestureDetector.onTouchEvent(event);
        }
        ret |= callback.onTouch(event);
        return ret;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Any SurfaceView or TextureView child becomes the preview view, so adding a second one
        // replaces the first.
        if (child instanceof SurfaceView) {
            previewView = child;
        } else if (child instanceof TextureView) {
            previewView = child;
        }
    }

    /**
     * Enabling animation sets the cover animator's duration from the attribute. The cover resets
     * it to 0 whenever its own size changes.
     */
    public void setAnimEnabled(boolean enabled) {
        if (previewCover != null) {
            previewCover.setAnimationEnabled(enabled);
        }
    }

    public void setCameraLayoutCallback(CameraLayoutCallback callback) {
        this.callback = callback;
    }

    /**
     * Only onSizeChanged reads this flag.
     */
    public void setCameraOpened(boolean opened) {
        cameraOpened = opened;
    }

    public void setExtraGestureDetector(MTGestureDetector gestureDetector) {
        extraGestureDetector = gestureDetector;
    }

    /**
     * FPS values are shown only while fpsEnabled is on, and the setters drop any values passed
     * while it is off.
     */
    private boolean fpsEnabled;
    private long outputFps;
    private long inputFps;

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setFps(long outputFps) {
        if (fpsEnabled) {
            this.outputFps = outputFps;
            if (previewCover != null) {
                previewCover.postInvalidate();
            }
        }
    }

    public void setFpsEnabled(boolean fpsEnabled) {
        this.fpsEnabled = fpsEnabled;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setInputFps(long inputFps) {
        if (fpsEnabled) {
            this.inputFps = inputFps;
            if (previewCover != null) {
                previewCover.postInvalidate();
            }
        }
    }

    /**
     * Takes effect only at cover construction and in later showCover calls. A cover that is
     * already shown or hidden is not changed.
     */
    public void setPreviewCoverEnabled(boolean enabled) {
        previewCoverEnabled = enabled;
    }

    /**
     * Stored only; the areas are recomputed on the next updateDisplayArea call or size change.
     */
    public void setPreviewParams(MTCamera.PreviewParams previewParams) {
        this.previewParams = previewParams;
    }

    /**
     * Stored only; updatePreviewRect must be called to apply it.
     */
    public void setPreviewSize(MTCamera.Size previewSize) {
        this.previewSize = previewSize;
    }

    /**
     * A full-size overlay that paints maskColor outside animRect and, while shown, a background
     * and a centred icon. layoutCover sets a target rect and either jumps to it or animates
     * animRect from startRect toward it, moving the icon along.
     */
    class PreviewCoverView extends View implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        /**
         * Runs from 0 to 1. A duration of 0 makes layoutCover jump instead of animating.
         */
        private final ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0, 1);
        /**
         * Hold the animation endpoints and the rect currently drawn; onDraw masks around animRect.
         */
        private Rect targetRect = new Rect();
        private Rect startRect = new Rect();
        private Rect animRect = new Rect();
        private int iconWidth;
        private int iconHeight;
        private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int maskColor;
        private Drawable icon;
        private int backgroundColor;
        /**
         * Set when hideCover is called mid-animation. Only showCover clears it, so every later
         * animation also ends hidden until then.
         */
        private boolean hideAfterAnim;
        private int animDuration;

        public PreviewCoverView(Context context, int maskColor, int backgroundColor
                , int iconId, int iconWidth, int iconHeight, int interpolatorId, int animDuration) {
            super(context, null);
            // onDraw is skipped until the first layoutCover, so no mask is painted before a
            // display area exists.
            setWillNotDraw(true);
            this.maskColor = maskColor;
            this.animDuration = animDuration;
            this.backgroundColor = backgroundColor;
            setBackgroundColor(previewCoverEnabled ? backgroundColor : Color.TRANSPARENT);

            // An id of 0 loads no interpolator, which leaves the animator's default in place.
            Interpolator inter = interpolatorId != 0 ? AnimationUtils.loadInterpolator(context, interpolatorId) : null;
            if (inter != null) {
                fadeAnimator.setInterpolator(inter);
            }
            // Animation starts off, and setAnimationEnabled turns it on.
            fadeAnimator.setDuration(0);
            fadeAnimator.addListener(this);
            fadeAnimator.addUpdateListener(this);

            this.iconWidth = iconWidth;
            this.iconHeight = iconHeight;

            // A missing icon, including id 0, throws NotFoundException. It is swallowed, so the
            // cover works without an icon.
            try {
                icon = getResources().getDrawable(iconId);
                if (icon != null) {
                    icon.setVisible(previewCoverEnabled, false);
                }
            } catch (Resources.NotFoundException ignore) {
            }
        }

        private void showCover() {
            CameraLog.logDebug(TAG, "Show preview cover.");
            hideAfterAnim = false;
            if (previewCoverEnabled) {
                setBackgroundColor(backgroundColor);
                if (icon != null) {
                    icon.setVisible(true, false);
                }
                invalidate();
            }
        }

        /**
         * With a duration of 0, the start and drawn rects jump to the target and the icon is
         * centred at its set size, or else at its intrinsic size. Otherwise the animator runs from
         * startRect to the target. Example: target 0,420,1080,1500 and a 100x100 icon give bounds
         * 490,910,590,1010.
         */
        private void layoutCover(int l, int t, int r, int b) {
            setWillNotDraw(false);
            targetRect.set(l, t, r, b);
            if (fadeAnimator.getDuration() == 0) {
                animRect.set(targetRect);
                startRect.set(targetRect);
                if (icon != null) {
                    int cx = animRect.centerX();
                    int cy = animRect.centerY();
                    int iconWidth = this.iconWidth != 0 ? this.iconWidth : icon.getIntrinsicWidth();
                    int iconHeight = this.iconHeight != 0 ? this.iconHeight : icon.getIntrinsicHeight();
                    icon.setBounds(cx - iconWidth / 2, cy - iconHeight / 2, cx + iconWidth / 2, cy + iconHeight / 2);
                }
            } else {
                fadeAnimator.start();
            }
        }

        private void setAnimationEnabled(boolean enabled) {
            fadeAnimator.setDuration(enabled ? animDuration : 0);
        }

        private void hideCover() {
            // While the animator runs, hiding is deferred to onAnimationEnd, so the animation
            // finishes visible.
            if (!fadeAnimator.isRunning()) {
                CameraLog.logDebug(TAG, "Hide preview cover.");
                setBackgroundColor(Color.TRANSPARENT);
                if (icon != null) {
                    icon.setVisible(false, false);
                }
                invalidate();
            } else {
                CameraLog.logDebug(TAG, "Hide preview cover on anim end.");
                hideAfterAnim = true;
            }
        }


        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Snaps to the target so the next animation starts from here.
            startRect.set(targetRect);
            animRect.set(targetRect);
            if (icon != null && hideAfterAnim) {
                icon.setVisible(false, false);
            }
            if (hideAfterAnim) {
                setBackgroundColor(Color.TRANSPARENT);
            }
            invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }

        @Override
        public void onAnimationStart(Animator animator) {
            // Starting an animation shows the icon and background even after hideCover, and
            // without checking previewCoverEnabled.
            if (this.icon != null) {
                this.icon.setVisible(true, false);
            }
            setBackgroundColor(backgroundColor);
            invalidate();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // Moves each edge in step with the animated value and sets the icon level from 0 to
            // 10000. Example: a start top of 0, a target of 420 and a value of 0.5 give a top of
            // 210.
            float value = (float) animator.getAnimatedValue();
            int offsetLeft = targetRect.left - startRect.left;
            int offsetRight = targetRect.right - startRect.right;
            int offsetTop = targetRect.top - startRect.top;
            int offsetBottom = targetRect.bottom - startRect.bottom;
            animRect.left = (int) (startRect.left + value * offsetLeft);
            animRect.right = (int) (startRect.right + value * offsetRight);
            animRect.top = (int) (startRect.top + value * offsetTop);
            animRect.bottom = (int) (startRect.bottom + value * offsetBottom);
            if (icon != null) {
                icon.setLevel((int) (value * 10000));
                int cx = animRect.centerX();
                int cy = animRect.centerY();
                int iconWidth = this.iconWidth != 0 ? this.iconWidth : icon.getIntrinsicWidth();
                int iconHeight = this.iconHeight != 0 ? this.iconHeight : icon.getIntrinsicHeight();
                icon.setBounds(cx - iconWidth / 2, cy - iconHeight / 2, cx + iconWidth / 2, cy + iconHeight / 2);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            maskPaint.setColor(maskColor);
            int w = getWidth();
            int h = getHeight();

            // The icon is drawn before the four mask strips, which overlap at the corners, so any
            // part of the icon outside animRect is covered.
            if (icon != null && icon.isVisible()) {
                icon.draw(canvas);
            }

            // Top
            canvas.drawRect(0, 0, w, animRect.top, maskPaint);
            // Bottom
            canvas.drawRect(0, animRect.bottom, w, h, maskPaint);
            // Left
            canvas.drawRect(0, 0, animRect.left, h, maskPaint);
            // Right
            canvas.drawRect(animRect.right, 0, w, h, maskPaint);

            // The FPS text sits at the top-left of animRect, at 35 px size on baselines 35 and 70
            // px down. It uses the mask paint recoloured red, whose color the next draw resets.
            if (fpsEnabled) {
                maskPaint.setColor(Color.RED);
                maskPaint.setTextSize(35f);
                canvas.drawText("Input FPS: " + inputFps, animRect.left, animRect.top + 35, maskPaint);
                canvas.drawText("Output FPS: " + outputFps, animRect.left, animRect.top + 70, maskPaint);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fadeAnimator.setDuration(0);
            if (startRect.isEmpty()) {
                startRect.set(0, 0, w, h);
            }

            if (animRect.isEmpty()) {
                animRect.set(0, 0, w, h);
            }
        }
    }

    /**
     * Receives size and area changes and each gesture, mostly with the detector's own arguments.
     * Boolean results go back to the detector or are ORed into onTouchEvent's result.
     */
    public interface CameraLayoutCallback {
        void onCancel2(PointF point, MotionEvent event);

        /**
         * tapInsideDisplayArea is computed from the first tap event's coordinates.
         */
        void onSingleTapInArea(MotionEvent downEvent, MotionEvent upEvent, boolean tapInsideDisplayArea);

        void onLayoutChanged(MTCameraLayout layout, Rect layoutSize, Rect oldLayoutSize);

        boolean onTouch(MotionEvent event);

        boolean onTap2(MotionEvent e1, MotionEvent e2);

        boolean onScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onDoubleTap2(MotionEvent e1, MotionEvent e2, MotionEvent e3);

        boolean onPinchBegin2(MTGestureDetector detector);

        /**
         * previewRect is the layout's live rect, and oldRect is a fresh copy.
         */
        void onPreviewRectChanged(MTCameraLayout layout, Rect previewRect, Rect oldRect);

        boolean onDown2(MotionEvent e);

        boolean onMajorScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        boolean onPinch2(MTGestureDetector detector);

        void onShowPress2(MotionEvent e);

        /**
         * Both rects are the layout's own fields, reused on every call.
         */
        void onDisplayAreaChanged(MTCameraLayout layout, Rect displayArea, Rect lastDisplayArea);

        void onPinchEnd2(MTGestureDetector detector);

        boolean onFling2(MotionEvent e1, MotionEvent e2, float vx, float vy);

        boolean onMajorFingerUp2(MotionEvent e1);

        boolean onFlingFromLeftToRight2(MotionEvent e1, MotionEvent e2, float vx, float vy);

        boolean onMinorFingerDown2(MotionEvent e1);

        boolean onFlingFromRightToLeft2(MotionEvent e1, MotionEvent e2, float vx, float vy);

        boolean onMinorFingerUp2(MotionEvent e1);

        boolean onFlingFromTopToBottom2(MotionEvent e1, MotionEvent e2, float vx, float vy);

        boolean onLongPress2(MotionEvent e);

        boolean onFlingFromBottomToTop2(MotionEvent e1, MotionEvent e2, float vx, float vy);

        boolean onLongPressUp2(MotionEvent e);

        @Keep
        boolean onMajorFingerDown(MotionEvent e1);
    }
}
