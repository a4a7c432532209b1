/*
 * Starts another activity with a shared-element scene transition built from the given view and
 * name pairs, copying any extras into the intent first.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.View;

public class ActivityLauncher {

    public static void startActivityWithTransition(Activity activity, Class destinationActivity, Bundle extras, int requestCode, Pair<View, String>[] sharedElements) {
        Intent intent = new Intent(activity, destinationActivity);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElements);
        // Only a positive request code asks for a result; zero or a negative code starts the
        // activity without one.
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode, activityOptionsCompat.toBundle());
        } else {
            activity.startActivity(intent, activityOptionsCompat.toBundle());
        }
    }

}
