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

    /*
     * The names the event and report encoders write with: ints and longs as ZigZag varints (a tag
     * marks an optional value as absent 0 or present 1), a length counts the items of an array or
     * map that follow, and the begin and end markers frame them.
     */

    public void writeInt(int value) throws IOException {
        writeSInt32(value);
    }

    public void writeVarInt(int value) throws IOException {
        writeSInt32(value);
    }

    public void writeTag(int tag) throws IOException {
        writeSInt32(tag);
    }

    public void writeLong(long value) throws IOException {
        writeSInt64(value);
    }

    public void writeVarLong(long value) throws IOException {
        writeSInt64(value);
    }

    public void writeLength(int length) throws IOException {
        writeInt64(length);
    }

    public void writeUtf8(Utf8String value) throws IOException {
        writeBytes(value);
    }

    public void beginArray() {
        startGroup();
    }

    public void beginMap() {
        startGroup();
    }

    public void beginItem() {
    }

    public void beginElement() {
    }

    public void endArray() {
        endGroup();
    }

    public void endMap() {
        endGroup();
    }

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
