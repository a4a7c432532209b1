/*
 * Runs SharePageGenerator.generate against one MockWebServer dispatcher that plays the upload
 * policy server, the upload host and the API server, routing each request by its path. setUp
 * points MediaUploader at that server. It also binds MtUploadService through a Binder that
 * forwards every transaction, so messages are parceled as if they crossed processes. The
 * listener's results, page URLs or error codes, collect in results, and await pumps the main
 * looper until one arrives.
 */
package share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;

import com.renvozo.mtuploader.MtUploadService;
import com.renvozo.partynow.community.app.share.SharePageGenerator;
import com.renvozo.partynow.community.model.SharePageGenerateResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import unnamed.DataTestServer;
import unnamed.MediaUploader;

/**
 * The H5 share page: the cover and the video go to the upload service (a token from the upload
 * policy server, then the upload host the token names), then the API server makes the page from
 * the two URLs. Every server is a MockWebServer on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePageGeneratorTest {
    /**
     * This list is static and synchronized because the dispatcher runs on the server's threads,
     * and requests from the two uploads can arrive at the same time.
     */
    private static final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    private static String feedReply;
    private static String feedForm;
    private final List<Object> results = new ArrayList<>();
    private final SharePageGenerator.GenerateListener listener = new SharePageGenerator.GenerateListener() {
        @Override
        public void onSuccess2(SharePageGenerateResponse response) {
            results.add(response.getPageUrl());
        }

        @Override
        public void onProgress(String message, int progress) {
        }

        @Override
        public void onError(int error) {
            results.add(error);
        }
    };
    private File video;
    private File cover;

    @Before
    public void setUp() throws Exception {
        com.qiniu.android.collect.Config.isRecord = false;
        paths.clear();
        // The reply is reset before each test, since one test replaces it with an error reply.
        feedReply = "{\"response\":{\"page_url\":\"https://page.example/v/1\",\"title\":\"Party\"}}";
        DataTestServer.use(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The query string is cut off, so recorded entries compare by method and path
                // only.
                paths.add(request.getMethod() + " " + path.replaceAll("\\?.*", ""));
                if (path.startsWith("/upload/policy")) {
                    // The policy reply names the mtyun order with a token and an upload URL on the
                    // same server, so the upload that follows comes back to the /up branch.
                    return json("[{\"order\":[\"mtyun\"],\"mtyun\":{\"key\":\"k\",\"token\":\"" + uploadToken()
                            + "\",\"url\":\"" + DataTestServer.url("/up") + "\"}}]");
                } else if (path.startsWith("/up")) {
                    // Cover and video both post to /up; the multipart filename in the body tells
                    // them apart, so each gets its own CDN URL.
                    String name = request.getBody().readUtf8().contains("filename=\"cover.jpg\"") ? "cover.jpg" : "video.mp4";
                    return json("{\"data\":\"https://cdn.example/" + name + "\"}");
                } else if (path.startsWith("/feed/create.json")) {
                    feedForm = request.getBody().readUtf8();
                    return json(feedReply);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        MediaUploader.setRequestServer(DataTestServer.url("/"));

        // Binding the upload service hands its messenger to the uploader; the service runs in a
        // process of its own, so what the two send each other crosses a parcel.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, MtUploadService.class);
        final IBinder service = Robolectric.buildService(MtUploadService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MtUploadService.class), new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        });

        video = file("video.mp4");
        cover = file("cover.jpg");
    }

    @Test
    public void uploadsCoverAndVideoThenTheServerMakesThePage() throws Exception {
        new SharePageGenerator().generate(video.getPath(), cover.getPath(), 720, 1280, 9000, listener);
        await();

        assertEquals(List.of("https://page.example/v/1"), results);
        // The two policy requests and the two uploads run concurrently, so their order varies and
        // they are sorted before comparing; the feed request comes fifth, after all of them.
        assertEquals(List.of("GET /upload/policy", "GET /upload/policy", "POST /up", "POST /up"), sorted(paths.subList(0, 4)));
        assertEquals("POST /feed/create.json", paths.get(4));
        assertTrue(feedForm, feedForm.contains("video_url=https%3A%2F%2Fcdn.example%2Fvideo.mp4"));
        assertTrue(feedForm, feedForm.contains("cover_url=https%3A%2F%2Fcdn.example%2Fcover.jpg"));
        // The form is URL-encoded, so the slashes and the colon of each URL appear as %2F and %3A.
        assertTrue(feedForm, feedForm.contains("duration=9000"));
    }

    @Test
    public void aPageTheServerRefusesIsAServerError() throws Exception {
        feedReply = "{\"error_code\":20001,\"error\":\"refused\"}";
        new SharePageGenerator().generate(video.getPath(), cover.getPath(), 720, 1280, 9000, listener);
        await();
        // A reply that carries error_code instead of response is reported as -5.
        assertEquals(List.of(-5), results);
    }

    @Test
    public void missingFilesAreRefusedBeforeAnyUpload() {
        SharePageGenerator generator = new SharePageGenerator();
        generator.generate("", cover.getPath(), 1, 1, 1, listener);
        generator.generate(video.getPath(), "", 1, 1, 1, listener);
        generator.generate(video.getPath() + ".gone", cover.getPath(), 1, 1, 1, listener);
        generator.generate(video.getPath(), cover.getPath() + ".gone", 1, 1, 1, listener);
        // An empty video path gives -10 and an empty cover path gives -20. A video file that does
        // not exist gives -11 and a missing cover gives -21. Each is reported without waiting, and
        // no request reaches the server.
        assertEquals(List.of(-10, -20, -11, -21), results);
        assertEquals(List.of(), paths);
    }

    private void await() throws InterruptedException {
        // Polls for up to 15 seconds, idling the main looper between 10 ms sleeps so that
        // callbacks posted there by the background uploads get to run.
        long end = System.currentTimeMillis() + 15000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        copy.sort(null);
        return copy;
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * An upload token in the upload protocol's form: key, signature and the encoded policy.
     */
    private static String uploadToken() {
        // The deadline is one hour past now in epoch seconds; for example, a now of 1000 s gives
        // 4600.
        String policy = "{\"scope\":\"videos\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        // URL-safe Base64 without line breaks keeps the token a single unbroken string.
        return "ak:sig:" + Base64.encodeToString(policy.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private File file(String name) throws Exception {
        // Both files sit in the app's internal files folder and hold four bytes each; the tests
        // need only that the files exist.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file;
    }
}
