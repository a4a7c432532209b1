/*
 * Mutable holder for one int mode value, with factories for zero and one.
 */
package unnamed;

public class ModeOption {
    public int modeValue;

    public ModeOption(int value) {
        this.modeValue = value;
    }

    public static ModeOption createZero() {
        return new ModeOption(0);
    }

    public static ModeOption createOne() {
        return new ModeOption(1);
    }
}
