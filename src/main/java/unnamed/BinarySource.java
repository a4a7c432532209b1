package unnamed;

/**
 * Hands out data in batches: toBytes gives the next batch (null when none is left), flush drops
 * the one handed out last.
 */
interface BinarySource {
    byte[] toBytes();

    void flush();
}
