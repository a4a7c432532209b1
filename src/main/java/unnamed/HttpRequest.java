/*
 * Collects the URL, headers, query parameters and several kinds of body parameters for one HTTP
 * call, and turns them into an OkHttp Request when HttpClient calls buildRequest. The method is
 * GET or POST. When it is unset, the presence of any body parameter decides. Which body maps are
 * filled picks the encoding: a single kind gives a form, raw or multipart body, and a mix always
 * gives a multipart form. Each body is wrapped in a ProgressRequestBody with the current listener.
 * The Call that HttpClient stores here lets cancel and isCanceled reach the live request.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 请求
 */
public class HttpRequest {
    private static final String TAG = HttpRequest.class.getSimpleName();


    /**
     * One builder lives as long as the request and is updated, not recreated, by buildRequest and
     * setTag. State such as a POST body set by an earlier build stays on it.
     */
    private Request.Builder requestBuilder;
    private Context context;

    /**
     * Either a URL normalized by HttpUrl or "" when unset or unparsable.
     */
    private String url = "";

    /**
     * 请求方法：GET 或 POST
     */
    private String method = null;

    private ProgressRequestBody.ProgressListener progressListener;

    /**
     * ConcurrentHashMap rejects null keys and values, which is why the add methods skip nulls.
     * Iteration order is unspecified, so headers, query parameters and parts are not emitted in
     * insertion order.
     */
    private ConcurrentHashMap<String, String> headers;

    private ConcurrentHashMap<String, String> queryParams;

    private ConcurrentHashMap<String, String> formParams;
    private ConcurrentHashMap<String, String> multipartParams;
    private ConcurrentHashMap<String, File> fileParams;
    private ConcurrentHashMap<String, byte[]> byteParams;


    private Call call;

    private Object tag;

    /** 无参数构造方法，请使用addXXParams 方法设置请求 */
    public HttpRequest(){
        queryParams = new ConcurrentHashMap<>();
        headers = new ConcurrentHashMap<>();
        formParams = new ConcurrentHashMap<>();
        multipartParams = new ConcurrentHashMap<>();
        fileParams = new ConcurrentHashMap<>();
        byteParams = new ConcurrentHashMap<>();
        requestBuilder = new Request.Builder();
        call = null;
        tag = null;
    }

    /** 直接传递参数构造方法，不设置表单参数 */
    public HttpRequest(String method, String url, Map<String, String> headers){
        this(method,url,headers,null);
    }

    /** 直接传递参数构造方法，header 对所有请求方法有效，form 只在 post 请求时增加到表单 */
    public HttpRequest(String method, String url,  Map<String, String> headers, Map<String, String> formParams){
        // Delegates first so all maps exist before addHeader and addFormParam run.
        this();
        if(method != null && method.length() > 0){
            // Other verbs such as PUT are ignored and leave method null. The untrimmed string is
            // stored; for example " post " is kept and still matches POST after the trim in
            // buildRequest.
            if(method.trim().equalsIgnoreCase("GET") || method.trim().equalsIgnoreCase("POST")){
                this.method = method;
            }
        }
        if(url != null && url.length() > 0){
            setUrl(url);
        }
        if(headers != null && !headers.isEmpty()){
            for(Map.Entry<String, String> entry : headers.entrySet()){
                addHeader(entry.getKey(), entry.getValue());
            }
        }
        if(formParams != null && !formParams.isEmpty()){
            for(Map.Entry<String, String> entry : formParams.entrySet()){
                addFormParam(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Example: method null with only query parameters gives GET, and method null with one form
     * parameter gives a POST form. An explicit GET wins even when body parameters exist, and they
     * are then dropped.
     */
    protected Request buildRequest(){
        requestBuilder.url(buildUrl());
        requestBuilder.headers(buildHeaders());
        if(method!= null){
            if(method.trim().equalsIgnoreCase("GET")){
                return buildGet();
            }else if(method.trim().equalsIgnoreCase("POST")){
                return buildPost();
            }
        }
        if(isEmpty()){
            return buildGet();
        }else{
            return buildPost();
        }
    }

    private String buildUrl(){
        // If the stored URL cannot be parsed, including the "" left by a rejected setUrl, the
        // query parameters are silently dropped.
        if (queryParams != null && !queryParams.isEmpty()) {
            HttpUrl
                url = HttpUrl.parse(this.url);
            if(url == null){
                return this.url;
            }

            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                // Values are percent-encoded and appended after any query already present in the
                // URL.
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }

            return urlBuilder.build().toString();
        }
        return this.url;
    }


    private Headers buildHeaders(){
        // Headers.of validates names and values and throws IllegalArgumentException on illegal
        // characters, so a bad header fails the build.
        return Headers.of(headers);
    }

    private Request buildGet(){
        return requestBuilder.build();
    }

    private Request buildPost(){
        RequestBody requestBody = null;
        if (isEmpty()) {
            // OkHttp requires a body for POST, so an explicit POST with no parameters sends an
            // empty octet-stream body.
            requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), "");
            requestBuilder.post(requestBody);
        } else {
            // Only string form fields: sent as a URL-encoded form.
            if(!formParams.isEmpty() && multipartParams.isEmpty() && fileParams.isEmpty() && byteParams.isEmpty()){
                FormBody.Builder formBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : formParams.entrySet()) {
                    formBuilder.add(entry.getKey(), entry.getValue());
                }
                requestBuilder.post(wrapBody(formBuilder.build()));
            }else if(formParams.isEmpty() && !multipartParams.isEmpty() && fileParams.isEmpty() && byteParams.isEmpty()){
                // With several entries, each becomes a plain multipart field. With exactly one,
                // the key is parsed as the media type and the value is the raw body; for example
                // {"text/plain": "hi"} posts "hi" as text/plain.
                if (multipartParams.size() > 1) {
                    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                    for (Map.Entry<String, String> entry : multipartParams.entrySet()) {
                        multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                    requestBuilder.post(wrapBody(multipartBuilder.build()));
                }else{
                    for (Map.Entry<String, String> entry : multipartParams.entrySet()) {
                        requestBuilder.post(wrapBody(RequestBody.create(MediaType.parse(entry.getKey()), entry.getValue())));
                        // Exits after the first entry, which is the only one in this branch.
                        break;
                    }
                }
            }else if(formParams.isEmpty() && multipartParams.isEmpty() && !fileParams.isEmpty() && byteParams.isEmpty()) {
                // Several files become a multipart/form-data body, each part named by its key with
                // the file's own name as filename. A single file is posted raw and its key is
                // ignored.
                if (fileParams.size() > 1) {
                    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                    multipartBuilder.setType(MultipartBody.FORM);
                    for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                        File file = entry.getValue();
                        multipartBuilder.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(MediaType.parse
                                ("application/octet-stream"), file));
                    }
                    requestBuilder.post(wrapBody(multipartBuilder.build()));
                }else{
                    for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                        requestBuilder.post(wrapBody(RequestBody.create(MediaType.parse("application/octet-stream"), entry
                            .getValue())));
                        break;
                    }
                }
            }else if(formParams.isEmpty() && multipartParams.isEmpty() && fileParams.isEmpty() && !byteParams.isEmpty()) {
                // The key serves as both field name and filename. No type is set, so OkHttp's
                // default multipart type is used, unlike the file branch.
                if (byteParams.size() > 1) {
                    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                    for (Map.Entry<String, byte[]> entry : byteParams.entrySet()) {
                        String fileName = entry.getKey();
                        byte[] byteArray = entry.getValue();
                        multipartBuilder.addFormDataPart(entry.getKey(), fileName, RequestBody.create(MediaType.parse
                                ("application/octet-stream"), byteArray));
                    }
                    requestBuilder.post(wrapBody(multipartBuilder.build()));
                }else{
                    for (Map.Entry<String, byte[]> entry : byteParams.entrySet()) {
                        byte[] byteArray = entry.getValue();
                        requestBuilder.post(wrapBody(RequestBody.create(MediaType.parse
                            ("application/octet-stream"), byteArray)));
                        break;
                    }
                }
            }else {
                // Any mix of kinds becomes one multipart/form-data body. Strings become plain
                // fields, and files and byte arrays become octet-stream file parts. A key present
                // in two maps produces two parts.
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                if(!formParams.isEmpty()){
                    for (Map.Entry<String, String> entry : formParams.entrySet()) {
                        multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
                if(!multipartParams.isEmpty()){
                    for (Map.Entry<String, String> entry : multipartParams.entrySet()) {
                        multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
                if(!fileParams.isEmpty()){
                    for (Map.Entry<String, File> entry : fileParams.entrySet()) {
                        String key = entry.getKey();
                        File file = entry.getValue();
                        multipartBuilder.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse
                                ("application/octet-stream"), file));
                    }
                }
                if(!byteParams.isEmpty()) {
                    for (Map.Entry<String, byte[]> entry : byteParams.entrySet()) {
                        String fileName = entry.getKey();
                        byte[] byteArray = entry.getValue();
                        multipartBuilder.addFormDataPart(fileName, fileName, RequestBody.create(MediaType.parse
                            ("application/octet-stream"), byteArray));
                    }
                }
                requestBuilder.post(wrapBody(multipartBuilder.build()));
            }
        }
        return requestBuilder.build();
    }

    private RequestBody wrapBody(RequestBody body){
        // The listener is captured when the body is built and may be null, so setProgressListener
        // must be called before the request is sent.
        RequestBody requestBody = new ProgressRequestBody(body, progressListener);
        return requestBody;
    }

    public void setProgressListener(ProgressRequestBody.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public Context getContext() {
        return context;
    }

    /** 设置真实call */
    public void setCall(Call call){
        this.call = call;
    }

    /**
     * True only when none of the four body maps holds an entry; query parameters and headers don't
     * count.
     */
    private boolean isEmpty(){
        return formParams.isEmpty() && multipartParams.isEmpty() && fileParams.isEmpty() && byteParams.isEmpty();
    }

    public void setUrl(String url){
        HttpUrl
            httpUrl = null;
        try{
            httpUrl = HttpUrl.parse(url);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(httpUrl == null){
            this.url = "";
        }else{
            this.url = httpUrl.toString();
        }
    }

    public String getUrl() {
        return url;
    }

    public void addQueryParam(String key, String value){
        if(key != null && value != null){
            queryParams.put(key, value);
        }
    }

    /**
     * An int cannot be null, so only the key is checked. The value is stored as its decimal
     * string.
     */
    public void addQueryParam(String key, int value){
        if(key != null){
            queryParams.put(key, String.valueOf(value));
        }
    }

    public void addHeader(String key, String value){
        if(key != null && value != null){
            // A repeated name replaces the earlier value, so each header name carries one value.
            headers.put(key, value);
        }
    }

    public void addFormParam(String key, String value){
        if(key != null && value != null){
            formParams.put(key, value);
        }
    }

    public void addFormParam(String key, int value){
        if(key != null){
            formParams.put(key, String.valueOf(value));
        }
    }

    public void addFormParam(String key, long value){
        if(key != null){
            formParams.put(key, String.valueOf(value));
        }
    }

    public void addFileParam(String key, File file){
        if(key != null && file != null){
            fileParams.put(key, file);
        }
    }

    /**
     * Returns the live map rather than a copy, so changes made through it affect the next build.
     */
    public ConcurrentHashMap getQueryParams() {
        return queryParams;
    }

    public ConcurrentHashMap getHeaders() {
        return headers;
    }

    public ConcurrentHashMap getFormParams() {
        return formParams;
    }

    /** 取消该请求 */
    public void cancel(){
        // Does nothing until HttpClient has assigned a Call, i.e. before execute or enqueue.
        if(call != null){
            DownloadLogger.logger.debug(TAG, "Cancel in HttpRequest :　" + url);
            call.cancel();
        }
    }

    /** 该请求是否已取消 */
    public boolean isCanceled(){
        if(call != null){
            // False before a Call is assigned, even if cancel was already invoked.
            return call.isCanceled();
        }
        return false;
    }

    /** 设置标记 */
    public void setTag(Object tag){
        this.tag = tag;
        // Stored on the shared builder, so only Requests built after this call carry the tag.
        requestBuilder.tag(tag);
    }
}
