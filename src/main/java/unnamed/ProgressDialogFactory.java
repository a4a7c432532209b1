/*
 * Builds a styled dialog from the shared layout resources and sets its message; the caller shows
 * and dismisses it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * The platforms' waiting dialog: a spinner with a message.
 */
public class ProgressDialogFactory {

    public static Dialog createProgressDialog(Context context, String message, boolean cancelable) {
        Dialog dialog = new Dialog(context, SnsLayoutResources.Styles.sns_progressdialog);
        dialog.setContentView(SnsLayoutResources.Layouts.lib_sns_progress_dialog);
        ((TextView) dialog.findViewById(SnsLayoutResources.Ids.txt_progress)).setText(message);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
