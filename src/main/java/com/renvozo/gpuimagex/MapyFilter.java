/*
 * A Filter subclass that declares native setup from an image path and an alpha setter.
 */
package com.renvozo.gpuimagex;

public class MapyFilter extends Filter {

    private native long init(String imagePath);

    private native void setAlpha(long handle, float alpha);
}
