package unnamed;

/**
 * Sizes of the filter strip: a normal item, the centred (selected) item at twice the width, and
 * the distances over which an item grows to that size while it scrolls towards the centre.
 */
public class FilterSizeHelper {
    private final int itemWidth = DisplayUtils.dpToPx(45);
    private final int itemHeight = DisplayUtils.dpToPx(24);
    private final int extraHeight = DisplayUtils.dpToPx(54);
    private final int itemMargin = DisplayUtils.dpToPx(4);

    public int getItemWidth() {
        return itemWidth;
    }

    public int getNormalWidth() {
        return itemWidth;
    }

    public int getSelectedWidth() {
        return itemWidth * 2;
    }

    public int getCenterItemWidth() {
        return getSelectedWidth();
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getExtraHeight() {
        return extraHeight;
    }

    public int getSelectedExtraHeight() {
        return extraHeight;
    }

    public int getItemMargin() {
        return itemMargin;
    }

    /**
     * One item step: an item this far left of the centre slot is at normal size, at the slot it
     * is twice as wide.
     */
    public int getScalePeakDistance() {
        return itemWidth + itemMargin * 2;
    }

    public int getScaleEndDistance() {
        return getScalePeakDistance() * 2;
    }

    public int getScaleStartOffset() {
        return (DisplayUtils.getScreenWidth() - getCenterItemWidth()) / 2 - getScalePeakDistance();
    }
}
