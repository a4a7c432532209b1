/*
 * Base for platform handlers. It holds the host activity only weakly, plus an optional shared
 * listener and a lazily loaded config. handleRequest is the entry point: it needs non-null params
 * and a live, non-finishing activity. It then passes the request to onRequest or, when login is
 * required and isAuthorized is false, defers it through onAction or reports a login-first error.
 * Results, status and progress are posted to the UI thread of the live activity and dropped when
 * there is none; the "To" variants prefer a per-request listener over the shared one.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;
import com.renvozo.libmtsns.framwork.util.SNSLog;

import java.lang.ref.WeakReference;

/**
 * 平台基类<br/>
 */
public abstract class PlatformHandler {

	/**
	 * A weak reference lets the activity be collected while PlatformHandlerRegistry keeps the
	 * handler cached; afterwards getActivity returns null until attachActivity binds a new one.
	 */
	private WeakReference<Activity>	activityRef;

	/**
	 * Shared fallback listener for requests that carry none.
	 */
	private PlatformListener		listener;
	
	/**
	 * Loaded on the first getPlatformConfig call and kept from then on.
	 */
	private PlatformConfig platformConfig;
	
	protected PlatformHandler(Activity activity) {
		attachActivity(activity);
	}

	/**
	 * 使用该接口不能判断Activity是否失效
	 */
	public Activity getActivity() {
		return activityRef != null ? activityRef.get() : null;
	}

	public Activity getActivityIfAlive() {
		Activity activity = activityRef != null ? activityRef.get() : null;
		if(activity!=null && !activity.isFinishing()){
			return activity;
		}else{
			return null;
		}
		
	}

	protected PlatformConfig getPlatformConfig() {
		if (platformConfig == null) {
			// The registry matches by the Java package of this handler's runtime class and throws
			// RuntimeException when no config matches.
			platformConfig = PlatformHandlerRegistry.getPlatformConfig(getActivity(), this.getClass());
		}
		return platformConfig;
	}

	protected boolean checkActivity() {
		Activity activity = getActivityIfAlive();
		if (activity == null) {
			SNSLog.debug("Platform context error.Please check context availability");
			return false;
		}
		return true;
	}

	/**
	 * 提供调用接口处理new intent 请求
	 */
	public void onNewIntent(Intent intent) {
	}

	/**
	 * 提供调用接口处理onActivityResult
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * 绑定activity引用
	 */
	public void attachActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	public void setListener(PlatformListener listener) {
		this.listener = listener;
	}

	public int[] getRequestCodes() {
		return null;
	}

	/**
	 * 回调封装
	 * 
	 * @param code
	 * @param error
	 * @param args
	 */
	protected void notifyResult(final int code, final PlatformError error, final Object... args) {
		// The listener field is read inside run, not here, so a setListener call made before the
		// runnable executes changes who is notified.
		Activity activity = getActivityIfAlive();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onResult(PlatformHandler.this, code, error, args);
					}
				}
			});
		}
	}

	/**
	 * 状态回调封装
	 * 
	 * @param status
	 */
	protected void notifyStatus(final int status) {
		Activity activity = getActivityIfAlive();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    if (listener != null) {
                        listener.onStatus(PlatformHandler.this, status);
                    }
				}
			});
		}
	}

	protected void notifyResultTo(final int code, final PlatformError error,
                                  final PlatformListener listener, final Object... args) {
		Activity activity = getActivityIfAlive();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onResult(PlatformHandler.this, code, error, args);
					} else if (PlatformHandler.this.listener != null) {
						PlatformHandler.this.listener.onResult(PlatformHandler.this, code, error, args);
					}
				}
			});
		}
	}

	protected void notifyStatusTo(final int status, final PlatformListener listener) {
		Activity activity = getActivityIfAlive();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onStatus(PlatformHandler.this, status);
					} else if (PlatformHandler.this.listener != null) {
						PlatformHandler.this.listener.onStatus(PlatformHandler.this, status);
					}
				}
			});
		}
	}

	protected void notifyProgressTo(final int current, final int total, final PlatformListener listener) {
		Activity activity = getActivityIfAlive();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onProgress(PlatformHandler.this, current, total);
					} else if (PlatformHandler.this.listener != null) {
						PlatformHandler.this.listener.onProgress(PlatformHandler.this, current, total);
					}
				}
			});
		}
	}
	
	/**
	 * Base for request data; build supplies the int result code that handlers pass back in their
	 * callbacks.
	 */
	public abstract static class RequestParams {
		public String title;
		public String description;
		
		// Whether the platform requires login
		protected boolean requireLogin = true;
		
		// Whether the platform waits for login finished
		public boolean waitForLogin = false;
		/**
		 * Null makes the "To" notification helpers fall back to the handler's shared listener.
		 */
		public PlatformListener listener = null;
		
		protected RequestParams() { }
		protected abstract int build();
	}
	
	public void handleRequest(RequestParams params) {
		// A finishing or collected activity also ends the request here, with only a debug log and
		// no callback.
		if (params == null || !checkActivity()) {
			SNSLog.debug("Input params is null,Please check params availability!");
			return;
		}
		
		// Login is required but isAuthorized reports false. With waitForLogin, the request is
		// deferred through onAction. Without it, the handler listener gets result code 65537 with
		// error -1003.
		if (params.requireLogin && !isAuthorized()) {
			if (params.waitForLogin) {
				final RequestParams innerParams = params;
				onAction(new PendingAction() {
					@Override
					public void run() {
						// The activity is checked again when the deferred action runs, since it
						// may have finished meanwhile; login is not rechecked before onRequest.
						if (checkActivity()) {
							onRequest(innerParams);
						}
					}
				});
			} else {
				PlatformListener listener = PlatformHandler.this.listener;
				Activity activity = getActivityIfAlive();
				if (listener != null && activity != null) {
					PlatformError error = PlatformError.fromCode(activity, -1003);
					// Unlike the notify helpers, this calls the shared listener directly on the
					// current thread and ignores params.listener.
					listener.onResult(PlatformHandler.this, 65537, error);
				}
			}
		} else {
			onRequest(params);
		}
		return;
	}
	
	protected abstract void onRequest(RequestParams params);
	
	/**
	 * Deferred work handed to onAction; when and whether it runs is up to the subclass.
	 */
	public interface PendingAction {
		void run();
	}
	
	protected abstract void onAction(PendingAction action);
	
	protected abstract PlatformError createError(int errorCode);
	
	public abstract void release();
	
    /**
     * 是否已授权（登录）
     *
     * @return
     */
    public abstract boolean isAuthorized();

}
