package unnamed;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Tells that WeChat posts the video to Moments from the album, with a button that opens WeChat.
 */
public class FileSharePromptView extends AbstractDonLayout {
    private Listener listener;

    public interface Listener {
        void onCloseDialog();

        void onOpenWechat();
    }

    public FileSharePromptView(LayoutInflater inflater, int bind) {
        super(inflater, bind);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.community_share_file_prompt_layout;
    }

    @Override
    public void bindView(View rootView, int bind) {
        rootView.findViewById(R.id.community_share_prompt_open_tv).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onOpenWechat();
            }
        });
        rootView.findViewById(R.id.community_share_prompt_close_tv).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onCloseDialog();
            }
        });
    }
}
