/*
 * Keeps at most one toast on screen through a shared static field. Every show goes through
 * replace, which cancels the current toast before showing the next. Debug messages need a context
 * stored by show(Context) and are posted to the main thread. show(ToastParams) builds its own
 * layout and shows it on the calling thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One toast at a time: a new one replaces the one showing. show(Context) turns on the debug
 * messages (show(String)) until dismiss().
 */
public class ToastUtils {
    /**
     * The toast now showing, or null after cancel.
     */
    private static Toast toast;
    private static Context debugContext;

    public static class ToastParams {
        public int width;
        public int height;
        public int minWidth;
        public int minHeight;
        public Drawable icon;
        public String text;
        public int textSize;
        public boolean bold;
    }

    public static void show(Context context) {
        // Only the application context is kept, so this static field holds no activity.
        debugContext = context.getApplicationContext();
    }

    public static void dismiss() {
        debugContext = null;
        // Also hides any toast that is showing, debug or not.
        cancel();
    }

    /**
     * A debug message: shown only while show(Context) is on.
     */
    public static void show(String message) {
        // Read once into a local, so a dismiss() between the check and the post cannot null the
        // context the lambda uses.
        final Context context = debugContext;
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        ThreadUtils.runOnMainThread(() -> replace(Toast.makeText(context, message, Toast.LENGTH_SHORT)));
    }

    /**
     * A toast of the given size with an optional icon above the text.
     */
    public static void show(ToastParams params) {
        Context context = MainApplication.getAppContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Semi-transparent black behind opaque white text.
        layout.setBackgroundColor(0xCC000000);
        // These minimums always apply; 0 sets none.
        layout.setMinimumWidth(params.minWidth);
        layout.setMinimumHeight(params.minHeight);
        // A fixed size needs both sides positive; otherwise the layout gets no explicit layout
        // params.
        if (params.width > 0 && params.height > 0) {
            layout.setLayoutParams(new ViewGroup.LayoutParams(params.width, params.height));
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFFFFFFFF);
        textView.setText(params.text);
        // A size of 0 or less keeps the default; setTextSize takes sp.
        if (params.textSize > 0) {
            textView.setTextSize(params.textSize);
        }
        if (params.bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (params.icon != null) {
            // Passed as the top drawable, so the icon sits above the text.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, params.icon, null, null);
        }
        layout.addView(textView);
        Toast custom = new Toast(context);
        custom.setView(layout);
        custom.setDuration(Toast.LENGTH_SHORT);
        custom.setGravity(Gravity.CENTER, 0, 0);
        replace(custom);
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            // Cleared so that a second cancel does nothing.
            toast = null;
        }
    }

    private static void replace(Toast next) {
        cancel();
        toast = next;
        toast.show();
    }
}
