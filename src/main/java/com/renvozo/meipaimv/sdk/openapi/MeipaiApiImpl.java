/*
 * Client side of a share exchange with another installed app. sendRequest and handleIntent both
 * run checkValid first, which asks isMeipaiAppInstalled to look up the target package with its
 * signatures and pass them to SignatureVerifier. Failures are logged and reported through the
 * optional error callback. sendRequest packs the request plus the caller's identity into an
 * explicit intent. handleIntent filters the returned extras before turning a share result into a
 * response for the event handler.
 */
package com.renvozo.meipaimv.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.meipaimv.sdk.modelbase.BaseRequest;
import com.renvozo.meipaimv.sdk.modelmsg.MeipaiSendMessageResponse;

import unnamed.SdkLogger;
import unnamed.SignatureVerifier;

/**
 * 美拍openapi实现类。
 */
public class MeipaiApiImpl implements IMeipaiAPI {

	/**调用美拍的上下文*/
	private Context context;
	/**meipai分配的key*/
	private String appId;
	/**是否验证签名*/
	private boolean checkSignature;
	
	private IErrrorCallback errorCallback;

	/**
	 * 美拍API的默认实现
	 * 
	 * @param context
	 *            当前应用的 Context 上下文。
	 * @param appId
	 *            美拍为第三方应用分配的 AppId。
	 * @param checkSignature
	 *            判断是否校验应用签名。
	 */
	public MeipaiApiImpl(Context context, String appId,
			boolean checkSignature) {
		// Stores the application context so this object does not hold on to the caller's Activity.
		this.context = context.getApplicationContext();
		this.appId = appId;
		this.checkSignature = checkSignature;
	}

	/**
	 * 解析启动该接口的Intent，并返回执行结果
	 * @param intent 启动该接口的Intent(被调用一方需自己传进来)
	 * @param eventHandler 事件处理类
	 * @return 该Intent是否有从美拍返回的信息,boolean
	 */
	@Override
	public boolean handleIntent(Intent intent,
			IMeipaiAPIEventHandler eventHandler) {
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int cmd = bundle.getInt("mp_command_type");
				String transaction = bundle.getString("mp_transaction");
				String packageName = bundle.getString("mp_package_name");
				String signature = bundle.getString("mp_signature");
				
				// Rejects extras that lack a transaction, name another package or carry a
				// different signature string, before any installation check runs.
				if (TextUtils.isEmpty(transaction))
					return false;
				//判断是否从美拍返回的结果
				if (!"com.renvozo.meipaimv".equals(packageName))
					return false;
				//判断签名
				if (!"8e1d5ad9ea79e1b3068afa19c8e07ebe".equals(signature))
					return false;
				
				try {
					checkValid();
				} catch (MeipaiSdkException e) {
					String errMsg = e.getMessage();
					SdkLogger.log(errMsg);
					callErrorBack(errMsg);
					return false;
				}
				// Only command 1 (a share result) is handled; any other command returns false even
				// after all checks pass.
				switch (cmd) {
				//分享结果
				case 1:
					MeipaiSendMessageResponse r = new MeipaiSendMessageResponse();
					// Re-reads the intent extras; the response is handed over only when an event
					// handler is given, but true is returned either way.
					r.fromBundle(intent.getExtras());
					if (eventHandler != null)
						eventHandler.onResponse(r);
					return true;
				}
			}	
		}
		return false;
	}
	
	/**
	 * 查询美拍是否已安装且签名有效，是则返回true，否则返回false。
	 * 
	 * @return ture为支持分享到美拍，false为不支持分享。
	 */
	@Override
	public boolean isMeipaiAppInstalled() {
		 boolean installed = false;
			// A missing package throws NameNotFoundException, mapped to false; otherwise the
			// result is whatever SignatureVerifier decides, with checkSignature passed through.
			try {
				PackageManager pm = context.getPackageManager();
				PackageInfo pi = pm.getPackageInfo("com.renvozo.meipaimv",
						PackageManager.GET_SIGNATURES);
				if (pi == null) {
					SdkLogger.log("isMeipaiAppInstalled install false");
					installed = false;
				} else {
					installed = SignatureVerifier.verifySignatures(context,
							pi.signatures, checkSignature);

					if (!installed) {
						SdkLogger
								.log("isMeipaiAppInstalled -- checkSignature is invalid");
					}
				}

			} catch (PackageManager.NameNotFoundException e) {
				installed = false;
			}
			return installed;
	}

	/**
	 * 发送分享消息给美拍。
	 * 默认的是分享视频，若要切换为分享图片，需要修改MeipaiSendMessageRequest中的Scene字段为MP_SCENE_IMAGES
	 * @param activity 用于启动该功能的界面
	 * @param req 需发送的请求
	 * @return 成功返回true，失败返回false。
	 */
    @Override
    public boolean sendRequest(Activity activity, BaseRequest req) {
    	boolean result = false;
    	// All three must hold, so a null activity, a null request or a failing checkArgs returns
    	// false without calling the error callback.
    	if (null != activity && null != req && req.checkArgs()) {
    		try {
				checkValid();
			} catch (MeipaiSdkException e) {
				String errMsg = e.getMessage();
				SdkLogger.log(errMsg);
				callErrorBack(errMsg);
				return result;
			}
    		// Request fields go in first, then the caller's package, app label, appId, SDK version
    		// name and code, and keystore signature hash, all in one bundle set as the intent's
    		// extras.
    		Bundle data = new Bundle();
    		//req参数至Bundle
    		req.toBundle(data);
    		
    		Intent intent = new Intent();
    		
    		//第三方应用包名
    		data.putString("3trd_package_name", activity.getApplicationContext()
    				.getPackageName());
    		//第三方应用名称
    		data.putString("3trd_app_name", getAppName(activity));
    		//第三方应用appid
    		data.putString("3trd_app_key",appId);
    		//sdk版本名称
    		data.putString("meipai_sdk_version_name", "1.5.0");
    		//sdk版本代码
    		data.putInt("meipai_sdk_version_code", 150);
    		//key store signature
    		data.putString("3trd_keystore_signature",SignatureVerifier.getSignatureHash(activity));
    		//接收方的action
    		intent.setAction("com.renvozo.mp.sdk.action.ACTION_SHARE");
    		// Setting the package makes the intent explicit, so only that app can receive it; if
    		// it has no matching activity, startActivity throws ActivityNotFoundException and
    		// false is returned.
    		intent.setPackage("com.renvozo.meipaimv");
    		//将data写入intent
    		intent.putExtras(data);
    		
    		try {
				activity.startActivity(intent);
	    		result = true;
			} catch (ActivityNotFoundException e) {
				SdkLogger.log(e.getMessage());
			}
    	}
    	return result;
    }

    @Override
    public String getMeipaiAppInstallUrl() {
        return null;
    }

    /**
     * 设置一回调接口，当sdk内部出现某些无法完成的操作时，可以在实现该接口的方法内进行相应的反馈。
     */
	@Override
	public void setIErrorCallbackInterface(IErrrorCallback errorCallback) {
		this.errorCallback = errorCallback;
	}

	/**
	 * Looks up the caller's own ApplicationInfo and returns its label as a String.
	 */
	private static final String getAppName(Context context) {
		PackageManager pm = context.getApplicationContext()
				.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return (String) pm.getApplicationLabel(applicationInfo);
	}

	/**
	 * 是否可用
	 */
	private boolean checkValid() {
		// Throws MeipaiSdkException when the app is missing or fails the signature check,
		// otherwise returns true; callers rely only on the exception path.
		if (!isMeipaiAppInstalled()) {
			throw new MeipaiSdkException(
					"meipai is not installed or signature is incorrect");
		}
		return true;
	}

	/**
	 * 回调错误回调
	 */
	private void callErrorBack(String errMsg) {
		// Does nothing when no callback was set through setIErrorCallbackInterface.
		if (errorCallback != null)
			errorCallback.errorCall(errMsg);
	}
}
