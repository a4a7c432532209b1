package unnamed;

import android.view.LayoutInflater;
import android.view.View;

/**
 * WhatsApp's choice in the share panel: 0 share the video file, 1 share a link, 2 cancel.
 */
public class WhatsAppChoiceView extends AbstractDonLayout {
    private OnOptionSelectedListener listener;

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position);
    }

    public WhatsAppChoiceView(LayoutInflater inflater, int bind) {
        super(inflater, bind);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.community_share_choice_layout;
    }

    @Override
    public void bindView(View rootView, int bind) {
        int[] options = {R.id.community_share_choice_file_tv, R.id.community_share_choice_link_tv,
                R.id.community_share_choice_cancel_tv};
        for (int i = 0; i < options.length; i++) {
            final int position = i;
            rootView.findViewById(options[i]).setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onOptionSelected(position);
                }
            });
        }
    }
}
