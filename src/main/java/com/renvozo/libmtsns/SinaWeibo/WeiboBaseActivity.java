/*
 * Receives the Weibo SDK's share response. On creation and on each new intent, it passes the
 * intent to a registered WbShareHandler. Each callback then broadcasts a result code to this app
 * (0 success, 1 cancel, 2 fail) and finishes the activity. PlatformWeiboSSOShare's
 * ShareResultReceiver turns those codes into results for the caller.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import unnamed.PackageUtil;
import unnamed.PlatformHandlerRegistry;
import unnamed.WeixinBaseActivity;

public class WeiboBaseActivity extends WeixinBaseActivity implements WbShareCallback {
	private WbShareHandler shareHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SNSLog.info("WeiboBaseActivity onCreate");
		super.onCreate(savedInstanceState);
		RelativeLayout parent = new RelativeLayout(this);
		setContentView(parent);

		PlatformSinaWeiboConfig config = (PlatformSinaWeiboConfig)PlatformHandlerRegistry.getPlatformConfig(this, PlatformSinaWeibo.class);
		shareHandler = new WbShareHandler(this);
		shareHandler.register();

		// Exceptions from handling the intent are printed, not rethrown, so a bad intent does not
		// crash the activity.
		try {
			shareHandler.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WbShareHandler handler = shareHandler;
		// The handler is created in onCreate, so the null check only matters if onNewIntent
		// arrives before that.
		if(handler != null){
			try {
				handler.handleIntent(intent, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onShareSuccess() {
		SNSLog.info("WeiboBaseActivity onWbShareSuccess");
		sendResultBroadcast(0);
		finish();
	}

	@Override
	public void onShareCancel() {
		SNSLog.info("WeiboBaseActivity onWbShareCancel");
		sendResultBroadcast(1);
		finish();
	}

	@Override
	public void onShareFail() {
		SNSLog.info("WeiboBaseActivity onWbShareFail");
		sendResultBroadcast(2);
		finish();
	}

	private void sendResultBroadcast(int result) {
		// The action must match the filter in PlatformWeiboSSOShare.attachActivity. setPackage
		// limits delivery to this app, and the package extra is what the receiver compares against
		// its own name.
		Intent intent = new Intent("com.renvozo.libmtsns.Weibo.MessageFilter");
		intent.putExtra("errCode", result);
		String packageName = PackageUtil.getAppPackageName(this);
		intent.putExtra("package", packageName);
		intent.setPackage(packageName);
		sendBroadcast(intent);
	}

}
