/*
 * Paints a hair mask by touch on a CommonGlSurView. One finger draws a stroke: each point is
 * mapped from view to image coordinates and passed to a MakeupHairRender as down, move and up. A
 * second finger switches to pinch zoom and pan of the display matrix. A stroke starts only when
 * mappedToImage returns a point, moves shorter than mMinMoveDis are dropped, and pressUp runs on
 * up or cancel only if a move was accepted. GestureInterface lets the host show or hide a
 * motion-path marker, save the mask after a stroke, and hear about a failed undo.
 */
package com.renvozo.makeup.surface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.render.MakeupHairRender;

public class MakeupHairSurfaceView extends CommonGlSurView {

    public MakeupHairSurfaceView(Context context) {
        super(context);

    }

    public MakeupHairSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGLRunListener(MakeupHairRender.OnGLRunListener listener) {
        if (mRenderer != null) {
            mRenderer.setOnGLRunListener(listener);
        }
    }

    public void loadImage(Bitmap mask, Bitmap sourceBitmap, Bitmap Frame, Bitmap bit) {
        // The mask is stored in mBitmap even when there is no renderer.
        mBitmap = mask;
        if (mRenderer != null) {
            mRenderer.LoadImage(mask, sourceBitmap, Frame, bit);
        }
    }

    public void setBrushSize(float brushSize) {
        if (mRenderer != null) {
            mPaintSize = brushSize;
            // Brush size is converted from view units to image units; for example, 30 at a bitmap
            // scale of 2 becomes 15. mPaintSize keeps the view-unit value, but only when a
            // renderer exists.
            mRenderer.setBrushSize(brushSize / getBitmapScale());
        }
    }

    public void setDaubModel(int which) {
        if (mRenderer != null) {
            mRenderer.setDaubModel(which);
        }
    }

    public void setHairMaskPoint(float[] params) {

        if (params != null && mRenderer != null) {
            mRenderer.setHairMaskPoint(params);
        }
    }

    public void setFaceResPoint(float[] params) {

        if (params != null && mRenderer != null) {
            mRenderer.setFaceResPoint(params);
        }
    }

    private void pressDown(float nowPointX, float nowPointY) {

        if (mRenderer != null) {
            PointF point = mappedToImage(nowPointX, nowPointY);
            if (point != null) {
                mRenderer.pressDown(point.x, point.y);
            }
        }
    }

    private void actionMove(float nowPointX, float nowPointY) {

        if (mRenderer != null) {
            PointF point = mappedToImage(nowPointX, nowPointY);
            if (point != null) {
                mRenderer.actionMove(point.x, point.y);
            }
            // A render is requested even when the point did not map, so the view still refreshes
            // during the drag.
            requestRender();
        }
    }

    private void pressUp(float nowPointX, float nowPointY) {

        if (mRenderer != null) {
            PointF point = mappedToImage(nowPointX, nowPointY);
            if (point != null) {
                mRenderer.pressUp(point.x, point.y);
            }

            // The host is asked to save the mask once per completed stroke, after the renderer has
            // received the final point.
            if (mListener != null) {
                mListener.saveHairMask();
            }

            requestRender();
        }
    }

    public void setHairMakeUpInfo(MakeupData effect) {
        if (mRenderer != null) {
            mRenderer.setHairMakeUpInfo(effect);
        }
    }

    public void saveHairMaskFile(String path) {
        if (mRenderer != null) {
            mRenderer.saveHairMaskFile(path);
        }
    }

    public void loadHairMaskFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        if (mRenderer != null) {
            mRenderer.loadHairMaskFile(path);
        }
        requestRender();
    }

    /**
     * Undo reloads a saved mask file. An empty path or a missing renderer is reported through
     * error() instead.
     */
    public void undo(final String filepath) {
        if (!TextUtils.isEmpty(filepath) && mRenderer != null) {
            mRenderer.loadHairMaskFile(filepath);
            requestRender();
        } else if (mListener != null) {
            mListener.error();

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLock) {
            return false;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

        case MotionEvent.ACTION_DOWN:
            // The matrix is snapshotted at each down so a later pinch can restart from it.
            mSaveMatrix.set(mMatrix);
            mDownPos.set(event.getX(), event.getY());

            // mTouchPos holds the last accepted point and is the base for the minimum-move check.
            mTouchPos.set(mDownPos);
            PointF pos = mappedToImage(event.getX(), event.getY());
            if (pos == null) {
                isStateMovePoint = false;
            } else {
                isStateMovePoint = true;
                pressDown(mDownPos.x, mDownPos.y);
                if (mListener != null) {
                    mListener.showMotionPath(event.getX(), event.getY());
                }
            }

            break;
        // The second finger starts zoom mode with the starting distance and midpoint.
        // isStateMovePoint is not reset here, and ACTION_MOVE checks it first, so zoom applies
        // only when the first finger's down did not map into the image.
        case MotionEvent.ACTION_POINTER_DOWN:

            clearPointRunnable();

            mSaveMatrix.set(mMatrix);
            mOldDis = distanceOfTwoPoints(event);
            midPoint(mMidPoint, event);
            // zoom mode
            mode = 1;
            mDownPos.set(mMidPoint.x, mMidPoint.y);
            if (mListener != null) {
                mListener.dismissMotionPath();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            if (mListener != null) {
                mListener.dismissMotionPath();
            }

            // mIsaub becomes true only after a move passes the distance threshold, so a tap with
            // no movement never calls pressUp.
            if (mIsaub) {
                mIsaub = false;
                pressUp(event.getX(), event.getY());
            }

            if (mode == 1) {
                adjustBitmap();
            }

            mode = 0;
            clearPointRunnable();
            break;
        case MotionEvent.ACTION_CANCEL: {
            if (mListener != null) {
                mListener.dismissMotionPath();
            }

            if (mIsaub) {
                mIsaub = false;
                pressUp(event.getX(), event.getY());
            }

            if (mode == 1) {
                adjustBitmap();
            }
            mode = 0;
            clearPointRunnable();
        }
            break;
        case MotionEvent.ACTION_MOVE:
            if (isStateMovePoint) {
                if (mListener != null) {
                    mListener.showMotionPath(event.getX(), event.getY());
                }

                mMovePos.set(event.getX(), event.getY());

                // mTouchPos is not updated for a rejected move, so small steps add up. With a
                // threshold of 5, a 3-pixel step is dropped, and a second 3-pixel step in the same
                // direction is accepted at a distance of 6.
                if (getDistance(mTouchPos, mMovePos) < mMinMoveDis) {

                    return false;
                }

                actionMove(mMovePos.x, mMovePos.y);

                mIsaub = true;

                mTouchPos.set(mMovePos);

            } else if (mode == 1) {
                // The scale is the current finger distance over the distance at pinch start; 200
                // growing to 300 gives 1.5. The saved matrix is restored, translated by the
                // midpoint shift divided by that scale, then scaled about the starting midpoint.
                float newScale = distanceOfTwoPoints(event) / mOldDis;

                mMatrix.set(mSaveMatrix);
                PointF newPoint = new PointF();
                midPoint(newPoint, event);
                float dx = (newPoint.x - mDownPos.x) / newScale;
                float dy = (newPoint.y - mDownPos.y) / newScale;
                mMatrix.postTranslate(dx, dy);
                mMatrix.postScale(newScale, newScale, mMidPoint.x, mMidPoint.y);
                updateBitmap();
            }
            break;
        }
        return true;
    }

    public void setGestureListener(GestureInterface listener) {
        mListener = listener;
    }

    private GestureInterface mListener;

    public interface GestureInterface {
        void showMotionPath(final float x, final float y);

        void dismissMotionPath();

        void error();

        void saveHairMask();
    }

    public static int DEBU_MODEL_SELECT = 1;
    public static int DEBU_MODEL_ERASER = 2;
}
