/*
 * A Filter subclass with its own native initWithShader; its no-argument constructor leaves
 * nativeOutput at 0.
 */
package com.renvozo.gpuimagex;

public class TextureInputFilter extends Filter {

    public TextureInputFilter() {
        super();
    }

    private native void setInputTexture(long handle, int texture, int width, int height);

    /**
     * Declared native again so JNI binds it under this class's name.
     */
    @Override
    protected native long initWithShader(String vertexShader, String fragmentShader);
}
