/*
 * Opens the web page screen from an intent built by WebViewLauncher and inspects its web view
 * through Robolectric's shadow. The shadow records loads and history without fetching anything, so
 * each test checks the URL last loaded and the title bar's text. Title changes and bridge scripts
 * are fed straight to the screen's chrome and view clients. Some of that work is posted, so the
 * tests idle the main looper before they check.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renvozo.partynow.community.widget.webview.AppWebviewLayout;
import com.renvozo.partynow.community.widget.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import unnamed.BaseApplication;
import unnamed.R;
import unnamed.WebViewLauncher;

/**
 * The web page screen: it loads the page it is given under the given title (else the page's),
 * back walks the page history before it closes, and the app's scripts of the JS bridge reach the
 * screen: partynow://setwebviewtitle sets the title, mtcommand://link opens another page screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * The shadow never fetches this; it is only compared with what was loaded.
     */
    private static final String PAGE = "http://127.0.0.1:9/help.html";

    @Test
    public void loadsTheGivenPageUnderTheGivenTitleElseThePagesOwn() {
        WebViewActivity titled = open(PAGE, "Help");
        // The screen's own top bar is the only one: no platform title bar above it.
        assertNull(titled.getActionBar());
        assertEquals(PAGE, page(titled).getLastLoadedUrl());
        assertEquals("Help", title(titled));
        // A page title arriving later does not replace the one given in the intent.
        page(titled).getWebChromeClient().onReceivedTitle(null, "Page title");
        assertEquals("Help", title(titled));

        WebViewActivity untitled = open(PAGE, null);
        // Without a given title, the page's own title is shown.
        page(untitled).getWebChromeClient().onReceivedTitle(null, "Page title");
        assertEquals("Page title", title(untitled));
    }

    @Test
    public void backWalksThePageHistoryBeforeItCloses() {
        WebViewActivity activity = open(PAGE, "Help");
        ShadowWebView page = page(activity);
        page.pushEntryToHistory(PAGE);
        // Two entries, so one step back is possible.
        page.pushEntryToHistory("http://127.0.0.1:9/faq.html");

        activity.onBackPressed();
        // The first back goes back in the page's history, so the screen stays open.
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // No history is left, so the second back closes the screen without another goBack.
        assertEquals(1, page.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSetTitleScriptSetsTheTitle() {
        WebViewActivity activity = open(PAGE, "Help");
        // true means the screen handles the URL itself and the web view does not load it.
        assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(null,
                "partynow://setwebviewtitle?title=Rules%20of%20the%20game"));
        shadowOf(Looper.getMainLooper()).idle();
        // The title parameter arrives decoded: %20 becomes a space.
        assertEquals("Rules of the game", title(activity));
    }

    @Test
    public void theLinkScriptOpensAnotherPageScreen() {
        WebViewActivity activity = open(PAGE, "Help");
        assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(null,
                "mtcommand://link?type=1&url=http%3A%2F%2F127.0.0.1%3A9%2Fnext.html"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The encoded url parameter is decoded into the ARG_URL extra of the new screen.
        assertEquals("http://127.0.0.1:9/next.html", next.getStringExtra("ARG_URL"));
        // After handling the link, the screen calls back into the page through MTJs.postMessage.
        assertEquals("javascript:MTJs.postMessage({handler: 0});", page(activity).getLastLoadedUrl());
    }

    private static WebViewActivity open(String url, String title) {
        Intent intent = WebViewLauncher.createIntent(RuntimeEnvironment.getApplication(), url, title);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView page(WebViewActivity activity) {
        AppWebviewLayout layout = activity.findViewById(R.id.framework_webview_layout);
        // The layout wraps a platform WebView, which is cast so its shadow can be reached.
        return shadowOf((android.webkit.WebView) layout.getWebView().getView());
    }

    private static String title(WebViewActivity activity) {
        // The title is read from the screen's own top bar view.
        return ((TextView) activity.findViewById(R.id.framework_top_action_bar_title)).getText().toString();
    }
}
