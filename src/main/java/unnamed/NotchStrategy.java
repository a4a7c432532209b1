/*
 * Contract for deciding whether the screen has a notch, and its height.
 */
package unnamed;

public interface NotchStrategy {
    boolean hasNotch();

    int getNotchHeight();
}
