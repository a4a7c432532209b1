/*
 * Mutable holder pairing an integer position and limit with a text label; the setters store values
 * as given, with no check that position stays within limit.
 */
package unnamed;

public class OffsetRange {
    private int position;
    private int limit;
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
