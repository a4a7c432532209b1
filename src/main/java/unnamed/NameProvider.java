package unnamed;

/**
 * An activity that names its own page.
 */
public interface NameProvider {
    /**
     * The page name this activity reports for itself.
     */
    String getName();
}
