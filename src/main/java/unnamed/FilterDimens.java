/*
 * Holds pixel sizes converted once from dp through the application instance when the class first
 * loads; offsetNegative is a negative 25 dp.
 */
package unnamed;

public class FilterDimens {
    public static final int widthMedium = DisplayUtils.dpToPx(BaseApplication.getInstance2(), 103);
    public static final int widthLarge = DisplayUtils.dpToPx(BaseApplication.getInstance2(), 103);
    public static final int offsetNegative = -DisplayUtils.dpToPx(BaseApplication.getInstance2(), 25);
    public static final int paddingNone = DisplayUtils.dpToPx(BaseApplication.getInstance2(), 0);
}
