/*
 * Builds Weibo HTTP API requests and hands them, with the caller's callback, to the shared task
 * executor. Each method puts the token and request fields into either a parameter map or the URL
 * query, wraps them in an HttpParam, and picks execute or executeAsync from one boolean.
 * queryFriendship and createFriendship read the token, and for queryFriendship the user id, from
 * WeiboSessionStore instead of taking them as arguments.
 */
package unnamed;

import android.content.Context;

import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

public class SinaWeiboApi
{
    // 注销
    public static void revokeAuthorization(String token, PlatformSinaWeibo.LogoutRequest request, TransferCallback callback)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", token);

        final HttpParam httpParam = new HttpParam("https://api.weibo.com/oauth2/revokeoauth2", params);
        // forceLogout true selects execute, otherwise executeAsync.
        if (request.forceLogout)
        {
            TaskExecutorHolder.getInstance().execute(callback, httpParam);
        }
        else {
            TaskExecutorHolder.getInstance().executeAsync(callback, httpParam);
        }
    }

    // 上传图片和文本
    public static void uploadStatus(String token, PlatformSinaWeibo.ShareStatusRequest request, TransferCallback callback)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", token);
        // The status text comes from request.description, and the uploaded picture file from the
        // path held in request.title.
        params.put("status", request.description);
        params.put("pic", new File(request.title));

        // Coordinates are sent only when both are set; one alone sends neither.
        if (request.latitude != null && request.longitude != null)
        {
            params.put("lat", request.latitude);
            params.put("long", request.longitude);
        }

        final HttpParam httpParam = new HttpParam("https://upload.api.weibo.com/2/statuses/upload.json", params);
        // async being true selects executeAsync, and false selects execute.
        if (!request.async)
        {
            TaskExecutorHolder.getInstance().execute(callback, httpParam);
        }
        else
        {
            TaskExecutorHolder.getInstance().executeAsync(callback, httpParam);
        }
    }

    public static void searchAtUsers(String token, PlatformSinaWeibo.FriendsRequest request, TransferCallback callback)
    {
        // Only the search text is URL-encoded, with the platform default charset; the token goes
        // in as is, and count, type and range are fixed.
        String url = "https://api.weibo.com/2/search/suggestions/at_users.json?access_token=" + token
                + "&q=" + URLEncoder.encode(request.screenName)
                + "&count=50&type=0&range=2";

        final HttpParam httpParam = new HttpParam(url, null);
        // hasMore true selects execute, otherwise executeAsync.
        if (request.hasMore)
        {
            TaskExecutorHolder.getInstance().execute(callback, httpParam);
        }
        else
        {
            TaskExecutorHolder.getInstance().executeAsync(callback, httpParam);
        }
    }

    public static void queryFriendship(Context context, PlatformSinaWeibo.FriendshipRequest request, TransferCallback callback)
    {
        String token = WeiboSessionStore.readToken(context);
        String mUid = WeiboSessionStore.readUid(context);

        // request.targetUserId is sent as source_id and the stored uid as target_id.
        String url = "https://api.weibo.com/2/friendships/show.json?access_token=" + token
                + "&source_id=" + request.targetUserId
                + "&target_id=" + mUid;
        final HttpParam httpParam = new HttpParam(url, null);
        // isFollowing true selects execute, otherwise executeAsync.
        if (request.isFollowing)
        {
            TaskExecutorHolder.getInstance().execute(callback, httpParam);
        }
        else
        {
            TaskExecutorHolder.getInstance().executeAsync(callback, httpParam);
        }
    }

    public static void createFriendship(Context context, PlatformSinaWeibo.FollowRequest request, TransferCallback callback)
    {
        String token = WeiboSessionStore.readToken(context);

        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", token);
        params.put("uid", request.userId);

        final HttpParam httpParam = new HttpParam("https://api.weibo.com/2/friendships/create.json", params);
        // isFollowed true selects execute, otherwise executeAsync.
        if (request.isFollowed)
        {
            TaskExecutorHolder.getInstance().execute(callback, httpParam);
        }
        else
        {
            TaskExecutorHolder.getInstance().executeAsync(callback, httpParam);
        }
    }

    public static void queryUserInfo(String token, String uid, boolean sync, TransferCallback callback)
    {
        // Here the choice comes from the sync argument rather than a request field: true runs
        // execute, false executeAsync.
        String url = "https://api.weibo.com/2/users/show.json?access_token=" + token + "&uid=" + uid;

        final HttpParam httpParam = new HttpParam(url, null);
        if (sync)
        {
            TaskExecutorHolder.getInstance().execute(callback, httpParam);
        }
        else
        {
            TaskExecutorHolder.getInstance().executeAsync(callback, httpParam);
        }
    }
}
