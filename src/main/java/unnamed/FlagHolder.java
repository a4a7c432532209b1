/*
 * Mutable holder for one boolean that callers read and write directly.
 */
package unnamed;

public class FlagHolder {
    public boolean booleanVal;

    public FlagHolder(boolean value) {
        this.booleanVal = value;
    }
}
