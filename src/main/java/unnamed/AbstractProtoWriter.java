/*
 * Writes values in a length-prefixed form: byte and string values go out as a ZigZag varint length
 * and then the raw bytes, and an empty value goes through the subclass's writeZeroLength instead.
 * Group and message markers write no bytes here. Subclasses supply the varint, double and raw-byte
 * output.
 */
package unnamed;

import java.io.IOException;

public abstract class AbstractProtoWriter extends ProtoWriter {

    @Override
    public void writeBytes(Utf8String value) throws IOException {
        writeLengthPrefixedBytes(value.getBytes(), 0, value.size());
    }

    @Override
    public void writeString(String value) throws IOException {
        if (value.length() == 0) {
            // Empty strings are written as a zero length.
            writeZeroLength();
        } else {
            // The prefix is the UTF-8 byte count, not value.length(). For example "é" is one char
            // but two bytes, so the prefix is 2, which ZigZag encodes as the single byte 4.
            final byte[] bytes = value.getBytes("UTF-8");
            writeSInt32(bytes.length); // Length prefix.
            writeRawBytes(bytes, 0, bytes.length);
        }
    }

    public void writeLengthPrefixedBytes(final byte[] value, final int off, final int arrayLen)
            throws IOException {
        if (arrayLen == 0) {
            writeZeroLength();
        } else {
            writeSInt32(arrayLen); // Length prefix.
            writeRawBytes(value, off, arrayLen);
        }
    }

    @Override
    public void startGroup() {
    }

    @Override
    public void writeInt64(long value) throws IOException {
        if (value > 0) {
            // Non-positive values are not written.
            writeSInt64(value);
        }
    }


    @Override
    public void endGroup() {
    }

    @Override
    public void writeEmptyBytes() throws IOException {
        writeZeroLength();
    }

    @Override
    public void endMessage() {
    }

    @Override
    public void writeEmptyString() throws IOException {
        writeZeroLength();
    }

    @Override
    public void writeInt32(int value) throws IOException {
        // Written as a ZigZag varint.
        writeSInt32(value);
    }

    protected abstract void writeZeroLength() throws IOException;
}
