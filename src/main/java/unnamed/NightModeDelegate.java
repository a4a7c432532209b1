/*
 * Adds night-mode handling that depends on the system UiModeManager. It wraps the window callback
 * so primary action modes are wrapped while night mode is active, and treats a 0 mode as -1 when
 * the system night mode is also 0.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.view.ActionMode;
import android.view.Window;

class NightModeDelegate extends NightModeDelegateBase {
  private final UiModeManager uiModeManager;


  NightModeDelegate(
      Context context, Window window, DelegateCallback callback) {
    super(context, window, callback);
    uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
  }

  @Override
  Window.Callback wrapWindowCallback(Window.Callback callback) {
    return new NightModeWindowCallback(callback);
  }

  @Override
  int mapNightMode(int currentNightMode) {
    // Both the current mode and the system night mode must be 0 to get -1. Any other pair goes to
    // the base mapping.
    if (currentNightMode == 0 && uiModeManager.getNightMode() == 0) {
      return -1;
    } else {
      return super.mapNightMode(currentNightMode);
    }
  }

  class NightModeWindowCallback extends NightModeWindowCallbackBase {
    NightModeWindowCallback(Window.Callback callback) {
      super(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
      // Only primary action modes are wrapped, and only while night mode is active. Other types,
      // or night mode off, go to the super implementation.
      if (isNightModeActive()) {
        switch (type) {
          case ActionMode.TYPE_PRIMARY:
            return wrapActionMode(callback);
        }
      }

      // Else, we'll allow the call to continue
      return super.onWindowStartingActionMode(callback, type);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
      // The single-argument overload returns null and does not call the super implementation.
      return null;
    }

  }
}
