/*
 * Creates a native filter object at construction and declares native calls that pass a float array
 * of face data with its size, a point size and the frame width and height, and that set a point
 * scale.
 */
package com.renvozo.gpuimagex;

public class FacePointFilter extends Filter {
    public FacePointFilter() {
        nativeOutput = init();
    }

    private native long init();

    private native void transferFaceInfo(long nativeOutput, float[] faceInfo, int size,
                                         int pointSize,
                                         int width, int height);

    private native void setPointScale(long nativeOutput, float scale);
}
