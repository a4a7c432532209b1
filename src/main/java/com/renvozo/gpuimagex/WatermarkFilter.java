/*
 * A Filter subclass that declares native setup from a material path and sets the watermark
 * rectangle.
 */
package com.renvozo.gpuimagex;

public class WatermarkFilter extends Filter {
    protected native long initWithMaterialPath(String path);

    protected native void setWatermarkFrame(long handle, int left, int top, int width, int height);
}
