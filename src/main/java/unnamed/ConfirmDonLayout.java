/*
 * Inflates layout_don_confirm, and bindView keeps the root layout, the bar and the message view in
 * fields. setConfig and setProgress use those fields, so bindView must run before either of them.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The progress dialog (types 3 and 4): a bar from 0 to 100 and a message, beside the bar or,
 * with drawUnder, under it.
 */
public class ConfirmDonLayout extends AbstractDonLayout implements ProgressDonLayout {
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private TextView messageView;

    public ConfirmDonLayout(LayoutInflater inflater, int bind) {
        super(inflater, bind);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_don_confirm;
    }

    @Override
    public void bindView(View rootView, int bind) {
        // The cast requires the layout's root to be a LinearLayout, because setConfig switches
        // that view's orientation.
        contentLayout = (LinearLayout) rootView;
        progressBar = (ProgressBar) rootView.findViewById(R.id.layout_don_progress);
        messageView = (TextView) rootView.findViewById(R.id.layout_don_message);
    }

    @Override
    public void setConfig(DonConfig config) {
        super.setConfig(config);
        // VERTICAL stacks the children, HORIZONTAL lines them up in a row; their order comes from
        // the layout file.
        contentLayout.setOrientation(config.isDrawUnder() ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        messageView.setText(config.getMessage());
    }

    @Override
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
