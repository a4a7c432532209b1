/*
 * Keeps the 15 most recently accepted message ids so that a repeat within that window is rejected.
 */
package unnamed;

import android.text.TextUtils;

import java.util.LinkedList;

/**
 * Class for filtering recent messages
 */

public class RecentMessageFilter {
    private LinkedList<String> recentIds = new LinkedList<String>();

    /**
     * 添加最近的排重消息，若为空或已存在则返回false
     */
    public synchronized boolean addRecentId(String msgId) {
        if (TextUtils.isEmpty(msgId) || recentIds.contains(msgId)) {
            return false;
        }
        recentIds.add(msgId);
        if (recentIds.size() > 15) {
            // The sixteenth add drops the oldest id, which is then accepted again if it reappears.
            recentIds.remove(0);
        }
        return true;
    }
}
