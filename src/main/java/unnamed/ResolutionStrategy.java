package unnamed;

/**
 * Decides the size of the GL view from the measure specs its parent gives.
 */
public interface ResolutionStrategy {
    /**
     * @return width and height, in that order
     */
    int[] calcMeasures(int widthMeasureSpec, int heightMeasureSpec);
}
