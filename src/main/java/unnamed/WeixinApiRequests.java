/*
 * Builds the form parameters for two Weixin OAuth HTTP calls and hands them, with the caller's
 * callback, to the shared task executor.
 */
package unnamed;

import com.renvozo.libmtsns.Weixin.PlatformWeixin;

import java.util.HashMap;

public class WeixinApiRequests
{

    /**
     * Exchanges an authorization code for an access token; always goes through executeAsync, so
     * the outcome arrives only via callback.
     */
    public static void requestAccessToken(String appId, String appSecret, String code,
                                          TransferCallback callback)
    {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appid", appId);
        params.put("secret", appSecret);
        params.put("code", code);
        params.put("grant_type", "authorization_code");

        HttpParam httpParam = new HttpParam("https://api.weixin.qq.com/sns/oauth2/access_token", params);
        TaskExecutorHolder.getInstance().executeAsync(callback, httpParam);
    }

    public static void requestUserInfo(String token, String uid, PlatformWeixin.UserInfoRequest params,
                                       TransferCallback callback)
    {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("access_token", token);
        param.put("openid", uid);

        HttpParam httpParam = new HttpParam("https://api.weixin.qq.com/sns/userinfo", param);
        // checkCache selects execute over executeAsync; params must be non-null or this throws
        // NullPointerException before any request.
        if (params.checkCache)
        {
            TaskExecutorHolder.getInstance().execute(callback, httpParam);
        } else
        {
            TaskExecutorHolder.getInstance().executeAsync(callback, httpParam);
        }
    }
}
