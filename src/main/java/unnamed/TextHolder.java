package unnamed;

/**
 * Event carrying one text, e.g. the id of the AR category whose effects were synced.
 */
public class TextHolder {
    private final String value;

    public TextHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
