/*
 * Finds the Don shown in an activity by checking the last child of the content frame for the self
 * tag that DefaultDon sets, and builds show checks and cancellation on that lookup.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class DonHelper {

    public static Don findDon(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        View contentView = decorView.findViewById(android.R.id.content);
        if (contentView instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) contentView;
            // Only the topmost child is examined, so a view added above the Don's root hides it
            // from this lookup. With no children, getChildAt(-1) returns null.
            View donView = parentView.getChildAt(parentView.getChildCount() - 1);
            do {
                if (donView == null) {
                    break;
                }
                Object tag = donView.getTag(R.id.tag_for_don_self);
                if (tag != null && (tag instanceof Don)) {
                    return (Don) tag;
                }
            } while (false);
        }
        return null;
    }

    public static boolean isSimpleType(int type) {
        // Simple types auto-dismiss and have no tap-to-dismiss handler.
        return type == 0 || type == 1;
    }

    public static boolean isShowing(Activity activity) {
        Don executor = findDon(activity);
        return executor != null ? executor.isShowing() : false;
    }

    public static void dismissDon(Activity activity) {
        Don executor = findDon(activity);
        if (executor != null && executor.isShowing()) {
            executor.cancel();
        }
    }

    /**
     * Returns true whenever a Don is showing, even a non-cancelable one that is left in place.
     * Returns false only when no Don is found or it is not showing.
     */
    public static boolean dismissIfShowing(Activity activity) {
        Don executor = findDon(activity);
        if (executor == null || !executor.isShowing()) {
            return false;
        } else if (executor.isCancelable()) {
            executor.cancel();
            return true;
        } else {
            return true;
        }
    }
}
