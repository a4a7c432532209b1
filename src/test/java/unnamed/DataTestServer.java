package unnamed;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's API server on loopback, at the host the build names in partynow.api.host (the app
 * reads it from the start: the request classes keep the host they saw when first loaded). It
 * answers each path with the reply a test set, else the test's own dispatcher, else 404.
 */
public final class DataTestServer {
    public static final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    public static final List<RecordedRequest> asked = new CopyOnWriteArrayList<>();
    private static volatile Dispatcher fallback;
    private static MockWebServer server;

    /**
     * Clears the replies and the test's dispatcher; starts the server the first time. Work that
     * earlier tests' screens left on the app's worker pool finishes first, and their screens'
     * event subscriptions end with the old event bus.
     */
    public static void reset() throws IOException {
        // Waits first, so no earlier worker touches the replies or the bus while they are reset.
        awaitIdleWorkers();
        try {
            // Clearing EventBus's static default makes the next getDefault() build a fresh bus,
            // which drops the old subscribers.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        replies.clear();
        asked.clear();
        fallback = null;
        // Started once and kept for the whole run, because it must sit at the fixed API host and
        // port the request classes already hold.
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    asked.add(request);
                    // Replies are keyed by encoded path, so query strings such as "language" don't
                    // affect matching.
                    MockResponse reply = replies.get(request.getRequestUrl().encodedPath());
                    // The volatile field is read once, so the null check and the call use the same
                    // dispatcher.
                    Dispatcher dispatcher = fallback;
                    if (reply == null && dispatcher != null) {
                        reply = dispatcher.dispatch(request);
                    }
                    return reply == null ? new MockResponse().setResponseCode(404) : reply;
                }
            });
            HttpUrl host = HttpUrl.get(ApiHost.getApiHost());
            server.start(InetAddress.getByName(host.host()), host.port());
        }
    }

    private static void awaitIdleWorkers() {
        try {
            Field field = ThreadUtils.class.getDeclaredField("EXECUTOR");
            field.setAccessible(true);
            ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
            // Up to 200 polls of 50 ms, about 10 s; after that it gives up without failing.
            for (int i = 0; i < 200 && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()); i++) {
                Thread.sleep(50);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    /** Resets the server and answers what no reply covers with the dispatcher. */
    public static void use(Dispatcher dispatcher) throws IOException {
        reset();
        // Set after reset, since reset clears it.
        fallback = dispatcher;
    }

    public static String url(String path) {
        return server.url(path).toString();
    }

    static int count(String path) {
        int count = 0;
        for (RecordedRequest request : asked) {
            count += request.getRequestUrl().encodedPath().equals(path) ? 1 : 0;
        }
        return count;
    }

    /** The latest request for the path. */
    static HttpUrl last(String path) {
        HttpUrl found = null;
        for (RecordedRequest request : asked) {
            if (request.getRequestUrl().encodedPath().equals(path)) {
                found = request.getRequestUrl();
            }
        }
        // Null when the path was never asked for.
        return found;
    }

    static void reply(String path, String json) {
        replies.put(path, new MockResponse().setBody(json));
    }
}
