/*
 * Answers the getNetwork command synchronously with the current connection type. getNetWorkType
 * computes the type and getJSStringOfNetType wraps it in a postMessage script for the caller's
 * handler. Unlike most commands here, it reads no parameters.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.Utils;

import unnamed.MainApplication;

/**
 * 获取当前网络类型
 */
public class MTCommandGetNetworkTypeScript extends MTScript {

    public static final String MT_SCRIPT = "getNetwork";

    public MTCommandGetNetworkTypeScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public boolean execute() {
        String callId = getHandlerCode();
        String codeStr = getJSStringOfNetType(callId, getNetWorkType());

        if (!TextUtils.isEmpty(codeStr)) {
            doJsPostMessage(codeStr);
        }
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    /**
     * Returns wifi, 2g, 3g, 4g or the raw mobile subtype name; it returns 0 when there is no
     * connected active network or the network is neither Wi-Fi nor mobile.
     */
    public String getNetWorkType() {
        // Uses the application context from MainApplication, so the result does not depend on the
        // activity still being alive.
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String networkType = "0";
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype name stays as the result unless the subtype code below maps it to a
                // generation.
                networkType = info.getSubtypeName();
                Utils.d("MTScript", "Network getSubtypeName : " + networkType);
                int subType = info.getSubtype();
                // For example, NETWORK_TYPE_HSPAP maps to 3g and NETWORK_TYPE_LTE to 4g; codes not
                // listed fall through to the default branch.
                switch (subType) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "2g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "3g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE://4g
                        networkType = "4g";
                        break;
                    default:
                        // 按子类型名称识别其它3G制式
                        if (networkType.equalsIgnoreCase("TD-SCDMA") || networkType.equalsIgnoreCase("WCDMA") || networkType.equalsIgnoreCase("CDMA2000")) {
                            networkType = "3g";
                        }
                        break;
                }
                Utils.d("MTScript", "Network getSubtype : " + Integer.valueOf(subType).toString());
            }
        }
        Utils.d("MTScript", "Network Type : " + networkType);
        return networkType;
    }

    private String getJSStringOfNetType(String handle, String typeStr) {
        // An empty type is reported as 0, the same value used when there is no connection.
        String type = TextUtils.isEmpty(typeStr) ? "0" : typeStr;
        // The handler code is inserted unquoted and the type quoted, so the result reads like
        // {platform:'android',type:'4g'}.
        String script = "javascript:MTJs.postMessage({handler:" + handle + ",result:{platform:'android',type:'" + type + "'}});";
        return script;
    }
}
