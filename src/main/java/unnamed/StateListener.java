/*
 * Callback pair for entering and leaving a state, with no arguments.
 */
package unnamed;

public interface StateListener {

    void onEnter();

    void onExit();
}
