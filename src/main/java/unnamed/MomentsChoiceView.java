/*
 * Builds the share choice panel from community_share_choice_layout. bindView wires the file, link
 * and cancel options, and each one dismisses the panel and then notifies the listener if one is
 * set. setFileShareEnabled uses the view found in bindView, so it works only after binding.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

/**
 * The Moments choice in the share panel: a link to the share page, or the video file (offered
 * only while enabled).
 */
public class MomentsChoiceView extends AbstractDonLayout {
    private Listener listener;
    private View fileOption;

    public interface Listener {
        void onShareLinkSelected();

        void onShareFileSelected();

        void onCancel();
    }

    public MomentsChoiceView(LayoutInflater inflater, int bind) {
        super(inflater, bind);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFileShareEnabled(boolean enabled) {
        // GONE also removes the option's space from the layout, not just its drawing.
        fileOption.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.community_share_choice_layout;
    }

    @Override
    public void bindView(View rootView, int bind) {
        fileOption = rootView.findViewById(R.id.community_share_choice_file_tv);
        fileOption.setOnClickListener(v -> {
            // The panel is dismissed before the callback, so it closes even when no listener is
            // set.
            dismiss();
            if (listener != null) {
                listener.onShareFileSelected();
            }
        });
        rootView.findViewById(R.id.community_share_choice_link_tv).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onShareLinkSelected();
            }
        });
        rootView.findViewById(R.id.community_share_choice_cancel_tv).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
    }
}
