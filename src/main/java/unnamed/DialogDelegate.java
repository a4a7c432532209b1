/*
 * Abstract contract for a delegate that drives a dialog's window, content views, title, options
 * menu and lifecycle. create picks a concrete implementation for the running Android version from
 * the dialog's context and window, passing the ObserverRegistry2 along. Night-mode state is held
 * in static fields exposed by getters.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegateImplV9;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public abstract class DialogDelegate {
    /**
     * These start at -1 and false and are exposed through the static getters.
     */
    private static int defaultNightMode = -1;
    private static boolean isSetDefaultNightMode = false;

    public abstract void addContentView(View view, ViewGroup.LayoutParams layoutParams);

    public abstract <T extends View> T findViewById(int i);

    public abstract boolean hasWindowFeature(int i);

    public abstract void installViewFactory();

    public abstract void invalidateOptionsMenu();

    public abstract void onCreate(Bundle bundle);

    public abstract boolean onDestroy();

    public abstract void onStop();

    public abstract void requestWindowFeature(int i);

    public abstract void setContentView(View view);

    public abstract void setContentViewWithLayout(View view, ViewGroup.LayoutParams layoutParams);

    public abstract void setTitle(CharSequence charSequence);

    public static DialogDelegate create(Dialog dialog, ObserverRegistry2 updateHandler) {
        return createForWindow(dialog.getContext(), dialog.getWindow(), updateHandler);
    }

    /**
     * Newest level first: API 24 and up gets WindowCallbackDelegate, 23 NightModeDelegate, 14 to
     * 22 Api14DialogDelegate, 11 to 13 ViewCreatingDelegate, older AppCompatDelegateImplV9.
     */
    private static DialogDelegate createForWindow(Context context, Window window, ObserverRegistry2 updateHandler) {
        if (Build.VERSION.SDK_INT >= 24) {
            return new WindowCallbackDelegate(context, window, updateHandler);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            return new NightModeDelegate(context, window, updateHandler);
        }
        if (Build.VERSION.SDK_INT >= 14) {
            return new Api14DialogDelegate(context, window, updateHandler);
        }
        if (Build.VERSION.SDK_INT >= 11) {
            return new ViewCreatingDelegate(context, window, updateHandler);
        }
        return new AppCompatDelegateImplV9(context, window, updateHandler);
    }

    /**
     * Package-private, so only classes in this package can extend it.
     */
    DialogDelegate() {
    }

    public static int getDefaultNightMode() {
        return defaultNightMode;
    }

    public static boolean isNightModeApplied() {
        return isSetDefaultNightMode;
    }
}
