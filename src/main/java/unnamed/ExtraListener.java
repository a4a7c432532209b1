package unnamed;

/**
 * Told when the editor's native framework has started (after its GL setup) and when it has ended.
 */
public interface ExtraListener {
    void onExtraStart();

    void onExtraEnd();
}
