/*
 * Toast card that uses the shared load layout and sets its bottom text to the rotate tip; type 0
 * selects it in ToastCardFactory.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class RotateToastCard extends ToastCard {
    public RotateToastCard(Context context, ViewGroup container) {
        super(context, container);

        TextView bottomTv = view.findViewById(R.id.camera_arcore_recognize_bottom);
        bottomTv.setText(R.string.videotool_camera_arcore_tip_rotate);
    }
    @Override
    public int getLayoutId() {
        return R.layout.videotool_toast_card_load;
    }

    @Override
    public int getType() {
        return 0;
    }
}
