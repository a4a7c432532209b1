/*
 * Tells whether a support Fragment should be treated as gone: it or any ancestor is being removed,
 * or its host activity is finishing.
 */
package unnamed;

import android.support.v4.app.Fragment;

public class FragmentUtils {
    public static boolean isUnavailable(Fragment fragment) {
        return fragment.isRemoving() || hasRemovingParent(fragment) || fragment.getActivity().isFinishing();
    }

    public static boolean hasRemovingParent(Fragment fragment) {
        Fragment parent = fragment.getParentFragment();
        // Walks every ancestor up to the root and stops at the first one being removed.
        while (parent != null) {
            if (parent.isRemoving()) {
                return true;
            }
            parent = parent.getParentFragment();
        }
        return false;
    }
}
