package unnamed;

import android.view.View;

/**
 * View and layout contract for the content shown inside a dialog.
 */
public interface DonLayout {
    /**
     * Obtain the bound rootView
     * @return RootView
     */
    public View getView();

    /**
     * Obtain height
     * @return Height
     */
    public int getHeight();

    /**
     * Obtain width
     * @return Width
     */
    public int getWidth();

    /**
     * Obtain margin
     * @return Margin
     */
    public int getMargin();

    /**
     * Obtain gravity
     * @return Gravity
     */
    public int getGravity();

    /**
     * Bind a controller
     * @param don Controller
     */
    public void setDon(Don don);

    /**
     * Bind configuration
     * @param config Configuration
     */
    public void setConfig(DonConfig config);

    /**
     * Obtain the binding configuration
     * @return Configuration
     */
    public DonConfig getConfig();
}
