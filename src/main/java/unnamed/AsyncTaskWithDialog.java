package unnamed;

import android.app.Activity;
import android.app.Dialog;

/**
 * Runs doInBackground on a worker thread while a waiting dialog covers the screen; the dialog goes
 * when the work is done.
 */
public abstract class AsyncTaskWithDialog {
    private final Activity activity;
    private final boolean cancelable;

    public AsyncTaskWithDialog(Activity activity, boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
    }

    public abstract void doInBackground();

    public void execute() {
        final Dialog dialog = ProgressDialogFactory.createProgressDialog(activity,
                activity.getString(SnsLayoutResources.SnsStrings.sns_waitamoment), cancelable);
        // The dialog is shown on the calling thread, so execute must run on the main thread.
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    doInBackground();
                } finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A cancelable dialog may already be closed by the user, so it is
                            // dismissed only while shown.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
