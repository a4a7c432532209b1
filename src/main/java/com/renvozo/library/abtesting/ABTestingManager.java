package com.renvozo.library.abtesting;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AesCipher;
import unnamed.HexUtils;
import unnamed.HttpClient2;
import unnamed.HttpClientFactory;
import unnamed.Logger3;
import unnamed.StringUtil;
import unnamed.TaskExecutor2;
import unnamed.TeemoContext;

/**
 * The AB test codes the server allots this device: requested from TeemoContext's AB URL, kept in
 * the analytics prefs, sent with every event (ab_codes) and broadcast to the app. Request and
 * reply are JSON sealed with AES under the app's AB key (hex); the request starts with the key's
 * version byte.
 */
public final class ABTestingManager {
    /**
     * Receivers register for this action. The codes arrive in EXTRA_AB_CODES.
     */
    public static final String ACTION_ABTESTING_CODE = "com.renvozo.library.abtesting.ACTION_ABTESTING_CODE";
    public static final String EXTRA_AB_CODES = "ab_codes";
    private static final String PREFS_KEY = "ABTestingCodes";
    private static final String TAG = "ABTestingManager";

    /**
     * Requests codes in the background unless some are already allotted.
     */
    public static void requestABTestingCode(Context context) {
        requestABTestingCode(context, false, false);
    }

    /**
     * force requests even when codes are allotted; sync runs the request on the calling thread.
     */
    public static void requestABTestingCode(final Context context, boolean sync, final boolean force) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, so a queued request skips the fetch if codes were
                // stored in the meantime.
                if (force || getCodes() == null) {
                    fetchCodes(context);
                }
            }
        };
        if (sync) {
            // Runs on the caller's thread, including the HTTP post.
            request.run();
        } else {
            TaskExecutor2.getInstance().execute(request);
        }
    }

    /**
     * Broadcasts the allotted codes as a JSON array (extra ab_codes, null when none yet).
     */
    public static void broadcastABTestingCode(Context context) {
        // setPackage keeps the broadcast inside this app.
        Intent intent = new Intent(ACTION_ABTESTING_CODE).setPackage(context.getPackageName());
        context.sendBroadcast(intent.putExtra(EXTRA_AB_CODES, getCodes()));
    }

    private static String getCodes() {
        // Null means no codes have been stored yet. Otherwise the value is a JSON array string.
        return TeemoContext.getInstance().getPrefs().getPrefs().getString(PREFS_KEY, null);
    }

    private static void fetchCodes(Context context) {
        TeemoContext teemo = TeemoContext.getInstance();
        String url = teemo.getAbUrl();
        try {
            // The AB key is configured as hex and turned into raw AES key bytes.
            byte[] key = HexUtils.hexToBytes(teemo.getAbAesKey());
            JSONObject request = new JSONObject().put("app_key", teemo.getAppKey())
                    .put("gid", teemo.getProviderFactory().create(teemo, false).getName());
            byte[] sealed = AesCipher.encrypt(key, request.toString().getBytes("UTF-8"));
            // The version byte goes in front of the sealed JSON. Example: 48 sealed bytes make a
            // 49-byte body.
            byte[] body = new byte[sealed.length + 1];
            body[0] = teemo.getAbAesVersion();
            System.arraycopy(sealed, 0, body, 1, sealed.length);
            HttpClient2.Response2 response = HttpClientFactory.createForUrl(url).post(url, body);
            // A missing body counts as a failed request, and the HTTP code is logged.
            byte[] reply = response.getBody() != null ? AesCipher.decrypt(key, response.getBody()) : null;
            if (reply == null) {
                Logger3.error(TAG, "AB request failed, http code:" + response.getCode());
                return;
            }
            // The decrypted reply must be an object holding the array "ab_codes"; anything else
            // throws and is logged below.
            JSONArray codes = new JSONObject(new String(reply, "UTF-8")).getJSONArray("ab_codes");
            // apply() writes in the background. getCodes() already sees the new value in this
            // process.
            teemo.getPrefs().getPrefs().edit().putString(PREFS_KEY, codes.toString()).apply();
            // Puts the codes on the common fields sent with events.
            StringUtil.putCommonField("ab", codes.toString());
            broadcastABTestingCode(context);
        } catch (Exception e) {
            Logger3.error(TAG, "AB request failed:" + e);
        }
    }
}
