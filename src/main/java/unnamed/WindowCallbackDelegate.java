/*
 * Wraps the window callback so keyboard shortcut requests report the options-panel menu. When the
 * options panel state has a menu, that menu goes to the superclass in place of the given one;
 * otherwise the given menu is used.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AppCompatDelegateImplV9;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.Window;

import java.util.List;

class WindowCallbackDelegate extends NightModeDelegate {

    WindowCallbackDelegate(final Context context, final Window window,
                           final ObserverRegistry2 delegate) {
        super(context, window, delegate);
    }

    @Override
    Window.Callback wrapWindowCallback(final Window.Callback callback) {
        return new CallbackWrapper(callback);
    }

    class CallbackWrapper extends NightModeWindowCallback {
        CallbackWrapper(final Window.Callback callback) {
            super(callback);
        }

        @Override
        public void onProvideKeyboardShortcuts(final List<KeyboardShortcutGroup> data,
                                               final Menu menu, final int deviceId) {

            // The true flag lets getPanelState create the panel state when it is missing, but the
            // state may still have no menu yet.
            final AppCompatDelegateImplV9.PanelFeatureState panel =
                    WindowCallbackDelegate.this.getPanelState(Window.FEATURE_OPTIONS_PANEL, true);
            if (panel != null && panel.menu != null) {
                super.onProvideKeyboardShortcuts(data, panel.menu, deviceId);
            } else {
                super.onProvideKeyboardShortcuts(data, menu, deviceId);
            }
        }
    }
}
