/*
 * A Filter subclass whose constructor passes both shaders to Filter, which then calls this class's
 * native initWithShader.
 */
package com.renvozo.gpuimagex;

public class TwoInputFilter extends Filter {

    public TwoInputFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);

    }

    @Override
    protected native long initWithShader(String vertexShader, String fragmentShader);

    /**
     * Both frame-check switches take the filter's native handle.
     */
    protected native void disableFirstFrameCheck(long handle);

    protected native void disableSecondFrameCheck(long handle);
}
