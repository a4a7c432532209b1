/*
 * Script that opens its protocol URI with an ACTION_VIEW intent from the hosting activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.webview.mtscript.MTScript;

public class ViewUriScript extends MTScript {
    public ViewUriScript(BaseActivity activity, Uri uri) {
        super(activity, null, uri);
    }

    @Override
    public boolean execute() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, getProtocolUri());
            activity.startActivity(intent);
        }

        return false;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }
}
