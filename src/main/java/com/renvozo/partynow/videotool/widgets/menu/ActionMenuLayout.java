/*
 * Arranges a row of child views as a slide-out menu: child 0 stays put as the anchor, and toggle()
 * or collapse() slides children 1 onward either out to evenly spaced slots right of it or back
 * past the left edge. Layout metrics are measured on the first toggle, because they need the view
 * to be laid out, and are then cached. The separately added menu items are shown while the row is
 * collapsed and hidden while it is expanded.
 */
package com.renvozo.partynow.videotool.widgets.menu;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import unnamed.PartyLog;


public class ActionMenuLayout extends LinearLayout {
    /**
     * Cached view width; 0 or less means the metrics have not been measured yet.
     */
    private int width;
    private int offsetX;
    private int unitWidth;
    private int spacing;

    private boolean expanded = false;
    /**
     * Base duration in ms; each slide uses a third of it, 333 ms.
     */
    private int duration = 1000;

    /**
     * Views apart from the sliding children whose visibility runs opposite to the expanded state.
     */
    private List<View> menuItems = new ArrayList<>();

    private ActionMenuCallback callback;


    public ActionMenuLayout(Context context) {
        super(context);
        init();
    }

    public ActionMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void addMenuItem(View menuItem){
        menuItems.add(menuItem);
    }

    public void init() {
    }

    public void toggle() {
        // Metrics come from the current layout, so the first toggle must happen after layout;
        // later size changes are not picked up.
        if (this.width <= 0) {
            initMetrics();
        }
        if (expanded) {
            collapseAnimated();
            setItemsVisibility(View.VISIBLE);
        } else {
            expand();
            setItemsVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true only when the menu was expanded and is now collapsing; false means nothing
     * changed.
     */
    public boolean collapse(boolean animated) {
        if (expanded) {
            if (animated){
                collapseAnimated();
            }else{
                collapseImmediately();
            }
            setItemsVisibility(View.VISIBLE);

            return true;
        }
        return false;
    }

    private void setItemsVisibility(int visibility){
        for (int i = 0; i < this.menuItems.size(); i++) {
            menuItems.get(i).setVisibility(visibility);
        }
    }

    private void expand() {
        expanded = true;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            animateIn(i, child);
        }
    }

    private void collapseAnimated() {
        expanded = false;
        for (int i = 1; i < getChildCount(); i++) {
            animateOut(i, getChildAt(i));
        }
    }

    private void collapseImmediately() {
        if (expanded) {
            expanded = false;
            for (int i = 1; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Example: width 1000, first child right edge 200 and width 100, four children so three slide:
     * spacing = (1000 - 200 - 300) / 4 = 125, giving equal gaps before, between and after the
     * three items.
     */
    private void initMetrics() {
        View first = getChildAt(0);
        this.width = getWidth();
        this.offsetX = first.getRight();
        int childCount = getChildCount() - 1;
        this.unitWidth = first.getWidth();
        this.spacing = (width - offsetX - (unitWidth * childCount)) / (childCount + 1);
        PartyLog.debug("ActionMenuLayout", "initEssentialValues() called mWidth  = " + width + " -mUnitWidth " + unitWidth + " - mMenuItemsOffsetX = " + offsetX);
    }

    private void animateOut(int index, final View view) {
        final ViewPropertyAnimator animator = view.animate()
                .alpha(0)
                .setDuration(duration / 3);
        animator.x(-1 * unitWidth);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Skipped if the menu was expanded again before this slide ended, so a re-entering
                // item is not hidden.
                if (!expanded) {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    private void animateIn(int index, View view) {
        final ViewPropertyAnimator animator = view.animate()
                .alpha(1)
                .setInterpolator(new OvershootInterpolator())
                .setDuration(duration / 3);
        // With the example metrics, index 1 lands at 325, index 2 at 550 and index 3 at 775; each
        // slid item is assumed as wide as the first child.
        animator.x(offsetX + spacing * index + unitWidth * (index - 1));
        // expand() sets expanded before calling here, so the item becomes visible as it starts
        // sliding in.
        if (expanded) {
            view.setVisibility(View.VISIBLE);
        }
        animator.start();
    }

    public void setActionMenuCallback(ActionMenuCallback callback) {
        this.callback = callback;
    }

    public interface ActionMenuCallback{
    }
}
