/*
 * Adapts a toolbar wrapper to the ActionBarBase interface. The menu is created lazily, with its
 * callbacks installed on first access. invalidateOptionsMenu rebuilds the menu on the next
 * animation frame by asking the window callback to create and then prepare panel 0. Menu open,
 * close and submenu events are forwarded to the window callback, and menu visibility changes reach
 * the registered listeners only when the value changes.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.util.ArrayList;

public class ToolbarActionBar extends ActionBarBase {

    ToolbarWrapper toolbar;
    Window.Callback windowCallback;
    private boolean menuCreated;
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            Menu menu = getMenu();
            // Skips the rebuild when there is no menu, or no window callback to fill it.
            if (menu == null || windowCallback == null) return;
            // Cleared first so items are not added twice, and cleared again if either callback
            // declines, so no half-built menu remains.
            menu.clear();
            if (!windowCallback.onCreatePanelMenu(0, menu) || !windowCallback.onPreparePanel(0, null, menu)) {
                menu.clear();
            }
        }
    };
    private ArrayList<ActionBarBase.MenuVisibilityListener> listeners = new ArrayList<>();

    /**
     * Has no effect in this action bar, like the other empty overrides below.
     */
    @Override
    public void setDefaultDisplayHomeAsUpEnabled(boolean enabled) {
    }

    @Override
    public void setShowHideAnimationEnabled(boolean enabled) {
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        Menu menu = getMenu();
        if (menu != null) {
            // Uses the key map of the event's device, or of the virtual keyboard when there is no
            // event. Qwerty mode is on unless that keyboard is numeric, which decides whether
            // alphabetic or numeric shortcuts match.
            final KeyCharacterMap kmap = KeyCharacterMap.load(event != null ? event.getDeviceId() : KeyCharacterMap.VIRTUAL_KEYBOARD);
            menu.setQwertyMode(kmap.getKeyboardType() != KeyCharacterMap.NUMERIC);
            return menu.performShortcut(keyCode, event, 0);
        }
        return false;
    }

    @Override
    public boolean collapseActionView() {
        if (toolbar.hasExpandedActionView()) {
            toolbar.collapseActionView();
            return true;
        }
        return false;
    }

    @Override
    public void setElevation(float elevation) {
        ViewCompat.setElevation(toolbar.getViewGroup(), elevation);
    }

    @Override
    public boolean invalidateOptionsMenu() {
        // Dropping any pending run first means that several invalidations before the next frame
        // cause one rebuild.
        toolbar.getViewGroup().removeCallbacks(updateRunnable);
        ViewCompat.postOnAnimation(toolbar.getViewGroup(), updateRunnable);
        return true;
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
    }

    @Override
    public void setWindowTitle(CharSequence title) {
        toolbar.setWindowTitle(title);
    }

    @Override
    public Context getThemedContext() {
        return toolbar.getContext();
    }

    private Menu getMenu() {
        // Callbacks are installed once; the flag keeps later calls from replacing them.
        if (!menuCreated) {
            toolbar.setMenuCallbacks(new MenuPresenterCallback(), new PanelCallback());
            menuCreated = true;
        }
        return toolbar.getMenu();
    }

    /**
     * Holds the last value dispatched, so listeners hear only of changes. Starting from false, a
     * call with false notifies no one, and a call with true notifies each listener once.
     */
    private boolean overlayMode;

    @Override
    public void dispatchMenuVisibilityChanged(boolean overlayMode) {
        if (overlayMode != this.overlayMode) {
            this.overlayMode = overlayMode;
            final int count = listeners.size();
            for (int i = 0; i < count; i++) {
                listeners.get(i).onMenuVisibilityChanged(overlayMode);
            }
        }
    }


    final class PanelCallback implements MenuBuilder.Callback {

        @Override
        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
            // Returns false, so a selected item is not handled here.
            return false;
        }

        @Override
        public void onMenuModeChange(MenuBuilder menu) {
            // 108 is the support action bar panel feature id
            if (windowCallback != null) {
                // An open overflow menu is reported as closed. Otherwise the panel is prepared and
                // reported as opened only if preparation succeeds.
                if (toolbar.isOverflowMenuShowing()) {
                    windowCallback.onPanelClosed(108, menu);
                } else {
                    if (windowCallback.onPreparePanel(0, null, menu)) {
                        windowCallback.onMenuOpened(108, menu);
                    }
                }
            }
        }
    }


    final class MenuPresenterCallback implements MenuPresenter.Callback {
        /**
         * Guards against nested calls. If dismissing the popups calls onCloseMenu again, the
         * nested call returns at once, so the window callback hears of the close only once.
         */
        private boolean closing;

        @Override
        public boolean onOpenSubMenu(MenuBuilder subMenu) {
            // The submenu counts as handled only when a window callback exists to receive it.
            if (windowCallback != null) {
                windowCallback.onMenuOpened(108, subMenu);
                return true;
            }
            return false;
        }

        @Override
        public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
            if (closing) return;
            closing = true;
            toolbar.dismissPopupMenus();
            if (windowCallback != null) windowCallback.onPanelClosed(108, menu);
            closing = false;
        }
    }
}
