package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Content of the save dialog (custom layout, type 6): the save progress in percent, then the
 * outcome; showProgress turns it back to progress for the next save.
 */
public class TextProgressDialog extends AbstractDonLayout {
    private TextView progressView;

    public TextProgressDialog(LayoutInflater inflater, int bind) {
        super(inflater, bind);
    }

    @Override
    public int getLayoutId() {
        return R.layout.videotool_text_progress_dialog;
    }

    @Override
    public void bindView(View rootView, int bind) {
        // Must run before setProgress or showResult, which both use this view.
        progressView = (TextView) rootView.findViewById(R.id.videotool_text_progress_tv);
        // The bind value doubles as the starting progress, in percent.
        setProgress(bind);
    }

    public void setProgress(int progress) {
        progressView.setText(progressView.getResources().getString(R.string.videotool_video_saving_progress, progress));
    }

    public void showProgress() {
        setProgress(0);
    }

    public void showResult(boolean success) {
        progressView.setText(success ? R.string.videotool_video_save_success : R.string.videotool_video_save_failed);
    }
}
