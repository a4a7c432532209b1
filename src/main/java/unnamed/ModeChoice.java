/*
 * Mutable holder for one int mode value, with factories for zero and one.
 */
package unnamed;

public class ModeChoice {
    public int modeValue;

    public ModeChoice(int value) {
        this.modeValue = value;
    }

    public static ModeChoice createZero() {
        return new ModeChoice(0);
    }

    public static ModeChoice createOne() {
        return new ModeChoice(1);
    }
}
