package camui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The take modes of the segment chooser: how long a take and each of its sections last, and how
 * much a section may record.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTakeRulesTest {

    @Test
    public void aSegmentedTakeSplitsItsTotalTimeIntoEqualSections() {
        assertEquals(10000, SegmentMode.Mode10S2Seg.getMsTotalTime());
        assertEquals(5000, SegmentMode.Mode10S2Seg.getSegmentTime());
        assertEquals(2500, SegmentMode.Mode10S4Seg.getSegmentTime());
        assertEquals(10000, SegmentMode.Mode30S3Seg.getSegmentTime());
        // the "4 seg" 30 s mode has six sections
        assertEquals(6, SegmentMode.Mode30S4Seg.segment);
        assertEquals(5000, SegmentMode.Mode30S4Seg.getSementRecordTime());
        assertFalse(SegmentMode.Mode30S3Seg.isFreedomMode());
    }

    @Test
    public void aFreeTakeRecordsUpToItsWholeTotalTime() {
        assertTrue(SegmentMode.Mode10SFreedom.isFreedomMode());
        assertEquals(10000, SegmentMode.Mode10SFreedom.getSementRecordTime());
        assertEquals(30000, SegmentMode.Mode30SFreedom.getSementRecordTime());
    }

    @Test
    public void onlyTakesLongerThanTenSecondsGetTheLongMusic() {
        assertEquals(1, SegmentMode.Mode10SFreedom.getMusicTypeByTime(10000, 1));
        assertEquals(1, SegmentMode.Mode30SFreedom.getMusicTypeByTime(10000, 1));
        assertEquals(2, SegmentMode.Mode30SFreedom.getMusicTypeByTime(10001, 1));
        // a segmented take counts its finished sections, not the measured time
        assertEquals(1, SegmentMode.Mode30S3Seg.getMusicTypeByTime(25000, 1));
        assertEquals(2, SegmentMode.Mode30S3Seg.getMusicTypeByTime(9000, 2));
    }
}
