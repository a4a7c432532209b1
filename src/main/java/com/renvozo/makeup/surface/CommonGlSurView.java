/*
 * Shows a bitmap in an OpenGL ES 2.0 surface that a MakeupHairRender draws continuously, and keeps
 * mMatrix as the map from bitmap pixels to view pixels. initView records the view size, after
 * which initSurface fits and centers the bitmap. updateBitmap reads mMatrix back into the position
 * and scale fields and sends them to the renderer, with the top offset turned into a distance from
 * the view's bottom. adjustBitmap picks a correcting move and scale. setTransformation applies
 * that correction to mMatrix at once, while recordingTime and drawPicture animate the renderer
 * from the old matrix to the new one over ANIMATION_DURATION milliseconds.
 */
package com.renvozo.makeup.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.renvozo.makeup.render.MakeupHairRender;
import com.renvozo.makeup.tool.MakeupDebug;

public class CommonGlSurView extends GLSurfaceView {
    public static final String TAG = "CommonGlSurView";
    public static final int VERSION_CODE_GLES20 = 2;
    protected MakeupHairRender mRenderer;
    protected Bitmap mBitmap;
    protected float mPaintSize;
    /**
     * Movement threshold in pixels; init replaces it with the device's scaled touch slop.
     */
    protected float mMinMoveDis = 10;
    protected PointF mDownPos = new PointF(0, 0);
    protected PointF mTouchPos = new PointF(0, 0);
    protected PointF mMovePos = new PointF(0, 0);
    public PointF mVisibleMidPoint = new PointF();
    protected Matrix mMatrix = new Matrix();
    protected Matrix mSaveMatrix = new Matrix();
    public Matrix mTmpMatrix = new Matrix();
    public Matrix mOriMatrix = new Matrix();
    public boolean isInAnimation = false;
    protected boolean isStateMovePoint = false;
    protected float mScale = 1.0f;
    /**
     * Upper limit for mScale enforced by adjustBitmap; initSurface raises it when the fit scale
     * alone is larger.
     */
    protected float mMaxScale = 16.0f;
    protected Matrix mMaxMatrix = new Matrix();
    public boolean isLock = false;
    private float mAnimAvgY;
    private float mAnimAvgX;
    private float mAnimScale;
    private long mAnimationStart = -1;
    private long mCurrentTime = 0;
    protected float mBitmapWidht;
    protected float mBitmapHeight;
    /**
     * Bitmap size times the current scale, in view pixels; initSurface and updateBitmap keep it
     * current.
     */
    protected float mScaledBmpWidth;
    protected float mScaledBmpHeight;
    protected boolean isFitScreen = false;
    /**
     * Left offset that would center the scaled bitmap; it is positive only while the scaled width
     * is smaller than the view. mAnchorY works the same way vertically.
     */
    protected float mAnchorX;
    protected boolean isFitWidth = true;
    protected float mAnchorY;
    protected float mViewWidth;
    protected float mViewHeight;
    /**
     * View position of the bitmap's top-left corner, copied from mMatrix by updateBitmap. The same
     * values also serve as the scale pivot during animation.
     */
    protected float mBmpLeft;
    protected float mBmpTop;
    protected float[] mBmpArray = new float[9];
    protected boolean mIsaub = false;
    protected float mOldDis = 1;
    protected PointF mMidPoint = new PointF();
    protected final int STATE_NONE = 0;
    protected final int STATE_ZOOM_DRAG = 1;
    protected int mode = STATE_NONE;
    /**
     * Animation length in milliseconds; animationEndReset puts it back to 130 after each
     * animation.
     */
    protected long ANIMATION_DURATION = 130;

    public CommonGlSurView(Context context) {
        super(context);
        init();
    }

    public CommonGlSurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mMinMoveDis = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mRenderer = new MakeupHairRender();
        // Asks GLSurfaceView to keep the EGL context across pause.
        setPreserveEGLContextOnPause(true);
        setGLRenderer(mRenderer);
    }

    private void initGL() {
        // GLSurfaceView requires the client version to be set before setRenderer is called.
        setEGLContextClientVersion(VERSION_CODE_GLES20);
        setRenderer(mRenderer);
        // In continuous mode the GL thread redraws without waiting for requestRender.
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public void initView(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    public void initSurface() {
        // Nothing can be fitted until initView has supplied a non-zero size.
        if (mViewHeight == 0 || mViewWidth == 0)
            return;
        mMatrix.reset();
        // Without a bitmap, the size stored by an earlier call is used.
        if (mBitmap != null) {
            mBitmapWidht = mBitmap.getWidth();
            mBitmapHeight = mBitmap.getHeight();
        }
        float scaleW = mViewWidth * 1f / mBitmapWidht;
        float scaleH = mViewHeight * 1f / mBitmapHeight;
        mVisibleMidPoint.set(mViewWidth / 2f, mViewHeight / 2f);
        // Example: a 1080x1920 view and a 2000x3000 bitmap give scaleW 0.54 and scaleH 0.64. The
        // bitmap therefore fits by width at 0.54, becomes 1080x1620, and is centered with anchors
        // 0 and 150.
        isFitWidth = scaleW < scaleH;
        float fitScale = Math.min(scaleW, scaleH);
        if (fitScale > mMaxScale)
            mMaxScale = fitScale;
        MakeupDebug.d("hair_color", fitScale + "fitScale");
        mMatrix.postScale(fitScale, fitScale);
        mScaledBmpWidth = mBitmapWidht * fitScale;
        mScaledBmpHeight = mBitmapHeight * fitScale;
        mAnchorX = mViewWidth / 2f - mScaledBmpWidth / 2f;
        mAnchorY = mViewHeight / 2f - mScaledBmpHeight / 2f;
        mMatrix.postTranslate(mAnchorX, mAnchorY);
        isFitScreen = true;
        if (mRenderer != null) {
            mRenderer.setScale(fitScale);
            // The renderer's y offset counts from the view's bottom: 1920 - 150 - 1620 = 150 in
            // the example above.
            mRenderer.setTranslate(mAnchorX, mViewHeight - mAnchorY - mScaledBmpHeight);
        }
        requestRender();
    }

    public void setGLRenderer(MakeupHairRender renderer) {
        mRenderer = renderer;
        // An exception from initGL is printed and not rethrown; mRenderer holds the new renderer
        // either way.
        try {
            initGL();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float getDistance(PointF point1, PointF point2) {
        return (float) Math.sqrt((point1.x - point2.x) * (point1.x - point2.x) + (point1.y - point2.y) * (point1.y - point2.y));
    }

    public void midPoint(PointF point, MotionEvent event) {
        try {
            // Averages the first two pointers. If reading them throws, the error is printed and
            // point keeps its old value.
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public float distanceOfTwoPoints(MotionEvent event) {
        // Returns 1.0 when the pointers cannot be read, because the catch leaves result unchanged.
        float result = 1.0F;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            result = (float) Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {

        }
        return result;
    }

    public PointF mappedToImage(float x, float y) {
        PointF point = null;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            float[] pts = new float[]{x, y};
            Matrix simpleMatrix = new Matrix();
            // Inverting mMatrix maps a view point back to bitmap pixels. A point outside 0..width
            // by 0..height, or a missing or recycled bitmap, yields null.
            mMatrix.invert(simpleMatrix);
            simpleMatrix.mapPoints(pts);
            point = new PointF(pts[0], pts[1]);
            if (point.x < 0 || point.y < 0 || point.y > mBitmap.getHeight() || point.x > mBitmap.getWidth()) {
                point = null;
            }
        }
        return point;
    }

    protected void clearPointRunnable() {
        // The touch and move positions are reset only while a point move is in progress.
        if (isStateMovePoint) {
            isStateMovePoint = false;
            mTouchPos.set(0, 0);
            mMovePos.set(0, 0);
        }
    }

    public void adjustBitmap() {
        // isAub marks that mScale has reached mMaxScale, and scale becomes the factor that brings
        // it back to the limit. For example, it is 0.8 when mScale is 20 and the limit is 16;
        // otherwise it stays 1.
        boolean isAub = false;
        float scale = 1;
        if (mScale >= mMaxScale) {
            isAub = true;
            scale = mMaxScale / mScale;
        }
        // Both anchors are positive only when the scaled bitmap is smaller than the view on both
        // axes. It is then refitted along the axis chosen in initSurface and centered on
        // mVisibleMidPoint; a 540 px wide image in a 1080 px view gives ratio 2.
        if (mAnchorX > 0 && mAnchorY > 0) {
            //figure out fit width or fit height
            if (isFitWidth) {
                float ratio = mViewWidth / mScaledBmpWidth;
                mMidPoint.set(mVisibleMidPoint);
                setTransformation(mMidPoint.x - (mBmpLeft + mScaledBmpWidth * ratio / 2), mMidPoint.y - (mBmpTop + mScaledBmpHeight * ratio / 2), ratio);
            } else {
                float ratio = mViewHeight / mScaledBmpHeight;
                mMidPoint.set(mVisibleMidPoint);
                setTransformation(mMidPoint.x - (mBmpLeft + mScaledBmpWidth * ratio / 2), mMidPoint.y - (mBmpTop + mScaledBmpHeight * ratio / 2), ratio);
            }
            isFitScreen = true;
        } else if (mBmpLeft > 0) {
            if (mBmpTop < 0) {
                float transX = -mBmpLeft;
                // transY closes a gap below the image. A 1600 px high image at top -100 in a 1920
                // px view is centered instead: transY = 260, giving top 160.
                float transY = Math.max(mViewHeight - (mBmpTop + mScaledBmpHeight * scale), 0);
                if (mScaledBmpHeight * scale < mViewHeight) {
                    transY = -(mBmpTop + (mScaledBmpHeight * scale - mViewHeight) / 2);
                }
                if (mScaledBmpWidth * scale < mViewWidth) {
                    transX = -(mBmpLeft + (mScaledBmpWidth * scale - mViewWidth) / 2);
                }
                setTransformation(transX, transY, scale);
            } else {
                float transX = -mBmpLeft;
                float transY = -mBmpTop;
                if (mScaledBmpHeight * scale < mViewHeight) {
                    transY = -(mBmpTop + (mScaledBmpHeight * scale - mViewHeight) / 2);
                }
                if (mScaledBmpWidth * scale < mViewWidth) {
                    transX = -(mBmpLeft + (mScaledBmpWidth * scale - mViewWidth) / 2);
                }
                setTransformation(transX, transY, scale);
            }
            isAub = false;
        } else if (mBmpTop < 0) {
            mMaxMatrix.set(mMatrix);
            mMaxMatrix.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
            float[] array = new float[9];
            mMaxMatrix.getValues(array);
            // setTransformation scales around the current top-left corner, so subtracting mBmpLeft
            // and mBmpTop turns the predicted corner into a translation. Any gap at the right or
            // bottom is then added to it.
            float transX = Math.max(mViewWidth - (array[Matrix.MTRANS_X] + mScaledBmpWidth * scale), 0) + array[Matrix.MTRANS_X] - mBmpLeft;
            float transY = Math.max(mViewHeight - (array[Matrix.MTRANS_Y] + mScaledBmpHeight * scale), 0) + array[Matrix.MTRANS_Y] - mBmpTop;
            if (mScaledBmpHeight * scale < mViewHeight) {
                transY = -(mBmpTop + (mScaledBmpHeight * scale - mViewHeight) / 2);
            }
            if (mScaledBmpWidth * scale < mViewWidth) {
                transX = -(mBmpLeft + (mScaledBmpWidth * scale - mViewWidth) / 2);
            }
            // This correction runs only if the predicted image leaves a gap on the right or
            // bottom. Otherwise isAub stays set and the clamp below is used.
            if (array[Matrix.MTRANS_X] + mScaledBmpWidth * scale < mViewWidth || array[Matrix.MTRANS_Y] + mScaledBmpHeight * scale < mViewHeight) {
                setTransformation(transX, transY, scale);
                isAub = false;
            }
        } else {
            // The top is not above the view and there is no gap on the left. Any gap on the right
            // is closed, and the top moves to 0, or the image is centered vertically when it is
            // shorter than the view.
            float transX = Math.max(mViewWidth - (mBmpLeft + mScaledBmpWidth * scale), 0);
            float transY = -mBmpTop;
            if (mScaledBmpHeight * scale < mViewHeight) {
                transY = -(mBmpTop + (mScaledBmpHeight * scale - mViewHeight) / 2);
            }
            setTransformation(transX, transY, scale);
            isAub = false;
        }
        // Reached when the limit was exceeded and no branch above cleared isAub. The clamp about
        // mMidPoint is converted into a move about the top-left pivot, as in the previous branch.
        if (isAub) {
            mMaxMatrix.set(mMatrix);
            mMaxMatrix.postScale(mMaxScale / mScale, mMaxScale / mScale, mMidPoint.x, mMidPoint.y);
            float[] array = new float[9];
            mMaxMatrix.getValues(array);
            setTransformation(array[Matrix.MTRANS_X] - mBmpLeft, array[Matrix.MTRANS_Y] - mBmpTop, mMaxScale / mScale);
        }
    }


    public void setTransformation(float dx, float dy, float scale) {
        setTransformation(dx, dy, scale, mBmpLeft, mBmpTop);
    }

    public void setTransformation(float dx, float dy, float scale, float px, float py) {
        // The call does nothing when there is nothing to move or scale.
        if (dx != 0 || dy != 0 || scale != 1) {
            // skip tiny moves where both offsets are non-zero but within one pixel
            if (!(Math.abs(dy) <= 1) || !(Math.abs(dx) <= 1) || Math.abs(dx) == 0 || Math.abs(dy) == 0) {
                // Per-millisecond rates: a dx of 130 over 130 ms gives 1 px per ms, and a scale of
                // 0.5 gives -0.5/130 per ms. mAnimScale left at 1.0 means no scaling, which
                // drawPicture checks for.
                mAnimAvgX = ((float) dx) / ANIMATION_DURATION;
                mAnimAvgY = ((float) dy) / ANIMATION_DURATION;
                mAnimScale = 1.0F;
                if (scale != 1.0F)
                    mAnimScale = (scale - 1.0F) / ANIMATION_DURATION;
                // mOriMatrix keeps the start state for drawPicture. mMatrix takes the final
                // transform at once, scaled about (px, py) and then moved.
                mOriMatrix.set(mMatrix);
                isLock = true;
                isInAnimation = true;
                mAnimationStart = System.currentTimeMillis();
                mCurrentTime = mAnimationStart;
                mMatrix.postScale(scale, scale, px, py);
                mMatrix.postTranslate(dx, dy);
            }
        }
    }

    public void updateBitmap() {
        // Only MSCALE_X is read, so the matrix is treated as scaling both axes equally.
        mMatrix.getValues(mBmpArray);
        mBmpLeft = mBmpArray[Matrix.MTRANS_X];
        mBmpTop = mBmpArray[Matrix.MTRANS_Y];
        mScale = mBmpArray[Matrix.MSCALE_X];
        if (mBitmap != null) {
            mScaledBmpWidth = mBitmap.getWidth() * mScale;
            mScaledBmpHeight = mBitmap.getHeight() * mScale;
        }
        mAnchorX = mViewWidth / 2f - mScaledBmpWidth / 2f;
        mAnchorY = mViewHeight / 2f - mScaledBmpHeight / 2f;
        if (mRenderer != null) {
            // The y offset is the distance from the view's bottom to the image's bottom edge.
            mRenderer.setTranslateAndScale(mBmpLeft, mViewHeight - mBmpTop - mScaledBmpHeight, mScale);
            // The brush size is divided by the current scale, so 40 at scale 2 becomes 20.
            mRenderer.setBrushSize(mPaintSize / mScale);
            requestRender();
        }
    }


    private void updateAnimBitmap() {
        float[] array = new float[9];
        // Same conversion as updateBitmap, but from the animated mTmpMatrix and leaving the stored
        // position fields untouched. The height comes from mBitmapHeight, which initSurface sets.
        mTmpMatrix.getValues(array);
        float left = array[Matrix.MTRANS_X];
        float top = array[Matrix.MTRANS_Y];
        float newScale = array[Matrix.MSCALE_X];
        float scaledBmpH = mBitmapHeight * newScale;
        if (mRenderer != null) {
            mRenderer.setTranslateAndScale(left, mViewHeight - top - scaledBmpH, newScale);
            requestRender();
        }
    }

    public void drawPicture() {
        if (isInAnimation) {
            // Each frame is rebuilt from the start matrix, so a step depends only on elapsed time.
            // For example, a target scale of 0.5 gives 1 + 65 * (-0.5 / 130) = 0.75 at 65 ms.
            mTmpMatrix.set(mOriMatrix);
            long currentTime = mCurrentTime - mAnimationStart;
            if (currentTime <= ANIMATION_DURATION) {
                if (mAnimScale != 1) {
                    float scale = currentTime * mAnimScale + 1;
                    float[] temp = new float[9];
                    mTmpMatrix.getValues(temp);
                    // The pivot is the pre-animation corner, because only updateBitmap updates
                    // mBmpLeft and mBmpTop. This matches the pivot used by the three-argument
                    // setTransformation.
                    mTmpMatrix.postScale(scale, scale, mBmpLeft, mBmpTop);
                }
                float transX = mAnimAvgX * currentTime;
                float transY = mAnimAvgY * currentTime;
                mTmpMatrix.postTranslate(transX, transY);
                updateAnimBitmap();
            } else {
                // Once the duration has passed, the final mMatrix is pushed to the renderer.
                animationEndReset();
                updateBitmap();
            }
        }
    }

    private void animationEndReset() {
        isInAnimation = false;
        isLock = false;
        mTmpMatrix.reset();
        mOriMatrix.reset();
        // Restores the default of 130 ms.
        ANIMATION_DURATION = 130;
    }

    public void recordingTime() {
        if (isInAnimation) {
            // Each call moves the animation clock to now and renders that step; nothing advances
            // between calls.
            mCurrentTime = System.currentTimeMillis();
            drawPicture();
        }
    }

    public float getBitmapScale() {
        // A scale of exactly 1 is re-read from mMatrix, since mScale starts at 1 before
        // updateBitmap has run.
        if (mScale == 1) {
            mMatrix.getValues(mBmpArray);
            mScale = mBmpArray[Matrix.MSCALE_X];
        }
        return mScale;
    }
}
