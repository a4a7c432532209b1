/*
 * Base class for dialog body layouts. The constructor inflates the view from getLayoutId and
 * passes it to bindView with the bind value. It also stores the config and the controlling Don
 * that DefaultDon hands in. By default the body is wrap-content in both directions, centred, with
 * no margin.
 */
package unnamed;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractDonLayout implements DonLayout {
    private View contentView;
    private DonConfig config;
    private Don currentDon;

    public AbstractDonLayout(LayoutInflater inflater, int bind) {
        // getLayoutId and bindView run inside this constructor, so they run before any subclass
        // field initializers. Inflating with a null parent leaves the view without layout params
        // until a container adds it.
        contentView = inflater.inflate(getLayoutId(), null);
        bindView(contentView, bind);
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getMargin() {
        return 0;
    }

    @Override
    public void setConfig(DonConfig config) {
        this.config = config;
    }

    @Override
    public DonConfig getConfig() {
        return config;
    }

    public abstract int getLayoutId();

    public abstract void bindView(View rootView, int bind);

    /**
     * Does nothing until setDon has been called.
     */
    public void dismiss() {
        if (currentDon != null) {
            currentDon.dismiss();
        }
    }

    @Override
    public void setDon(Don executor) {
        currentDon = executor;
    }

    @Override
    public View getView() {
        return contentView;
    }
}
