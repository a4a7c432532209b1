/*
 * Stacks an inflated layout that holds a CameraScroller, turns touch gestures into selection
 * changes on it, and passes the resulting mode numbers to a registered listener. onFinishInflate
 * links the scroller back to this bar, and mode changes then flow from the scroller through
 * notifyModeChanged. The bar sizes itself to the scroller's visibleMinMeasuredWidth rather than
 * its full width, so only part of the strip shows. Its left and right edges are faded by masking
 * with gradients over an offscreen layer.
 */
package com.renvozo.partynow.videotool.widgets.takemode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import unnamed.R;

public class CameraTakeRateBar extends LinearLayout {
    //默认为标准
    public static int defaultTakeRateMode = 1;

    private CameraScroller scroller;
    private Xfermode xfermode;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    private int fadeWidth;
    private LinearGradient leftGradient;
    private LinearGradient rightGradient;

    /*每次手指按下位置 X*/
    private float downX = 0f;
    /*每次手指按下位置 Y*/
    private float downY = 0f;

    private TakeRateChangeListener listener;

    /**
     * Pointer that started the current gesture; only its release is handled.
     */
    private int activePointerId;

    private boolean dragging = false;

    public CameraTakeRateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.videotool_camera_scroller_layout, this, true);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        fadeWidth = dpToPx(100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int pointerIndex  =  ev.getActionIndex();


        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            activePointerId = ev.getPointerId(pointerIndex);
            downX = ev.getX(pointerIndex);
            downY = ev.getY(pointerIndex);
        }

        // On release a horizontal move of at least 50 px is a swipe; a shorter one is a tap on an
        // item.
        if (ev.getAction() == MotionEvent.ACTION_UP && ev.getPointerId(pointerIndex) == activePointerId){

            float currentX = ev.getX(pointerIndex);
            float currentY = ev.getY(pointerIndex);
            float x = Math.abs(downX - currentX);
            // Finger moving left selects the next item and moving right the previous one, so
            // content follows the finger.
            if (x >= 50f) {
                float y = downY - currentY;
                // more vertical than horizontal: not a horizontal swipe
                if (Math.abs(y) > x) {
                    return true;
                }
                if (downX > currentX) {//向左滑动
                    scroller.selectNext();

                } else {
                    scroller.selectPrevious();
                }
                return true;
            }

            // Converts the tap into scroller coordinates, where children's hit rects live.
            // Example: tap x 300, scroller left -150, scrollX 100 gives 300+100+150 = 550.
            Rect r = new Rect();
            int x1 = (int) (ev.getX() + scroller.getScrollX() - scroller.getLeft());
            int y1 = (int) ev.getY();
            int targetPosition = -1;
            List<View> visibleChildViews = scroller.getVisibleChildViews();
            for (int i = 0; i < visibleChildViews.size(); i++) {
                visibleChildViews.get(i).getHitRect(r);
                if (r.contains(x1, y1)) {
                    targetPosition = i;
                    break;
                }
            }
            if (targetPosition != -1) {
                scroller.move2SpecifiedPos(targetPosition);
            }
        }

        // Consumes every event, so ACTION_UP keeps arriving here after ACTION_DOWN.
        return true;
    }

    /**
     * Children draw into a separate layer; DST_IN then keeps that layer only where the gradient is
     * opaque, fading a fadeWidth strip at each edge before the layer is composited back.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = canvas.saveLayer(0, 0, viewWidth, viewHeight, paint, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        paint.setXfermode(xfermode);
        paint.setShader(leftGradient);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, fadeWidth, viewHeight, paint);
        paint.setShader(rightGradient);
        canvas.drawRect(viewWidth - fadeWidth, 0, viewWidth, viewHeight, paint);
        // The same paint is passed to saveLayer on the next frame, so its mode must be cleared.
        paint.setXfermode(null);
        canvas.restoreToCount(count);
    }

    /**
     * Height is the sum of child heights because children stack vertically; width is the widest
     * child.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int height = 0;
        int width = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            height += child.getMeasuredHeight();
            int tempWidth = 0;
            // The scroller's full width covers every item; its minimum width is used so the bar
            // shows only the centred region.
            if (child instanceof CameraScroller) {
                tempWidth = ((CameraScroller) child).getVisibleMinMeasuredWidth();
            } else {
                tempWidth = child.getMeasuredWidth();
            }
            width = tempWidth > width ? tempWidth : width;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Gradients span fadeWidth from each edge and are built on the first size change, since the
     * right one needs the view width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (leftGradient == null) {
            leftGradient = new LinearGradient(0, 0, fadeWidth, 0,
                    new int[]{0x00ff0000, 0x33ffffff, 0x99ffffff, 0xffff0000},
                    new float[]{0f, 0.3f, 0.7f, 1f}, Shader.TileMode.CLAMP);
        }
        if (rightGradient == null) {
            rightGradient = new LinearGradient(viewWidth - fadeWidth, 0, viewWidth, 0,
                    new int[]{0xffff0000, 0x99ffffff, 0x33ffffff, 0x00ff0000},
                    new float[]{0f, 0.3f, 0.7f, 1f}, Shader.TileMode.CLAMP);
        }
    }

    /**
     * Registering this bar is what lets the scroller report mode changes through
     * notifyModeChanged.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scroller = findViewById(R.id.videotool_camera_scroller);
        scroller.setCameraTakeRateBar(this);

    }

    public void setScrollerHidden(boolean hidden) {
        scroller.setHidden(hidden);
    }


    /**
     * Receives the child tag of the newly selected item; does nothing when no listener is set.
     */
    public void notifyModeChanged(int netXIndex){
        if (listener!=null){
            listener.onModeChanged(netXIndex);
        }

    }

    public void setTakePhotoEnable(boolean takePhotoEnable) {
        if (scroller != null) {
            scroller.setTakePhotoEnable(takePhotoEnable);
        }
    }

    public void setITakeRateChange(TakeRateChangeListener ITakeRateChange) {
        this.listener = ITakeRateChange;
    }

    /**
     * Truncates density times dp; density 3 gives 300 px for 100 dp.
     */
    public int dpToPx(float dp) {
        return (int) (getContext().getApplicationContext().getResources().getDisplayMetrics().density * dp);
    }

    public int getCurrTakeRateMode(){
        if (scroller == null) {
            return defaultTakeRateMode;
        }
        return scroller.getCurTakeRateMode();
    }

    public String getStaticCurrTakeRateMode(){
        return modeToLabel(getCurrTakeRateMode());

    }

    /**
     * Modes 0, 2, 3 and 4 have their own labels; any other value, including 1, gets the default
     * label.
     */
    public static String modeToLabel(int mode){
        switch (mode){
            case 0:
                return "拍照";
            case 2:
                return "快到慢";
            case 3:
                return "跳帧";
            case 4:
                return "慢镜头";
        }
        return "标准";

    }


    public interface TakeRateChangeListener{
        void onModeChanged(int mode);
    }
}
