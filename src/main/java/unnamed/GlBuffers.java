/*
 * Wraps float arrays in direct, native-order buffers rewound to position 0, the form that GL
 * attribute pointer calls read.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Native-order buffers for GL vertex data.
 */
public final class GlBuffers {
    private GlBuffers() {
    }

    public static FloatBuffer toFloatBuffer(float[] values) {
        // A float takes 4 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
