/*
 * Drives ShareLauncher.share under Robolectric with fake installed packages and records what the
 * listener hears in the results list. A plain app share is checked through the ACTION_SEND intent
 * it starts. The WeChat share is checked through the intent its SDK starts and the later answer
 * delivered to WXEntryActivity. The Facebook share is checked through its SDK dialog request and
 * the activity result fed back through PlatformHandlerRegistry. Each test gets a fresh
 * TestActivity and a shadow package manager to install packages into before sharing.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.renvozo.libmtsns.Facebook.PlatformFacebookConfig;
import com.renvozo.libmtsns.framwork.i.PlatformConfig;
import com.renvozo.partynow.app.TestActivity;
import com.renvozo.partynow.framework.model.bean.ShareBean;
import com.renvozo.partynow.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.PlatformHandlerRegistry;
import unnamed.ShareLauncher;

/**
 * ShareLauncher hands a ShareBean to the platform's handler: a video file to an installed app by
 * ACTION_SEND, a link page to WeChat through its SDK, and nothing to an app that is not there.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLauncherTest {
    /**
     * A success is stored as the word success and a failure as its error text, so one list shows
     * both the order and the outcome of callbacks.
     */
    private final List<String> results = new ArrayList<>();
    private final ShareLauncher.ShareListener listener = new ShareLauncher.ShareListener() {
        @Override
        public void onShareSuccess() {
            results.add("success");
        }

        @Override
        public void onShareFailed(String error) {
            results.add(error);
        }
    };
    private TestActivity activity;
    private ShadowPackageManager packageManager;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        packageManager = shadowOf(activity.getPackageManager());
    }

    @Test
    public void sharesTheVideoFileToAnInstalledAppBySend() throws Exception {
        install("com.google.android.youtube", null);
        ComponentName upload = new ComponentName("com.google.android.youtube", "com.google.android.youtube.UploadActivity");
        packageManager.addActivityIfNotPresent(upload);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("video/*");
        packageManager.addIntentFilterForActivity(upload, filter);
        File video = file("clip.mp4");

        ShareBean bean = new ShareBean();
        bean.setPlatform(10);
        bean.setVideoPath(video.getPath());
        bean.setTitle("My clip");
        ShareLauncher.share(activity, bean, listener);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.google.android.youtube", sent.getPackage());
        assertEquals("video/*", sent.getType());
        // The file lies under shared storage, so the provider maps it to its external root and the
        // path after external/ repeats DCIM/Camera/clip.mp4.
        assertEquals(Uri.parse("content://com.renvozo.partynow.fileProvider/external/DCIM/Camera/clip.mp4"),
                sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open the content URI.
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("My clip", sent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(List.of("success"), results);
    }

    @Test
    public void anAppThatIsNotInstalledGetsNothing() throws Exception {
        ShareBean bean = new ShareBean();
        // No package is installed for this platform, so share reports ERROR_APP_NOT_INSTALLED and
        // starts no activity.
        bean.setPlatform(121);
        bean.setVideoPath(file("clip.mp4").getPath());
        ShareLauncher.share(activity, bean, listener);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of(ShareLauncher.ERROR_APP_NOT_INSTALLED), results);
    }

    @Test
    public void sharesALinkPageThroughTheWeChatSdkAndHearsItsAnswer() {
        Bundle sdk = new Bundle();
        // The fake WeChat package carries its SDK version in meta-data under this key, for the
        // SDK's install and version checks.
        sdk.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        install("com.tencent.mm", sdk);

        ShareBean bean = new ShareBean();
        bean.setPlatform(2);
        bean.setTitle("Party");
        bean.setContent("Watch this");
        bean.setUrl("https://page.example/v/1");
        ShareLauncher.share(activity, bean, listener);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("https://page.example/v/1", sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        // Nothing is reported yet, because success waits for WeChat's answer rather than for the
        // launch.
        assertEquals(List.of(), results);

        // WeChat opens the app's entry screen with its answer.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        // An errCode of 0 marks the response as a success; the transaction string is passed as
        // given.
        resp.transaction = "friend_webpage1";
        entry.onResp(resp);
        // The result reaches the listener through the main looper, so the looper is idled before
        // results is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(List.of("success"), results);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWeChatPageCarriesItsCoverAsTheThumbnail() throws Exception {
        Bundle sdk = new Bundle();
        sdk.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        install("com.tencent.mm", sdk);
        File cover = new File(activity.getFilesDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ShareBean bean = new ShareBean();
        bean.setPlatform(2);
        bean.setTitle("Party");
        bean.setUrl("https://page.example/v/1");
        bean.setCoverPath(cover.getPath());
        ShareLauncher.share(activity, bean, listener);

        byte[] thumb = shadowOf(activity).getNextStartedActivity().getByteArrayExtra("_wxobject_thumbdata");
        Bitmap decoded = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        // The cover fits the config's thumbnail size (20).
        assertEquals(11, decoded.getWidth());
        // Scaling a 720 by 1280 cover so that its height is 20 gives a width of 720 * 20 / 1280 =
        // 11.25, kept as 11.
        assertEquals(20, decoded.getHeight());
    }

    @Test
    public void facebookSetsUpItsSdkWithTheConfigsKeyAndReachesTheShareDialog() {
        install("com.facebook.katana", null).versionCode = 2802759;
        ShareBean bean = new ShareBean();
        bean.setPlatform(9);
        bean.setUrl("https://page.example/v/1");

        // The empty key of ShareSDK.xml: the SDK can't be set up, and the share fails.
        ShareLauncher.share(activity, bean, listener);
        // With an empty key, the failure text says the app is not installed even though the
        // package is present.
        assertEquals(List.of("Facebook is not installed"), results);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The app's own key: the share dialog makes its request (no genuine Facebook app here).
        // The SDK's own traffic (app settings, app events) stays off.
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        // Tasks handed to the SDK's executor are dropped, so its background work never runs in the
        // test.
        FacebookSdk.setExecutor(task -> { });
        PlatformConfig config = PlatformHandlerRegistry.getPlatformConfig(activity, PlatformFacebookConfig.class);
        config.setAppKey("1234567890");
        // The key is set back to empty in finally because the config comes from the shared
        // registry, and another test expects the empty key of ShareSDK.xml.
        try {
            ShareLauncher.share(activity, bean, listener);
        } finally {
            config.setAppKey("");
        }
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), request.requestCode);

        // The dialog comes back done: the share is reported as made.
        results.clear();
        Bundle posted = new Bundle();
        posted.putString("completionGesture", "post");
        // The copied intent keeps the request's extras, and the result arguments add
        // completionGesture set to post, which the handler reports as a finished share.
        Intent done = new Intent(request.intent).putExtra("com.facebook.platform.protocol.RESULT_ARGS", posted);
        // Feeding the result through the registry rather than the activity lets the handler that
        // claims the Share request code report to the listener.
        PlatformHandlerRegistry.dispatchActivityResult(request.requestCode, Activity.RESULT_OK, done);
        assertEquals(List.of("success"), results);
    }

    /**
     * Installs a minimal enabled package, with optional meta-data, and returns its PackageInfo so
     * that a test can set more fields such as versionCode.
     */
    private PackageInfo install(String packageName, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        info.applicationInfo.metaData = metaData;
        packageManager.installPackage(info);
        return info;
    }

    /**
     * A file where the app saves its videos: DCIM/Camera in the shared storage. FileProvider keeps
     * the roots it first read, and each test has a storage folder of its own.
     */
    private File file(String name) throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }
}
