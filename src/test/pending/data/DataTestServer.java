package unnamed;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The app's API server on loopback, answering each path with the reply a test set (404 for the
 * rest). One for all tests: the request classes keep the host they saw when first loaded.
 */
final class DataTestServer {
    static final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    static final List<RecordedRequest> asked = new CopyOnWriteArrayList<>();
    private static MockWebServer server;

    /** Clears the replies and points ApiHost at the server. */
    static void reset() throws IOException {
        replies.clear();
        asked.clear();
        if (server == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    asked.add(request);
                    MockResponse reply = replies.get(request.getRequestUrl().encodedPath());
                    return reply == null ? new MockResponse().setResponseCode(404) : reply;
                }
            });
            server.start();
        }
        String host = server.url("/").toString();
        ApiHost.setApiHost(host.substring(0, host.length() - 1));
    }

    static String url(String path) {
        return server.url(path).toString();
    }

    static void reply(String path, String json) {
        replies.put(path, new MockResponse().setBody(json));
    }
}
