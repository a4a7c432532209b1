/*
 * Shows a dialog's message text. The base class uses getLayoutId and bindView to find the message
 * view, and setConfig then writes the configured message into it after the base class has applied
 * its part.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * The simple dialog (types 0 and 1): a message that goes away by itself.
 */
public class DefaultDonLayout extends AbstractDonLayout {
    private TextView messageView;

    public DefaultDonLayout(LayoutInflater inflater, int bind) {
        super(inflater, bind);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_don_default;
    }

    @Override
    public void bindView(View rootView, int bind) {
        messageView = (TextView) rootView.findViewById(R.id.layout_don_message);
    }

    @Override
    public void setConfig(DonConfig config) {
        // bindView must have run first, because messageView is only assigned there.
        super.setConfig(config);
        messageView.setText(config.getMessage());
    }
}
