/*
 * Holds an activity's task id, name and launching Intent, and renders that Intent as a query
 * string built from its action, data URI and categories.
 */
package unnamed;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActivityInfo {

    public final int taskId;
    public final String activityName;
    private Intent intent;

    public ActivityInfo(int taskId, String activityName, Intent intent) {
        this.taskId = taskId;
        this.activityName = activityName;
        this.intent = intent;
    }

    public void setIntent(Intent intent) {
        // A null Intent stays null; otherwise a clone is stored, so later changes to the caller's
        // Intent do not reach describe.
        this.intent = intent==null ? null : (Intent) intent.clone();
    }

    public String describe() {
        String target = null;
        // With no Intent the result is an empty string. Otherwise all three keys go into the map
        // even when their values are null, and StringUtil2.encodeQuery decides how such entries
        // appear.
        if (intent == null) {
            target = "";
        } else {
            String action = null, categoryString = null, data = null;
            action = intent.getAction();
            if (intent.getData() != null) {
                data = intent.getData().toString();
            }
            Set<String> categories = intent.getCategories();
            // A missing or empty category set leaves categoryString null, and the categories are
            // joined in the Set's iteration order.
            if (categories != null && categories.size() > 0) {
                final String[] array = categories.toArray(new String[categories.size()]);
                categoryString = StringUtil2.join(array, "=");
            }
            final Map<String, String> map = new HashMap<>();
            map.put("action", action);
            map.put("data", data);
            map.put("categories", categoryString);

            target = StringUtil2.encodeQuery(map);
        }

        return target;
    }
}
