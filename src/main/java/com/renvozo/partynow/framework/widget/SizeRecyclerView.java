package com.renvozo.partynow.framework.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that tells its items how much height they can fill inside its padding.
 */
public class SizeRecyclerView extends RecyclerView {
    public SizeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This can be 0 or less before layout, e.g. height 0 with 20 px of padding gives -20.
     */
    public int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
