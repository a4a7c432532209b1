package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * The waiting dialog (type 2): a spinner and a message, until it is dismissed.
 */
public class AlertDonLayout extends AbstractDonLayout {
    private TextView messageView;

    public AlertDonLayout(LayoutInflater inflater, int bind) {
        super(inflater, bind);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_don_alert;
    }

    @Override
    public void bindView(View rootView, int bind) {
        // setConfig writes into this view, so bindView must have run first.
        messageView = (TextView) rootView.findViewById(R.id.layout_don_message);
    }

    @Override
    public void setConfig(DonConfig config) {
        // The base class applies its part of the config first.
        super.setConfig(config);
        messageView.setText(config.getMessage());
    }
}
