/*
 * Filters a push message by its source, then receives message batches with their tag and command.
 */
package unnamed;

import java.util.List;

public interface MessageCallback {
    boolean shouldHandle(com.xiaomi.xmpush.thrift.e message, String source);

    void onMessages(List<com.xiaomi.xmpush.thrift.e> list, String pushMessageTag, String pushMessageCommand);
}
