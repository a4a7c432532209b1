/*
 * Toast card that uses the loaded layout and adds no behavior; type 1 is the key ToastCardFactory
 * uses to create and cache it.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

public class LoadedToastCard extends ToastCard {
    public LoadedToastCard(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.videotool_toast_card_loaded;
    }
    @Override
    public int getType() {
        return 1;
    }
}
