/*
 * An Android dialog that hands its layout, title and key handling to a support AlertController,
 * and turns a theme id whose top byte is zero into the current theme's alertDialogTheme. The
 * nested builder gathers a title, custom title view, icon, list adapter and listeners into
 * AlertParams over a themed context. create() then builds the dialog, applies the params to its
 * controller and copies the cancel, dismiss and key settings. The controller installs its views
 * only when onCreate runs.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertController;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

public class ThemedAlertDialog extends DelegateDialog implements DialogInterface {

    final AlertController alertController;

    protected ThemedAlertDialog(Context context, int themeResId) {
        super(context, resolveThemeId(context, themeResId));
        // Built after super() so it can take the dialog's own context and window; onCreate and the
        // key handlers depend on this field being set.
        alertController = new AlertController(getContext(), this, getWindow());
    }

    /**
     * Examples: 0 has top byte 0 and is replaced by the attribute's resource id, while 0x7f0b0012
     * has top byte 0x7f and is returned unchanged. The unsigned shift keeps ids with the high bit
     * set from reading as negative.
     */
    static int resolveThemeId(Context context, int themeResId) {
        // ids without a package byte are replaced by the theme's alertDialogTheme
        if ((themeResId >>> 24 & 0xff) < 1) {
            TypedValue v = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.alertDialogTheme, v, true);
            themeResId = v.resourceId;
        }
        return themeResId;
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Also forwarded to the controller, so the title in the controller's layout matches the
        // window title.
        alertController.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the controller's content when the dialog is created; whatever create() applied
        // through the params beforehand is what gets shown.
        alertController.installContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees each key first; the dialog's default handling runs only when it
        // returns false, and onKeyUp follows the same order.
        if (alertController.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (alertController.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    public static class ThemedAlertDialogBuilder {
        private final AlertController.AlertParams params;
        /**
         * Kept as passed, not resolved; create() passes it to the dialog constructor, which
         * resolves it again against params.mContext.
         */
        private final int themeResId;

        public ThemedAlertDialogBuilder(Context context) {
            // Resolves 0 up front, so the two-argument constructor receives the theme's
            // alertDialogTheme id.
            this(context, resolveThemeId(context, 0));
        }

        public ThemedAlertDialogBuilder(Context context, int themeResId) {
            params = new AlertController.AlertParams(new ContextThemeWrapper(context, resolveThemeId(context, themeResId)));
            this.themeResId = themeResId;
        }

        public Context getContext3() {
            return params.mContext;
        }

        public ThemedAlertDialogBuilder setTitle2(CharSequence title) {
            params.mTitle = title;
            return this;
        }


        /**
         * Stored as mCustomTitleView, so the view fills the title area rather than the dialog
         * body.
         */
        public ThemedAlertDialogBuilder setCustomView(View view) {
            params.mCustomTitleView = view;
            return this;
        }


        public ThemedAlertDialogBuilder setIcon(Drawable icon) {
            params.mIcon = icon;
            return this;
        }

        public ThemedAlertDialogBuilder setOnKeyListener(OnKeyListener onKeyListener) {
            params.mOnKeyListener = onKeyListener;
            return this;
        }


        public ThemedAlertDialogBuilder setAdapter(ListAdapter adapter, final OnClickListener listener) {
            params.mAdapter = adapter;
            params.mOnClickListener = listener;
            return this;
        }


        /**
         * Cancel and dismiss listeners are set even when null, the key listener only when one was
         * given, and touch-outside cancel is turned on only for a cancelable dialog.
         */
        public ThemedAlertDialog create() {
            ThemedAlertDialog dialog = new ThemedAlertDialog(params.mContext, themeResId);
            params.apply(dialog.alertController);
            dialog.setCancelable(params.mCancelable);
            if (params.mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            dialog.setOnCancelListener(params.mOnCancelListener);
            dialog.setOnDismissListener(params.mOnDismissListener);
            if (params.mOnKeyListener != null) {
                dialog.setOnKeyListener(params.mOnKeyListener);
            }
            return dialog;
        }
    }
}
