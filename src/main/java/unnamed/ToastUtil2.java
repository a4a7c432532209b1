/*
 * Shows toasts, either through one shared Toast or as one-off toasts. On Android 7.1 (API 25) it
 * swaps each toast view's context for a wrapper whose window manager catches BadTokenException
 * from addView, so a toast whose window token is no longer valid is logged instead of throwing.
 * prepareToast must run before showToast or showToastText, which reuse the shared toast; without
 * it they catch the NullPointerException, print it and show nothing. ToastCompat.injectSafeContext
 * does the swap by setting View's private mContext field through reflection.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.graphics.Region;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class ToastUtil2 {
    private static Toast toast = null;
    private static WeakReference<Context> contextRef = null;

    public static int shortDuration = Toast.LENGTH_SHORT;
    public static int longDuration = Toast.LENGTH_LONG;

    public static void prepareToast(Context context) {
        // A new toast is built when no context has been recorded, when the recorded one was
        // collected or differs from context, or when no toast exists. Otherwise the existing toast
        // is kept.
        if (contextRef == null || contextRef.get() != context || toast == null) {
            //create toast
            contextRef = new WeakReference<>(context);

            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
            // inject context
            ToastCompat.injectSafeContext(toast.getView(), context);
        }
    }

    public static void showToast(int id) {
        try {
            // Each call changes the text of the one shared Toast object and shows it again.
            toast.setText(id);
            toast.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void showToastText(String text) {
        try {
            toast.setText(text);
            toast.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void showToastWithContext(Context context, String text) {
        try {
            // Creates a new toast on every call, centred on screen and separate from the shared
            // one.
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            // inject context
            ToastCompat.injectSafeContext(toast.getView(), context);
            toast.setGravity(Gravity.CENTER, 0, 0);

            toast.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void applySafeContext(Toast toast) {
        View view = toast.getView();
        // Nothing is injected when the toast has no view.
        if (view != null) {
            // inject safe context
            Context context = view.getContext();
            ToastCompat.injectSafeContext(view, context);
        }
    }

    public static void setToastView(Toast toast, View view) {
        // inject safe context
        Context context = view.getContext();
        // The context is injected before setView, so the view is already wrapped when the toast
        // takes it.
        ToastCompat.injectSafeContext(view, context);
        toast.setView(view);
    }

    static final class ToastCompat {
        private static boolean isApi25() {
            return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
        }

        /**
         * Android 7.1 上给 Toast 的 View 注入安全的 Context
         */
        public static void injectSafeContext(View view, Context context) {
            // Only API 25 (N_MR1) is patched; on every other level the view keeps its own context.
            if (!isApi25()) {
                return;
            }

            try {
                Field fieldContext = View.class
                        .getDeclaredField("mContext");
                fieldContext.setAccessible(true);

                // A context that is already a SafeToastContext is set as it is, so injecting again
                // does not nest wrappers.
                if (context instanceof SafeToastContext) {
                    fieldContext.set(view, context);
                } else {
                    fieldContext.set(view, new SafeToastContext(context));
                }
            } catch (Throwable e) {
                e.printStackTrace();
                PartyLog.warn("PToast", "injectSafeContext->Exception!");
            }
        }

        static final class SafeToastContext extends ContextWrapper {
            public SafeToastContext(Context base) {
                super(base);
            }

            @Override
            public Context getApplicationContext() {
                // Makes a new SafeAppContext on each call, wrapping the real application context.
                return new SafeAppContext(getBaseContext().getApplicationContext());
            }

            final class SafeAppContext extends ContextWrapper {

                private SafeAppContext(Context base) {
                    super(base);
                }

                @Override
                public Object getSystemService(String name) {
                    if (Context.WINDOW_SERVICE.equals(name)) {
                        // Only the window service is wrapped; every other service comes from the
                        // base context unchanged.
                        return new WindowManagerWrapper((WindowManager) getBaseContext().getSystemService(name));
                    }
                    return super.getSystemService(name);
                }

            }

            final class WindowManagerWrapper implements WindowManager {
                private final WindowManager windowManager;

                private WindowManagerWrapper(WindowManager windowManager) {
                    this.windowManager = windowManager;
                }

                @Override
                public Display getDefaultDisplay() {
                    return windowManager.getDefaultDisplay();
                }

                @Override
                public void removeViewImmediate(View view) {
                    windowManager.removeViewImmediate(view);
                }

                @Override
                public void addView(View view, ViewGroup.LayoutParams params) {
                    try {
                        PartyLog.debug(WindowManagerWrapper.class.getSimpleName(),
                                "WindowManager's addView(view, params) has been hooked.");
                        // Only addView is guarded. BadTokenException is logged with its message,
                        // any other Throwable goes through warnFormat, and the view is then not
                        // added. The other methods pass straight through to the real window
                        // manager.
                        windowManager.addView(view, params);
                    } catch (WindowManager.BadTokenException e) {
                        PartyLog.warn(WindowManagerWrapper.class.getSimpleName(),
                                e.getMessage());
                    } catch (Throwable e) {
                        PartyLog.warnFormat(WindowManagerWrapper.class.getSimpleName(),
                                "[addView]", e);
                    }
                }

                @Override
                public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
                    windowManager.updateViewLayout(view, params);
                }

                @Override
                public void removeView(View view) {
                    windowManager.removeView(view);
                }

                @Override
                public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
                    windowManager.requestAppKeyboardShortcuts(receiver, deviceId);
                }

                @Override
                public Region getCurrentImeTouchRegion() {
                    return windowManager.getCurrentImeTouchRegion();
                }
            }
        }
    }
}
