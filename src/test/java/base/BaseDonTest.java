/*
 * Robolectric tests of the Don dialog on a FragmentActivity. The first test shows the storage
 * warning and checks that the positive button closes it but the backdrop does not. The second
 * builds a list dialog with buttons and records, in order, which listener each click reaches.
 * backdrop() takes the last child of the activity's content view, so both tests rely on the dialog
 * being added there on top.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.Don;
import unnamed.DonHelper;
import unnamed.DonListenerAdapter;
import unnamed.R;
import unnamed.StorageUtil;

/** The Don dialog: its buttons, items and backdrop reach their listeners; a non-cancelable one stays. */
@RunWith(RobolectricTestRunner.class)
public class BaseDonTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void storageDialogIsClosedOnlyByItsButton() {
        StorageUtil.showStorageInsufficientDialog(activity);

        TextView message = activity.findViewById(R.id.layout_don_message);
        assertEquals(activity.getString(R.string.common_sdcard_unenough), message.getText().toString());
        // The storage warning has no negative button.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_don_negative).getVisibility());
        assertTrue(DonHelper.dismissIfShowing(activity));
        // A click on the backdrop leaves this dialog up.
        backdrop().performClick();
        assertTrue(DonHelper.isShowing(activity));

        // The positive button does close it.
        activity.findViewById(R.id.layout_don_positive).performClick();
        assertFalse(DonHelper.isShowing(activity));
    }

    @Test
    public void buttonsItemsAndBackdropCallTheirListeners() {
        List<String> calls = new ArrayList<>();
        Don don = new Don.Builder(activity)
                .setLayoutType(5)
                .setMessage("Pick one")
                .setItems(Arrays.asList("first", "second"))
                .setItemListener((item, position) -> calls.add(item + " " + position))
                .setNegativeAction(() -> calls.add("negative"))
                .setPositiveAction(() -> calls.add("positive"))
                .setListener(new DonListenerAdapter() {
                    @Override
                    public void onCancel(Don d) {
                        calls.add("cancel");
                    }
                })
                .build();

        don.show();
        ViewGroup items = activity.findViewById(R.id.layout_don_items);
        // Child 1 is the second item, so the item listener records "second 1"; the click also
        // closes the dialog.
        items.getChildAt(1).performClick();
        assertFalse(don.isShowing());
        // Each click closes the dialog, so it is shown again before each of the next clicks.
        don.show();
        activity.findViewById(R.id.layout_don_negative).performClick();
        don.show();
        activity.findViewById(R.id.layout_don_positive).performClick();
        don.show();
        // On this dialog the backdrop click closes it and reaches onCancel, the last entry in
        // calls.
        backdrop().performClick();
        assertFalse(don.isShowing());

        assertEquals(Arrays.asList("second 1", "negative", "positive", "cancel"), calls);
    }

    private View backdrop() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The dialog's view is the last child added to android.R.id.content.
        return content.getChildAt(content.getChildCount() - 1);
    }
}
