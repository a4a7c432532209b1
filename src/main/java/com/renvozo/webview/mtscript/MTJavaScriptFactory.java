/*
 * Builds the JavaScript strings that a CommonWebView loads to set up and talk to its page bridge.
 * The bootstrap script from createInitJS defines a global MTJs object (also exposed as
 * WebviewJsBridge and MPJs). The other factory methods emit calls on that object, so they only
 * work after the bootstrap has run. Native results go back to a pending page callback through
 * MTJs.postMessage, keyed by a handler code. The two image methods may first write a scaled copy
 * of the picture next to the original. They then report its size, path or Base64 content.
 */
package com.renvozo.webview.mtscript;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.Base64Util;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtils;
import unnamed.BitmapUtils;
import unnamed.DisplayUtils;

public class MTJavaScriptFactory {

    private static final String INIT_JS = "!function(a,b){function c(a,b){b=b?f(JSON.stringify(b)):\"\",a=y(a)?w(a,null,\"://\"):\"mtcommand://\"+a;var c=a+(b?\"?\"+b:\"\"),e=d(c,b);return a+=\"?handler=\"+e,{scheme:a,cmd:c,params:b,handler:e}}function d(a,b){var c=F[a];return c||(c=C++),F[a]=c,F[\"__\"+c]=b,c}function e(a){return\"MTJsWebviewConnect\"+a}function f(a){try{a=decodeURIComponent(a)}catch(b){}return a}function g(a){return a&&x(a)&&(a=encodeURIComponent(f(a))),a}function h(b,c){i(b);var d=e(b);c&&(E[d]=c,a.addEventListener(d,c,!1))}function i(b){var c=e(b),d=E[c];d&&(delete E[c],a.removeEventListener(c,d,!1))}function j(a,b,d){var e=c(a,b);return z(d)&&h(e.handler,function(a){var b=a.data,c=b.handler;i(c),d.call(MTJs,b)}),m(e.scheme),e}function k(a){var b=e(a.handler);return l(b,a),this}function l(c,d){var e=D[c];return e||(z(b.CustomEvent)?e=new b.CustomEvent(c,{bubbles:!0,cancelable:!0}):z(b.createEvent)&&(e=b.createEvent(\"Event\"),e.initEvent(c,!0,!0)),D[c]=e),d&&e&&(e.data=d),e?a.dispatchEvent(e):alert(\"MTJs Error: dispatchEvent\"),this}function m(a){return setTimeout(function(){var c=b.createElement(\"iframe\");c.src=a,c.style.display=\"none\",b.body.appendChild(c),setTimeout(function(){c.parentNode.removeChild(c)},300)},0),this}function n(a){if(!a)return\"\";a=\"__\"+a;var b;return b=F[a]?F[a]:\"\"}function o(a){if(!y(a))return this;var b={img_url:\"image\",content:\"description\",url:\"link\"};return Object.keys(b).forEach(function(c){if(a[c]){var d=a[c];delete a[c],a[b[c]]=d}}),G=a,this}function p(a){if(H)return H;var c=200,d=200,e=10;return y(a)&&(a.width&&(c=parseInt(a.width,10)||c),a.height&&(d=parseInt(a.height,10)||d),a[\"byte\"]&&(e=parseInt(a[\"byte\"],10)||e)),H={title:G.title||q(\"title\")||b.title,image:G.image||q(\"image\")||r(c,d),description:G.description||q(\"description\")||s(e),link:G.link||q(\"link\")||location.href}}function q(a){var c=b.querySelector('meta[property=\"og:'+a+'\"]');return c?c.getAttribute(\"content\")||\"\":\"\"}function r(a,c){var d=b.querySelectorAll(\"img\");if(d.length)for(var e=0,f=d.length;e<f;e++){var g=d[e],h=g.width,i=g.height;if(h>=a&&i>=c)return g.src}return\"\"}function s(a){var c=b.querySelector('meta[name=\"description\"]');if(c)return c.getAttribute(\"content\")||\"\";for(var d=\"h1,h2,h3,h4,h5,p\".split(\",\"),e=0,f=d.length;e<f;e++){var g=b.querySelectorAll(d[e]);if(g.length)for(var h=0,i=g.length;h<i;h++){var j=g[h],k=j.innerText;if(A(k)>=a)return k}}return\"\"}function t(a){var b={},c=\"sharePageInfo\",d=p(a);for(var e in d)d.hasOwnProperty(e)&&(G[e]?b[e]=encodeURIComponent(f(G[e])):b[e]=encodeURIComponent(d[e]));return z(G.success)?j(c,b,function(a){G.success(a)}):j(c,b),this}function u(b){return a.postImageData=function(){return I?b:void androidPostImageData.saveShareImage(b)},this}function v(b){return I?(a.postImageData=function(){return b},j(\"postImageData\")):(androidresult.saveToClient(b),this)}function w(a,b,c,d,e){return a?(b=b||\"&\",c=c||\"=\",y(a)?Object.keys(a).map(function(b){return!d&&e&&Array.isArray(a[b])&&(a[b]=a[b].map(function(a){return JSON.stringify(a)}).join(\",\")),d?b+c+g(\"\"+(y(a[b])||Array.isArray(a[b])?JSON.stringify(a[b]):a[b])):b+c+g(\"\"+(y(a[b])?JSON.stringify(a[b]):a[b]))}).join(b):a):\"\"}function x(a){return\"string\"==typeof a}function y(a){return\"[object Object]\"==Object.prototype.toString.call(a)}function z(a){return\"function\"==typeof a}function A(a){a=a.toString().trim();for(var b=0,c=0,d=a.length;c<d;c++)b+=a.charCodeAt(c)>0&&a.charCodeAt(c)<128?1:2;return Math.ceil(b/2)}var B=574,C=1,D={},E={},F={},G={},H=null,I=/(iPhone|iPad|iPod|iOS)/gi.test(navigator.userAgent),J=a.androidPostImageData;J=y(J)?J:{},J.saveShareImage=function(a){return prompt(\"MTJs:saveShareImage\",a)},a.androidPostImageData=J;var K=a.androidresult;K=y(K)?K:{},K.saveToClient=function(a){return prompt(\"MTJs:saveToClient\",a)},a.androidresult=K;var L={v:B,nativeCall:j,postMessage:k,dispatchEvent:l,send:m,getParams:n,onSharePageInfo:o,getSharePageInfo:p,callSharePageInfo:t,saveShareImage:u,saveToClient:v,stringify:w,isString:x,isObject:y,isFn:z,getByte:A};a.MTJs=L,a.WebviewJsBridge=L,a.MPJs=L,[\"Webview\",\"Meipai\"].forEach(function(a,b){L.dispatchEvent(a+\"JsBridgeReady\")})}(window,document);";


    /**
     * The javascript: prefix lets the result be loaded as a URL. It must run before any string
     * below that calls MTJs.
     */
    public static String createInitJS() {
        return "javascript:" + INIT_JS;
    }

    /**
     * Pulls the extra data, the extra init parameters and the page language from the given view,
     * then delegates to the three-argument overload.
     */
    public static String createInitDispatchJS(CommonWebView webView) {
        return createInitDispatchJS(webView.getExtraData(),
                webView.getExtraJsInitParams(),
                webView.getWebLanguage());
    }

    /**
     * Uses the default HTTP language parameter from Utils when the caller has no view-specific
     * language.
     */
    public static String createInitDispatchJS(String extraData, Map<String, String> extraJsInitParams) {
        return createInitDispatchJS(extraData, extraJsInitParams, Utils.getHttpLangParam());
    }

    /**
     * Builds one MTJs.dispatchEvent('_init_', {...}) call whose object literal describes the
     * device, the app and the test/debug flags. Values are appended as raw JavaScript source, so
     * string values must arrive already quoted. For example, a parameter theme mapped to 'dark'
     * yields ", theme:'dark'", while an unquoted dark would be read as a variable name.
     */
    public static String createInitDispatchJS(String extraData, Map<String, String> extraJsInitParams, String webLanguage) {
        StringBuilder jsDispatch = new StringBuilder("javascript:");
        jsDispatch.append("MTJs.dispatchEvent('_init_'").append(", {");
        jsDispatch.append("width:").append(MTCommandWebH5Utils.getDevicePhysicsWidth());
        jsDispatch.append(", appVersion: ").append("'" + AppUtils.getVersionName() + "'");
        jsDispatch.append(", language: ").append("'" + webLanguage + "'");
        jsDispatch.append(", istest:").append(CommonWebView.getIsForTest() ? 1 : 0);
        jsDispatch.append(", platform:").append(2);
        jsDispatch.append(", device:").append("'" + DisplayUtils.getDeviceName() + "'");
        // Memory is read once and reused, so the ram and lowMachine fields always agree with each
        // other.
        int totalMemory = MTCommandWebH5Utils.getTotalMemory();
        jsDispatch.append(", ram:").append(totalMemory);
        jsDispatch.append(", lowMachine:").append(MTCommandWebH5Utils.isLowerMachine(totalMemory) ? "true" : "false");
        jsDispatch.append(", softid:").append(CommonWebView.getSoftId());
        jsDispatch.append(", h5debug:").append(CommonWebView.getIsForDeveloper() ? "true" : "false");
        // extraData is inserted verbatim as a JavaScript expression under the data key. It is left
        // out entirely when it is null or empty.
        if (!TextUtils.isEmpty(extraData)) {
            jsDispatch.append(", data: ").append(extraData);
        }
        if (extraJsInitParams != null && extraJsInitParams.size() > 0) {
            for (Map.Entry<String, String> extraEntry : extraJsInitParams.entrySet()) {
                String key = extraEntry.getKey();
                String value = extraEntry.getValue();
                // An empty value would leave "key:" dangling and break the literal, so it becomes
                // ''. For example, key "uid" with value "" becomes ", uid:''".
                if (TextUtils.isEmpty(value)) {
                    value = "''";
                }
                jsDispatch.append(", ").append(key).append(":").append(value);
            }
        }

        // Global config entries are appended after the per-view ones. If a key appears in both,
        // the later global entry is the value the page sees in the object literal.
        WebH5Config webH5Config = CommonWebView.getWebH5Config();
        if (null != webH5Config) {
            //如果 webH5Config 不为空，那么添加额外的插入信息
            HashMap<String, String> jsInitExtraParams = webH5Config.getJsInitExtraParams();
            if (jsInitExtraParams != null && jsInitExtraParams.size() > 0) {
                //加入 jsInitExtraParams 中的额外数据
                for (Map.Entry<String, String> extraEntry : jsInitExtraParams.entrySet()) {
                    String key = extraEntry.getKey();
                    String value = extraEntry.getValue();
                    if (TextUtils.isEmpty(value)) {
                        value = "''";
                    }
                    jsDispatch.append(", ").append(key).append(":").append(value);
                }
            }
        }

        // Closes both the object literal and the dispatchEvent call, so every branch above must
        // only append ", key:value" fragments.
        jsDispatch.append("});");
        return jsDispatch.toString();
    }

    /**
     * Unlike the other builders, this string has no javascript: prefix.
     */
    public static String createResumeJs() {
        return "MTJs.dispatchEvent('_onResume_');";
    }

    /**
     * handlerCode is inserted unquoted, so it must be a valid JavaScript expression, normally the
     * numeric handler from the command URL. On the page, postMessage fires the MTJsWebviewConnect
     * event for that handler, whose one-shot listener removes itself and calls the callback with
     * this data.
     */
    public static String createJsPostString(String handlerCode, String jsonData) {
        return "javascript:MTJs.postMessage({handler: " + handlerCode + ", data: " +
                       (TextUtils.isEmpty(jsonData) ? " '' " : jsonData) + "});";
    }

    /**
     * Sends a bare status object such as {code: 0} to the handler's callback.
     */
    public static String createJsPostString(String handlerCode, int code) {
        return "javascript:MTJs.postMessage({handler: " + handlerCode + ", data: { code:" + code + "}});";
    }

    /**
     * Computes a scale factor from the limits that are positive and treats a zero limit as unset,
     * so both limits at zero means no scaling. Returns two scripts: the _getCameraData_ event
     * first, then the handler reply.
     */
    public static String[] createImageInfoJsString(String handleCode, String imgPath, int maxWidth,
                                                   int maxHeight) {
        int[] size = BitmapUtils.getImageSize(imgPath);

        float scaleFactor = 1f;
        if (maxWidth > 0 && maxHeight == 0) {
            scaleFactor = (maxWidth / (float) size[0]);
        } else if (maxHeight > 0 && maxWidth == 0) {
            scaleFactor = (maxHeight / (float) size[1]);
        } else if (maxHeight > 0 && maxWidth > 0) {
            // With both limits set, the longer side decides the factor. For example, a 2000x1000
            // image with limits 1000x800 uses the width: 1000/2000 = 0.5 gives 1000x500. A
            // 1000x2000 image uses the height: 800/2000 = 0.4 gives 400x800.
            if (size[0] >= size[1]) {
                scaleFactor = (maxWidth / (float) size[0]);
            } else {
                scaleFactor = (maxHeight / (float) size[1]);
            }
        }
        // Scaling is skipped only when the factor is exactly 1. The scaled copy is saved under the
        // original path plus "_WxH", so the source file stays unchanged. If decoding or scaling
        // returns null, the original size and path are reported.
        if (scaleFactor != 1f) {
            Bitmap bitmap = BitmapUtils.decodeFile(imgPath);
            bitmap = BitmapUtils.scaleBitmap(bitmap, scaleFactor, true);
            if (bitmap != null) {
                Utils.d("MTJavaScriptFactory", "scale image from " + size[0] + "x" + size[1]);
                size[0] = bitmap.getWidth();
                size[1] = bitmap.getHeight();
                String sizeStr = size[0] + "x" + size[1];
                imgPath += "_" + sizeStr;
                BitmapUtils.saveBitmap(bitmap, imgPath, Bitmap.CompressFormat
                        .JPEG);
                bitmap.recycle();
                Utils.d("MTJavaScriptFactory", "scale image to " + sizeStr);
            }
        }

        // The same single-element array is sent both as the event payload and as the handler data.
        String jsonResponse = "[{width:" + size[0] + ",height:" + size[1] + ",img:'" + imgPath + "'}]";
        String jsDispatch = "javascript:MTJs.dispatchEvent('_getCameraData_',";
        jsDispatch += jsonResponse + ");";
        String jsPost = createJsPostString(handleCode, jsonResponse);
        return new String[]{jsDispatch, jsPost};
    }

    /**
     * Images whose pixel area exceeds 1600*1200 = 1,920,000 are downsampled within those bounds
     * first. A 2000x1500 image (3,000,000 pixels) is resized, while 1600x1200 is sent as is. Any
     * IOException from reading the file for encoding propagates to the caller.
     */
    public static String createImageBase64JsString(String handlerCode, String imgPath)
            throws IOException {
        int[] size = BitmapUtils.getImageSize(imgPath);

        if (size[0] * size[1] > 1600 * 1200) {
            Bitmap bitmap = BitmapUtils.decodeFileScaled(imgPath, 1600,
                                                         1200);
            if (bitmap != null) {
                Utils.d("MTJavaScriptFactory", "scale image from " + size[0] + "x" + size[1]);
                size[0] = bitmap.getWidth();
                size[1] = bitmap.getHeight();
                String sizeStr = size[0] + "x" + size[1];
                imgPath += "_" + sizeStr;
                BitmapUtils.saveBitmap(bitmap, imgPath, Bitmap.CompressFormat
                        .JPEG);
                bitmap.recycle();
                Utils.d("MTJavaScriptFactory", "scale image to " + sizeStr);
            }
        }

        // The file encoded here is the scaled copy whenever one was written, because imgPath was
        // reassigned above.
        String base64 = "{\"img\":\"" + Base64Util.encodeFile(imgPath) + "\"}";
        String jsPost = createJsPostString(handlerCode, base64);
        return jsPost;
    }

    /**
     * Empties the current page's body through a javascript: URL.
     */
    public static String createClearH5JsString() {
        return "javascript:document.body.innerHTML=\"\";";
    }
}
