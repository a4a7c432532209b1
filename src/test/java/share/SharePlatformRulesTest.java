/*
 * Checks two registry rules under Robolectric. SnsXmlParser builds one config object for each
 * platform listed in ShareSDK.xml, in file order, and PlatformHandlerRegistry gives related
 * handlers the same config. The file also follows a Weibo request that waits for sign-in, from
 * handleRequest through dispatchActivityResult to the listener and the stored session.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.renvozo.libmtsns.Facebook.PlatformFacebookConfig;
import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;
import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeiboConfig;
import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.Twitter.PlatformTwitterConfig;
import com.renvozo.libmtsns.Weixin.PlatformWeixinConfig;
import com.renvozo.libmtsns.framwork.i.PlatformConfig;
import com.renvozo.libmtsns.framwork.util.SnsXmlParser;
import com.renvozo.partynow.app.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlatformError;
import unnamed.PlatformHandler;
import unnamed.PlatformHandlerRegistry;
import unnamed.PlatformListener;
import unnamed.WeiboSessionStore;

/**
 * The rules the platforms rest on: their configs come from assets/ShareSDK.xml by reflection and
 * are matched to a handler by package; an activity result reaches the handler that claims its
 * request code.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePlatformRulesTest {

    @Test
    public void configsAreBuiltFromShareSdkXmlAndMatchedByPackage() {
        Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        List<Class<?>> classes = new ArrayList<>();
        for (PlatformConfig config : SnsXmlParser.parseConfigs(activity)) {
            classes.add(config.getClass());
        }
        assertEquals(List.of(PlatformWeixinConfig.class, PlatformSinaWeiboConfig.class,
                PlatformFacebookConfig.class, PlatformTwitterConfig.class), classes);

        // The SSO share handler lives beside the Weibo handler and shares its config.
        PlatformConfig config = PlatformHandlerRegistry.getPlatformConfig(activity, PlatformWeiboSSOShare.class);
        // This uses assertSame, not equals, because the registry hands both handler classes one
        // shared instance.
        assertSame(config, PlatformHandlerRegistry.getPlatformConfig(activity, PlatformSinaWeibo.class));
        // The key in ShareSDK.xml is empty, and a test that sets a key puts it back.
        assertEquals("", config.getAppKey());
    }

    @Test
    public void theWeiboSignInAnswerReachesTheHandlerThroughTheRegistry() {
        Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        final List<Integer> results = new ArrayList<>();
        PlatformHandler weibo = PlatformHandlerRegistry.getHandler(activity, PlatformSinaWeibo.class);
        weibo.setListener(new PlatformListener() {
            @Override
            public void onResult(PlatformHandler handler, int code, PlatformError error, Object... datas) {
                results.add(code);
                results.add(error.getCode());
            }
        });
        // A request that needs a sign-in waits for it; the Weibo app's sign-in screen answers.
        PlatformHandler.RequestParams request = new PlatformHandler.RequestParams() {
            @Override
            protected int build() {
                return 1;
            }
        };
        // With waitForLogin set, handleRequest holds the request until the sign-in result comes
        // back.
        request.waitForLogin = true;
        weibo.handleRequest(request);

        Intent answer = new Intent();
        answer.putExtra("access_token", "t0k3n");
        answer.putExtra("expires_in", "3600");
        answer.putExtra("uid", "42");
        // The registry passes the result to the handler that claims request code 32973, here the
        // Weibo handler, which saves the token, the expiry and the uid.
        PlatformHandlerRegistry.dispatchActivityResult(32973, Activity.RESULT_OK, answer);

        // After the sign-in completes, the listener gets the code 0x10001 with an error code of 0.
        assertEquals(List.of(0x10001, 0), results);
        // The session is stored against the activity's context, so WeiboSessionStore reads it back
        // with uid 42.
        assertTrue(WeiboSessionStore.hasValidSession(activity));
        assertEquals("42", WeiboSessionStore.readUid(activity));
    }
}
