package unnamed;

import android.app.Application;

import com.renvozo.partynow.community.widget.webview.AppWebview;

/**
 * Start-up work of the community module, run once from the application's onCreate.
 */
public class AppInitializer {

    public static void init(Application application) {
        // Prepares the web environment before any community web view is created.
        AppWebview.initWebEnvironment(application);
    }
}
