package unnamed;

import java.io.Flushable;
import java.io.IOException;

/**
 * Writer contract. writeString and writeCharSequence have defaults that subclasses may override.
 */
public abstract class ProtoWriter implements Flushable {

    public abstract void writeSInt32(int value) throws IOException;
    public abstract void writeInt32(int value) throws IOException;
    public abstract void writeSInt64(long value) throws IOException;
    public abstract void writeInt64(long value) throws IOException;
    public abstract void writeDouble(double value) throws IOException;
    public abstract void startGroup();
    public abstract void endGroup();
    public abstract void endMessage();
    public abstract void writeEmptyString() throws IOException;
    public abstract void writeEmptyBytes() throws IOException;
    public abstract void writeBytes(Utf8String value) throws IOException;
    public abstract void writeRawBytes(byte[] value, int offset, int byteCount)
            throws IOException;

    public void writeString(String s) throws IOException {
        // Encodes to UTF-8 through Utf8String, then writes the result as bytes.
        writeBytes(new Utf8String(s));
    }

    /**
     * A Utf8String reuses its already-encoded bytes. Any other CharSequence is converted with
     * toString() and encoded.
     */
    public void writeCharSequence(CharSequence value) throws IOException {
        // Check if it is an already encoded string.
        if (value instanceof Utf8String) {
            writeBytes((Utf8String) value);
        } else {
            // fallback.
            writeString(value.toString());
        }
    }
}
