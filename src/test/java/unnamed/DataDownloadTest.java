/*
 * Runs a real download through DownloadManager2 against a local MockWebServer, with the
 * downloader's service bound in-process, and records every callback update. The test starts a zip
 * download with an unzip tag and polls lastStatus until the task reaches an end status. It then
 * checks the extracted files, the deleted zip and the final percent. A second download of a path
 * the server answers with 404 must end in the failure status and leave no file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;

import com.renvozo.partynow.framework.component.download.MTUnzipTag;
import com.renvozo.partynow.framework.model.bean.ArBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A material zip is downloaded and unzipped, and its callbacks hear every step; a failed download
 * is reported to them.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDownloadTest {
    /**
     * Each entry holds taskId, status and percent; copy-on-write lists let lastStatus iterate
     * while callbacks may still be appending.
     */
    private final List<int[]> updates = new CopyOnWriteArrayList<>();
    private final List<Object> tags = new CopyOnWriteArrayList<>();
    /**
     * Records every update for every task, keeping the bean argument so the test can find its own
     * MTUnzipTag among them.
     */
    private final DownloadManager2.DownloadCallback callback = (taskId, status, error, code, soFar, total, percent, bean) -> {
        updates.add(new int[]{taskId, status, percent});
        tags.add(bean);
    };
    private MockWebServer server;

    @Before
    public void setUp() throws IOException {
        server = new MockWebServer();
        server.start();
        // Registered before any download starts, so the first updates are recorded.
        DownloadManager2.registerCallback(callback);
        // Robolectric binds no service by itself: hand the downloader its own service's binder.
        Application app = RuntimeEnvironment.getApplication();
        Class<FileDownloadService.SeparateProcessService> service = FileDownloadService.SeparateProcessService.class;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service),
                Robolectric.setupService(service).onBind(new Intent(app, service)));
        // service and app share one process here: the app side, not the service, takes the messages
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // Gives the files directory 1000 free and available blocks, so free-space checks on it see
        // room for the download.
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
    }

    @After
    public void tearDown() throws IOException {
        // Unregistered so later downloads do not write into this instance's lists.
        DownloadManager2.unregisterCallback(callback);
        server.shutdown();
    }

    /**
     * Directory entries, ending in /, are added empty; each file entry holds its own name as UTF-8
     * bytes.
     */
    static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    zip.write(name.getBytes("UTF-8"));
                }
                zip.closeEntry();
            }
        }
        // Read only after the try block, since closing the zip stream writes the end of the
        // archive.
        return bytes.toByteArray();
    }

    /**
     * Polls up to 100 rounds, each advancing the main looper by 100 ms and then sleeping 100 ms of
     * real time, so downloader threads and posted callbacks both progress. Returns the first
     * status 6 or 8 seen for the task, or 0 after about 10 seconds.
     */
    private int lastStatus(int taskId) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int[] update : updates) {
                if (update[0] == taskId && (update[1] == 6 || update[1] == 8)) {
                    return update[1];
                }
            }
            Thread.sleep(100);
        }
        return 0;
    }

    @Test
    public void materialZipIsDownloadedAndUnzippedAndAFailedDownloadIsReported() throws Exception {
        final byte[] material = zip("configuration.plist", "res/", "res/a.png");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Serves the zip with Range support for /ar.zip and answers 404 to every other
                // path.
                return request.getPath().equals("/ar.zip") ? DataVideoCacheTest.rangeResponse(material,
                        request.getHeader("Range")) : new MockResponse().setResponseCode(404);
            }
        });
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String zipPath = new File(dir, "ar.zip").getPath();
        File extractTo = new File(dir, "ar");
        ArBean bean = new ArBean("1", "n", "c.png", 1, "01", 1, "3", false, 1);
        // The tag tells the downloader where the zip is written and where to unzip it, and carries
        // the bean back to the callbacks.
        MTUnzipTag tag = new MTUnzipTag().setZipPath(zipPath).setExtraPath(extractTo.getPath()).setRatio(0.2f)
                .setExtra(bean);

        int taskId = DownloadManager2.download(server.url("/ar.zip").toString(), zipPath, tag);

        // 6 is the end status the successful zip download reaches.
        assertEquals(6, lastStatus(taskId));
        assertTrue(tag.unzipSuccess());
        assertTrue(new File(extractTo, "configuration.plist").exists());
        assertTrue(new File(extractTo, "res/a.png").exists());
        // The zip is deleted once its contents are extracted, and the last update reports 100
        // percent.
        assertFalse(new File(zipPath).exists());
        assertTrue(tags.contains(tag));
        assertEquals(100, updates.get(updates.size() - 1)[2]);

        String missing = new File(dir, "missing.mp4").getPath();
        // No tag is given here, so nothing is unzipped; the 404 reply ends the task in status 8
        // without leaving a file.
        int failedId = DownloadManager2.download(server.url("/missing.mp4").toString(), missing);

        assertEquals(8, lastStatus(failedId));
        assertFalse(new File(missing).exists());
    }
}
