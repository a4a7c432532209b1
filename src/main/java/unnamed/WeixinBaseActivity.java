/*
 * Activity base that prepares ToastUtil2 with the application context in onCreate; resumed is true
 * between onResume and onPause.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class WeixinBaseActivity extends Activity {
	protected boolean resumed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ToastUtil2.prepareToast(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}
}
