package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.utils.Utils;

/**
 * Opens the Android system schemes a page links to (tel:, sms:, smsto:, mailto:) with the apps that
 * serve them, and any other URL with ACTION_VIEW.
 */
public class AndroidSchemeExecutor {

    private static final String TAG = "AndroidSchemeExecutor";

    /**
     * @return true when the URL is one of the system schemes, which is then handed on
     */
    public static boolean execute(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // ACTION_DIAL only opens the dialer with the number, so no call is placed without the
        // user's tap.
        if ("tel".equalsIgnoreCase(scheme)) {
            start(context, new Intent(Intent.ACTION_DIAL, uri));
            return true;
        }
        if ("sms".equalsIgnoreCase(scheme) || "smsto".equalsIgnoreCase(scheme)
                || "mailto".equalsIgnoreCase(scheme)) {
            start(context, new Intent(Intent.ACTION_SENDTO, uri));
            return true;
        }
        // Other schemes, http included, start nothing here and return false.
        return false;
    }

    /**
     * Does nothing on a null context or an empty URL.
     */
    public static void executeActionView(Context context, String url) {
        if (context != null && !TextUtils.isEmpty(url)) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private static void start(Context context, Intent intent) {
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With no app for the intent, startActivity throws; the error is logged and not raised.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Utils.w(TAG, "no app for " + intent.getData() + ": " + e);
        }
    }
}
