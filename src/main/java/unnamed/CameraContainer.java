/*
 * Wraps an Activity, a framework Fragment or a support Fragment so camera code can find views, the
 * host Activity and a Context without knowing which kind of host it has. The constructor rejects
 * every other type, so the later instanceof chains in the accessors always land in one of the
 * three known branches.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

public class CameraContainer {
    private Object target;

    /**
     * @param target {@link Activity},
     *               {@link Fragment}
     *               or {@link android.support.v4.app.Fragment}
     */
    public CameraContainer(Object target) {
        // A null target fails every instanceof test and is rejected with the same exception.
        if (target instanceof Activity
                || target instanceof Fragment
                || target instanceof android.support.v4.app.Fragment) {
            this.target = target;
        } else {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or [android.support.v4.app.Fragment] can be set as camera container.");
        }
    }


    /**
     * For fragments the lookup runs on the fragment's root view, which is null before its view is
     * created or after it is destroyed; in that case this returns null.
     */
    public View findView(int id) {
        if (target instanceof Activity) {
            return ((Activity) target).findViewById(id);
        } else {
            View view = null;
            if (target instanceof Fragment) {
                view = ((Fragment) target).getView();
            } else if (target instanceof android.support.v4.app.Fragment) {
                view = ((android.support.v4.app.Fragment) target).getView();
            }
            if (view != null) {
                return view.findViewById(id);
            }
        }
        return null;
    }

    boolean isActivityContainer() {
        return target instanceof Activity;
    }

    /**
     * A fragment reports its host Activity, which is null while the fragment is not attached.
     */
    public Activity getActivity() {
        if (target instanceof Activity) {
            return (Activity) target;
        } else if (target instanceof Fragment) {
            return ((Fragment) target).getActivity();
        } else if (target instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) target).getActivity();
        } else {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or [android.support.v4.app.Fragment] can be set as camera container.");
        }
    }

    /**
     * Framework fragments answer with their Activity and support fragments with getContext; for a
     * fragment not attached to an Activity the result may be null.
     */
    public Context getContext() {
        if (target instanceof Activity) {
            return (Activity) target;
        } else if (target instanceof Fragment) {
            return ((Fragment) target).getActivity();
        } else if (target instanceof android.support.v4.app.Fragment) {
            return ((android.support.v4.app.Fragment) target).getContext();
        } else {
            throw new IllegalArgumentException("Only [android.app.Activity], [android.app.Fragment] or [android.support.v4.app.Fragment] can be set as camera container.");
        }
    }
}
