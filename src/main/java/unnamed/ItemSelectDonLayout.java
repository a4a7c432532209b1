/*
 * Fills a dialog layout from a DonConfig. bindView looks up the title, message, item container and
 * both buttons, and setConfig then writes the config into them, so bindView must run first or the
 * fields are null. Tapping an item row or a button dismisses the dialog and then runs the config's
 * listener or action.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The question dialog (type 5): title, message, a list of items to pick and the negative and
 * positive buttons. A tap runs its action and closes the dialog; a button without text is hidden.
 */
public class ItemSelectDonLayout extends AbstractDonLayout {
    private TextView titleView;
    private TextView messageView;
    private LinearLayout itemsLayout;
    private TextView negativeView;
    private TextView positiveView;

    public ItemSelectDonLayout(LayoutInflater inflater, int bind) {
        super(inflater, bind);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_don_item_select;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getMargin() {
        // The 40 dp margin is converted to pixels with the root view's context, so the view must
        // already exist when this is asked.
        return DisplayUtils.dpToPx(getView().getContext(), 40);
    }

    @Override
    public void bindView(View rootView, int bind) {
        titleView = (TextView) rootView.findViewById(R.id.layout_don_title);
        messageView = (TextView) rootView.findViewById(R.id.layout_don_message);
        itemsLayout = (LinearLayout) rootView.findViewById(R.id.layout_don_items);
        negativeView = (TextView) rootView.findViewById(R.id.layout_don_negative);
        positiveView = (TextView) rootView.findViewById(R.id.layout_don_positive);
    }

    @Override
    public void setConfig(final DonConfig config) {
        super.setConfig(config);
        String title = config.getTitle();
        // A title string wins over a resource, and the resource is looked up only when the string
        // is null and the id is nonzero. An empty title string is kept and hides the title view.
        if (title == null && config.getTitleRes() != 0) {
            title = getView().getContext().getString(config.getTitleRes());
        }
        showText(titleView, title);
        showText(messageView, config.getMessage());

        // Clears the rows of any earlier setConfig call so that calling it again does not
        // duplicate the items.
        itemsLayout.removeAllViews();
        List<String> items = config.getItems();
        if (items != null) {
            LayoutInflater inflater = LayoutInflater.from(getView().getContext());
            for (int i = 0; i < items.size(); i++) {
                final String item = items.get(i);
                // The index is copied into a final for the lambda; tapping the third item reports
                // position 2.
                final int position = i;
                // Inflated against itemsLayout for its layout params but not attached yet; the
                // addView below attaches it.
                TextView itemView = (TextView) inflater.inflate(R.layout.layout_don_item, itemsLayout, false);
                itemView.setText(item);
                itemView.setOnClickListener(v -> {
                    // The listener is read from config at tap time, after the dialog is dismissed,
                    // so a null listener only closes the dialog.
                    dismiss();
                    if (config.getItemListener() != null) {
                        config.getItemListener().onSelected(item, position);
                    }
                });
                itemsLayout.addView(itemView);
            }
        }

        showText(negativeView, config.getNegativeText());
        negativeView.setOnClickListener(v -> {
            dismiss();
            if (config.getNegativeAction() != null) {
                config.getNegativeAction().run();
            }
        });
        showText(positiveView, config.getPositiveText());
        positiveView.setOnClickListener(v -> {
            dismiss();
            if (config.getPositiveAction() != null) {
                config.getPositiveAction().run();
            }
        });
    }

    /**
     * Null or empty text sets the view to GONE so that it takes no space. Its click listener stays
     * set.
     */
    private static void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
