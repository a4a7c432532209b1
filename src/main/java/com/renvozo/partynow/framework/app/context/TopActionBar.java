/*
 * Inflates its own layout into itself at construction and keeps the three child views, so callers
 * only set a title and click listeners. The one constructor takes an AttributeSet, so the bar is
 * built from a layout file.
 */
package com.renvozo.partynow.framework.app.context;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.R;

/**
 * The top bar of the community screens: a back button on the left, the title in the middle and a
 * right button.
 */
public class TopActionBar extends RelativeLayout {
    private final View leftView;
    private final View rightView;
    private final TextView titleView;

    public TopActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true makes the layout's views children of this RelativeLayout; the lookups
        // below depend on that and on the layout holding all three ids, or a field stays null and
        // its setter throws.
        LayoutInflater.from(context).inflate(R.layout.framework_top_action_bar, this, true);
        leftView = findViewById(R.id.framework_top_action_bar_left);
        rightView = findViewById(R.id.framework_top_action_bar_right);
        titleView = (TextView) findViewById(R.id.framework_top_action_bar_title);
    }

    public void setTittle(String title) {
        titleView.setText(title);
    }

    public void setLeftOnClickLinstener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    /**
     * Sets both buttons at once; passing null for one clears that button's listener.
     */
    public void setButtonClickListeners(OnClickListener leftListener, OnClickListener rightListener) {
        leftView.setOnClickListener(leftListener);
        rightView.setOnClickListener(rightListener);
    }
}
