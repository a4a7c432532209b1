package unnamed;

import java.io.OutputStream;

/**
 * Stateless singleton.
 */
public class ProtoWriterFactory {
    private static final ProtoWriterFactory INSTANCE =  new ProtoWriterFactory();

    public static ProtoWriterFactory getInstance() {
        return INSTANCE;
    }

    /**
     * This method either returns a new instance of a proto writer that writes to an output
     * stream, or it resets the reader parameter.
     * @param out
     *   The stream to write to.
     * @param reader
     *   A writer to be reset, if applicable.
     * @return
     *   The reset or new instance.
     */
    public AbstractProtoWriter newWriter(OutputStream out, AbstractProtoWriter reader) {
        // Only a writer of exactly this type can be reset.
        if (null != reader && reader.getClass().equals(StreamProtoWriter.class)) {
            // Reuse keeps the existing varint buffer. Subclasses of StreamProtoWriter always get a
            // fresh writer instead.
            return ((StreamProtoWriter) reader).reset(out);
        }
        // A null stream makes reset throw NullPointerException.
        return new StreamProtoWriter(out);
    }
}
