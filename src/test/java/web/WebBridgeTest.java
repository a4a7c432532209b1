/*
 * Robolectric tests drive CommonWebView the way a page would, through its shadowed WebViewClient
 * and WebChromeClient. A command URL goes to shouldOverrideUrlLoading, which loads a prompt
 * script. The test answers that prompt through onJsPrompt with JSON parameters, then idles the
 * main looper so the reply script is posted, and reads it as the last loaded URL. askFromPage
 * bundles these steps and also waits for the worker threads named "CommonWebView-". The 500 ms gap
 * between two runs holds across two separate web views.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.JsPromptResult;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.FileNameGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import unnamed.CommandScriptListener;


/**
 * The JS bridge of the web view as a page drives it: a mtcommand:// URL the page opens reaches its
 * script, the script asks the page for its parameters and posts its reply back; scripts that act
 * take a 500 ms gap between two runs; other schemes go to the apps that serve them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    @Test
    public void aCommandGetsItsParametersFromThePageAndPostsItsReply() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonWebView webView = new CommonWebView(activity);
        List<String> events = new ArrayList<>();
        webView.setWebPageLogEventListener((context, eventId, attributes, type) ->
                events.add(eventId + " " + attributes + " " + type));
        // getView returns the underlying android.webkit.WebView, so the cast gives the shadow
        // whose clients the test calls directly.
        ShadowWebView page = shadowOf((android.webkit.WebView) webView.getView());

        // The handler number 5 is carried through, first into MTJs.getParams(5) and then into
        // postMessage({handler: 5}).
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(null, "mtcommand://count?handler=5"));
        // The prompt message "MTJs:commonJsExecute#1" is the key that onJsPrompt must be given
        // back for the parameters to reach this command.
        assertEquals("javascript:prompt('MTJs:commonJsExecute#1',MTJs.getParams(5))", page.getLastLoadedUrl());

        JsPromptResult result = new JsPromptResult(r -> { });
        // The default value carries the parameters: eventId, type and attributes become the
        // listener's arguments.
        assertTrue(page.getWebChromeClient().onJsPrompt(null, "http://127.0.0.1/page",
                "MTJs:commonJsExecute#1", "{\"eventId\":\"banner_click\",\"type\":\"1\",\"attributes\":{\"id\":\"7\"}}", result));
        // The reply is posted to the main looper, so nothing is loaded until it idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        // The attributes arrive as a map, printed "{id=7}", and the type stays the string "1".
        assertEquals("banner_click {id=7} 1", events.get(0));
        assertEquals("javascript:MTJs.postMessage({handler: 5});", page.getLastLoadedUrl());
    }

    @Test
    public void schemesGoToTheSystemAppsUnknownCommandsNowhere() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowWebView page = shadowOf((android.webkit.WebView) new CommonWebView(activity).getView());

        // tel: opens the dialer with ACTION_DIAL, while market: below opens with ACTION_VIEW, each
        // keeping the full URL as data.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(null, "tel:5550100"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(null, "market://details?id=app"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=app", view.getDataString());

        // An unknown command is still reported as handled, but nothing is started.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(null, "mtcommand://noSuchCommand"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // false lets the WebView load ordinary http pages itself.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(null, "http://127.0.0.1:9/page"));
    }

    @Test
    public void aCommandThatActsIsTakenOnceWithin500Ms() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowWebView firstPage = shadowOf((android.webkit.WebView) new CommonWebView(first).getView());
        ShadowWebView secondPage = shadowOf((android.webkit.WebView) new CommonWebView(second).getView());

        // closeWebview finishes the activity that hosts the view.
        firstPage.getWebViewClient().shouldOverrideUrlLoading(null, "mtcommand://closeWebview");
        assertTrue(first.isFinishing());

        // After 499 ms the gap has not passed, so the second view's command is taken (true) but
        // does not act.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(secondPage.getWebViewClient().shouldOverrideUrlLoading(null, "mtcommand://closeWebview"));
        assertFalse(second.isFinishing());

        // 499 + 501 = 1000 ms since the first run, past the 500 ms gap, so this run acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(501));
        secondPage.getWebViewClient().shouldOverrideUrlLoading(null, "mtcommand://closeWebview");
        assertTrue(second.isFinishing());
    }

    @Test
    public void anImageIsReadForAPageOnTheWhiteListOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File image = new File(activity.getFilesDir(), "pic.jpg");
        // The bytes 1, 2, 3 encode in Base64 as "AQID", the value expected in the reply.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        String question = "{\"pic\":\"" + image.getPath() + "\"}";

        // An asset page gets the image, while the http page gets code 110 in place of data.
        assertEquals("javascript:MTJs.postMessage({handler: 3, data: {\"img\":\"AQID\"}});",
                askFromPage(activity, "file:///android_asset/page.html", "getImageBase64", question));
        assertEquals("javascript:MTJs.postMessage({handler: 3, data: { code:110}});",
                askFromPage(activity, "http://127.0.0.1:9/page", "getImageBase64", question));
    }

    @Test
    public void aSavedImageIsAnsweredWithItsPathAsAString() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the external storage directory 100,000 blocks, all of them free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        String url = "http://127.0.0.1:9/pic.jpg";

        // The expected path comes from FileNameGenerator for the same URL and is quoted with
        // single quotes inside the script.
        assertEquals("javascript:MTJs.postMessage({handler: 3, data: {code:0, path:'"
                        + FileNameGenerator.generateImageSavePath(url) + "'}});",
                askFromPage(activity, "http://127.0.0.1:9/page", "saveImage", "{\"url\":\"" + url + "\"}"));
    }

    @Test
    public void aPagesRequestGoesOutThroughTheAppAndItsJsonComesBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"items\":[1,2]}"));
        // Port 0 binds the loopback server to any free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        try {
            // The fields of "data" are expected to be appended to the URL's query, as the path
            // check below shows.
            String question = "{\"url\":\"" + server.url("/list?lang=en") + "\",\"data\":{\"page\":\"2\"}}";

            // Whitespace is stripped because only the content of the reply script is compared, not
            // its layout.
            assertEquals("javascript:MTJs.postMessage({handler:3,data:{\"items\":[1,2]}});",
                    askFromPage(activity, "http://127.0.0.1:9/page", "getproxy", question).replaceAll("\\s", ""));
            assertEquals("/list?lang=en&page=2", server.takeRequest().getPath());
        } finally {
            // The server is shut down even when an assertion fails.
            server.shutdown();
        }
    }

    /**
     * The page at pageUrl opens the command, answers its question for the parameters, and gets the
     * reply the command posts back.
     */
    private static String askFromPage(Activity activity, String pageUrl, String command, String parameters)
            throws InterruptedException {
        CommonWebView webView = new CommonWebView(activity);
        // Only views made by this helper get a CommandScriptListener; the other tests set none.
        webView.setMTCommandScriptListener(new CommandScriptListener());
        // The page is loaded first so the view shows it as current before the command is opened.
        webView.loadUrl(pageUrl);
        ShadowWebView page = shadowOf((android.webkit.WebView) webView.getView());
        // Handler 3 comes back in every reply this helper returns.
        page.getWebViewClient().shouldOverrideUrlLoading(null, "mtcommand://" + command + "?handler=3");
        // The shadow reports the last script loaded as the page's URL; a WebView keeps the page's.
        webView.loadUrl(pageUrl);
        page.getWebChromeClient().onJsPrompt(null, pageUrl, "MTJs:commonJsExecute#1", parameters,
                new JsPromptResult(r -> { }));
        // Commands that work off the main thread run on threads whose names start with
        // "CommonWebView-". Joining each one, for up to 10 s, lets its reply be posted before the
        // looper idles.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("CommonWebView-")) {
                thread.join(10000);
            }
        }
        // Running the posted tasks is what loads the reply script.
        shadowOf(Looper.getMainLooper()).idle();
        return page.getLastLoadedUrl();
    }
}
