/*
 * Fetches an upload policy token for an MtUploadBean and hands it to a TokenCallback. requestToken
 * first consumes any token saved in SharedPreferences. Otherwise it fills in defaults, signs the
 * five request values with SigEntity, and enqueues a request with query parameters and an
 * Access-Token header on HttpClient, using token timeouts from the global config. The response is
 * classified by isResultSuccess and parsed with the shared Gson instance. Every outcome, including
 * a cache hit, reaches the caller through notifyCallback on the main thread, and cacheToken stores
 * tokens under the same TokenKeyUtil key that getCachedToken reads and deletes.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.mtuploader.MtUploadService;
import com.renvozo.mtuploader.bean.MtTokenBean;
import com.renvozo.mtuploader.bean.MtUploadBean;
import com.renvozo.mtuploader.bean.MtUploadRequestTokenBean;
import com.renvozo.secret.SigEntity;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MtTokenUtil {

    /**
     * Selects the staging policy server instead of the production one, but only when the caller
     * supplies no request server of its own.
     */
    private static boolean isTestEnv = false;
    private static Gson gson = new Gson();
    /**
     * A successful policy response is a JSON array, and a generic List type can't be passed to
     * Gson as a plain class, so this type token is needed.
     */
    private static Type tokenListType = new TypeToken<List<MtTokenBean>>() {
    }.getType();

    public static void setTestEnvironment(boolean isTest) {
        isTestEnv = isTest;
    }

    public static void requestToken(MtUploadBean uploadBean, MtUploadRequestTokenBean requestTokenBean, final TokenCallback c) {
        String uploadKey = uploadBean.getUploadKey();
        String access_token = uploadBean.getAccessToken();
        String filePath = uploadBean.getFile();
        String fileType = uploadBean.getFileType();
        String suffix = uploadBean.getSuffix();

        // Reading the cache also deletes the entry, so a cached token is used at most once; a
        // missing or empty entry falls through to a network request.
        String savedToken = getCachedToken(uploadBean);
        if (!TextUtils.isEmpty(savedToken)) {
            MtLogger.info("MtTokenUtil", "get cache token successful");
            // Cached tokens were written as Gson JSON by cacheToken, so they are deserialized here
            // and reported with the success code -1.
            notifyCallback(c, -1, null, gson.fromJson(savedToken, MtTokenBean.class));
        } else {
            // Example: with no fileType and file "/sdcard/a.MP4", getMediaType returns "video",
            // and that value is what gets signed and sent as type.
            if (TextUtils.isEmpty(fileType)) {
                fileType = getMediaType(filePath);
                MtLogger.info("MtTokenUtil", "file type not set, sdk auto read. fileType:" + fileType);
            } else {
                MtLogger.info("MtTokenUtil", "fileType:" + fileType);
            }

            // Null access token and suffix become empty strings, so signing and the request both
            // see an empty value rather than null.
            if (access_token == null) {
                access_token = "";
            }
            if (suffix == null) {
                suffix = "";
            }
            // A missing uploadKey is only logged; the request still goes out with it.
            if (TextUtils.isEmpty(uploadKey)) {
                MtLogger.warn("MtTokenUtil", "uploadKey is null");
            }

            // The signature is computed over these five values in this order, and each one is also
            // sent below. Count is fixed at "1", so a single token is requested, and the access
            // token goes out as a header.
            String[] params = new String[]{uploadKey, fileType, "1", access_token, suffix};
            for (String param : params) {
                // The reference comparison masks the access token in the log; every other value is
                // logged as is.
                MtLogger.info("MtTokenUtil", "params:" + (param == access_token ? "***" : param));
            }

            SigEntity sigEntity = SigEntity.generatorSig("upload/policy", params, "YOUR_SIG_APP_ID");

            HttpRequest request = new HttpRequest();
            String requestServer = requestTokenBean != null ? requestTokenBean.getRequestServer() : null;
            MtLogger.info("MtTokenUtil", "requestTokenBean custom made requestUrl:" + requestServer);
            if (TextUtils.isEmpty(requestServer)) {
                if (isTestEnv) {
                    requestServer = "http://staging-policy.example/";
                } else {
                    requestServer = "https://policy-server.example/";
                }
            }
            if (!requestServer.endsWith("/")) {
                requestServer += "/";
            }
            final String requestUrl = requestServer + "upload/policy";
            MtLogger.info("MtTokenUtil", "get token requestUrl:" + requestUrl);
            request.setUrl(requestUrl);
            request.addQueryParam("app", uploadKey);
            request.addQueryParam("type", fileType);
            request.addQueryParam("count", "1");
            request.addHeader("Access-Token", access_token);
            request.addQueryParam("sig", sigEntity.sig);
            request.addQueryParam("sigTime", sigEntity.sigTime);
            request.addQueryParam("sigVersion", sigEntity.sigVersion);
            request.addQueryParam("suffix", suffix);

            //配置超时
            HttpConfig httpConfig = new HttpConfig();
            httpConfig.setConnectTimeout(MtUploadService.getGlobalConfig().getTokenConnectTimeOut());
            httpConfig.setReadTimeout(MtUploadService.getGlobalConfig().getTokenSocketReadTimeOut());
            httpConfig.setWriteTimeout(MtUploadService.getGlobalConfig().getTokenSocketWriteTimeOut());

            MtLogger.info("MtTokenUtil", "getToken connect_time_out:" + httpConfig.getConnectTimeout());
            MtLogger.info("MtTokenUtil", "getToken read_time_out:" + httpConfig.getReadTimeout());
            MtLogger.info("MtTokenUtil", "getToken write_time_out:" + httpConfig.getWriteTimeout());

            // Every branch of both callbacks reports through notifyCallback, so the TokenCallback
            // runs on the main looper whatever thread HttpClient uses.
            HttpClient.getInstance().enqueue(request, new StringDownloadTask() {
                @Override
                public void onSuccess(int statusCode, Map<String, List<String>> headers, String text) {
                    MtLogger.info("MtTokenUtil", "onResponse:" + statusCode);
                    // The status code is only logged; success is judged from the body alone.
                    boolean isSuccess = isResultSuccess(text);
                    if (isSuccess) {
                        MtLogger.info("MtTokenUtil", "get new token isResultSuccess");
                        List<MtTokenBean> tokenBeanList = null;
                        try {
                            tokenBeanList = gson.fromJson(text, tokenListType);
                        } catch (Exception e) {
                            MtLogger.info("MtTokenUtil", "token response format is not correct");
                            notifyCallback(c, -102, "token response format is not correct", null);
                            return;
                        }
                        // Only the first token is used, matching count=1. An empty or null list
                        // still reports -1, but with a message and a null token, so callers must
                        // check the token.
                        if (tokenBeanList != null && !tokenBeanList.isEmpty()) {
                            MtLogger.info("MtTokenUtil", "get new token successful");
                            MtTokenBean tokenBean = tokenBeanList.get(0);
                            notifyCallback(c, -1, null, tokenBean);
                        } else {
                            MtLogger.info("MtTokenUtil", "get new token tokenBeanList is empty");
                            notifyCallback(c, -1, "token response format is not correct", null);
                        }
                    } else {
                        MtLogger.info("MtTokenUtil", "get new token result failed");
                        // A failure body must carry both err_code and err_msg; if either is
                        // missing or can't be read as the expected type, the result falls back to
                        // code 2.
                        try {
                            JSONObject jsonObject = new JSONObject(text);
                            int errCode = jsonObject.getInt("err_code");
                            String errMsg = jsonObject.getString("err_msg");
                            notifyCallback(c, errCode, errMsg, null);
                        } catch (JSONException e) {
                            MtLogger.error("MtTokenUtil", e);
                            notifyCallback(c, 2, "token response format is not correct", null);
                        }
                    }
                }

                @Override
                public void onTaskError(HttpRequest request, Exception e) {
                    MtLogger.info("MtTokenUtil", "getToken onException");
                    MtLogger.error("MtTokenUtil", e);
                    // Transport errors report code 0 with no message and no token.
                    notifyCallback(c, 0, null, null);
                }
            }, httpConfig);
        }
    }

    /**
     * Classifies by the lowercased path ending: "clip.MOV" gives "video" and "song.mp3" gives
     * "audio", while anything else, including a path with no extension, gives "photo". The path
     * must not be null.
     */
    public static String getMediaType(String path) {
        String lowerPath = path.toLowerCase();
        if (lowerPath.endsWith("mp4") || lowerPath.endsWith("mov") || lowerPath.endsWith("3gp")) {
            return "video";
        } else if (lowerPath.endsWith("mp3")) {
            return "audio";
        } else {
            return "photo";
        }
    }

    /**
     * A body counts as a failure only when it parses as a JSON object with an err_code field. The
     * JSON array of a success response makes JSONObject throw, which leaves success true, as does
     * any other unparseable text.
     */
    private static boolean isResultSuccess(String result) {
        boolean success = true;
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("err_code")) {
                success = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Posting to a main-looper Handler means the callback runs later on the main thread, never
     * inside requestToken or the HTTP callback itself.
     */
    private static void notifyCallback(final TokenCallback c, final int code, final String msg, final MtTokenBean token) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                c.onResult(code, msg, token);
            }
        });
    }

    public interface TokenCallback {
        /**
         * @param code -1 on a successful response, 0 when the request failed,
         *             2 or -102 when the response was malformed, otherwise the server's err_code
         */
        void onResult(int code, String msg, MtTokenBean tokenBean);
    }

    /**
     * Returns the stored JSON and removes it in the same call, so a second call for the same
     * upload returns null; a null or empty key skips the lookup.
     */
    public static String getCachedToken(MtUploadBean uploadInfo) {
        String cachedToken = null;
        String tokenKey = buildTokenKey(uploadInfo);
        if (!TextUtils.isEmpty(tokenKey)) {
            cachedToken = getTokenPrefs().getString(tokenKey, null);
            if (!TextUtils.isEmpty(cachedToken)) {
                getTokenPrefs().edit().remove(tokenKey).apply();
            }
        }
        return cachedToken;
    }

    static void cacheToken(MtUploadBean uploadInfo, MtTokenBean tokenBean) {
        saveToken(uploadInfo, gson.toJson(tokenBean));
    }

    /**
     * Nothing is stored for a null upload or empty JSON; a later save under the same key
     * overwrites the earlier token.
     */
    private static void saveToken(MtUploadBean uploadInfo, String tokenJson) {
        if (uploadInfo != null && !TextUtils.isEmpty(tokenJson)) {
            String tokenKey = buildTokenKey(uploadInfo);
            getTokenPrefs().edit().putString(tokenKey, tokenJson).apply();
        }
    }

    private static SharedPreferences getTokenPrefs() {
        return PrefsUtils.getPreferences("tokenSp");
    }

    private static String buildTokenKey(MtUploadBean uploadInfo) {
        return TokenKeyUtil.buildKey(uploadInfo);
    }
}
