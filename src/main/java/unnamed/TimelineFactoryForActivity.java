/*
 * Editor for an Activity that also implements ActivityCallback; after base construction it binds a
 * new EditorBinder to the activity and passes it to initEditor.
 */
package unnamed;

import android.app.Activity;

public class TimelineFactoryForActivity<T extends Activity & ActivityCallback> extends MVEditorImpl {

    public TimelineFactoryForActivity(MVEditor.Builder builder, T activity) {
        super(builder, activity);
        EditorBinder mBinder = new EditorBinder<>();
        mBinder.attachActivity(activity);
        initEditor(mBinder);
    }
}
