/*
 * Checks that ModuleManager returns one AppModuleService instance for AppModuleInterface on every
 * call, that its gotoTestActivity starts TestActivity, and that the test screen's radio buttons
 * and checkbox write straight into AppConfigure.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.renvozo.partynow.app.TestActivity;
import com.renvozo.partynow.framework.modularprotocol.face.AppModuleInterface;
import com.renvozo.partynow.modularprotocol.AppModuleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfigure;
import unnamed.ModuleManager;
import unnamed.R;

/** The module manager hands out each module's one service; the app module opens its test screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseModuleTest {

    @Test
    public void appModuleOpensTheTestScreenWhoseSwitchesAreTheAppSettings() {
        AppModuleInterface app = ModuleManager.getInstance().getModule(AppModuleInterface.class);
        assertTrue(app instanceof AppModuleService);
        assertSame(app, ModuleManager.getInstance().getModule(AppModuleInterface.class));

        app.gotoTestActivity(RuntimeEnvironment.getApplication());
        // Robolectric records a started activity instead of launching it, and the recorded intent
        // is then used to build the screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());

        TestActivity screen = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        screen.findViewById(R.id.app_test_api_host_beta_rb).performClick();
        // The beta button stores host 2 and the pre button stores host 1.
        assertEquals(2, AppConfigure.getApiHost());
        screen.findViewById(R.id.app_test_api_host_pre_rb).performClick();
        assertEquals(1, AppConfigure.getApiHost());

        CheckBox logOutput = screen.findViewById(R.id.app_test_log_output_cb);
        // The log box starts checked, and one click clears it and turns log output off in
        // AppConfigure.
        assertTrue(logOutput.isChecked());
        logOutput.performClick();
        assertFalse(AppConfigure.isLogOutputEnabled());
    }
}
