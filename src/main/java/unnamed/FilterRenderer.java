package unnamed;

/**
 * The dark-corner (vignette) style of the chosen filter, drawn by DarkCornerRender; a filter
 * without one passes null.
 */
public class FilterRenderer extends CameraComponent {
    private DarkCornerRender darkCornerRender;

    public void setFilterPath(String darkStyle) {
        if (darkCornerRender == null) {
            darkCornerRender = new DarkCornerRender();
            darkCornerRender.loadFilterData();
        }
        darkCornerRender.applyDarkStyle(darkStyle);
    }
}
