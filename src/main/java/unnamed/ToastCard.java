/*
 * Base class for overlay cards that inflate their own layout into a container when constructed and
 * switch visibility on show and hide, logging each call. Subclasses supply the layout and a type
 * number.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

 abstract public class ToastCard {
    public static final String TAG = ToastCard.class.getSimpleName();
    protected View view;
    private ViewGroup container;

    public ToastCard(Context context, ViewGroup container) {
        this.container = container;
        // This constructor calls getLayoutId before subclass fields are set, so the method must
        // not depend on subclass state; the view is added to the container at once.
        view = LayoutInflater.from(context).inflate(getLayoutId(), null);
        this.container.addView(view);
    }

    public void show() {
        show(false);
    }

    public void show(boolean isSilentMode) {
        PartyLog.debug(ToastCard.TAG, "show" + " instance = " + this.getClass().getName());
        // Silent mode only logs and leaves visibility unchanged; subclasses may still act on the
        // call.
        if (!isSilentMode) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hide(boolean isSilentMode) {
        PartyLog.debug(ToastCard.TAG, "hide" + " instance = " + this.getClass().getName());
        if (!isSilentMode) {
            view.setVisibility(View.GONE);
        }
    }

    public void hide() {
        this.hide(false);
    }

    abstract public int getLayoutId();

    abstract public int getType();
}
