/*
 * Runs the feedback screen against a local HTTP server whose dispatcher answers by path: the first
 * conversation page, the page=2 older page, and message creation. The server thread records each
 * create and older-page request in static queues, and tests poll these with a timeout to know a
 * request went out. Static volatile fields choose the replies and are set before the activity is
 * built, since it asks for the conversation while starting. Replies reach the screen through the
 * main looper, so the helpers loop short sleeps and looper idles until the stored messages, list
 * items or views show up, with a cap of 100 rounds.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvozo.partynow.community.app.feedback.activity.FeedbackActivity;
import com.renvozo.partynow.framework.model.bean.feedback.ChatMsg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import in.srain.cube.views.ptr.PtrFrameLayout;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import unnamed.BaseApplication;
import unnamed.DataTestServer;
import unnamed.DbHelper;
import unnamed.FeedbackDbHelper;
import unnamed.R;

/**
 * The feedback screen against a local API server: Send follows the message field, a sent message
 * is stored and posted, a failed one is stored as failed and can be sent again from the list; the
 * conversation shows oldest first after the welcome, and a pull that brings the last older page
 * again adds none of its messages twice; input stops at its length limit.
 */
@RunWith(RobolectricTestRunner.class)
public class WebFeedbackTest {
    /**
     * Each create request goes in here from the server thread. Its size also numbers the reply's
     * msg_id, so the first send after setUp gets 1001 and the next gets 1002.
     */
    private static final LinkedBlockingQueue<RecordedRequest> creates = new LinkedBlockingQueue<>();
    /**
     * This is read on the server thread, hence volatile. When set, a create gets a 500 reply with
     * body "{}".
     */
    private static volatile boolean createFails;
    /**
     * This JSON array becomes the msgs of every first-page reply. setUp resets it to "[]".
     */
    private static volatile String conversation;
    /**
     * Array for page=2 requests; null makes them answer 500. setUp does not reset it, so each test
     * that pulls sets it first.
     */
    private static volatile String olderPage;
    /**
     * pull() polls this to be sure the drag reached the server before it waits for the header.
     */
    private static final LinkedBlockingQueue<RecordedRequest> olderPulls = new LinkedBlockingQueue<>();

    private FeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        DataTestServer.use(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // This check must come before the plain prefix test below, since both paths share
                // the prefix; in the other order, an older pull would be served the first page.
                if (path.startsWith("/feedback/conversation.json") && path.contains("page=2")) {
                    olderPulls.add(request);
                    if (olderPage == null) {
                        return new MockResponse().setResponseCode(500).setBody("{}");
                    }
                    return json("{\"response\":{\"msgs\":" + olderPage + "}}");
                }
                if (path.startsWith("/feedback/conversation.json")) {
                    return json("{\"response\":{\"msgs\":" + conversation + "}}");
                }
                if (path.startsWith("/feedback/create.json")) {
                    creates.add(request);
                    if (createFails) {
                        return new MockResponse().setResponseCode(500).setBody("{}");
                    }
                    return json("{\"response\":{\"msg_id\":" + (1000 + creates.size())
                            + ",\"content\":\"sent\",\"flow\":1}}");
                }
                // Any other path gets 404.
                return new MockResponse().setResponseCode(404);
            }
        });
        // Static state lives on between tests in the same class, so it is cleared for each test.
        creates.clear();
        createFails = false;
        conversation = "[]";
        // Counts in waitForStored then include only this test's messages.
        DbHelper.getDaoSession().getChatMsgDao().deleteAll();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);

        // Built after the reset, so its first conversation request sees "[]".
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        contact().setText("me@mail.test");
    }

    @Test
    public void sendIsEnabledOnlyForAMessageThatIsNotBlank() {
        assertFalse(send().isEnabled());
        // A field holding only spaces still counts as blank.
        message().setText("   ");
        assertFalse(send().isEnabled());
        message().setText(" hello ");
        assertTrue(send().isEnabled());
    }

    @Test
    public void sendingPostsTheMessageAndStoresIt() throws Exception {
        message().setText("The filter list is slow");
        send().performClick();

        RecordedRequest post = creates.poll(5, TimeUnit.SECONDS);
        assertNotNull(post);
        assertEquals("POST", post.getMethod());
        String form = post.getBody().readUtf8();
        // The form is URL-encoded: spaces become %20 and "@" becomes %40.
        assertTrue(form, form.contains("content=The%20filter%20list%20is%20slow"));
        assertTrue(form, form.contains("contacts=me%40mail.test"));
        assertEquals("", message().getText().toString());

        // The message is stored after the request, so the test waits for one row.
        List<ChatMsg> stored = waitForStored(1);
        assertTrue(stored.get(0).isSendSuc());
    }

    @Test
    public void aFailedMessageIsKeptAndCanBeSentAgain() throws Exception {
        createFails = true;
        message().setText("Crash on save");
        send().performClick();
        assertNotNull(creates.poll(5, TimeUnit.SECONDS));
        // With the create failing, the row is kept but marked unsent.
        assertFalse(waitForStored(1).get(0).isSendSuc());

        // The resend icon appears on the failed message's row once the list is rebound.
        View resend = waitForView(R.id.community_feedback_resend_iv);
        createFails = false;
        resend.performClick();
        // The resend goes out only after the view with id layout_don_positive is clicked.
        activity.findViewById(R.id.layout_don_positive).performClick();

        RecordedRequest again = creates.poll(5, TimeUnit.SECONDS);
        assertNotNull(again);
        assertTrue(again.getBody().readUtf8().contains("content=Crash%20on%20save"));
        // At most 100 settles of 20 ms each, until the newest stored row reports success.
        for (int i = 0; i < 100 && !FeedbackDbHelper.loadRecent(5).get(0).isSendSuc(); i++) {
            settle();
        }
        List<ChatMsg> stored = FeedbackDbHelper.loadRecent(5);
        // Resending updates the failed row instead of adding a second one, so one row remains.
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).isSendSuc());
    }

    @Test
    public void theConversationShowsOldestFirstAfterTheWelcome() throws Exception {
        // The server lists newest first (31, then 30); the screen must show them in reverse.
        conversation = "[{\"msg_id\":31,\"content\":\"We fixed it\",\"flow\":2},"
                + "{\"msg_id\":30,\"content\":\"It crashes\",\"flow\":1}]";
        // A new activity is needed because the one from setUp already loaded "[]".
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        waitForStored(2);
        RecyclerView list = activity.findViewById(R.id.community_feedback_msg_rv);
        // Expects three items: the welcome plus two messages.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 3; i++) {
            settle();
        }

        assertEquals(3, list.getAdapter().getItemCount());
        // The screen's own top bar is the only one: no platform title bar above it.
        assertNull(activity.getActionBar());
        // Position 0 always holds the welcome, ahead of any message.
        assertEquals(activity.getString(R.string.community_feedback_alert_welcome), shownText(list, 0));
        assertEquals("It crashes", shownText(list, 1));
        assertEquals("We fixed it", shownText(list, 2));
    }

    @Test
    public void pullingTheLastPageAgainAddsNoMessageTwice() throws Exception {
        conversation = "[{\"msg_id\":31,\"content\":\"We fixed it\",\"flow\":2},"
                + "{\"msg_id\":30,\"content\":\"It crashes\",\"flow\":1}]";
        // One older message, id 20, comes back on every page=2 request.
        olderPage = "[{\"msg_id\":20,\"content\":\"How do I join the beta?\",\"flow\":1}]";
        olderPulls.clear();
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        waitForStored(2);
        RecyclerView list = activity.findViewById(R.id.community_feedback_msg_rv);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 3; i++) {
            settle();
        }

        // The older page is the last one: the second pull asks for it again.
        pull();
        pull();
        // The count is the welcome, message 20, 30 and 31. A second copy of 20 would make it 5.
        assertEquals(4, list.getAdapter().getItemCount());
        // The older page goes between the welcome and the first page.
        assertEquals("How do I join the beta?", shownText(list, 1));
        assertEquals("It crashes", shownText(list, 2));
        assertEquals("We fixed it", shownText(list, 3));
    }

    @Test
    public void aPullTheServerRefusesStillEnds() throws Exception {
        conversation = "[{\"msg_id\":30,\"content\":\"It crashes\",\"flow\":1}]";
        // With no older page, page=2 requests get a 500.
        olderPage = null;
        olderPulls.clear();
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        waitForStored(1);

        pull();
        // Even though the pull failed, pull() has already checked that the refresh ended. The list
        // keeps the welcome and the one message.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.community_feedback_msg_rv)).getAdapter().getItemCount());
    }

    @Test
    public void inputStopsAtItsLimitWhereAWideCharacterCountsTwo() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 99; i++) {
            text.append('a');
        }
        // 99 narrow characters plus a wide one that counts two makes 101, over the limit, so the
        // wide one is dropped and the limit toast shows.
        contact().setText(text + "\u4e2d");
        assertEquals(text.toString(), contact().getText().toString());
        assertEquals(activity.getString(R.string.community_feedback_input_length_limit), ShadowToast.getTextOfLatestToast());

        // 99 + 1 = 100 fits, while the wide character would bring it to 102. So the limit is
        // exactly 100 units.
        contact().setText(text + "b\u4e2d");
        assertEquals(text + "b", contact().getText().toString());
    }

    private static String shownText(RecyclerView list, int position) {
        // A fresh holder is created and bound for the position, so rows outside the laid-out area
        // can be read as well.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        // Type 2 rows show server text; every other type shows client text.
        int id = list.getAdapter().getItemViewType(position) == 2
                ? R.id.community_feedback_server_msg_tv : R.id.community_feedback_client_msg_tv;
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** A finger pulls the conversation down and lets go; the older page is asked for and shown. */
    private void pull() throws InterruptedException {
        PtrFrameLayout frame = activity.findViewById(R.id.community_feedback_ptr_frame);
        // The finger goes down at y 100 and moves down in 50 px steps to 1000: a 900 px drag.
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 1000; y += 50) {
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 1000, 0));
        // Confirms that the release led to a page=2 request.
        assertNotNull(olderPulls.poll(5, TimeUnit.SECONDS));
        // The header scrolls back frame by frame (it posts itself until it is done).
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Takes up to 500 steps, each advancing the clock 16 ms and running one task, so each
        // posted header frame sees time pass. The 5 ms sleep lets the HTTP thread post its reply
        // meanwhile.
        for (int i = 0; i < 500 && (frame.isRefreshing() || !looper.isIdle()); i++) {
            Thread.sleep(5);
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            looper.runOneTask();
        }
        assertFalse(frame.isRefreshing());
    }

    private List<ChatMsg> waitForStored(int count) throws InterruptedException {
        // loadRecent(5) gives at most five rows, so counts above five cannot be awaited here.
        List<ChatMsg> stored = FeedbackDbHelper.loadRecent(5);
        for (int i = 0; i < 100 && stored.size() < count; i++) {
            settle();
            stored = FeedbackDbHelper.loadRecent(5);
        }
        assertEquals(count, stored.size());
        return stored;
    }

    private View waitForView(int id) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.community_feedback_msg_rv);
        for (int i = 0; i < 100; i++) {
            // Settling before each look lets the reply be bound into the list first.
            settle();
            View view = list.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                return view;
            }
        }
        // The failure message names the id by its resource entry.
        throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
    }

    /** Lets the HTTP thread finish and the main thread take its reply. */
    private static void settle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText contact() {
        return activity.findViewById(R.id.community_feedback_contact_et);
    }

    private EditText message() {
        return activity.findViewById(R.id.community_feedback_meg_et);
    }

    private Button send() {
        return activity.findViewById(R.id.community_feedback_send_message_btn);
    }

    private static MockResponse json(String body) {
        // The header marks each body as JSON.
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}
