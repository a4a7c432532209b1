/*
 * Writes ZigZag varints, little-endian doubles and raw bytes straight to an OutputStream, and
 * reset swaps the stream so one instance can be reused. Small ints and longs are encoded inline;
 * larger ones are encoded by VarintEncoder into a shared 12-byte scratch buffer, so one instance
 * must not be written from several threads at once.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class StreamProtoWriter extends AbstractProtoWriter {
    private final byte[] varintBuffer = new byte[12];

    private OutputStream out;

    StreamProtoWriter(OutputStream out) {
        reset(out);
    }

    StreamProtoWriter reset(OutputStream out) {
        if (out == null) {
            throw new NullPointerException("OutputStream cannot be null!");
        }
        this.out = out;
        return this;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void writeSInt32(int value) throws IOException {
        int index = 0;
        int rawValue = (value << 1) ^ (value >> 31);

        // A raw value below 128 takes one byte and below 16384 two. For example 300 has the raw
        // value 600, written as 0xD8 (its low seven bits 0x58 plus the continuation bit) and then
        // 0x04.
        if ((rawValue & (0xffffffff << 7)) == 0) {
            out.write(rawValue);
            return;
        }

        if ((rawValue & (0xffffffff << 14)) == 0) {
            out.write(rawValue | 0x80);
            out.write((rawValue >>> 7));
            return;
        }

        index = VarintEncoder.encodeSInt32(value, varintBuffer, index);
        out.write(varintBuffer, 0, index);
    }

    @Override
    public void writeSInt64(long value) throws IOException {
        int index = 0;
        long rawLongValue = (value << 1) ^ (value >> 63);

        // A raw value under 2^31 fits in an int, so the loop emits seven bits at a time and sets
        // the high bit on every byte but the last.
        if ((rawLongValue & 0xffffffff80000000L) == 0) { // fits in 31 bits
            int rawIInt32Value = (int) rawLongValue;
            while ((rawIInt32Value & ~0x7F) != 0) {
                out.write((byte) ((rawIInt32Value & 0x7F) | 0x80));
                rawIInt32Value >>>= 7;
            }

            out.write((byte) (rawIInt32Value));
            return;
        }

        index = VarintEncoder.encodeSInt64(value, varintBuffer, index);
        out.write(varintBuffer, 0, index);
    }

    @Override
    public void writeDouble(double value) throws IOException {
        int index = 0;
        byte[] buffer = new byte[8];
        index = VarintEncoder.encodeDouble(value, buffer, index);
        out.write(buffer, 0, index);
    }

    @Override
    public void writeRawBytes(byte[] value, int offset, int byteCount)
            throws IOException {
        out.write(value, offset, byteCount);
    }

    @Override
    protected void writeZeroLength() throws IOException {
        // A single 0 byte is also what writeSInt32(0) would emit, so a zero-length prefix reads
        // the same as any other length.
        out.write(0);
    }
}
