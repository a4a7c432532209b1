/*
 * Drives the event reporter through a test rig that fakes the clock, the upload endpoint's replies
 * and the cloud control settings. It then checks which events were uploaded and which stay stored,
 * each written as a pipe-joined string. A test sets any cloud control first, calls start, posts
 * events, runs queued work with idle and moves time with advance. The rig is made for each test
 * instance and stopped after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the upload rests on: what a batch holds, what the server's answers do to it, and the
 * limits the cloud control settings (SessionConfig) give.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUploadRulesTest {
    private final AnalyticsTestRig rig;

    public AnalyticsUploadRulesTest() throws Exception {
        rig = new AnalyticsTestRig();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void refusedBatchIsSentAgainAndOneAskedForTwiceIsDropped() throws Exception {
        rig.start();
        // Each queued reply answers one upload attempt in order; once the queue is empty an upload
        // goes through, as the next batch shows.
        rig.uploadReplies.addAll(Arrays.asList("F", "F"));
        EventReporter2.onEvent("A");
        AnalyticsTestRig.idle();
        // Moving the clock 61 seconds lets the next posted event start an upload.
        AnalyticsTestRig.advance(Duration.ofSeconds(61));
        EventReporter2.onEvent("B");
        AnalyticsTestRig.idle();
        // Refused twice: tried twice, then kept.
        assertEquals(Arrays.asList("A|1|0|", "A|1|0|"), rig.uploadedEvents());

        AnalyticsTestRig.advance(Duration.ofSeconds(61));
        EventReporter2.onEvent("C");
        AnalyticsTestRig.idle();
        // The kept A leaves in one batch with B; C, posted when that upload started, stays stored
        // with one more trailing field than the uploaded form.
        assertEquals(Arrays.asList("A|1|0|", "B|1|0|"), rig.uploadedEvents());
        assertEquals(Collections.singletonList("C|1|0||0"), rig.storedEvents());

        rig.uploadReplies.addAll(Arrays.asList("P", "P"));
        AnalyticsTestRig.advance(Duration.ofSeconds(61));
        EventReporter2.onEvent("D");
        AnalyticsTestRig.idle();
        // Asked to send again twice in a row: given up and deleted.
        assertEquals(Arrays.asList("C|1|0|", "C|1|0|"), rig.uploadedEvents());
        assertEquals(Collections.singletonList("D|1|0||0"), rig.storedEvents());
    }

    @Test
    public void cloudControlSetsTheUploadLimitsAndTheDebugEventsKept() throws Exception {
        rig.cloudControl = "{\"up_time\":3600,\"up_number\":2,\"sdk_debug_event\":[\"DebugKept\"]}";
        rig.start();
        EventReporter2.onEvent("A");
        AnalyticsTestRig.idle();
        AnalyticsTestRig.advance(Duration.ofSeconds(10));
        EventReporter2.onEvent("B");
        AnalyticsTestRig.idle();
        // Within up_time, an upload waits for more than up_number events.
        assertNull(rig.uploads.peek());
        // After A and B, 10 seconds apart and well inside the 3600-second up_time, nothing was
        // sent with up_number 2; C is the event that starts the upload.
        AnalyticsTestRig.advance(Duration.ofSeconds(10));
        EventReporter2.onEvent("C");
        AnalyticsTestRig.idle();
        assertEquals(Arrays.asList("A|1|0|", "B|1|0|"), rig.uploadedEvents());

        // Both debug events use id 2; only the name listed in sdk_debug_event is stored, and its
        // key and value are kept as a JSON object.
        EventReporter2.onEventWithId(2, "DebugDropped", "k", "v");
        EventReporter2.onEventWithId(2, "DebugKept", "k", "v");
        AnalyticsTestRig.idle();
        assertEquals(Arrays.asList("C|1|0||0", "DebugKept|2|0|{\"k\":\"v\"}|0"), rig.storedEvents());
    }
}
