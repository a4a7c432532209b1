/*
 * Builds short flag values by adding powers of two per condition, and converts Thrift objects to
 * and from bytes.
 */
package unnamed;

import android.content.Context;

public class ThriftUtils {
    public static short computeFlags(Context context, com.xiaomi.xmpush.thrift.ac pushMetaInfo) {
        // Starts from a value read for the meta info's f field, then adds 4, 8 and 16 for each
        // check that passes.
        short flags = (short) (0 + com.xiaomi.channel.commonutils.android.b.d(context, pushMetaInfo.f).a());
        if (DeviceStatus.isEnabled(context)) {
            flags = (short) (flags + 4);
        }
        if (DeviceStatus.isActive(context)) {
            flags = (short) (flags + 8);
        }
        if (MetaInfoChecker.check(context, pushMetaInfo)) {
            return (short) (flags + 16);
        }
        return flags;
    }

    /**
     * For example, true, true, false gives 4 + 2 = 6, and all three true gives 7.
     */
    public static short buildFlags(boolean encryptedMessage, boolean encryptedPayload, boolean isRestricted) {
        short flags = (short) 0;
        if (encryptedMessage) {
            flags = (short) 4;
        }
        if (encryptedPayload) {
            flags = (short) (flags + 2);
        }
        if (isRestricted) {
            return (short) (flags + 1);
        }
        return flags;
    }

    public static <T extends org.apache.thrift.a<T, ?>> void deserialize(T base, byte[] data) throws org.apache.thrift.f {
        // Null input fails with a Thrift exception instead of reaching the deserializer.
        if (data == null) {
            throw new org.apache.thrift.f("the message byte is empty.");
        }
        new ThriftDeserializer(new org.apache.thrift.protocol.k.a(true, true, data.length)).deserialize(base, data);
    }

    public static <T extends org.apache.thrift.a<T, ?>> byte[] serialize(T base) {
        if (base == null) {
            return null;
        }
        try {
            return new ThriftSerializer(new org.apache.thrift.protocol.a.a_2()).serialize(base);
        } catch (org.apache.thrift.f e) {
            PushLogger.log("convertThriftObjectToBytes catch TException.", e);
            return null;
        }
    }
}
