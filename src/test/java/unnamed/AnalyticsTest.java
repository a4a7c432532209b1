/*
 * Drives the analytics library end to end under Robolectric, feeding events through the public
 * reporter, real activity lifecycles, a bound AnalyticsService and the AB-testing broadcasts. Each
 * test then checks the outcome in two forms the rig exposes: rows still held in local storage, and
 * events decoded from upload requests it captured. Time moves only when a test calls advance, so
 * upload intervals and delayed stops fire at chosen points. Stored rows keep a trailing duration
 * field and JSON params, while uploaded rows drop the duration and write params as key=value.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;

import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.analytics.AnalyticsService;
import com.renvozo.library.analytics.EventType;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The analytics jobs, each through the app's own entry: EventReporter2, the activity lifecycle and
 * the activity task provider, AnalyticsService, the AB-testing receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * Shared by setUp, the tests and tearDown; start must run before any reporter call and stop
     * after each test.
     */
    private final AnalyticsTestRig rig;

    /**
     * JUnit builds a new instance per test method, so every test gets a rig of its own.
     */
    public AnalyticsTest() throws Exception {
        rig = new AnalyticsTestRig();
    }

    @Before
    public void setUp() throws Exception {
        rig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void eventIsStoredThenUploadedSealedWithTheAppKeys() throws Exception {
        EventReporter2.onEventWithValue("ShootModeClick", "mode", "fast");
        AnalyticsTestRig.idle();
        // The stored row carries the params as JSON and a duration of 0, since a plain event has
        // no length.
        assertEquals(Collections.singletonList("ShootModeClick|1|0|{\"mode\":\"fast\"}|0"), rig.storedEvents());

        // The next event after the upload interval (60 s) sends what was stored before it.
        AnalyticsTestRig.advance(Duration.ofSeconds(61));
        EventReporter2.onEvent("ImportVideoCut");
        AnalyticsTestRig.idle();

        RecordedRequest upload = rig.nextUpload();
        assertNotNull(upload);
        byte[] batch = rig.open(upload.getBody().readByteArray());
        // The sent form of the same event drops the trailing duration and flattens the JSON to
        // mode=fast, while the triggering event stays stored for the next upload.
        assertEquals(Collections.singletonList("ShootModeClick|1|0|mode=fast"), AnalyticsTestRig.events(batch));
        assertEquals(Collections.singletonList("ImportVideoCut|1|0||0"), rig.storedEvents());
    }

    @Test
    public void manyStoredEventsAreAllSentInBatchesTheirCountFits() throws Exception {
        for (int i = 0; i < 130; i++) {
            EventReporter2.onEvent("ImportVideoCut");
        }
        AnalyticsTestRig.idle();

        AnalyticsTestRig.advance(Duration.ofSeconds(61));
        EventReporter2.onEvent("ShootModeClick");
        AnalyticsTestRig.idle();
        // The count covers every upload request made, so all 130 earlier events must arrive
        // however they are split; the newest one remains stored.
        assertEquals(130, rig.uploadedEvents().size());
        assertEquals(Collections.singletonList("ShootModeClick|1|0||0"), rig.storedEvents());
    }

    @Test
    public void pageStartAndEndMakeAPageRecord() throws Exception {
        EventReporter2.onPageStart("Album");
        AnalyticsTestRig.idle();
        AnalyticsTestRig.advance(Duration.ofMillis(1500));
        EventReporter2.onPageEnd("Album");
        AnalyticsTestRig.idle();

        // The 1500 in the page_end row is exactly the 1500 ms stepped between start and end, and
        // both page rows carry 4 in their third field.
        assertEquals(Arrays.asList(
                "page_start|1|4|{\"page_id\":\"Album\"}|0",
                "page_end|1|4|{\"page_id\":\"Album\"}|1500"), rig.storedEvents());
    }

    @Test
    public void activityLifecycleIsRecordedThroughTheTaskProvider() throws Exception {
        // The app coming to the foreground opens a session and sends the launch at once.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // One millisecond is enough for the launch upload to go out.
        AnalyticsTestRig.advance(Duration.ofMillis(1));
        assertEquals(Arrays.asList("app_start|1|1|first_start=1", "page_start|1|4|page_id=android.app.Activity"),
                rig.uploadedEvents());
        // Exactly one stored row may carry this fragment after a single foreground entry.
        assertEquals(1, count(rig.storedEvents(), "|-101|-101|"));

        // The last page's stop is held for a second, so a page switch is no trip to the background.
        screen.pause().stop();
        AnalyticsTestRig.idle();
        // Right after the stop no app_end exists yet, because the stop is still being held.
        assertEquals(0, count(rig.storedEvents(), "app_end"));
        // Stepping the full second releases the held stop, yielding page_end followed by app_end.
        AnalyticsTestRig.advance(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("page_end|1|4|page_id=android.app.Activity", "app_end|1|1|end_type=0"),
                rig.uploadedEvents());
        assertEquals(1, count(rig.storedEvents(), "|-102|-101|"));

        // A crash reported through the provider stores the crash and closes the open pages.
        Robolectric.buildActivity(Activity.class).setup();
        AnalyticsTestRig.advance(Duration.ofMillis(1));
        // Its result is ignored; the later assertions look at what is read after the crash.
        rig.uploadedEvents();
        CrashReporter.reportCrash(TeemoContext.getInstance(), new IllegalStateException("boom"));
        AnalyticsTestRig.advance(Duration.ofSeconds(1));
        // Whether the closing pages send the app to the background (and upload) depends on their order.
        String recorded = rig.uploadedEvents() + " " + rig.storedEvents();
        // The check joins uploaded and stored rows because either may hold the crash, depending on
        // the order noted above.
        assertTrue(recorded, recorded.contains("crash_info|5|1|") && recorded.contains("boom"));
        assertTrue(recorded, recorded.contains("app_end|1|1|"));
    }

    @Test
    public void analyticsServicePassesAnEventParcelOn() throws Exception {
        AnalyticsService service = Robolectric.setupService(AnalyticsService.class);
        Messenger messenger = new Messenger(service.onBind(new Intent()));
        AnalyticsService.EventParcel event = new AnalyticsService.EventParcel();
        event.eventName = "ShareClick";
        event.eventType = EventType.AUTO;
        event.params = new HashMap<>(Collections.singletonMap("platform", "weixin"));
        Bundle data = new Bundle();
        data.putParcelable("key_event", event);
        // As from another process: the bundle crosses as a parcel.
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Rebuilding the bundle from the parcel makes the EventParcel go through its own parcel
        // round trip instead of being passed as the same object.
        Message message = Message.obtain(null, 4);
        message.setData(Bundle.CREATOR.createFromParcel(parcel));
        parcel.recycle();

        messenger.send(message);
        AnalyticsTestRig.idle();

        // The AUTO type shows up as 3 in the second field of the stored row.
        assertEquals(Collections.singletonList("ShareClick|3|0|{\"platform\":\"weixin\"}|0"), rig.storedEvents());
    }

    @Test
    public void aGidTheServerKeepsClearingIsAskedForOnceMoreThenLeft() throws Exception {
        // Status 202: the server clears the gid and asks for it again.
        rig.gidReply = new byte[]{0, 0, 0, 8, 0, 2, 0, (byte) 202};
        ReflectionHelpers.setStaticField(GidHelper.class, "lastUpdateTime", 0L);
        AnalyticsService service = Robolectric.setupService(AnalyticsService.class);

        new Messenger(service.onBind(new Intent())).send(Message.obtain(null, 32));
        AnalyticsTestRig.idle();

        // Two requests: the first, then one repeat after the 202 reply; a third would mean the
        // client keeps asking.
        assertEquals(2, rig.gidRequests.size());
    }

    @Test
    public void abReceiverAnswersWithTheCodesTheServerAllotted() throws Exception {
        rig.abCodes = "[11,23]";
        rig.app.sendBroadcast(new Intent("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE")
                .setPackage(rig.app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        AnalyticsTestRig.idle();
        // Clearing the recorded broadcasts leaves only those sent after the GET request for the
        // search below.
        shadowOf(rig.app).clearBroadcastIntents();

        rig.app.sendBroadcast(new Intent("com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE")
                .setPackage(rig.app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        Intent answer = null;
        // If several answers were sent, the last one found is the one checked.
        for (Intent intent : shadowOf(rig.app).getBroadcastIntents()) {
            if (ABTestingManager.ACTION_ABTESTING_CODE.equals(intent.getAction())) {
                answer = intent;
            }
        }
        assertNotNull(answer);
        assertEquals("[11,23]", answer.getStringExtra(ABTestingManager.EXTRA_AB_CODES));
    }

    /**
     * Counts rows containing the fragment anywhere; an empty list gives 0.
     */
    private static int count(List<String> rows, String part) {
        int n = 0;
        for (String row : rows) {
            if (row.contains(part)) {
                n++;
            }
        }
        return n;
    }
}
