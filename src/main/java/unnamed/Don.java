/*
 * Abstract controller for an overlay dialog, plus its Builder, which collects texts, actions,
 * animations, layout type and listeners and builds a DefaultDon from them. Builder setters store a
 * value and return the builder for chaining. Setters that take a resource id resolve the string
 * through the activity right away. StateListener reports visibility changes and cancellation, and
 * ItemSelectListener reports a picked list item.
 */
package unnamed;

import android.app.Activity;
import android.content.res.TypedArray;

import java.util.List;

public abstract class Don {
    public abstract void show();

    public abstract boolean isShowing();

    public abstract void dismiss();

    public abstract void cancel();

    public abstract Object getTag();

    public abstract boolean isCancelable();

    /**
     * DefaultDon stores the first argument as the positive action and the second as the negative
     * action.
     */
    public abstract void setCallbacks(Runnable showCallback, Runnable dismissCallback);

    public abstract void setLayoutMode(int layoutMode);

    public static class Builder {
        Activity activity;
        String negativeText;
        Runnable negativeAction;
        String positiveText;
        Runnable positiveAction;
        String title;
        String message;
        boolean cancelable = true;
        boolean dismissOnTouch = true;
        float dimAmount = 0f;
        int layoutType = 0;
        /**
         * -1 keeps the container's radius, and any value from 0 up is applied.
         */
        int cornerRadius = -1;
        boolean showShadow = true;
        boolean drawUnder = false;
        /**
         * Auto-dismiss delay in milliseconds, which DefaultDon applies only to simple layout types
         * 0 and 1.
         */
        int delay = 1500;
        List<String> items;
        ItemSelectListener itemListener;
        StateListener listener;
        int layoutRes;
        int titleRes;
        /**
         * Animation resource ids, where 0 means no animation because DefaultDon loads only ids
         * above 0.
         */
        int showAnimRes;
        int hideAnimRes;
        DonLayout customLayout;
        Object tag;

        /**
         * Both button labels start as the platform's OK and Cancel strings, so a caller that sets
         * nothing still gets two labelled buttons.
         */
        public Builder(Activity activity) {
            this.activity = activity;
            this.positiveText = activity.getString(android.R.string.ok);
            this.negativeText = activity.getString(android.R.string.cancel);
        }

        public Builder setDismissOnTouch(boolean act) {
            dismissOnTouch = act;
            return this;
        }

        public Builder setCancelable(boolean act) {
            cancelable = act;
            return this;
        }

        public Builder setDimAmount(float dim) {
            dimAmount = dim;
            return this;
        }

        public Builder setLayoutType(int type) {
            layoutType = type;
            return this;
        }

        /**
         * The string is resolved now, from the activity's current resources.
         */
        public Builder setTitle(int titleRes) {
            title = activity.getString(titleRes);
            return this;
        }

        public Builder setMessage(String msg) {
            message = msg;
            return this;
        }

        public Builder setMessageRes(int msgRes) {
            message = activity.getString(msgRes);
            return this;
        }

        public Builder setNegativeText(String neText) {
            negativeText = neText;
            return this;
        }

        public Builder setNegativeTextRes(int neRes) {
            negativeText = activity.getString(neRes);
            return this;
        }

        public Builder setPositiveTextRes(int poRes) {
            positiveText = activity.getString(poRes);
            return this;
        }

        public Builder setPositiveAction(Runnable action) {
            positiveAction = action;
            return this;
        }

        public Builder setNegativeAction(Runnable action) {
            negativeAction = action;
            return this;
        }

        public Builder setListener(StateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setLayoutRes(int res) {
            layoutRes = res;
            return this;
        }

        public Builder setCustomLayout(DonLayout layout) {
            customLayout = layout;
            return this;
        }

        public Builder setItems(List<String> its) {
            items = its;
            return this;
        }

        public Builder setItemListener(ItemSelectListener listener) {
            itemListener = listener;
            return this;
        }

        public Builder setDrawUnder(boolean drawUnder) {
            this.drawUnder = drawUnder;
            return this;
        }

        /**
         * Takes the show and hide animations from the window animation style of the theme.
         */
        public Builder setThemeRes(int themeRes) {
            TypedArray theme = activity.obtainStyledAttributes(themeRes, new int[]{android.R.attr.windowAnimationStyle});
            int animationStyle = theme.getResourceId(0, 0);
            theme.recycle();
            // When the theme has no window animation style, the show and hide ids keep whatever
            // values they already had.
            if (animationStyle != 0) {
                TypedArray animations = activity.obtainStyledAttributes(animationStyle,
                        new int[]{android.R.attr.windowEnterAnimation, android.R.attr.windowExitAnimation});
                showAnimRes = animations.getResourceId(0, 0);
                hideAnimRes = animations.getResourceId(1, 0);
                animations.recycle();
            }
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DefaultDon build() {
            // A non-cancelable Don can never be closed by a tap outside, whatever was passed to
            // setDismissOnTouch.
            if (!cancelable) {
                dismissOnTouch = false;
            }
            return new DefaultDon(this);
        }
    }

    public interface ItemSelectListener {
        void onSelected(String item, int position);
    }

    /**
     * onCancel fires after onVisibilityChanged(false) when removal came from cancel() or an
     * outside tap. Plain dismiss() and the auto-dismiss timer report only the visibility change.
     */
    public interface StateListener {
        void onCancel(Don don);

        void onVisibilityChanged(Don don, boolean visible);
    }
}
