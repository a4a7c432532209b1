/*
 * Drives the page download helper through one completed and one failed app download on
 * Robolectric's download manager, then checks what gets opened. Each completion arrives as a
 * broadcast that carries the download id, and its handling runs only once the main looper is
 * idled. The install request is then read back as the next started activity.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.renvozo.webview.download.DownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** An app a page offers is downloaded, and once the download completes it is opened to install. */
@RunWith(RobolectricTestRunner.class)
public class WebDownloadTest {

    @Test
    public void aCompletedApkDownloadIsOpenedThroughTheFileProvider() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // on a device the shared downloads folder lies in the external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // Gives that directory block counts, so a free-space query on it has figures to read.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000);
        assertTrue(DownloadHelper.downloadApk("http://127.0.0.1:9/files/game.apk"));
        // The toast names the file by the last segment of the URL.
        assertEquals("Download started: game.apk", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow's first request id is 0 or 1, so the test takes whichever one holds a
        // request; the second download is then id + 1.
        long id = shadowOf(downloads).getRequest(0) != null ? 0 : 1;

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        // The provider maps external storage under "external", so the file sits in the shared
        // Download folder.
        assertEquals("content://com.renvozo.partynow.fileProvider/external/Download/game.apk",
                open.getData().toString());
        // Without this grant, the activity that opens the content URI could not read it.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A download that failed leaves nothing to open.
        assertTrue(DownloadHelper.downloadApk("http://127.0.0.1:9/files/other.apk"));
        // The status query made after the broadcast now reports failure.
        shadowOf(shadowOf(downloads).getRequest(id + 1)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        shadowOf(Looper.getMainLooper()).idle();
        // The first install intent was already taken at 343, so null here means the failure
        // started nothing new.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
