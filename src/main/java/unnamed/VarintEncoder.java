/*
 * Encodes ints and longs as ZigZag varints and doubles as eight little-endian bytes into the
 * caller's array starting at off, and returns the number of bytes written. ZigZag maps signed
 * values to unsigned ones so small magnitudes stay short: 0 becomes 0, -1 becomes 1, 1 becomes 2
 * and -2 becomes 3. Each varint byte carries seven bits, with 0x80 set while more follow, so an
 * int takes at most five bytes and a long at most ten. The array must have that much room past
 * off.
 */
package unnamed;

public class VarintEncoder {
    public static int encodeSInt32(final int value, final byte[] bytes, final int off) {
        int index = 0;
        int rawValue;
        // The arithmetic shift copies the sign bit across the word. For -3 this is 0xFFFFFFFA ^
        // 0xFFFFFFFF = 5.
        rawValue = (value << 1) ^ (value >> 31);

        if ((rawValue & (0xffffffff << 7)) == 0) {
            bytes[off + (index++)] = (byte) rawValue;
            return index;
        }

        bytes[off + (index++)] = (byte) ((rawValue & 0x7F) | 0x80);
        // The unsigned shift brings in zeros, so the value stays non-negative and the > 0x7F tests
        // end the chain.
        rawValue >>>= 7;

        // Five bytes cover the 32 bits: the first byte and up to three nested ones take 28 bits,
        // leaving at most 4 for the last byte.
        if (rawValue > 0x7F) {
            bytes[off + (index++)] = (byte) ((rawValue & 0x7F) | 0x80);
            rawValue >>>= 7;

            if (rawValue > 0x7F) {
                bytes[off + (index++)] = (byte) ((rawValue & 0x7F) | 0x80);
                rawValue >>>= 7;

                if (rawValue > 0x7F) {
                    bytes[off + (index++)] = (byte) ((rawValue & 0x7F) | 0x80);
                    rawValue >>>= 7;
                }
            }
        }

        bytes[off + (index++)] = (byte) rawValue;

        return index;
    }

    public static int encodeSInt64(final long value, final byte[] bytes, final int off) {
        int index = 0;
        long rawLongValue;
        rawLongValue = (value << 1) ^ (value >> 63);

        if ((rawLongValue & 0xffffffffffffff80L) == 0) {
            bytes[off + (index++)] = (byte) rawLongValue;
            return index;
        }

        // Only the low seven bits of this int are used, and they match those of the long.
        final int rawValue = (int) rawLongValue;

        bytes[off + (index++)] = (byte) ((rawValue & 0x7F) | 0x80);
        rawLongValue >>>= 7;

        if (rawLongValue > 0x7F) {
            bytes[off + (index++)] = (byte) ((rawLongValue & 0x7F) | 0x80);
            rawLongValue >>>= 7;

            if (rawLongValue > 0x7F) {
                bytes[off + (index++)] = (byte) ((rawLongValue & 0x7F) | 0x80);
                rawLongValue >>>= 7;

                if (rawLongValue > 0x7F) {
                    bytes[off + (index++)] = (byte) ((rawLongValue & 0x7F) | 0x80);
                    rawLongValue >>>= 7;

                    if (rawLongValue > 0x7F) {
                        bytes[off + (index++)] = (byte) ((rawLongValue & 0x7F) | 0x80);
                        rawLongValue >>>= 7;

                        if (rawLongValue > 0x7F) {
                            bytes[off + (index++)] = (byte) ((rawLongValue & 0x7F) | 0x80);
                            rawLongValue >>>= 7;

                            if (rawLongValue > 0x7F) {
                                bytes[off + (index++)] = (byte) ((rawLongValue & 0x7F) | 0x80);
                                rawLongValue >>>= 7;

                                if (rawLongValue > 0x7F) {
                                    bytes[off + (index++)] = (byte) ((rawLongValue & 0x7F) | 0x80);
                                    rawLongValue >>>= 7;

                                    if (rawLongValue > 0x7F) {
                                        bytes[off + (index++)] = (byte) ((rawLongValue & 0x7F) | 0x80);
                                        rawLongValue >>>= 7;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Nine seven-bit groups cover 63 bits, so at most one bit is left for this tenth byte.
        bytes[off + (index++)] = (byte) rawLongValue;

        return index;
    }

    public static int encodeDouble(final double value, final byte[] bytes, final int off) {
        // The raw bits keep any NaN payload exactly as it is.
        final long rawDoubleBits = Double.doubleToRawLongBits(value);
        final int low = (int) (rawDoubleBits);
        final int high = (int) (rawDoubleBits >>> 32);

        // Little-endian byte order.
        bytes[off] = (byte) (low & 0xFF);
        // The bytes are written out of order, but each index from off to off + 7 is set exactly
        // once with off holding the lowest byte. For example 1.0 (0x3FF0000000000000) gives 00 00
        // 00 00 00 00 F0 3F.
        bytes[off + 4] = (byte) (high & 0xFF);
        bytes[off + 5] = (byte) ((high >>> 8) & 0xFF);
        bytes[off + 1] = (byte) ((low >>> 8) & 0xFF);
        bytes[off + 2] = (byte) ((low >>> 16) & 0xFF);
        bytes[off + 6] = (byte) ((high >>> 16) & 0xFF);
        bytes[off + 7] = (byte) ((high >>> 24) & 0xFF);
        bytes[off + 3] = (byte) ((low >>> 24) & 0xFF);
        return 8;
    }
}
