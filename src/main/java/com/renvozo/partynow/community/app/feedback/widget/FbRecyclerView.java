/*
 * RecyclerView that forwards each size change to one optional listener after the view itself has
 * handled it.
 */
package com.renvozo.partynow.community.app.feedback.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The feedback message list; tells a listener when its size changes, as it does when the keyboard
 * opens.
 */
public class FbRecyclerView extends RecyclerView {

    private OnSizeChangedListener onSizeChangedListener;

    public FbRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first, so the list already has its new size when the listener
        // reacts. With no listener set, a resize does only the RecyclerView's own work, and
        // setting a listener replaces the previous one.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
