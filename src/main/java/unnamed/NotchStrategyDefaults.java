/*
 * Fallback answers for devices with no matching strategy: no notch, height 0.
 */
package unnamed;

public abstract class NotchStrategyDefaults {
    public static boolean hasNotchDefault(NotchStrategy strategy) {
        return false;
    }

    public static int notchHeightDefault(NotchStrategy strategy) {
        return 0;
    }
}
