package com.renvozo.core;

/**
 * Numbers the filter engine knows filters, uniform value types and output aspect ratios by.
 */
public class MTFilterType {
    /**
     * Numbers passed to the filter engine as filterType; their values must not change.
     */
    public static final int Filter_Old = 0;
    public static final int Filter_MeiYan = 1;
    public static final int Filter_MeiYan_Normal = 2;
    public static final int Filter_DarkCorner = 3;

    /** Uniform value type: one float. */
    public static final int uvt_FLOAT = 0;

    /**
     * Passed by ordinal, so the order of the constants is the engine's numbering.
     */
    public enum MTFilterScaleType {
        Filter_Scale_1_1, Filter_Scale_4_3, Filter_Scale_16_9
    }
}
