package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvozo.partynow.community.widget.webview.WebViewActivity;

/**
 * Opens the web page screen with a page URL and a title (null lets the page's own title show).
 */
public class WebViewLauncher {

    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("ARG_URL", url);
        intent.putExtra("ARG_TITLE", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void open(Context context, String url, String title) {
        if (context != null) {
            context.startActivity(createIntent(context, url, title));
        }
    }
}
