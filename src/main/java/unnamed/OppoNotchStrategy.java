/*
 * Detects a notch by asking the PackageManager for a vendor system feature on every call; the
 * height is a fixed 80 whether or not a notch exists.
 */
package unnamed;

public class OppoNotchStrategy extends NotchConfigStrategy {
    public OppoNotchStrategy(String model, String manufacturer) {
        super(model, manufacturer, null);
    }

    @Override
    public boolean hasNotch() {
        return hasOppoNotch();
    }

    @Override
    public int getNotchHeight() {
        return 80;
    }

    private boolean hasOppoNotch() {
        return BaseApplication.getInstance2().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
