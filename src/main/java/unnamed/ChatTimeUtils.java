/*
 * Formats chat message timestamps for display and orders chat messages by creation time. The
 * display format depends on how the timestamp relates to the current date. Sorting uses one shared
 * comparator that orders messages by their created-at value, oldest first.
 */
package unnamed;

import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间格式化
 */
public class ChatTimeUtils {

    /**
     * 毫秒时间戳格式化
     */
    public static String formatTime(long time) {
        // Both calendars use the default time zone, so the day check below is made in local time.
        // A time from earlier today prints as hours and minutes, such as 14:30. Another day this
        // year prints as month and day. Any other year also gets the year prefixed.
        SimpleDateFormat sdf;
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        final Calendar calToday = Calendar.getInstance();
        calToday.setTimeInMillis(System.currentTimeMillis());

        int dayToday = calToday.get(Calendar.DAY_OF_MONTH);
        int monthToday = calToday.get(Calendar.MONTH) + 1;
        int yearToday = calToday.get(Calendar.YEAR);

        if (yearToday == year && monthToday == month && dayToday == day) {
            // o'clock
            sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        } else if (yearToday == year) {
            // month and day
            sdf = new SimpleDateFormat("MM-dd", Locale.getDefault());
        } else {
            // year and day
            sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }

        return sdf.format(new Date(time));
    }

    /*sort msgs asc*/

    /**
     * 排序消息，对外接口
     *
     * @param msgs msgs, after sort, latest is last
     */
    public static void sortMsgs(List<ChatMsg> msgs) {
        // Null or empty lists are left alone. Otherwise the list is sorted in place, oldest first,
        // so the latest message ends up last.
        if (msgs != null && !msgs.isEmpty()) {
            Comparator<ChatMsg> comparator = msgComparator();
            Collections.sort(msgs, comparator);
        }
    }

    /*msgs comparator, sort asc*/
    public static Comparator<ChatMsg> msgComparator() {
        return new Comparator<ChatMsg>() {
            // Returns 1 when p1 was created later and -1 when it was created earlier. It returns 0
            // when the times match or either message is null. Collections.sort is stable, so such
            // pairs keep their input order.
            public int compareMsg(ChatMsg p1, ChatMsg p2) {
                if (p1 != null && p2 != null) {
                    long time = p1.getMCreatedAt();
                    long time2 = p2.getMCreatedAt();
                    if (time - time2 > 0) {
                        return 1;
                    }

                    if (time - time2 < 0) {
                        return -1;
                    }
                }

                return 0;
            }

            @Override
            public int compare(ChatMsg chatMsg, ChatMsg t1) {
                return compareMsg(chatMsg, t1);
            }
        };
    }
}
