package unnamed;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.renvozo.partynow.framework.network.bean.ResponseBean;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the API requests: sends an HttpRequest through the shared HttpClient, with the user's
 * language as a common parameter, and hands the reply to an AbsResponseCallback.
 */
public class BaseRequest2 {
    /**
     * Volatile because updateLanguage may run on a different thread from the requests that read
     * it.
     */
    private static volatile String language = Locale.getDefault().toLanguageTag();

    protected final String tag = getClass().getSimpleName();

    /**
     * Called at start and when the locale changes, so later requests carry the new language.
     */
    public static void updateLanguage() {
        language = Locale.getDefault().toLanguageTag();
    }

    /**
     * Blocks until the reply; null when the request could not be sent or got no reply.
     */
    public HttpResponse executeGet(HttpRequest request) {
        request.addQueryParam("language", language);
        try {
            // Any exception, a failed connection included, comes back as null instead of being
            // thrown.
            return HttpClient.getInstance().execute(request);
        } catch (Exception e) {
            PartyLog.warn(tag, "executeGet failed: " + request.getUrl() + " " + e);
            return null;
        }
    }

    /**
     * The "response" payload of a reply as a T; null when there is no reply, no payload or it
     * does not parse.
     */
    protected <T> T parseResponse(HttpResponse response, Type type) {
        // A missing reply and an empty body both give null.
        String body = response == null ? null : response.getBodyString();
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            // This takes two steps. The envelope is read first, and then only its "response"
            // element is parsed into the requested type.
            ResponseBean bean = GsonProvider.getGson().fromJson(body, ResponseBean.class);
            JsonElement payload = bean == null ? null : bean.getResponse();
            return payload == null ? null : GsonProvider.getGson().<T>fromJson(payload, type);
        } catch (Exception e) {
            PartyLog.warn(tag, "unparsable reply of " + response.getUrl() + ": " + e);
            return null;
        }
    }

    public <T> void enqueueGet(HttpRequest request, AbsResponseCallback<T> callback) {
        enqueue(request, callback);
    }

    /**
     * Posts the request's form parameters.
     */
    public <T> void enqueuePost(HttpRequest request, AbsResponseCallback<T> callback) {
        enqueue(request, callback);
    }

    private <T> void enqueue(HttpRequest request, final AbsResponseCallback<T> callback) {
        request.addQueryParam("language", language);
        HttpClient.getInstance().enqueue(request, new StringDownloadTask() {
            @Override
            public void onBegin(HttpRequest task) {
                // Each hook checks for a null callback, so a request can be sent without one.
                if (callback != null) {
                    callback.onError(task, true);
                }
            }

            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> responseHeaders, String responseBody) {
                if (callback != null) {
                    callback.onResponse(statusCode, responseBody);
                }
            }

            @Override
            public void onTaskError(HttpRequest task, Exception e) {
                // Failures are logged whether or not a callback was given.
                PartyLog.warn(tag, "request failed: " + e);
                if (callback != null) {
                    callback.onError(task, false);
                }
            }
        });
    }
}
