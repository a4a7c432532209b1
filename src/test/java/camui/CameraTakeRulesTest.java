package camui;

import static org.junit.Assert.assertEquals;

import com.renvozo.partynow.videotool.app.camera.util.SegmentMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The take modes of the segment chooser: how much a section may record, and which music the
 * length of a take gets.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTakeRulesTest {

    @Test
    public void aSectionRecordsItsShareOfTheTakeAndAFreeTakeItsWholeTime() {
        // the "4 seg" 30 s mode has six sections
        assertEquals(5000, SegmentMode.Mode30S4Seg.getSementRecordTime());
        assertEquals(10000, SegmentMode.Mode10SFreedom.getSementRecordTime());
    }

    @Test
    public void onlyTakesLongerThanTenSecondsGetTheLongMusic() {
        // a 10 s mode always gets the short music
        assertEquals(1, SegmentMode.Mode10SFreedom.getMusicTypeByTime(10001, 1));
        // The limit is inclusive: exactly 10000 ms still gets the short music, and 10001 ms gets
        // the long.
        assertEquals(1, SegmentMode.Mode30SFreedom.getMusicTypeByTime(10000, 1));
        assertEquals(2, SegmentMode.Mode30SFreedom.getMusicTypeByTime(10001, 1));
        // a segmented take counts its finished sections, not the measured time
        assertEquals(1, SegmentMode.Mode30S3Seg.getMusicTypeByTime(25000, 1));
        // Two finished sections of a three-section 30 s take count as 2 × 10000 = 20000 ms, past
        // the limit, though only 9000 ms was measured.
        assertEquals(2, SegmentMode.Mode30S3Seg.getMusicTypeByTime(9000, 2));
    }
}
