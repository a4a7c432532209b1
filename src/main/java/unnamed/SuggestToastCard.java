/*
 * Toast card that uses the same load layout as the rotate card but sets its bottom text to the
 * suggest tip; type 2 selects it in ToastCardFactory.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class SuggestToastCard extends ToastCard {
    public SuggestToastCard(Context context, ViewGroup container) {
        super(context, container);
        TextView bottomTv = view.findViewById(R.id.camera_arcore_recognize_bottom);
        bottomTv.setText(R.string.videotool_camera_arcore_tip_suggest);
    }

    @Override
    public int getLayoutId() {
        return R.layout.videotool_toast_card_load;
    }

    @Override
    public int getType() {
        return 2;
    }
}
