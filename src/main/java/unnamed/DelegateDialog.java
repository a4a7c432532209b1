/*
 * Dialog that forwards its content view, view lookup, title, options menu and stop handling to a
 * DialogDelegate. The delegate is created lazily on first use and kept for the dialog's life.
 * Passing a theme id of 0 picks the theme from the context's dialogTheme attribute instead.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class DelegateDialog extends Dialog implements ObserverRegistry2 {

    private DialogDelegate presenter;

    /**
     * The theme id is resolved before it reaches the Dialog constructor. The delegate is created
     * here, so it exists before any other override runs.
     */
    public DelegateDialog(Context context, int themeResId) {
        super(context, resolveThemeId(context, themeResId));
        DialogDelegate presenter = getPresenter();
        presenter.onCreate(null);
        presenter.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The delegate's view factory is installed before super.onCreate, so it is in place while
        // the base dialog is created. The delegate's own onCreate then runs with the same saved
        // state.
        getPresenter().installViewFactory();
        super.onCreate(savedInstanceState);
        getPresenter().onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        getPresenter().requestWindowFeature(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getPresenter().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getPresenter().setContentViewWithLayout(view, params);
    }

    @Override
    public <T extends View> T findViewById(int id) {
        return getPresenter().findViewById(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Both title overloads set the title on the base dialog and on the delegate; the resource
        // version first resolves the string through the dialog's context.
        super.setTitle(title);
        getPresenter().setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        getPresenter().setTitle(getContext().getString(titleId));
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getPresenter().addContentView(view, params);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getPresenter().onStop();
    }

    public boolean selectMenuItem(int featureId) {
        return getPresenter().hasWindowFeature(featureId);
    }

    @Override
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void invalidateOptionsMenu() {
        getPresenter().invalidateOptionsMenu();
    }

    @Override
    public void registerObserver(Observer observer) { }

    @Override
    public void unregisterObserver(Observer observer) { }

    @Override
    public Observer obtainObserver(Observer.Factory factory) {
        return null;
    }

    public DialogDelegate getPresenter() {
        // Because creation is lazy, any override can be the first caller, including the
        // constructor.
        if (presenter == null) {
            presenter = DialogDelegate.createForWindow(this, this);
        }
        return presenter;
    }

    private static int resolveThemeId(Context context, int themeResId) {
        // Example: a themeResId of 0 resolves R.attr.dialogTheme through the context theme,
        // following references, and uses the resulting resourceId. Any nonzero id is returned
        // unchanged.
        if (themeResId == 0) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.dialogTheme, typedValue, true);
            themeResId = typedValue.resourceId;
        }
        return themeResId;
    }

}
