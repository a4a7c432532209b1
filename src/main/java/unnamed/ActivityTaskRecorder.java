/*
 * Forwards each of the four activity lifecycle callbacks as a content-provider insert through the
 * ContentResolver, using one URI per phase built by ProviderUris. Every insert carries a key made
 * of the process id and the task id, along with the activity name, the timestamp and the intent
 * description.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public final class ActivityTaskRecorder implements NodeList2<Timestamped<ActivityInfo>> {

    @Override
    public void onCreate(Timestamped<ActivityInfo> task) {
        Context context = TeemoContext.getInstance().getAppContext();
        String url = ProviderUris.buildUri(context, "create");
        insertTask(url, task);
    }

    @Override
    public void trackStart(Timestamped<ActivityInfo> task) {
        Context context = TeemoContext.getInstance().getAppContext();
        String url = ProviderUris.buildUri(context, "start");
        insertTask(url, task);
    }

    @Override
    public void trackStop(Timestamped<ActivityInfo> task) {
        Context context = TeemoContext.getInstance().getAppContext();
        String url = ProviderUris.buildUri(context, "stop");
        insertTask(url, task);
    }

    @Override
    public void onDestroy(Timestamped<ActivityInfo> task) {
        Context context = TeemoContext.getInstance().getAppContext();
        String url = ProviderUris.buildUri(context, "destroy");
        insertTask(url, task);
    }

    /**
     * Prefixing the pid keeps task ids from different processes apart. For example, pid 4321 and
     * task 7 give "4321:7".
     */
    private String taskKey(Timestamped<ActivityInfo> task) {
        int pid = android.os.Process.myPid();
        return (pid + ":" + task.value.taskId);
    }

    private void insertTask(String url, Timestamped<ActivityInfo> task) {
        Uri uri = null;
        String key = taskKey(task);
        uri = Uri.parse(url).buildUpon().appendQueryParameter("key", key).build();

        ContentValues values = new ContentValues();
        values.put("name", task.value.activityName);
        values.put("time", task.timestamp);
        values.put("intent", task.value.describe());

        ContentResolver resolver = TeemoContext.getInstance().getAppContext().getContentResolver();
        Uri inserted = null;
        // Insert failures are caught and printed rather than thrown, so the lifecycle callback
        // never fails. Both an exception and a null result end in the same error log.
        try {
            inserted = resolver.insert(uri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inserted == null) {
            Logger3.error("ActivityTask", "OptionTask failed:" + url);
        }
    }

}
