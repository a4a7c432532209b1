package vidui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import com.renvozo.partynow.videotool.app.recordfinish.activity.RecordFinishActivity;

import unnamed.BaseActivity;
import unnamed.BaseFragment;

/** What the video screens' tests share: the tap guard, waiting for workers, the screens' fields. */
final class VideoUiTestUtil {

    private VideoUiTestUtil() {
    }

    /**
     * The tap guards (and RecordFinishActivity.start's) keep the last tap process-wide while each
     * test's clock starts again: the clock is moved past the last tap of any earlier test.
     */
    static void pastLastTap() throws Exception {
        // All three guards are static fields, read by reflection.
        long last = Math.max(lastTap(BaseActivity.class, "lastClickTime"), lastTap(BaseFragment.class, "lastClickTime"));
        last = Math.max(last, lastTap(RecordFinishActivity.class, "lastClickTime2"));
        long now = SystemClock.uptimeMillis();
        // The clock moves 1 s past the later of now and the last tap. Example: last 5_000, now 200
        // advances 5_800, reaching 6_000.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, last - now) + 1_000));
    }

    private static long lastTap(Class<?> guard, String name) throws Exception {
        Field f = guard.getDeclaredField(name);
        f.setAccessible(true);
        // getLong(null) requires each field to be a static long.
        return f.getLong(null);
    }

    interface Condition {
        boolean met() throws Exception;
    }

    /** Worker threads hand their results to the main looper, which runs them meanwhile. */
    static void waitFor(String what, Condition condition) throws Exception {
        // This is a 10 s wall-clock limit. Each round idles the main looper before checking, then
        // sleeps 5 ms so workers run.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (true) {
            idle();
            if (condition.met()) {
                return;
            }
            assertTrue(what, System.nanoTime() < deadline);
            Thread.sleep(5);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object owner, String name) throws Exception {
        // The search walks up the superclasses, so fields declared in a base class are found. The
        // most derived class wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
