/*
 * Abstract long-to-long transform whose accepts admits every value unless overridden.
 */
package unnamed;

public abstract class LongTransformer {
    public abstract long transform(long value);

    public boolean accepts(long value) {
        return true;
    }
}
