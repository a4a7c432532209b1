/*
 * LinearLayoutManager whose smooth scrolls run through one reused LinearSmoothScroller with an
 * adjustable time per pixel. Both constructors call initScroller, which stores the speed and
 * builds the scroller. The scroller asks this manager for the scroll direction and divides the
 * speed by screen density, so a given speed gives about the same physical pace on any screen.
 */
package com.renvozo.partynow.framework.utils;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import unnamed.PartyLog;

/**
 * 速度可以改变的LinearLayoutManager
 */
public class SpeedLinearManager extends LinearLayoutManager {

    private float speed;
    /**
     * Used by the three-argument constructor, which takes no speed.
     */
    private static float defaultSpeed = 1f;

    private LinearSmoothScroller scroller;

    public SpeedLinearManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initScroller(context, defaultSpeed);
    }

    public SpeedLinearManager(Context context, float speed) {
        super(context);
        initScroller(context, speed);
    }

    private void initScroller(Context context, float speed) {
        this.speed = speed;
        scroller = new LinearSmoothScroller(context) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return SpeedLinearManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                PartyLog.debug("SpeedLinearManager", "calculateSpeedPerPixel() called with: displayMetrics = [" + displayMetrics + "]");
                // Returns milliseconds per pixel, so a larger speed scrolls more slowly; speed 1
                // at density 2 gives 0.5 ms per pixel.
                return SpeedLinearManager.this.speed / displayMetrics.density;
            }
        };
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // NO_POSITION is ignored; otherwise the same scroller instance is retargeted and started
        // again.
        if (position != RecyclerView.NO_POSITION) {
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }
}
