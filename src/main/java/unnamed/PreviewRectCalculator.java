/*
 * Works out where a camera preview sits inside a view. computeLayout runs computeSize to fit the
 * aspect into the view, computeCircleSize to derive a circle size for the circle aspects, and
 * positionRect to place the rect using both, so their order matters. Results are read back through
 * getPreviewRect and the circle getters. The static helpers map rects between coordinate spaces by
 * scaling and by rotation.
 */
package unnamed;

import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.renvozo.partynow.videotool.widgets.mask.CameraPreviewAspect;

public class PreviewRectCalculator {
    private float viewWidth;
    private float viewHeight;

    private float previewWidth;
    private float previewHeight;

    private float circleWidth;
    private float circleHeight;

    private CameraPreviewAspect aspect;

    /**
     * Reused across computeLayout calls; getPreviewRect hands out copies, so callers cannot change
     * it.
     */
    private final RectF previewRect;
    private final RectF spareRect;

    private int topInset;
    private int bottomInset;

    public PreviewRectCalculator(float w, float h, int top, int bottom) {
        aspect = CameraPreviewAspect.RATIO_16_9;
        circleWidth = 0;
        circleHeight = 0;
        previewRect = new RectF();
        spareRect = new RectF();

        viewWidth = w;
        viewHeight = h;
        topInset = top;
        bottomInset = bottom;
    }

    public PreviewRectCalculator(Context context, float w, float h) {
        aspect = CameraPreviewAspect.RATIO_16_9;
        circleWidth = 0;
        circleHeight = 0;
        previewRect = new RectF();
        spareRect = new RectF();

        viewWidth = w;
        viewHeight = h;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The insets are 52 dp above and 182 dp below, for example 156 and 546 pixels at density
        // 3.
        topInset = Math.round(dm.density * 52);
        bottomInset = Math.round(dm.density * 182);
    }

    public PreviewRectCalculator() {
        // The view size starts at 0, so setViewSize is needed before computeLayout for any aspect
        // other than 0 or 1.
        this(0, 0, 0, 0);
    }

    public void setViewSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;
    }

    public void setAspect(CameraPreviewAspect ratio) {
        aspect = ratio;
    }

    public float getCircleWidth() {
        return circleWidth;
    }

    public float getCircleHeight() {
        return circleHeight;
    }

    public RectF getPreviewRect() {
        return new RectF(previewRect);
    }

    public void computeLayout() {
        computeSize();
        computeCircleSize();
        positionRect();
    }

    private void computeSize() {
        float targetAspect = aspect.value();
        float screenWidth = viewWidth;
        float screenHeight = viewHeight;
        float screenAspect = screenWidth / screenHeight;

        // Aspect 0 fills the view and aspect 1 gives a square the width of the view; otherwise the
        // preview fits by width or by height. Example: a 1080x1920 view with aspect 0.75, which is
        // above 0.5625, gives 1080x1440. A NaN screen aspect from a zero height matches neither of
        // the last branches and keeps the old size.
        if (targetAspect == 0) {
            previewWidth = screenWidth;
            previewHeight = screenHeight;
        } else if (targetAspect == 1) {
            previewWidth = screenWidth;
            previewHeight = screenWidth;
        } else if (targetAspect >= screenAspect) {
            previewWidth = screenWidth;
            previewHeight = screenWidth / targetAspect;
        } else if (targetAspect < screenAspect) {
            previewWidth = screenHeight * targetAspect;
            previewHeight = screenHeight;
        }
    }

    private void positionRect() {
        float rectWidth = previewWidth;
        float rectHeight = previewHeight;
        CameraPreviewAspect ratio = aspect;
        float screenWidth = viewWidth;
        float screenHeight = viewHeight;

        previewRect.set(0, 0, rectWidth, rectHeight);

        // Fullscreen aspects stay at the origin, unshifted.
        if (ratio != CameraPreviewAspect.FULLSCREEN_PORTRAIT && ratio != CameraPreviewAspect.FULLSCREEN_LANDSCAPE) {
            int top = topInset;
            int bottom = bottomInset;
            // topCenter is the center of the area between the insets measured from the top;
            // bottomCenter is the same point measured from the bottom.
            float safeHeight = screenHeight - (top + bottom);
            float topCenter = top + safeHeight / 2;
            float bottomCenter = bottom + safeHeight / 2;
            float x;
            float y;

            if (ratio == CameraPreviewAspect.CIRCLE_BLACK || ratio == CameraPreviewAspect.CIRCLE_WHITE) {
                float h = circleHeight;
                float w = circleWidth;

                // The circle size acts as a radius, so the rect is twice that size in each
                // direction.
                previewRect.set(0, 0, w * 2, h * 2);

                x = (screenWidth - w * 2) / 2;
                if (h < topCenter && h < bottomCenter) {
                    y = topCenter - h;
                } else {
                    y = screenHeight / 2 - h;
                }
            } else {
                float halfHeight = rectHeight / 2;
                x = (screenWidth - previewRect.width()) / 2;
                // The preview is centered in the inset area when half its height fits on both
                // sides, and in the whole view otherwise. Example: a height of 1920 with insets
                // 156 and 546 gives topCenter 765; a 1440 preview has half 720, so y = 45.
                if (halfHeight < topCenter && halfHeight < bottomCenter) {
                    y = topCenter - previewRect.height() / 2;
                } else {
                    y = (screenHeight - previewRect.height()) / 2;
                }
            }

            // Offsets are rounded to whole pixels.
            x = (float) Math.round(x);
            y = (float) Math.round(y);
            previewRect.offset(x, y);
        }
    }

    private void computeCircleSize() {
        float width;

        switch (aspect) {
            case CIRCLE_BLACK:
            case CIRCLE_WHITE: {
                // A fixed fraction of the preview width, used as the circle's radius.
                width = previewWidth * 0.49435416f;
                break;
            }

            default: {
                width = 0;
            }
        }

        circleWidth = width;
        circleHeight = width;
    }


    /**
     * 根据原始尺寸和变换后的尺寸比例计算新rect的坐标
     * @param originRect 原始比例尺寸
     * @param originWidth 原始宽
     * @param originHeight 原始高
     * @param dstWidth 目标宽
     * @param dstHeight 目标高
     * @return 缩放后的rect，originRect为null时返回null
     */
    public static RectF scaleRect(RectF originRect, int originWidth, int originHeight, int dstWidth, int dstHeight) {
        RectF rect = null;
        if (originRect != null) {
            int left, top, right, bottom;
            // Each edge is scaled by the destination-to-origin ratio and truncated; any
            // non-positive size only truncates. Example: a left of 100 mapped from width 1000 to
            // 500 becomes 50.
            if (originWidth > 0 && originHeight > 0 && dstWidth > 0 && dstHeight > 0) {
                float x = (float) dstWidth * 1f / (float) originWidth;
                float y = (float) dstHeight * 1f / (float) originHeight;
                left = (int) (originRect.left * x);
                top = (int) (originRect.top * y);
                right = (int) (originRect.right * x);
                bottom = (int) (originRect.bottom * y);
            } else {
                left = (int) originRect.left;
                top = (int) originRect.top;
                right = (int) originRect.right;
                bottom = (int) originRect.bottom;
            }

            rect = new RectF(left, top, right, bottom);
        }
        return rect;
    }

    /**
     * 计算旋转
     * @param w 原始数据宽
     * @param h 原始数据高
     * @param pw rect所在坐标系的宽
     * @param ph rect所在坐标系的高
     * @param rect 原始rect
     * @param mode 旋转角度
     * @return 旋转后的rect
     */
    public static RectF rotateRect(int w, int h, int pw, int ph, RectF rect, int mode) {
        // A non-positive w or h returns the input rect unchanged.
        if (w > 0 && h > 0) {
            // The destination space is the short side wide and the long side tall.
            int height = Math.min(w, h);
            int width = Math.max(w, h);

            rect = scaleRect(rect, pw, ph, height, width);
            if (rect == null) {
                rect = null;
            } else {
                // Mode 0 swaps x and y, and mode 180 swaps them and mirrors the new x within the
                // long side; other modes return the scaled rect. Example: with w 1280, h 720 and
                // the rect (10,20,110,220) already in 720x1280, mode 0 gives (20,10,220,110) and
                // mode 180 gives (1060,10,1260,110).
                if (mode == 0 || mode == 180) {
                    float localRectWidth = rect.right - rect.left;
                    float localRectHeight = rect.bottom - rect.top;

                    if (mode == 0) {
                        rect = new RectF(rect.top, rect.left, rect.top + localRectHeight, rect.left + localRectWidth);
                    } else {
                        rect = new RectF(width - rect.bottom, rect.left, width - rect.bottom + localRectHeight, rect.left + localRectWidth);
                    }
                }

            }
        }
        return rect;
    }

}
