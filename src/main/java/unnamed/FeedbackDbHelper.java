/*
 * Static helpers for the ChatMsg table on the shared DbHelper session: insert, update, bulk
 * insert, clearing of messages marked as sent, and queries that read messages in ascending
 * creation time. The write helpers catch and print exceptions instead of passing them on, except
 * deleteSentMessages.
 */
package unnamed;

import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;
import com.renvozo.partynow.framework.model.database.dao.ChatMsgDao;

import java.util.List;

import org.greenrobot.greendao.query.WhereCondition;

public class FeedbackDbHelper {

    public static long insert2(ChatMsg msg) {
        PartyLog.warn("FeedbackDBHelper", "insert->" + msg);
        long insert;
        try {
            // greenDAO insert returns the new row id.
            insert = DbHelper.getDaoSession().getChatMsgDao().insert(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the current time in milliseconds is returned in place of a row id.
            insert = System.currentTimeMillis();
        }
        return insert;
    }

    public static void update(ChatMsg msg) {
        ChatMsgDao chatMsgDao = DbHelper.getDaoSession().getChatMsgDao();
        try {
            chatMsgDao.update(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteSentMessages() {
        //查找已发送成功的消息进行清除。
        ChatMsgDao chatMsgDao = DbHelper.getDaoSession().getChatMsgDao();
        WhereCondition sc = ChatMsgDao.Properties.MIsSendSuc.eq(true);
        // Loads the matching rows first, then deletes them one at a time, each as its own delete.
        List<ChatMsg> list = chatMsgDao.queryBuilder().where(sc).list();
        for (ChatMsg msg : list) {
            chatMsgDao.delete(msg);
        }
    }

    public static void insertAll(List<ChatMsg> list) {
        if (list != null && !list.isEmpty()) {
            ChatMsgDao chatMsgDao = DbHelper.getDaoSession().getChatMsgDao();
            for (ChatMsg msg : list) {
                try {
                    // Each insert is caught on its own, so one failing message does not stop the
                    // rest.
                    chatMsgDao.insert(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static List<ChatMsg> loadRecent(int count) {
        // Sorting ascending before the limit keeps the earliest-created messages, e.g. count 20
        // with 50 stored gives the oldest 20.
        return DbHelper.getDaoSession().getChatMsgDao().queryBuilder()
                .orderAsc(ChatMsgDao.Properties.MCreatedAt)
                .limit(count)
                .list();
    }

    /**
     * 查询发送失败的消息
     *
     * @param endTime   创建时间上限（不含）
     * @param startTime 创建时间下限（含）
     */
    public static List<ChatMsg> loadUnsentBetween(long endTime, long startTime) {
        ChatMsgDao dao = DbHelper.getDaoSession().getChatMsgDao();
        WhereCondition sc1 = ChatMsgDao.Properties.MIsSendSuc.eq(false);
        WhereCondition sc2 = ChatMsgDao.Properties.MCreatedAt.lt(endTime);//小于
        WhereCondition sc3 = ChatMsgDao.Properties.MCreatedAt.ge(startTime);//大于等于
        // Example: endTime 2000 and startTime 1000 match unsent messages created from 1000 through
        // 1999, oldest first.
        WhereCondition and = dao.queryBuilder().and(sc1, sc2, sc3);
        return dao.queryBuilder()
                  .orderAsc(ChatMsgDao.Properties.MCreatedAt)
                  .where(and)
                  .list();
    }

}
