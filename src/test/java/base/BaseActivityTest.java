package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.renvozo.partynow.app.TestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseApplication;
import unnamed.BaseFragment;
import unnamed.Don;
import unnamed.DonHelper;

/**
 * BaseActivity's back press: a showing dialog first, then the attached fragments by priority, the
 * first that claims it ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private static final List<String> asked = new ArrayList<>();
    private TestActivity activity;

    @Before
    public void setUp() {
        asked.clear();
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @Test
    public void backPressGoesToTheHighestPriorityFragmentThatClaimsIt() {
        Panel low = add(new Panel("low", 1, true, true));
        Panel high = add(new Panel("high", 5, false, true));
        add(new Panel("detached", 9, true, false));

        activity.onBackPressed();
        assertEquals(List.of("high", "low"), asked);
        assertFalse(activity.isFinishing());

        asked.clear();
        high.claims = true;
        activity.onBackPressed();
        assertEquals(List.of("high"), asked);

        asked.clear();
        high.claims = false;
        low.claims = false;
        activity.onBackPressed();
        assertEquals(List.of("high", "low"), asked);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backPressClosesAShowingDialogBeforeTheFragments() {
        add(new Panel("panel", 1, true, true));
        Don don = new Don.Builder(activity).setLayoutType(5).setMessage("Leave?").build();
        don.show();

        activity.onBackPressed();
        assertFalse(DonHelper.isShowing(activity));
        assertTrue(asked.isEmpty());
        activity.onBackPressed();
        assertEquals(List.of("panel"), asked);
    }

    private <T extends Fragment> T add(T fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitNow();
        return fragment;
    }

    public static class Panel extends BaseFragment {
        final String name;
        final int priority;
        final boolean attach;
        boolean claims;

        public Panel() {
            this("", 0, false, false);
        }

        Panel(String name, int priority, boolean claims, boolean attach) {
            this.name = name;
            this.priority = priority;
            this.claims = claims;
            this.attach = attach;
        }

        @Override
        protected boolean shouldAttachToActivity() {
            return attach;
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public boolean consumesBackPress() {
            asked.add(name);
            return claims;
        }
    }
}
