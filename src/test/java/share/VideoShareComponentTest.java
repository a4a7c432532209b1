/*
 * Tests VideoShareComponent under Robolectric by opening it on a TestActivity with a recording
 * bridge, reading its channel list and clicking channels. The channel names depend on the locale
 * qualifiers. A WhatsApp share goes through a file-choice dialog to an ACTION_SEND intent with a
 * content URI, and a Meipai app signed with another key is refused with a toast. Bridge calls are
 * recorded in order in bridgeCalls, so each test can check what the component asked of the screen.
 */
package share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renvozo.partynow.app.TestActivity;
import com.renvozo.partynow.framework.modularprotocol.bridge.IVideoSaveBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.BaseViewHolder;
import unnamed.PathUtils;
import unnamed.R;
import unnamed.VideoShareComponent;

/**
 * The share panel of the edit-finish screen: its channels come from the language's arrays, and a
 * channel shares the finished video.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoShareComponentTest {
    private final List<String> bridgeCalls = new ArrayList<>();
    private TestActivity activity;
    private VideoShareComponent component;

    /**
     * Builds a fresh activity and component for each test that calls it; the activity is set
     * before initialize runs.
     */
    private void open() {
        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        component = new VideoShareComponent(new Bridge());
        component.setActivity(activity);
        component.initialize();
    }

    @Test
    public void englishChannels() {
        open();
        assertEquals(List.of("Instagram", "Facebook", "YouTube", "Twitter", "WhatsApp", "Text Message", "Email"), channelNames());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseChannels() {
        open();
        assertEquals(List.of("Meipai", "WeChat", "Moments", "Weibo"), channelNames());
    }

    @Test
    public void whatsAppSharesTheVideoFileChosenInItsDialog() throws Exception {
        open();
        install("com.whatsapp");
        // Shared storage is reported as mounted before the video path is chosen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = file("final.mp4");
        component.setVideoInfo(video.getPath(), file("final.jpg").getPath(), 720, 1280, 8000);
        activity.setContentView(component.getShareChannelView());

        // Index 4 is WhatsApp in the English list of Instagram, Facebook, YouTube, Twitter and
        // WhatsApp.
        channel(4).itemView.performClick();
        // The click's dialog appears through the main looper, and idling it lets the choice view
        // be found.
        shadowOf(activity.getMainLooper()).idle();
        activity.findViewById(R.id.community_share_choice_file_tv).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video sits under the app's external files, so the provider's external_files root
        // maps it to video_save/final.mp4.
        assertEquals(Uri.parse("content://com.renvozo.partynow.fileProvider/external_files/video_save/final.mp4"), stream);
        // The receiving app reads the whole video through the content URI.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        // What the platform does with an intent that leaves the app: file URIs are refused at
        // target SDK 24 and up.
        StrictMode.enableDeathOnFileUriExposure();
        try {
            // Both calls throw if the intent still carries a file URI, so passing them shows that
            // the share uses only the content URI.
            sent.migrateExtraStreamToClipData(activity);
            sent.prepareToLeaveProcess(activity);
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        // The progress dialog is hidden but not shown in the recorded calls, and neither
        // startVideo nor toast appears.
        assertEquals(List.of("hideShareChannelsRV", "pauseVideo", "hideShareProgressDialog"), bridgeCalls);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void meipaiOfAnotherSignatureIsRefusedAsNotInstalled() throws Exception {
        open();
        // The Meipai SDK takes only the genuine app: this one is signed with another key.
        install("com.renvozo.meipaimv").signatures = new Signature[]{new Signature("0123456789abcdef")};
        component.setVideoInfo(file("final.mp4").getPath(), file("final.jpg").getPath(), 720, 1280, 8000);
        activity.setContentView(component.getShareChannelView());

        // Index 0 in the Chinese list is Meipai.
        channel(0).itemView.performClick();

        // The message comes through Toast and not the bridge's toast, since bridgeCalls stays
        // empty.
        assertEquals("Meipai is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of(), bridgeCalls);
    }

    /**
     * Installs an enabled package with no signatures set; the return value lets a test add them.
     */
    private PackageInfo install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(activity.getPackageManager()).installPackage(info);
        return info;
    }

    private List<String> channelNames() {
        // Names are read by binding a holder for each position, since the RecyclerView here is not
        // laid out.
        RecyclerView channels = (RecyclerView) component.getShareChannelView().findViewById(R.id.community_share_channel_rv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < channels.getAdapter().getItemCount(); i++) {
            names.add(((TextView) channel(i).getView(R.id.community_share_chennel_name_tv)).getText().toString());
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private BaseViewHolder channel(int position) {
        RecyclerView channels = (RecyclerView) component.getShareChannelView().findViewById(R.id.community_share_channel_rv);
        RecyclerView.Adapter<BaseViewHolder> adapter = channels.getAdapter();
        BaseViewHolder holder = adapter.createViewHolder(channels, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * A file where the app saves its videos: PathUtils.getVideoSaveDir(), in the app's own
     * external files. FileProvider and PathUtils keep the folders they first read, and each test
     * has a storage folder of its own.
     */
    private File file(String name) throws Exception {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Setting the cached path to null makes PathUtils read the external files folder of this
        // test's environment again.
        ReflectionHelpers.setStaticField(PathUtils.class, "externalFilesDirPath", null);
        File file = new File(PathUtils.getVideoSaveDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Records the bridge calls that the tests check, while setIsSharing and setShareProgress are
     * left unrecorded.
     */
    private class Bridge implements IVideoSaveBridge {
        @Override
        public void pauseVideo() {
            bridgeCalls.add("pauseVideo");
        }

        @Override
        public void startVideo() {
            bridgeCalls.add("startVideo");
        }

        @Override
        public void showShareProgressDialog() {
            bridgeCalls.add("showShareProgressDialog");
        }

        @Override
        public void hideShareProgressDialog() {
            bridgeCalls.add("hideShareProgressDialog");
        }

        @Override
        public void setIsSharing(boolean isSharing) {
        }

        @Override
        public void setShareProgress(int progress) {
        }

        @Override
        public void hideShareChannelsRV() {
            bridgeCalls.add("hideShareChannelsRV");
        }

        @Override
        public void toast(String msg) {
            // Toasts are recorded with their text, so a toast sent through the bridge would show
            // in the list.
            bridgeCalls.add("toast " + msg);
        }
    }
}
