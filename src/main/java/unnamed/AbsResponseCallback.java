package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.renvozo.partynow.framework.network.bean.ResponseBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the reply of an API request on the main thread: the "response" payload as T (a list of
 * T when it is an array, its raw text when T is String), or the envelope of a failure. A request
 * with no reply fails as a network error; a cancelled one is reported as cancelled.
 */
public abstract class AbsResponseCallback<T> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Default no-ops: subclasses override only the outcomes they handle.
     */
    public void handleSuccess(T result) {
    }

    public void handleSuccessList(ArrayList<T> result) {
    }

    public void handleFailure(ResponseBean responseBean) {
    }

    public void handleCancel(HttpRequest request) {
    }

    /**
     * Runs on the caller's thread, and every outcome is posted to the main thread, so no handler
     * runs here.
     */
    void onResponse(int statusCode, String body) {
        ResponseBean bean = null;
        try {
            // A body that is not JSON leaves an empty envelope instead of an exception.
            bean = GsonProvider.getGson().fromJson(body, ResponseBean.class);
        } catch (Exception e) {
            PartyLog.warnWithTrace("AbsResponseCallback", e);
        }
        if (bean == null) {
            bean = new ResponseBean();
        }
        JsonElement response = bean.getResponse();
        // Outside 2xx, or with no payload, the envelope itself is the failure, e.g. status 404 or
        // "response": null.
        if (statusCode < 200 || statusCode >= 300 || response == null || response.isJsonNull()) {
            deliverFailure(bean);
            return;
        }
        try {
            Type type = getResultType();
            // With T as String the payload goes on as text: a JSON string unquoted, an object or
            // array as its JSON.
            if (type == String.class) {
                deliver((T) (response.isJsonPrimitive() ? response.getAsString() : response.toString()));
            } else if (response.isJsonArray()) {
                final ArrayList<T> list = new ArrayList<>();
                for (JsonElement item : response.getAsJsonArray()) {
                    list.add(GsonProvider.getGson().<T>fromJson(item, type));
                }
                mainHandler.post(() -> handleSuccessList(list));
            } else {
                deliver(GsonProvider.getGson().<T>fromJson(response, type));
            }
        } catch (Exception e) {
            PartyLog.warnWithTrace("AbsResponseCallback", e);
            deliverFailure(bean);
        }
    }

    void onError(HttpRequest request, boolean canceled) {
        if (canceled) {
            mainHandler.post(() -> handleCancel(request));
        } else {
            ResponseBean bean = new ResponseBean();
            // No reply at all, so the failure is marked as a network error.
            bean.setNetworkError(true);
            deliverFailure(bean);
        }
    }

    private void deliver(final T result) {
        mainHandler.post(() -> handleSuccess(result));
    }

    private void deliverFailure(final ResponseBean bean) {
        mainHandler.post(() -> handleFailure(bean));
    }

    /**
     * The T a subclass gives AbsResponseCallback, or Object when it is left open.
     */
    private Type getResultType() {
        Class<?> cls = getClass();
        // Walks up to the direct subclass of AbsResponseCallback, where T is bound, e.g. B extends
        // A extends AbsResponseCallback<User> still gives User.
        while (cls != null && cls.getSuperclass() != AbsResponseCallback.class) {
            cls = cls.getSuperclass();
        }
        Type superType = cls == null ? null : cls.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            // A type variable or wildcard left open falls back to Object.
            if (arg instanceof Class || arg instanceof ParameterizedType) {
                return arg;
            }
        }
        return Object.class;
    }
}
