/*
 * Runs a web page's HTTP GET or POST request natively and hands the response back to the page's
 * JavaScript. execute() asks the page for its parameters. The callback parses them into a Model
 * and passes it to execute(Model). That method picks the method and the whitelist rule from the
 * URI host, builds a NetworkConfig and runs the request on a worker thread through
 * mCommandScriptListener. A valid JSON response is optionally cached and then posted to the page;
 * otherwise the page gets code 110. Loading and error display go back to the main thread, and the
 * worker thread and showError read the shared mRequestURL.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import unnamed.MainApplication;
import unnamed.NetworkUtils;

/*
* 功能：url交给native进行请求，返回值由js回调处理
*
* 请求成功时，会回调js方法：javascript:MTJs.postMessage({handler: " + handlerId + ", data: " + data + "});
*/
public class MTCommandRequestProxyScript extends MTScript {

    private static final String TAG = "CommonWebView[MTCommandRequestProxyScript]";
    /**
     * post请求
     */
    public static final String MT_SCRIPT_POST = "postproxy";
    /**
     * post请求, 需要进行URL过滤
     */
    public static final String MT_SCRIPT_POST_MT = "mtpostproxy";
    /**
     * get请求
     */
    public static final String MT_SCRIPT_GET = "getproxy";
    /**
     * get请求, 需要进行URL过滤
     */
    public static final String MT_SCRIPT_GET_MT = "mtgetproxy";

    /**
     * Keys read from the page's parameter JSON; they must match the names the page sends.
     */
    private static final String DATA = "data";
    private static final String URL = "url";
    private static final String CACHE_KEY = "cache_key";
    private static final String SHOW_LOADING = "show_loading";
    private static final String SHOW_ERROR = "show_error";
    private static final String HEADER = "headers";
    private static final String TIMEOUT = "timeoutInterval";

    // 请求得url
    private String mRequestURL;

    public MTCommandRequestProxyScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        // The parameters arrive asynchronously, so this returns true at once, before any request
        // is made.
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {

            @Override
            protected void notify(String jsonStr) {
                // A null parameter string ends the command here, with no request and no reply to
                // the page.
                if (jsonStr != null) {
                    Model model = new Model();
                    // If the JSON does not parse, the catch leaves the fields at their defaults
                    // (null strings, false, 0) and the model is still passed on; the empty url
                    // then stops execute(Model).
                    try {
                        JSONObject object = new JSONObject(jsonStr);
                        model.data = object.optString(DATA);
                        model.url = object.optString(URL);
                        model.cache_key = object.optString(CACHE_KEY);
                        model.show_loading = object.optBoolean(SHOW_LOADING);
                        model.show_error = object.optBoolean(SHOW_ERROR);
                        model.headers = object.optString(HEADER);
                        // optInt gives 0 for a missing key, which later leaves the config's
                        // timeout untouched.
                        model.timeoutInterval = object.optInt(TIMEOUT);
                    } catch (Exception e) {
                    }

                    onReceiveValue(model);
                }
            }

            @Override
            public void onReceiveValue(Model model) {
                Utils.d(TAG, "onReceiveValue:" + model);
                // Calls the private overload below, not this method itself.
                execute(model);
            }
        });
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        // 该jsapi仅请求，不产生影响, 未添加处理闭包连点拦截
        return false;
    }

    /**
     * Returns false when the URI is null or the url is empty, and true on a whitelist rejection or
     * once the thread starts; the false and rejection paths post nothing to the page and never
     * show loading.
     */
    private boolean execute(Model model) {
        Uri uri = getProtocolUri();
        if (uri == null) {
            Utils.w(TAG, "uri == null , return");
            return false;
        }
        String host = uri.getHost();
        // The host match ignores case, and any host other than postproxy or mtpostproxy is sent as
        // GET, unknown hosts included.
        boolean isPosetProxy = host != null && (MT_SCRIPT_POST.equalsIgnoreCase(host) || MT_SCRIPT_POST_MT.equalsIgnoreCase(host));
        // 是否是post请求
        final boolean postMethod = isPosetProxy ? true : false;
        // 是否是需要白名单过滤的代理
        final boolean isMeituProxy = host != null && (MT_SCRIPT_GET_MT.equalsIgnoreCase(host) || MT_SCRIPT_POST_MT.equalsIgnoreCase(host));
        // 需要代理的白名单域名
        if (isMeituProxy && !isWhiteListHost()) {
            // A rejected URL gets no reply, so a waiting page callback is never invoked.
            Utils.w(TAG, "current url is not in WHITE LIST.");
            return true;
        }

        // Kept in a field because the worker thread and showError read it, and for GET it is
        // extended with the query string below.
        mRequestURL = model.url;
        if (TextUtils.isEmpty(mRequestURL)) {
            Utils.w(TAG, "mRequestURL isEmpty , return");
            return false;
        }

        final boolean isNeedShowError = model.show_error;
        final boolean isNeedShowLoading = model.show_loading;
        final String cacheKey = model.cache_key;

        NetworkConfig config = new NetworkConfig();
        config.isMeituProxy = isMeituProxy;
        // The config keeps the url as the page sent it, even when the GET path appends a query to
        // mRequestURL.
        config.requestURL = model.url;

        // Loading is turned on before the thread starts; both result branches in the thread turn
        // it off when show_loading is set.
        if (isNeedShowLoading && mCommandScriptListener != null) {
            mCommandScriptListener.onWebViewLoadingStateChanged(getActivity(), true);
        }

        HashMap<String, String> finalParameters = null;// 请求参数
        if (postMethod) {
            // For POST the map is sent as body parameters; it is null when data is empty or not
            // JSON.
            finalParameters = jsonToMap(model.data);
            config.requestParams = finalParameters;
        } else {
            HashMap<String, String> parameters = jsonToMap(model.data);
            String httpParameters = getHttpGetParameters(parameters);
            config.requestParams = parameters;
            if (!TextUtils.isEmpty(httpParameters)) {
                // A URL that has a query already gets the parameters after an "&".
                mRequestURL = mRequestURL + (mRequestURL.contains("?") ? "&" + httpParameters.substring(1) : httpParameters);
            }
        }

        // Only a positive timeout overrides the NetworkConfig default.
        if (model.timeoutInterval > 0) {
            config.timeout = model.timeoutInterval;
        }


        // Null when headers are empty, "{}", or hold no non-empty pairs.
        final HashMap<String, String> headers = getHttpHeaderParameters(model.headers);

        // A final copy is needed because finalParameters is reassigned and the Runnable can only
        // capture final locals.
        final HashMap<String, String> finalParameters2 = finalParameters;
        // The listener methods return the response directly, so the request runs on its own
        // thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Utils.d(TAG, "start request");
                String response = null;
                // 是否有网络
                if (NetworkUtils.isNetworkAvailable(MainApplication.getInstance())) {
                    // The response stays null when there is no network or no listener, which leads
                    // to the failure branch.
                    if (postMethod) {
                        // post方法
                        if (mCommandScriptListener != null) {
                            response = mCommandScriptListener.onDoHttpPostSyncRequest(getActivity(), mRequestURL, finalParameters2, headers, config);
                        }
                    } else {
                        // get方法
                        if (mCommandScriptListener != null) {
                            response = mCommandScriptListener.onDoHttpGetSyncRequest(getActivity(), mRequestURL, headers, config);
                        }
                    }
                } else {
                    Utils.e(TAG, "NetUtils.canNetworking == false");
                }

                // The response is spliced verbatim into the JavaScript as the data value, so it
                // must pass isJSONValid.
                if (response != null && MTCommandWebH5Utils.isJSONValid(response)) {
                    Utils.d(TAG, "request data is valid");

                    // The response is written to the cache before the page is notified, and only
                    // when the page gave a cache key.
                    if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(response)) {
                        // 先缓存文件再通知h5
                        MTCommandWebH5Utils.saveKeyValue2File(cacheKey, response);
                    }

                    doJsPostMessage(getRequestSuccessJsStr(response));
                    if (isNeedShowLoading) {
                        dismissLoading();
                    }
                } else {
                    Utils.w(TAG, "request data is not valid");
                    // The failure reply goes to the same handler through the factory, with code
                    // 110.
                    doJsPostMessage(MTJavaScriptFactory.createJsPostString(getHandlerCode(), 110));
                    if (isNeedShowLoading) {
                        dismissLoading();
                    }

                    // The error is shown only on failure, and only when the page asked for it.
                    if (isNeedShowError) {
                        showError();
                    }
                }
            }
        }, "CommonWebView-MTCommandRequestProxyScript");
        thread.start();
        return true;
    }

    /**
     * 获取get请求串
     */
    private String getHttpGetParameters(HashMap<String, String> jsonObject) {
        // Builds "?k1=v1&k2=v2" in HashMap iteration order and skips entries with an empty key or
        // value. Example: {"a":"1","b":""} gives "?a=1". Returns null when the map is null or no
        // entry qualifies.
        String parametersStr = null;
        if (jsonObject != null) {
            Set<Map.Entry<String, String>> set = jsonObject.entrySet();

            for (Map.Entry<String, String> entry : set) {
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    if (TextUtils.isEmpty(parametersStr)) {
                        parametersStr = "?" + entry.getKey() + "=" + entry.getValue();
                    } else {
                        parametersStr = parametersStr + "&" + entry.getKey() + "=" + entry.getValue();
                    }
                }
            }
        }
        return parametersStr;
    }

    /**
     * 请求参数{"key":"vated"}转化为map
     */
    private HashMap<String, String> jsonToMap(String param) {
        // Returns null rather than an empty map when nothing is added. Empty values are kept,
        // unlike in the header parser, and nested JSON values become their JSON text through
        // optString.
        HashMap<String, String> paramHashMap = null;
        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject paramsObj = new JSONObject(param);
                Iterator<String> paramKeyIterator = paramsObj.keys();
                String paramKey;
                String paramValue;
                while (paramKeyIterator.hasNext()) {
                    paramKey = paramKeyIterator.next();
                    paramValue = paramsObj.optString(paramKey);
                    if (!TextUtils.isEmpty(paramKey)) {
                        if (paramHashMap == null) {
                            paramHashMap = new HashMap<String, String>();
                        }
                        paramHashMap.put(paramKey, paramValue);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON is only logged; the map built so far, usually null, is returned.
                e.printStackTrace();
            }
        }
        return paramHashMap;
    }

    /**
     * 头参数{"key":"vated"}转化为map
     */
    private HashMap<String, String> getHttpHeaderParameters(String header) {
        // Same parsing as jsonToMap, but pairs with an empty value are dropped and "{}" is
        // rejected before parsing.
        HashMap<String, String> headerHashMap = null;
        if (!TextUtils.isEmpty(header)) {
            if (!"{}".equals(header)) {
                try {
                    JSONObject headerObj = new JSONObject(header);
                    Iterator<String> headerKeyIterator = headerObj.keys();
                    String headerKey;
                    String headerValue;
                    while (headerKeyIterator.hasNext()) {
                        headerKey = headerKeyIterator.next();
                        headerValue = headerObj.optString(headerKey);
                        if (!TextUtils.isEmpty(headerKey) && !TextUtils.isEmpty(headerValue)) {
                            if (headerHashMap == null) {
                                headerHashMap = new HashMap<String, String>();
                            }
                            headerHashMap.put(headerKey, headerValue);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return headerHashMap;
    }

    /**
     * 请求成功js调用处理
     */
    private String getRequestSuccessJsStr(String resultStr) {
        // An empty result becomes a JavaScript empty-string literal, so the generated call stays
        // valid syntax.
        if (TextUtils.isEmpty(resultStr)) {
            resultStr = " '' ";
        }
        // Example: handler 3 and result {"a":1} give javascript:MTJs.postMessage({handler: 3,
        // data: {"a":1}});
        return "javascript:MTJs.postMessage({handler: " + getHandlerCode() + ", data: " + resultStr + "});";
    }

    /**
     * 置loading状态为不显示
     */
    private void dismissLoading() {
        // Called from the worker thread, so the listener call is posted to the main thread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mCommandScriptListener != null) {
                    mCommandScriptListener.onWebViewLoadingStateChanged(getActivity(), false);
                }
            }
        });
    }

    /**
     * 通知显示请求错误
     */
    private void showError() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mCommandScriptListener != null) {
                    // For GET this reports the URL with the query appended, since it reads the
                    // field when the Runnable runs.
                    mCommandScriptListener.onRequestProxyShowError(getActivity(), getWebView(), mRequestURL);
                }
            }
        });
    }


    /**
     * Holds the request fields parsed in notify; each field mirrors the JSON key of the same name.
     */
    public static class Model implements UnProguard {
        public String data;
        public String url;
        public String cache_key;
        public boolean show_loading;
        public boolean show_error;
        public String headers;
        public int timeoutInterval;

        @Override
        public String toString() {
            // Used by the debug log in onReceiveValue.
            return "Model{" +
                    "data='" + data + '\'' +
                    ", url='" + url + '\'' +
                    ", cache_key='" + cache_key + '\'' +
                    ", show_loading=" + show_loading +
                    ", show_error=" + show_error +
                    ", headers='" + headers + '\'' +
                    ", timeoutInterval=" + timeoutInterval +
                    '}';
        }
    }
}
