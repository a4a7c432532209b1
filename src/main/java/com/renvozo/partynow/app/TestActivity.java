/*
 * Binds four debug settings to widgets: a radio group for the API host and checkboxes for log
 * output, strict mode and GPS optimisation. Each widget is first set from the stored value and
 * only then given its listener, so filling it in does not write the setting back.
 */
package com.renvozo.partynow.app;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import unnamed.AppConfigure;
import unnamed.BaseActivity;
import unnamed.R;

/**
 * The app module's test screen (alpha channel): the debug switches of AppConfigure. The API host
 * is read at start, so a change takes effect after a restart.
 */
public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_test_activity);

        RadioGroup hostGroup = (RadioGroup) findViewById(R.id.app_test_api_host_rg);
        // Host codes map to buttons as 0 release, 2 beta and anything else pre. The listener maps
        // back the same way, writing 1 for pre, so a stored value such as 5 shows as pre and
        // becomes 1 once any button is picked.
        int host = AppConfigure.getApiHost();
        hostGroup.check(host == 0 ? R.id.app_test_api_host_release_rb
                : host == 2 ? R.id.app_test_api_host_beta_rb : R.id.app_test_api_host_pre_rb);
        hostGroup.setOnCheckedChangeListener((group, checkedId) -> AppConfigure.setApiHost(
                checkedId == R.id.app_test_api_host_release_rb ? 0
                        : checkedId == R.id.app_test_api_host_beta_rb ? 2 : 1));

        CheckBox logOutput = (CheckBox) findViewById(R.id.app_test_log_output_cb);
        logOutput.setChecked(AppConfigure.isLogOutputEnabled());
        logOutput.setOnCheckedChangeListener((v, checked) -> AppConfigure.setLogOutputEnabled(checked));

        CheckBox strictMode = (CheckBox) findViewById(R.id.app_test_strict_mode_cb);
        strictMode.setChecked(AppConfigure.isStrictModeEnabled());
        strictMode.setOnCheckedChangeListener((v, checked) -> AppConfigure.setStrictMode(checked));

        CheckBox gpsOptimized = (CheckBox) findViewById(R.id.app_test_gps_opt_cb);
        gpsOptimized.setChecked(AppConfigure.isGpsOptimized());
        gpsOptimized.setOnCheckedChangeListener((v, checked) -> AppConfigure.setGpsOptimized(checked));
    }
}
