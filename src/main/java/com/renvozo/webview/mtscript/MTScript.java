/*
 * Base class for commands that a web page triggers through a protocol Uri. It keeps only weak
 * references to the Activity and CommonWebView and reads command parameters from the Uri query.
 * During that read it swaps '#' for '@_@' so the query is not cut at a fragment. Results go back
 * to the page by loading javascript: URLs on the UI thread. requestParams either asks the page for
 * parameters through its handler code or falls back to the Uri query. The inner callback then
 * turns the JSON into a model object with Gson.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.core.JavascriptCallback;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.utils.GsonHelper;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MTScript {

    public static final String PARAM_HANDLER = "handler";

    protected static final String TAG = "MTScript";

    /**
     * Weak references keep a pending script from holding the screen or view alive, so every reader
     * must handle null after collection.
     */
    private final WeakReference<Activity> mActivity;
    private final WeakReference<CommonWebView> mWebView;
    private final Uri mProtocolUri;

    protected MTCommandScriptListener mCommandScriptListener;


    //region computed property

    public Activity getActivity() {
        // Returns null once the Activity has been garbage-collected.
        return mActivity.get();
    }

    public CommonWebView getWebView() {
        return mWebView.get();
    }

    public Uri getProtocolUri() {
        return mProtocolUri;
    }

    public String getProtocolString() {
        // Gives "" rather than null when there is no Uri, unlike getOriginalUrl.
        return mProtocolUri == null ? "" : mProtocolUri.toString();
    }

    public String getOriginalUrl() {
        // Uri.decode turns percent escapes back into characters, so the result is the
        // human-readable form of the protocol Uri.
        return (mProtocolUri == null) ? null : Uri.decode(mProtocolUri.toString());
    }

    //endregion


    //region initialize

    public MTScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        this.mActivity = new WeakReference<>(activity);
        this.mWebView = new WeakReference<>(webView);
        this.mProtocolUri = protocolUri;
    }

    //endregion

    public void runOnMainThread(Runnable runnable) {
        Activity activity = mActivity.get();
        // If the Activity is gone the runnable is dropped and never runs.
        if(activity != null) {
            activity.runOnUiThread(runnable);
        }
    }


    /**
     *
     * 子类需要实现这个方法使script生效
     * 具体生效的判断逻辑也是在这个方法中实现的
     * @return boolean
     */
    public abstract boolean execute();

    /**
     * the script need JS trigger the interval
     * @return true: need trigger
     */
    public abstract boolean isNeedProcessInterval();



    /**
     * The lock only covers scheduling; the load itself runs later on the UI thread, and null or
     * empty data is ignored.
     */
    public synchronized void doJsPostMessage(final String jsPostData) {
        if (!TextUtils.isEmpty(jsPostData)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    CommonWebView view = mWebView.get();
                    if (view != null) {
                        // jsPostData is loaded as a URL, so it must be a full javascript: URL such
                        // as the one getDefaultCmdJsPost builds.
                        view.loadUrl(jsPostData);
                    }
                }
            });
        }
    }


    protected String getUriString() {
        return mProtocolUri == null ? null : Uri.decode(mProtocolUri.toString());
    }


    public String getDefaultCmdJsPost() {
        // With handler=12 this yields "javascript:MTJs.postMessage({handler: 12});"; a missing or
        // non-numeric handler becomes 0.
        return "javascript:MTJs.postMessage({handler: "+getHandlerCode()+"});";
    }

    public boolean isWhiteListHost() {
        boolean result = false;
        CommonWebView webView = mWebView.get();
        if (webView != null) {
            // Checks the page's current URL, not the protocol Uri; with no view the result stays
            // false.
            String host = webView.getUrl();
            result = MTCommandWebH5Utils.isWhiteListHost(host);
        }

        return result;
    }


    //region 获取param

    public String getParam(String key) {
        if (mProtocolUri != null) {
            // '#' 会被Uri.parse当作片段的开始，所以解析时暂时用'@_@'代替'#'，取出值后再换回来
            String tmpUrl = encodeString(mProtocolUri.toString());
            Uri uri = Uri.parse(tmpUrl);
            // Uri.getQueryParameter decodes percent escapes and, for a repeated key, gives the
            // first value.
            String param = uri.getQueryParameter(key);
            // An empty value is reported as null, the same as a missing key.
            if (!TextUtils.isEmpty(param)) {
                String decodeParam = decodeString(param);
                return decodeParam;
            }
        }
        return null;
    }


    /**
     * Each value is tried as a JSON object, then a JSON array, then kept as a string. For
     * ?a={"x":[1,2]}&b=[1,2]&c=hi, a maps to {x=[1,2]} with Integer items, b to the strings
     * ["1","2"], and c to "hi". Returns null when there is no Uri or no query keys.
     */
    public HashMap<String, Object> getParamMap() {
        if (mProtocolUri != null) {
            String tmpUrl = encodeString(mProtocolUri.toString());
            Uri uri = Uri.parse(tmpUrl);
            Set<String> paramKeys = uri.getQueryParameterNames();
            if (paramKeys != null && paramKeys.size() > 0) {
                HashMap<String, Object> paramMap = new HashMap<String, Object>(paramKeys.size());
                for (String paramKey : paramKeys) {
                    // getParam parses the Uri again and undoes the '@_@' swap, so values hold
                    // their original '#'.
                    String paramValue = getParam(paramKey);
                    if (TextUtils.isEmpty(paramValue)) {
                        // Empty values are stored as null under their key.
                        paramMap.put(paramKey, paramValue);
                    } else {
                        try {
                            JSONObject paramJsonObject = new JSONObject(paramValue);
                            HashMap<String, Object> paramJsonMap = new HashMap<>();
                            String key;
                            Iterator iterator = paramJsonObject.keys();
                            while (iterator.hasNext()) {
                                key = String.valueOf(iterator.next());
                                // Nested JSONObject and JSONArray values are converted to maps
                                // and lists.
                                paramJsonMap.put(key, toPlainValue(paramJsonObject.get(key)));
                            }
                            paramMap.put(paramKey, paramJsonMap);
                            Debug.a(TAG, "getParamMap, is jsonObject");
                        } catch (Exception e1) {
                            try {
                                JSONArray paramJsonArray = new JSONArray(paramValue);
                                List<String> paramJsonList = new ArrayList<String>(paramJsonArray.length());
                                for (int i = 0; i < paramJsonArray.length(); ++i) {
                                    // Items are read with getString, so numbers become strings and
                                    // nested objects become their JSON text, unlike the object
                                    // branch.
                                    String paramItem = paramJsonArray.getString(i);
                                    paramJsonList.add(paramItem);
                                }
                                paramMap.put(paramKey, paramJsonList);
                                Debug.a(TAG, "getParamMap, is jsonArray");
                            } catch (Exception e2) {
                                paramMap.put(paramKey, paramValue);
                                Debug.a(TAG, "getParamMap, is normal string");
                            }
                        }
                    }
                }
                return paramMap;
            }
        }
        return null;
    }


    /**
     * Returns 0 for a missing, empty or non-integer value; "3.5" also gives 0.
     */
    public int getParamInt(String key) {
        String valueStr = getParam(key);
        int result = 0;
        if (!TextUtils.isEmpty(valueStr)) {
            try {
                result = Integer.parseInt(valueStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean getParamBoolean(String key) {
        String valueStr = getParam(key);
        boolean result = false;
        if(!TextUtils.isEmpty(valueStr)) {
            // Only "true", in any letter case, gives true; "1" or "yes" give false.
            result = Boolean.valueOf(valueStr);
        }
        return result;
    }

    /**
     * 获取handler code
     */
    public String getHandlerCode() {
        String value = getParam(PARAM_HANDLER);
        // The handler only has to parse as a double, so "abc" becomes "0" while "1.5" is passed
        // through unchanged.
        if(TextUtils.isEmpty(value) || !isNumber(value)){
            value = "0";
        }
        return value;
    }

    /**
     * Recursively turns JSON containers into HashMap and ArrayList, and JSONObject.NULL into a
     * Java null; other values pass through as they are.
     */
    private static Object toPlainValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, toPlainValue(object.get(k)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>(array.length());
            for (int i = 0; i < array.length(); ++i) {
                list.add(toPlainValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static boolean isNumber(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 是否有handler code
     */
    public boolean hasHandlerCode() {
        // True for any non-empty handler, even one that getHandlerCode would replace with "0".
        return !TextUtils.isEmpty(getParam(PARAM_HANDLER));
    }
    //endregion


    protected String toJson(Object obj) {
        // A null object serializes as an empty JSON object "{}".
        return obj == null ? "{}" :GsonHelper.getInstance().toJson(obj);
    }

    /**
     * 向页面请求本命令参数的JS
     */
    public String getRequestParamJS() {
        return "MTJs.getParams(" + getHandlerCode() + ")";
    }

    /**
     * With a handler, the page's answer to MTJs.getParams arrives asynchronously and is passed on
     * raw. Without one, the Uri parameter map is serialized and delivered at once. A null callback
     * or a collected web view means the callback is never called.
     */
    public <T extends UnProguard> void requestParams(final MTScriptParamsCallback<T> callback) {
        if(callback != null) {
            if (hasHandlerCode()) {
                CommonWebView webView = getWebView();
                if(webView != null) {
                    webView.executeJavascript(getRequestParamJS(), new JavascriptCallback() {
                        @Override
                        public void onReceiveValue(String value) {
                            callback.notify(value);
                        }
                    });
                }
            } else {
                HashMap<String, Object> params = getParamMap();
                callback.notify(params != null ? GsonHelper.getInstance().toJson(params) :null);
            }
        }
    }


    /**
     * Inner, non-static class, so each callback is created from an MTScript instance; clazz is the
     * model type Gson fills.
     */
    public abstract class MTScriptParamsCallback<T extends UnProguard> {

        private Class<T> clazz;

        public MTScriptParamsCallback(Class<T> clazz) {
            this.clazz = clazz;

            // Checking in the constructor makes a model class without an accessible no-argument
            // constructor fail at once in debuggable builds.
            assertClassVisible();
        }

        protected void assertClassVisible() {
            if(Utils.isDebug() && clazz != null) {
                try {
                    // The instance is discarded; it only proves reflection can construct the
                    // class.
                    clazz.newInstance();
                } catch (Exception e) {
                    throw new IllegalArgumentException("\u4ee3\u7801\u9519\u8bef:\u5f53\u524d\u7684\u53c2\u6570\u6a21\u578bclass, \u5bf9\u5916\u4e0d\u53ef\u89c1! \u8bf7\u4fee\u6539class\u7684\u53ef\u89c1\u6027 eg:[public static class Model implements UnProguard]");
                }
            }
        }


        protected void notify(String result) {
            Debug.a(TAG, "Auto parse json:" + result);

            // Any parse failure yields null instead of an exception.
            T data = GsonHelper.fromJsonNoException(result, clazz);

            if(data == null) {
                Debug.b(TAG, "Auto parse json to model failed, use the default model instance.");
                try {
                    // Falls back to a default-constructed model; if that also fails,
                    // onReceiveValue is not called at all.
                    data = clazz.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(data != null) {
                onReceiveValue(data);
            }
        }

        protected abstract void onReceiveValue(T value);
    }


    private String encodeString(String url) {
        // replaceAll takes a regex, but '#' and '@_@' have no special meaning there. A literal
        // "@_@" already in the Uri will come back from decodeString as '#'.
        return url.replaceAll("#", "@_@");
    }

    private String decodeString(String url) {
        return url.replaceAll("@_@", "#");
    }

    /**
     * Stored in a protected field so subclasses can report to it.
     */
    public void setCommandScriptListener(MTCommandScriptListener commandScriptListener) {
        this.mCommandScriptListener = commandScriptListener;
    }
}
