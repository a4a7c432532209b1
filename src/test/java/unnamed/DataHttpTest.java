/*
 * Sends API requests through BaseRequest2's enqueuePost and enqueueGet to DataTestServer, which
 * serves canned replies per path (or through a whole Dispatcher) and exposes the requests it
 * received as asked. Each callback stores its result in an AtomicReference, and await pumps the
 * main looper until a result is set, because replies are delivered on that looper. setUp calls
 * DataTestServer.reset before every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;
import com.renvozo.partynow.framework.network.bean.ResponseBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * API requests through BaseRequest2 and HttpClient: the reply's "response" payload reaches the
 * callback on the main thread as the asked type (a list when it is an array); a server's error
 * reply and a lost connection are told apart.
 */
@RunWith(RobolectricTestRunner.class)
public class DataHttpTest {
    /**
     * JUnit builds a new test instance per test method, so each test gets its own BaseRequest2.
     */
    private final BaseRequest2 api = new BaseRequest2();

    @Before
    public void setUp() throws Exception {
        DataTestServer.reset();
    }

    /**
     * Up to 100 rounds, each running main-looper tasks due within 100 ms of fake time and then
     * sleeping 20 ms of real time for the network threads, which is about 2 s of waiting. It
     * returns null if nothing arrived, so the caller's next dereference fails the test.
     */
    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 100 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return result.get();
    }

    static HttpRequest request(String path) {
        HttpRequest request = new HttpRequest();
        request.setUrl(DataTestServer.url(path));
        return request;
    }

    @Test
    public void repliesArriveOnTheMainThreadAsTheAskedType() throws Exception {
        // A JSON object under "response" should reach handleSuccess; a JSON array should reach
        // handleSuccessList.
        DataTestServer.reply("/msg.json", "{\"response\":{\"msg_id\":77,\"content\":\"hi\",\"flow\":2}}");
        DataTestServer.reply("/msgs.json", "{\"response\":[{\"msg_id\":1},{\"msg_id\":2}]}");
        final AtomicReference<ChatMsg> one = new AtomicReference<>();
        final AtomicReference<ArrayList<ChatMsg>> many = new AtomicReference<>();

        // Both requests are in flight at once, and each result is awaited separately.
        HttpRequest post = request("/msg.json");
        post.addFormParam("content", "hi");
        api.enqueuePost(post, new AbsResponseCallback<ChatMsg>() {
            @Override
            public void handleSuccess(ChatMsg msg) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                one.set(msg);
            }
        });
        api.enqueueGet(request("/msgs.json"), new AbsResponseCallback<ChatMsg>() {
            @Override
            public void handleSuccessList(ArrayList<ChatMsg> msgs) {
                many.set(msgs);
            }
        });

        ChatMsg msg = await(one);
        assertEquals(77, msg.getMMsgId());
        assertEquals("hi", msg.getContent());
        assertTrue(msg.isServerMsg());
        assertEquals(2, await(many).get(1).getMMsgId());
        // Every recorded request, GET and POST alike, must carry the default locale's language tag
        // as the "language" query parameter; only the POST's body is checked, as a form encoding.
        for (RecordedRequest sent : DataTestServer.asked) {
            assertEquals(Locale.getDefault().toLanguageTag(), sent.getRequestUrl().queryParameter("language"));
            if (sent.getRequestUrl().encodedPath().equals("/msg.json")) {
                assertEquals("POST", sent.getMethod());
                assertEquals("content=hi", sent.getBody().readUtf8());
            }
        }
    }

    @Test
    public void aPostTheServerTimesOutIsSentAgainWithItsForm() throws Exception {
        // Counts the requests served, so only the first one gets the 408.
        final AtomicInteger served = new AtomicInteger();
        DataTestServer.use(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A 408 asks the client to send the same request again.
                return served.getAndIncrement() == 0 ? new MockResponse().setResponseCode(408)
                        : new MockResponse().setBody("{\"response\":{\"msg_id\":77}}");
            }
        });
        final AtomicReference<ChatMsg> one = new AtomicReference<>();
        HttpRequest post = request("/msg.json");
        post.addFormParam("content", "hi");
        api.enqueuePost(post, new AbsResponseCallback<ChatMsg>() {
            @Override
            public void handleSuccess(ChatMsg msg) {
                one.set(msg);
            }
        });

        assertEquals(77, await(one).getMMsgId());
        // Index 1 is the second request the server received, meaning the resend, and it must carry
        // the same form body as the first.
        assertEquals("content=hi", DataTestServer.asked.get(1).getBody().readUtf8());
    }

    @Test
    public void aServerErrorIsToldApartFromALostConnection() throws Exception {
        // A 400 with a JSON error body should reach handleFailure with error_code parsed and no
        // network-error flag.
        DataTestServer.replies.put("/page.json",
                new MockResponse().setResponseCode(400).setBody("{\"error_code\":20001,\"error\":\"bad page\"}"));
        final AtomicReference<ResponseBean> refused = new AtomicReference<>();
        api.enqueueGet(request("/page.json"), new AbsResponseCallback<ChatMsg>() {
            @Override
            public void handleFailure(ResponseBean bean) {
                refused.set(bean);
            }
        });
        ResponseBean bean = await(refused);
        assertEquals(20001, bean.getError_code());
        assertFalse(bean.isNetworkError());

        // Replacing the same path's reply: the server drops the socket after reading the request
        // and sends no response, which must come back flagged as a network error.
        DataTestServer.replies.put("/page.json", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        final AtomicReference<ResponseBean> lost = new AtomicReference<>();
        api.enqueueGet(request("/page.json"), new AbsResponseCallback<ChatMsg>() {
            @Override
            public void handleFailure(ResponseBean bean) {
                lost.set(bean);
            }
        });
        assertNotNull(await(lost));
        assertTrue(lost.get().isNetworkError());
    }
}
