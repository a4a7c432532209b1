/*
 * Shares content through a platform that needs no sign-in. onRequest accepts only
 * ShareRequestParams and normalizes them with prepare. It then requires the weakly held activity
 * to still exist, the target to be available (unless checkInstalled is false) and isRequestReady
 * to pass before handing the request to the subclass onAction. Bad parameters are reported to the
 * listener as error -1004. An unavailable target goes through showFailure, which shows a toast or
 * reports -1006. Subclasses supply onAction and isValid and fill a ShareRequestParams subtype
 * through its self-typed Builder.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

public abstract class BaseShareHandler extends PlatformHandler
{
    /**
     * String resource that showFailure reads as the default error text when the params carry no
     * errorMessage.
     */
    protected final int titleResId;

    protected BaseShareHandler(Activity activity, int titleResId)
    {
        super(activity);
        this.titleResId = titleResId;
    }

    /**
     * Share handlers default to no custom errors, no authorization and no pending actions. Because
     * isAuthorized is false, handleRequest treats requests that require login as not logged in.
     */
    @Override
    public PlatformError createError(int errorCode)
    {
        return null;
    }
    @Override
    public void release()
    {
    }
    @Override
    public boolean isAuthorized()
    {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * A deferred request handed here never runs; ShareRequestParams sets requireLogin to false, so
     * handleRequest passes share requests straight to onRequest instead of deferring them.
     */
    @Override
    public void onAction(PendingAction action)
    {

    }

    @Override
    public void onRequest(RequestParams params)
    {
        // Params of any other type are ignored, with no listener call.
        if (params instanceof ShareRequestParams) {
            ShareRequestParams shareParams = (ShareRequestParams) params;
            shareParams.prepare();

            // Null once the weak reference is cleared; the request is then dropped with no
            // callback.
            Activity activity = getActivity();
            if (activity != null) {
                // With checkInstalled false, isAvailable is not consulted at all.
                if (!shareParams.checkInstalled || isAvailable(activity)) {
                    if (isRequestReady(shareParams)) {
                        // Because shareParams has the static type ShareRequestParams, this
                        // resolves to the abstract ShareRequestParams overload, not
                        // onAction(PendingAction).
                        onAction(shareParams);
                    } else {
                        invalidParams(shareParams);
                    }
                } else {
                    showFailure(activity, shareParams);
                }
            }
        }
    }

    protected abstract void onAction(ShareRequestParams params);

    /**
     * 请求参数是否就绪
     */
    protected boolean isRequestReady(ShareRequestParams params)
    {
        return params.isValid();
    }

    protected boolean isAvailable(Context context)
    {
        // Base default; IntentShareHandler narrows it to an installed-package check.
        return true;
    }

    protected void invalidParams(ShareRequestParams params)
    {
        Activity ctx = getActivity();
        if (ctx != null) {
            // fromCode maps -1004 to the share_error_params string; the result code sent is
            // whatever build returns for these params.
            PlatformError error = PlatformError.fromCode(ctx, -1004);
            notifyResultTo(params.build(), error, params.listener);
        }
    }

    protected void showFailure(Context context, ShareRequestParams params)
    {
        // Writes the default back into the params, so a later failure with the same params reuses
        // that text.
        if (TextUtils.isEmpty(params.errorMessage)) {
            params.errorMessage = context.getString(titleResId);
        }
        // With showToast on (the default), the listener is never called; only with it off does the
        // listener get error -1006.
        if (params.showToast) {
            Toast.makeText(context, params.errorMessage, Toast.LENGTH_SHORT).show();
        } else {
            notifyResultTo(
                    params.build(),
                    new PlatformError(-1006, params.errorMessage),
                    params.listener);
        }
    }

    /**
     * The type parameters let Builder setters return the concrete builder type; the bounds are
     * raw, so the casts in Builder are unchecked.
     */
    public static abstract class ShareRequestParams<
            TParams extends ShareRequestParams, TBuilder extends ShareRequestParams.Builder> extends RequestParams
    {
        protected boolean showToast = true;
        protected String errorMessage;
        /**
         * False skips the availability check; the share then fails only when no app takes the
         * intent.
         */
        protected boolean checkInstalled = true;
        public String filePath;
        public String text;
        public String subject;

        /**
         * A share needs no sign-in: these handlers report isAuthorized false.
         */
        protected ShareRequestParams() {
            requireLogin = false;
        }

        /**
         * 参数规范化
         */
        protected void prepare() { }

        /**
         * 判断当前请求是否就绪（可以正确执行）
         */
        protected abstract boolean isValid();

        /**
         * Wraps the single params instance passed in by the subclass; setters mutate it in place
         * and build returns that same object, so one builder yields one request.
         */
        public static abstract class Builder<
                TParams extends ShareRequestParams, TBuilder extends Builder>
        {
            protected TParams params;

            protected Builder(TParams params)
            {
                this.params = params;
            }

            public TBuilder setShowToast(boolean showToast)
            {
                params.showToast = showToast;
                // Unchecked cast that holds only when the subclass declares itself as TBuilder.
                return (TBuilder) this;
            }

            public TBuilder setErrorMessage(String errorMessage)
            {
                params.errorMessage = errorMessage;
                return (TBuilder) this;
            }

            public TParams build()
            {
                return params;
            }
        }
    }
}
