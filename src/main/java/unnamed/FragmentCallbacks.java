package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment 的生命周期事件回调。
 *
 */
public interface FragmentCallbacks extends LifecycleCallbacks<Fragment> {
    /**
     * Fragment counterpart of ActivityCallbacks, with an added attach callback that takes a
     * context.
     */
    void onCreate(Fragment fragment);
    void onAttach(Fragment fragmen, Context context);
}
