/*
 * A WebView subclass on the TbsWebView base that applies a fixed set of WebSettings and installs
 * its own download listener, WebViewClient and WebChromeClient when constructed, then loads pages
 * asked for through request(). A request either loads the URL at once or, when a local module name
 * is given, first hands the module to MTCommandWebH5Utils. The outcome returns through
 * onWebViewModularUncompressStatusChange, which loads the stored URL on the UI thread only after
 * success. Static fields hold settings shared by every instance in the process: soft ID, test and
 * developer flags, host whitelist and H5 config. The host Activity must forward onPause, onResume,
 * onActivityResult and destroy.
 */
package com.renvozo.webview.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.renvozo.webcore.MTWebConst;
import com.renvozo.webview.R;
import com.renvozo.webview.download.DownloadApkListener;
import com.renvozo.webview.download.DownloadHelper;
import com.renvozo.webview.listener.CommonWebViewListener;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.listener.WebPageLogEventListener;
import com.renvozo.webview.listener.WebPageTimeEventListener;
import com.renvozo.webview.mtscript.MTCommandImageBase64SaveScript;
import com.renvozo.webview.mtscript.MTCommandScriptExecutor;
import com.renvozo.webview.mtscript.MTCommandSharePhotoScript;
import com.renvozo.webview.mtscript.MTJavaScriptFactory;
import com.renvozo.webview.mtscript.WebH5Config;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.Utils;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.NetworkUtils;
import unnamed.WebCoreInitializer;
import unnamed.WebInitCallback;
import unnamed.TbsWebView;

/**
 * Implements the uncompress listener so request() can pass this view to checkModularUpdateIfNeed
 * and receive the module status back.
 */
public class CommonWebView extends TbsWebView implements MTCommandWebH5Utils.IOnWebViewModularUncompressListener {
	private static final String	TAG						= "CommonWebView";

	private static boolean		sIsForTest				= false;									// 是否用于测试版
	private static boolean		sIsForDeveloper			= false;									// 是否开发者模式
	private static int			sSoftId;															// 软件id
	private static boolean		sWriteLog				= false;									// 是否写日志，默认不需要写
	/**
	 * Held by reference exactly as passed to setExtraHostWhiteList, and null until that setter is
	 * called; shared by every instance.
	 */
	private static ArrayList<String> sExtraHostWhiteList;

	private boolean				mIsPause;                                                           // 是否onPause状态
	private DownloadApkListener mDownloadApkListener; 												// 扩展下载监听类对象
	private CommonWebViewListener mWebViewListener;                                        			// 扩展webView辅助类
	private CommonWebChromeClient mWebChromeClient;                                        			// 使用扩展的WebChromeClient
	private CommonWebViewClient	mWebViewClient;														// 使用扩展的WebViewClient
    private MTCommandScriptListener mSchemeListener; 					// 方案标准
    private WebPageTimeEventListener mWebPageTimeEventListener;                						// 网页耗时时间监听
    private WebPageLogEventListener mWebPageLogEventListener;                                           // 网页耗时日志记录监听
	/**
	 * These three fields are overwritten together on every request() call, including with null, so
	 * each one describes only the latest request.
	 */
	private String				mExtraData;                                                         // 请求附带数据
	private Map<String, String>	mExtraJsInitParams;														// JS初始化参数
	private String				mRedirectUrl;                                                       // 请求的链接url
    /**
     * 是否接受webview中对apk文件的下载，true 为接受，false 为拒绝
     */
    private boolean mIsCanDownloadApk = true;
    /**
     * 是否能保存图片，默认为false，当为false时，图片点击长按无下载图片菜单
     */
    private boolean mIsCanSaveImageOnLongPress = false;

	/**
	 * Lets onResume skip the first call, so only the second and later resumes send the resume
	 * script to the page.
	 */
	private boolean				mIsFirstOnResume = true;                                            // 是否第一次Resume
    /**
     * Created lazily by getWebH5Config when nothing was set, and shared by every instance.
     */
    private static WebH5Config sWebH5Config;

	/**
	 * Used only for scripts that carry a callback; it is cleared in destroy().
	 */
	JavascriptExecutor			mJavascriptExecutor		= new JavascriptExecutor();

	/**
	 * Each constructor runs initWebView right after super, so settings and clients are in place
	 * before any page can load.
	 */
	public CommonWebView(Context context) {
		super(context);
		initWebView();
	}

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView();
	}

	public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebView();
	}

	/**
	 * 在原生长按菜单之后追加保存图片菜单
	 */
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		// The base menu is built first, so the save-image item is appended after the native items.
		super.onCreateContextMenu(menu);
        showSaveImageMenu(menu);
	}

    @Override
    public boolean canGoBack() {
        // While the client reports a receive error, back navigation reports false even when the
        // base view still has history entries.
        if (mWebViewClient != null) {
            return !mWebViewClient.isReceiveError() && super.canGoBack();
        } else {
            return super.canGoBack();
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Any other client type, and also null, throws IllegalArgumentException. The kept
        // reference is bound back to this view before being passed to the base.
        if (!(client instanceof CommonWebChromeClient)) {
            throw new IllegalArgumentException("client must instanceof CommonWebChromeClient");
        }
        mWebChromeClient = (CommonWebChromeClient) client;
        mWebChromeClient.setCommonWebView(this);
        super.setWebChromeClient(client);
    }

    @Override
    public void setWebViewClient(WebViewClient webViewClient) {
        // Same contract as setWebChromeClient: only a CommonWebViewClient is accepted, and it is
        // bound to this view before the base sees it.
        if (!(webViewClient instanceof CommonWebViewClient)) {
            throw new IllegalArgumentException("client must instanceof CommonWebViewClient");
        }
        mWebViewClient = (CommonWebViewClient) webViewClient;
        mWebViewClient.setCommonWebView(this);
        super.setWebViewClient(webViewClient);
    }

    /**
     * 设置是否能保存webview显示的图片,用于处理长安保存图片的需求设置
     * @param isCanSaveImage 设置是否能保存图片网页上的图片
     */
    public void setIsCanSaveImageOnLongPress(boolean isCanSaveImage) {
        mIsCanSaveImageOnLongPress = isCanSaveImage;
    }

    /**
     * 设置是否接受webView中下载Apk的行为
     * @param isCanDownloadApk 设置是否可以下载Apk文件
     */
    public void setIsCanDownloadApk(boolean isCanDownloadApk) {
        mIsCanDownloadApk = isCanDownloadApk;
    }

    /**
     * 查询当前是否可以下载Apk
     * @return true 是可以下载Apk，false 是不能下载Apk
     */
    public boolean isCanDownloadApk() {
        return mIsCanDownloadApk;
    }
	/**
	 * 清空webview内容<br>
	 */
	public void clearWebpage() {
        // Goes through the overridden loadUrl, so the clearing script is logged and any exception
        // it throws is caught.
        loadUrl(MTJavaScriptFactory.createClearH5JsString());
	}

	/**
	 * 打开地址
	 * @param redirectUrl 请求跳转的链接地址
	 */
	public void request(String redirectUrl) {
		// The shorter overloads pass null for module name, assets path, extra data and JS params;
		// a null module name means the URL loads at once.
		request(redirectUrl, null, null, null);
	}

	/**
	 * 使用强大的WebView请求跳转的页面
	 * @param redirectUrl 请求跳转的链接地址
	 * @param extraJsInitParams JS附加初始化参数
	 */
	public void request(String redirectUrl, Map<String, String> extraJsInitParams) {
		request(redirectUrl, null, null, null, extraJsInitParams);
	}

	/**
	 * 打开地址
	 * @param redirectUrl 请求跳转的链接地址
	 * @param localModularName 压缩文件模块名称
	 * @param localModularAssetsPath 旧模块assets下的本模块压缩文件路径
	 * @param extraData 请求超链时随链接一起带过去的附加信息
	 */
	public void request(String redirectUrl, String localModularName, String localModularAssetsPath, String extraData) {
		request(redirectUrl, localModularName, localModularAssetsPath, extraData, null);
	}

	/**
	 * 使用强大的WebView请求跳转的页面
	 * @param redirectUrl 请求跳转的链接地址
	 * @param localModularName 压缩文件模块名称
	 * @param localModularAssetsPath 旧模块assets下的本模块压缩文件路径
	 * @param extraData 请求超链时随链接一起带过去的附加信息
	 * @param extraJsInitParams JS附加初始化参数
	 */
	public void request(String redirectUrl, String localModularName, String localModularAssetsPath, String extraData, Map<String, String> extraJsInitParams) {
		// The values are stored before the empty check, so an empty URL still overwrites the
		// previous URL, extra data and JS params while loading nothing.
		mRedirectUrl = redirectUrl;
		mExtraData = extraData;
		mExtraJsInitParams = extraJsInitParams;
		if (!TextUtils.isEmpty(mRedirectUrl)) {
			if (!TextUtils.isEmpty(localModularName)) {
				// With a module name, loading is deferred: the utility reports back through
				// onWebViewModularUncompressStatusChange, and only the success status calls
				// requestImpl.
				MTCommandWebH5Utils.checkModularUpdateIfNeed(localModularName, localModularAssetsPath, CommonWebView.this);
			} else{
				// With no module, the page loads at once and the cache is kept.
				requestImpl(false);
			}
		}
	}

	/**
	 *  让WebView执行一次Javascript
	 * @param javascript 要执行一次的Javascript代码
	 */
	public void executeJavascript(final String javascript) {
		executeJavascript(javascript, null);
	}

	/**
	 *  让WebView执行一次Javascript，并在Javascript执行完毕后回调callback
	 * @param javascript 要执行一次的Javascript代码
	 * @param callback 执行完毕后的回调
	 */
	public void executeJavascript(final String javascript, JavascriptCallback callback) {
		Utils.d(TAG, "executeJavascript: " + javascript);
		// Only a call with a callback goes through mJavascriptExecutor; without one the script
		// runs as a javascript: URL and no result comes back.
		if (callback != null) {
			mJavascriptExecutor.execute(this, javascript, callback);
		} else {
			loadUrl("javascript:" + javascript);
		}
	}

	/**
	 * 设置扩展WebView监听<br>
	 * 用于拦截webView中的下载等回调处理<br>
	 * @param webViewListener 监听webView加载状态的监听
	 */
	public void setCommonWebViewListener(CommonWebViewListener webViewListener) {
		mWebViewListener = webViewListener;
	}

    /**
     * 设置 MTCommand 相关操作的监听器(可选)
     * @param mtCommandScriptListener MTCommand 监听器
     */
    public void setMTCommandScriptListener(MTCommandScriptListener mtCommandScriptListener) {
        mSchemeListener = mtCommandScriptListener;
    }

    /**
     * 获取 apk 下载监听器
     * @return 返回apk下载监听器
     */
	public DownloadApkListener getDownloadApkListener() {
		return mDownloadApkListener;
	}

    /**
     * 设置apk下载监听器
     * @param downloadApkListener 设置需要设置的 apk 下载监听器
     */
	public void setDownloadApkListener(DownloadApkListener downloadApkListener) {
		mDownloadApkListener = downloadApkListener;
	}

	public CommonWebViewListener getCommonWebViewListener() {
		return mWebViewListener;
	}

	public MTCommandScriptListener getMTCommandScriptListener() {
		return mSchemeListener;
	}
    /**
     * <p>
     * 获取请求的页面链接时积攒的额外数据
     * </p>
     * @return  返回保存的额外数据
     */
	public String getExtraData() {
		return mExtraData;
	}
    /**
     * <p>
     * 获取请求的页面链接时设置的自定义JS参数集合
     * </p>
     * @return  返回原来设置的自定义JS参数
     */
	public Map<String, String> getExtraJsInitParams() {
		return mExtraJsInitParams;
	}

	public String getRedirectUrl() {
		return mRedirectUrl;
	}
    /**
     * <p>
     * 获取WebPage Time Event Listener
     * </p>
     * @see WebPageTimeEventListener
     */
	public WebPageTimeEventListener getWebPageTimeEventListener() {
		return mWebPageTimeEventListener;
	}

    /**
     * <p>
     * 设置WebPage Time Event 的监听器(可选)
     * <p/>
      * @see WebPageTimeEventListener
     */
	public void setWebPageTimeEventListener(WebPageTimeEventListener webPageTimeEventListener) {
		mWebPageTimeEventListener = webPageTimeEventListener;
	}

    /**
     * 获取webPage log 事件监听
     * @return 返回Log事件监听
     */
    public WebPageLogEventListener getWebPageLogEventListener() {
        return mWebPageLogEventListener;
    }

    /**
     * 设置webPage log 事件监听
     * @param webPageLogEventListener webPage log监听
     */
    public void setWebPageLogEventListener(WebPageLogEventListener webPageLogEventListener) {
        mWebPageLogEventListener = webPageLogEventListener;
    }

    /**
     * 在 {@link Activity#onActivityResult(int, int, Intent)} 后，需要调用此处的方法，交由WebChromeClient处理 <br>
     *
     * @param requestCode Activity中传递过来的 requestCode
     * @param resultCode Activity中传递过来的 resultCode
     * @param data Activity中传递过来的 data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the chrome client only; the request and result codes are logged
        // first.
        if (mWebChromeClient != null) {
            Utils.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
            mWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * 初始化WebView环境。
     * @param context 上下文
     */
    public static void initEnvironment(Context context) {
        initEnvironment(context, null);
    }

    /**
     * 初始化WebView环境，在主线程调用时异步初始化。
     * @param context 上下文
     * @param callback 初始化回调
     */
    public static void initEnvironment(final Context context, final WebInitCallback callback) {
        // On the main thread, initialization runs on a new named thread using the application
        // context, so that thread holds no Activity. On any other thread it runs synchronously on
        // the caller's thread. In both cases a failure is only logged and nothing is thrown to the
        // caller.
        if (Looper.getMainLooper() == Looper.myLooper()) {   //判断当前是UI线程
            Utils.d(TAG, "initEnvironment async");
            final Context applicationContext = context.getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebCoreInitializer.initialize(applicationContext, callback);
                    } catch (Exception e) {
                        Utils.e(TAG, "initEnvironment failure");
                        e.printStackTrace();
                    }
                }
            }, "CommonWebView-initEnvironment").start();
        } else {
            Utils.d(TAG, "initEnvironment sync");
            try {
                WebCoreInitializer.initialize(context, callback);
            } catch (Exception e) {
                Utils.e(TAG, "initEnvironment failure");
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化WebView环境，且设置为系统WebView。<br>
     * @param context 上下文
     */
    public static void initEnvironmentWithSystemCore(Context context) {
        Utils.d(TAG, "initEnvironmentWithSystemCore");
        try {
            // Forces the system core; an exception from the initializer is logged and not
            // rethrown.
            WebCoreInitializer.forceWebType(context, MTWebConst.WebType.SYSTEM);
        } catch (Exception e) {
            Utils.e(TAG, "initEnvironmentWithSystemCore failure");
            e.printStackTrace();
        }
    }


	/**
	 * 设置软件ID<br>
	 *
	 * @param softId 软件 ID
	 */
	public static void setSoftId(int softId) {
		// Static, so one value is shared by every instance in the process.
		sSoftId = softId;
	}

    /**
     * <p>
     * 返回软件ID。<br />
     * 软件ID 通过 {@link CommonWebView#setSoftId(int)} 来设置 <br />
     * </p>
     * @return 返回软件ID
     */
	public static int getSoftId() {
		return sSoftId;
	}

	public static void setWriteLog(boolean isWriteLog) {
		sWriteLog = isWriteLog;
	}

	public static boolean isWriteLog() {
		return sWriteLog;
	}

	public static void setIsForTest(boolean isForTest) {
		sIsForTest = isForTest;
	}

	public static boolean getIsForTest() {
		return sIsForTest;
	}

	/**
	 * 设置是否是开发者模式
	 *
	 * @param isForDeveloper 是否是开发者
	 */
	public static void setIsForDeveloper(boolean isForDeveloper) {
		sIsForDeveloper = isForDeveloper;
	}

	/**
	 * 是否是开发者模式
	 *
	 * @return 返回是否是开发者版本
	 */
	public static boolean getIsForDeveloper() {
		return sIsForDeveloper;
	}

    /**
     * 设置H5的配置类
     * @param webH5Config H5配置类
     */
    public static void setWebH5Config(WebH5Config webH5Config) {
        sWebH5Config = webH5Config;
    }

    /**
     * 获取当前WebView使用的H5配置类
     * @return  返回H5的配置类
     */
    public static WebH5Config getWebH5Config() {
        // Never returns null: a default config is built and kept on the first read when none was
        // set.
        if (sWebH5Config == null) {
            sWebH5Config = new WebH5Config();
        }
        return sWebH5Config;
    }

    /**
     * Has no effect; the argument is ignored.
     */
    @Deprecated
	public void setUseCompatibleMode(boolean useCompatibleMode) {

	}

    /**
     * 获取额外的域名白名单
     * @return 返回扩展域名列表
     */
	public static ArrayList<String> getExtraHostWhiteList() {
		return sExtraHostWhiteList;
	}

    /**
     * 设置额外的域名白名单
     * @param extraHostWhiteList 扩展域名列表
     */
	public static void setExtraHostWhiteList(ArrayList<String> extraHostWhiteList) {
		sExtraHostWhiteList = extraHostWhiteList;
	}

	private void initWebView() {
		// Settings come before the clients, and exceptions from initWebSettings are swallowed, so
		// a failing setting still leaves the download listener and both clients installed.
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		try {
			initWebSettings();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initDownloadListener();
		initWebViewClient();
		initWebChromeClient();
		Log.e(TAG, "current web core: " + getWebCoreDes());
	}

	private void initWebSettings() {
		WebSettings settings = getSettings();
		// The core's default agent is kept and a tag built from the context and getWebLanguage()
		// is appended after one space, giving "<default agent> <tag>".
		String userAgent = settings.getUserAgentString() + " " + Utils.getMeituUATag(getContext(), getWebLanguage());
		settings.setUserAgentString(userAgent);
		Utils.i(TAG, "current userAgent is:" + userAgent);

		// Wrapped on its own, so a failure while enabling JavaScript does not skip the settings
		// that follow.
		try {
			settings.setJavaScriptEnabled(true); // 设置WebView属性，能够执行Javascript脚本
		} catch (Exception e) {
		}
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setSupportZoom(true); // 支持缩放
		settings.setBuiltInZoomControls(true);
		settings.setAllowFileAccess(true); // 允许访问文件
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true); // 自适应屏幕
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setDisplayZoomControls(false);
		settings.setTextZoom(100);

		settings.setAppCacheEnabled(true);
		// Checked once, at construction: if the network is down then, cached content is preferred
		// for this view's settings, and nothing here resets it later.
		if (!NetworkUtils.isNetworkAvailable(getContext())) {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// Mixed-content handling is changed only on API 21+ and only when the system core is
		// active; other cores keep their own default.
		if (Build.VERSION.SDK_INT >= 21 && isSystemCore()) {
			settings.setMixedContentMode(2); // 混合内容兼容模式
		}
		if (Build.VERSION.SDK_INT >= 17) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
		// File access itself stays enabled, but on API 16+ scripts in file URLs cannot reach other
		// file or universal origins.
		if (Build.VERSION.SDK_INT >= 16) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
	}

	private void initDownloadListener() {
		setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                 // A blocked APK download is only logged. Otherwise the listener may claim any
                 // download by returning true, and every download it does not claim, APK or not,
                 // goes to DownloadHelper.downloadApk.
                 if (!mIsCanDownloadApk && Utils.isApkFile(url)) {
                    Utils.w(TAG, "current can not download apk file!");
                } else {
                     if (mWebViewListener == null || !mWebViewListener.onInterruptDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)) {
                         DownloadHelper.downloadApk(url, mDownloadApkListener);
                     }
                 }
			}
		});
	}

	private void initWebViewClient() {
		// Goes through the overridden setter, so the instanceof check passes and the client is
		// bound to this view.
		mWebViewClient = new CommonWebViewClient();
        mWebViewClient.setCommonWebView(this);
		setWebViewClient(mWebViewClient);
	}

	private void initWebChromeClient() {
		mWebChromeClient = new CommonWebChromeClient();
	    mWebChromeClient.setCommonWebView(this);
		setWebChromeClient(mWebChromeClient);
	}

	/**
	 * 显示保存图片按钮
	 *
	 * @param menu
	 */
	private void showSaveImageMenu(ContextMenu menu) {
        // The menu item is added only when long-press saving is enabled and the hit target is an
        // image or an image inside a link.
        if (mIsCanSaveImageOnLongPress) {
            final WebView.HitTestResult result = getHitTestResult();
            if (result != null) {
                int resultType = result.getType();
                if (resultType == WebView.HitTestResult.IMAGE_TYPE || resultType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                String url = result.getExtra();
                                if (!TextUtils.isEmpty(url)) {
                                    //保存图片到本地
                                    if (url.startsWith("data:image")) {
                                        // Splits a data URL at its marker:
                                        // "data:image/png;base64,AAAA" gives ["data:image/png;",
                                        // "AAAA"], so arrays[1] is the payload. If the marker is
                                        // missing or appears twice, the length is not 2 and
                                        // nothing is saved.
                                        String[] arrays = url.split("base64,");
                                        if (arrays.length == 2) { //仅当正好分为头部和数据两段时保存
                                            MTCommandImageBase64SaveScript.saveToClientWithToast(arrays[1]);
                                        }
                                    } else {
                                        // new URL rejects a malformed address with an exception,
                                        // which the catch below logs, so the tap does nothing. The
                                        // click reports handled (true) in every case.
                                        DownloadHelper.downloadImage(new URL(url).toString());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }
                    };
                    String menuStr = getContext().getString(R.string.meitu_webview_pic_save_pop);
                    // Added in group 0 with this view's id as item id and order 0.
                    menu.add(0, getId(), 0, menuStr).setOnMenuItemClickListener(handler);
                }
            }
        }
	}

	private void requestImpl(boolean isNeedClearCache) {
		// Loads only with a non-empty URL and a live Activity context. A view created with a
		// non-Activity context, or whose Activity is finishing or destroyed, silently loads
		// nothing.
		if (!TextUtils.isEmpty(mRedirectUrl) && isActivityContext()) {
			if (isNeedClearCache) {
				// Passing false clears the in-memory cache but not disk files.
				clearCache(false);
			}
			loadUrl(mRedirectUrl);
		}
	}

	@Override
	public void onWebViewModularUncompressStatusChange(final int zipState, final boolean isNeedClearCache) {
		// The status is handled on the Activity's UI thread whatever thread reported it; without a
		// live Activity it is dropped.
		if (isActivityContext()) {
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// As the logs name them, 1003 means unpacking is in progress and marks the
					// view as loading, 1004 means success and loads the page before clearing that
					// flag, and 1005 means failure and clears the flag without loading. Any other
					// value is ignored.
					switch (zipState) {
					case 1003:
						Utils.d(TAG, "MODULAR_UNCOMPRESS_ZIPPING");
						// 交给外部自行处理，isLoading为true时等待
						if (mSchemeListener != null) {
							mSchemeListener.onWebViewLoadingStateChanged(getContext(), true);
						}
						break;
					case 1004:
						Utils.i(TAG, "MODULAR_UNCOMPRESS_SUCCESS");
						requestImpl(isNeedClearCache);
						if (mSchemeListener != null) {
							mSchemeListener.onWebViewLoadingStateChanged(getContext(), false);
						}
						break;
					case 1005:
						Utils.e(TAG, "MODULAR_UNCOMPRESS_FAILED");
						if (mSchemeListener != null) {
							mSchemeListener.onWebViewLoadingStateChanged(getContext(), false);
						}
						break;
					default:
						break;
					}
				}
			});
		}
	}

	@Override
	public void loadUrl(String url) {
		// Catches exceptions from the core, so callers, including script calls routed through
		// here, never see a load failure.
		try {
			Utils.d(TAG, "loadUrl : " + url);
			super.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		try {
			Utils.d(TAG, "loadUrl : " + url + "\nheaders : " + additionalHttpHeaders);
			super.loadUrl(url, additionalHttpHeaders);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void reload() {
		// Does nothing while the network is unavailable. On the system core with a real URL it
		// reloads by loading the current URL again. The literal "null" string counts as no URL, so
		// getUrl() returning "null" falls back to super.reload().
		if (NetworkUtils.isNetworkAvailable(getContext())) {
			String url = getUrl();
			if (isSystemCore() && !TextUtils.isEmpty(url) && !"null".equals(url)) {
				loadUrl(url);
			} else {
				super.reload();
			}
		}
	}

	protected boolean isActivityContext() {
		// Reports false for a non-Activity context, a finishing Activity, or, on API 17+, a
		// destroyed one.
		boolean result = getContext() instanceof Activity;
		if (result) {
			Activity activity = (Activity) getContext();
			if (activity.isFinishing()) {
				result = false;
			}
			if (Build.VERSION.SDK_INT >= 17
					&& activity.isDestroyed()) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void onPause() {
		Utils.d(TAG, "onPause");
		// The flag is set before the core pauses; onResume clears it only after the core resumes.
		mIsPause = true;
		super.onPause();
	}


	@Override
	public void onResume() {
		Utils.d(TAG, "onResume");
		super.onResume();
		mIsPause = false;
		// From the second resume on, the page is told it is visible again, unless the script
		// executor reports that the same resume script is still being processed.
		if (mIsFirstOnResume) {
			mIsFirstOnResume = false;
		} else {
			String javascript = MTJavaScriptFactory.createResumeJs();
			if (!MTCommandScriptExecutor.isProcessing(javascript)) {
				executeJavascript(javascript); //通知 H5 页面恢复
			}
		}
	}

    /**
     * 获取当前页面是否处于onPause周期
     * @return 返回当前是否是onPause周期
     */
	public boolean isPause() {
		return mIsPause;
	}

    /**
     * 仅在系统内核时调用
     * @param layerType 布局类型
     * @param paint 绘制文件类
     */
	@Override
	public void setLayerType(int layerType, Paint paint) {
		// Applied only on the system core; on any other core the call is logged and ignored.
		if (isSystemCore()) {
			super.setLayerType(layerType, paint);
		} else {
			// X5 WebViewCore 不需要且不能设置本参数
			Utils.w(TAG, "X5 CORE can not call webview.setLayerType(). Ignore this invoke.");
		}
	}

    /**
     * 设置是否缓存webview的绘制图
     * @param enabled 是否缓存Webview绘制图
     */
	@Override
	public void setDrawingCacheEnabled(boolean enabled) {
		// Disabling always reaches the base. Enabling reaches it only on the system core and is
		// otherwise logged and ignored.
		if (isSystemCore() || !enabled) {
			super.setDrawingCacheEnabled(enabled);
		} else {
			// X5 WebViewCore 不需要且不能开启本参数
			Utils.w(TAG, "X5 CORE can not call webview.setDrawingCacheEnabled(true). Ignore this invoke.");
		}
	}

    /**
     * 获取H5使用的语言
     * @return 返回当前H5页面使用的语言
     */
	public String getWebLanguage() {
		// Also read once at construction to build the user-agent tag.
		return Utils.getHttpLangParam();
	}

	@Override
	public void destroy() {
		Utils.d(TAG, "destroy");
        // The static share-photo release runs on every destroy, whether or not other instances are
        // alive. Detaching and clearing the executor come before super.destroy(), so the core is
        // destroyed last.
        MTCommandSharePhotoScript.release();
		releaseSystemCoreLeak();
		mJavascriptExecutor.clear();
		super.destroy();
	}

	/**
	 * 从父View中移除自身，并在系统内核下通过反射清空 AccessibilityManager 持有的监听，避免内存泄露
	 */
	protected void releaseSystemCoreLeak() {
		try {
			// 移除子View并从父View中移除
			removeAllViews();
			ViewGroup smtVG = (ViewGroup) this.getParent();
            if(smtVG!=null){
                smtVG.removeView(this);
            }

			// 如果不是系统内核，则不需要执行内存泄漏补救
			if (!isSystemCore()) {
				return;
			}

			AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
			// Reads a private field by reflection. getDeclaredField throws rather than returning
			// null when the field is absent, and that exception lands in the catch as a logged
			// warning.
			Field fieldAccessCallbacks = accessibilityManager.getClass().getDeclaredField("mAccessibilityStateChangeListeners");
			if (fieldAccessCallbacks != null) {
				fieldAccessCallbacks.setAccessible(true);
				Object object = fieldAccessCallbacks.get(accessibilityManager);
				if (object != null) {
					// Clears the whole collection, a List or a Map, which removes every listener
					// on the manager and not only this view's; any other type is left untouched.
					if (object instanceof List) {
						((List)object).clear();
					}
					else if (object instanceof Map) {
						((Map)object).clear();
					}
				}
			}

		} catch (Exception e) {
			Utils.w(TAG, "releaseSystemCoreLeak interrupt\n" + e.toString());
		}
	}

}
