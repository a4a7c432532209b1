package unnamed;

import java.nio.ByteBuffer;

/**
 * One media sample read from a source: its data, size, flags and time.
 */
public final class SampleBuffer {
    /**
     * allocate makes a heap buffer in mode 1 and a direct buffer in mode 2; in mode 0 the caller
     * sets data itself.
     */
    private final int bufferReplacementMode;
    public ByteBuffer data;
    public int size;
    public int flags;
    public long timeUs;

    public SampleBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }

    /**
     * Any mode other than 2 gets a heap buffer, and the old data is replaced.
     */
    public void allocate(int capacity) {
        data = bufferReplacementMode == 2 ? ByteBuffer.allocateDirect(capacity) : ByteBuffer.allocate(capacity);
    }
}
