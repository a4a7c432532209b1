/*
 * Filter entry button showing a fixed background image. It tracks whether the filter menu is open
 * and reports each change to a listener. Toggling flips the state. Hiding closes only an open menu
 * and returns whether it did.
 */
package com.renvozo.partynow.videotool.app.camera.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import unnamed.R;

public class FilterEntranceLayout extends AppCompatImageView {
    private boolean menuOpen = false;
    private Drawable background;
    private FilterMenuListener menuListener;

    public FilterEntranceLayout(Context context) {
        super(context);
        initBackground();
    }

    public FilterEntranceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    private void initBackground() {
        background = getResources()
                .getDrawable(R.drawable.videotool_camera_filter_bg);
        setImageDrawable(background);
    }

    public void toggleFilterMenu() {
        // A toggle always asks for animation.
        switchFilterMenu(true);
    }

    public void switchFilterMenu(boolean animated) {
        if (menuOpen) {
            menuOpen = false;
            // Closing through the switch always reports animated as true to the listener, whatever
            // the argument; opening passes the argument on.
            onMenuStateChanged(true);

            if (menuListener != null) {
                menuListener.onMenuClosed(true);
            }
        } else {
            menuOpen = true;
            onMenuShown();

            if (menuListener != null) {
                menuListener.onMenuOpened(animated);
            }
        }
    }

    public boolean hideFilterMenu(boolean animated) {
        // When already closed, nothing is notified and false lets the caller see that nothing
        // changed.
        if (menuOpen) {
            menuOpen = false;
            onMenuStateChanged(animated);

            if (menuListener != null) {
                menuListener.onMenuClosed(animated);
            }

            return true;
        } else {
            return false;
        }
    }

    private void onMenuShown() {
    }

    private void onMenuStateChanged(boolean animated) {
    }

    /**
     * Despite the name, this only stores the listener used by both open and close paths.
     */
    public void setFilterMenuState(FilterMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public interface FilterMenuListener {
        void onMenuOpened(boolean animated);

        void onMenuClosed(boolean animated);
    }
}
