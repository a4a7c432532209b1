/*
 * Answers notch questions from a NotchConfig record. The vendor strategies extend it with a null
 * config and override both methods.
 */
package unnamed;

import com.renvozo.partynow.framework.utils.notch.config.NotchConfig;

public class NotchConfigStrategy implements NotchStrategy {
    protected String model;
    protected String manufacturer;
    protected NotchConfig config;

    public NotchConfigStrategy(String model, String manufacturer, NotchConfig spec) {
        this.model = model;
        this.manufacturer = manufacturer;
        this.config = spec;
    }

    @Override
    public boolean hasNotch() {
        // A notch is reported only when a config exists and both its width and height are
        // positive.
        return this.config != null && this.config.getNotchWidth() > 0 && this.config.getNotchHeight() > 0;
    }

    @Override
    public int getNotchHeight() {
        return this.config.getNotchHeight();
    }
}
