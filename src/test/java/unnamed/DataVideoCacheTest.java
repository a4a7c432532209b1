/*
 * Runs a MockWebServer that serves a 300 KiB random video, either whole or by byte range, and
 * plays it through BaseApplication's local proxy using plain HttpURLConnection reads. Each test
 * compares the bytes with the source. The server's request count shows whether bytes came over the
 * network or from the disk cache. tearDown releases the proxy before shutting the server down, and
 * one test also releases it mid-test to show that the cache outlives the proxy.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A player given BaseApplication.getProxyUrl(url) gets the remote video over loopback, and later
 * from the disk cache.
 */
@RunWith(RobolectricTestRunner.class)
public class DataVideoCacheTest {
    /**
     * Matches "bytes=start-end" with an optional end; the suffix form "bytes=-n" does not match
     * and so gets the whole file.
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    /**
     * 300 KiB is 307200 bytes, which is large enough to hold the 200 KiB seek offset used below.
     */
    private final byte[] video = new byte[300 * 1024];
    private MockWebServer server;

    @Before
    public void setUp() throws IOException {
        // The fixed seed 7 gives identical bytes in every run.
        new Random(7).nextBytes(video);
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request is answered from the same bytes, honouring its Range header.
                return rangeResponse(video, request.getHeader("Range"));
            }
        });
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        // Releasing the proxy here means the next test's getProxyUrl builds a new one; the first
        // test shows a release yields a different URL.
        BaseApplication.releaseVideoCache();
        server.shutdown();
    }

    /** The video's server: whole file, or the asked range as 206. */
    static MockResponse rangeResponse(byte[] body, String range) {
        // With no header, or a header that is not a bytes range, the reply is a plain 200 with the
        // whole body.
        Matcher matcher = range == null ? null : RANGE.matcher(range);
        if (matcher == null || !matcher.find()) {
            return new MockResponse().setHeader("Content-Type", "video/mp4").setBody(new Buffer().write(body));
        }
        int start = Integer.parseInt(matcher.group(1));
        // An open end means the last byte, and an explicit end is clamped to length - 1. For
        // example, "bytes=1000-" on 307200 bytes gives 1000-307199 and Content-Range "bytes
        // 1000-307199/307200".
        int end = matcher.group(2).isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(matcher.group(2)));
        // copyOfRange excludes its upper bound, hence end + 1, so the body is exactly the
        // inclusive span named in Content-Range.
        return new MockResponse().setResponseCode(206).setHeader("Content-Type", "video/mp4")
                .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + body.length)
                .setBody(new Buffer().write(Arrays.copyOfRange(body, start, end + 1)));
    }

    static byte[] play(String url, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until end of stream, so the whole response is compared and not just the first
            // buffer.
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            // The status is checked after reading: a ranged request must come back as 206, any
            // other as 200.
            assertEquals(range == null ? 200 : 206, connection.getResponseCode());
            return out.toByteArray();
        }
    }

    @Test
    public void videoComesThroughTheProxyAndThenFromTheCache() throws Exception {
        String url = server.url("/video/clip.mp4").toString();
        String proxyUrl = BaseApplication.getProxyUrl(url);
        // The proxy URL points at a loopback port, not at the video server's own address.
        assertTrue(proxyUrl.startsWith("http://127.0.0.1:"));

        assertArrayEquals(video, play(proxyUrl, null));
        // Records how many server requests the first full play cost.
        int served = server.getRequestCount();
        assertTrue(served > 0);

        // After the release a new proxy on a different URL serves the full video and the range
        // from 1000 with no new server request, so both come from the disk cache.
        BaseApplication.releaseVideoCache();
        String nextProxyUrl = BaseApplication.getProxyUrl(url);
        assertNotEquals(proxyUrl, nextProxyUrl);
        assertArrayEquals(video, play(nextProxyUrl, null));
        assertArrayEquals(Arrays.copyOfRange(video, 1000, video.length), play(nextProxyUrl, "bytes=1000-"));
        assertEquals(served, server.getRequestCount());
    }

    @Test
    public void anEvictedUrlIsPreloadedIntoTheCache() throws Exception {
        String url = server.url("/video/preload.mp4").toString();
        // Evicting a URL that is not cached yet leads to the file appearing in the cache; the loop
        // waits up to about 10 s for the file named by BitrateJsonParser.buildKey(url).
        BaseApplication.evictUrl(url);

        File cached = new File(PathUtils.getVideoCacheDir(), BitrateJsonParser.buildKey(url));
        for (int i = 0; i < 100 && !cached.exists(); i++) {
            Thread.sleep(100);
        }
        // The file must hold all 307200 bytes before the proxy is asked for it.
        assertEquals(video.length, cached.length());
        int served = server.getRequestCount();
        assertArrayEquals(video, play(BaseApplication.getProxyUrl(url), null));
        // The play after the preload costs no server request.
        assertEquals(served, server.getRequestCount());
    }

    @Test
    public void aSeekFetchesOnlyFromTheAskedOffsetAndKeepsIt() throws Exception {
        String url = server.url("/video/seek.mp4").toString();
        // 200 KiB is 204800, inside the 307200-byte video.
        int offset = 200 * 1024;

        assertArrayEquals(Arrays.copyOfRange(video, offset, video.length),
                play(BaseApplication.getProxyUrl(url), "bytes=" + offset + "-"));
        int served = server.getRequestCount();

        // A seek 10 bytes further lies inside the span already fetched, so it must cost no new
        // request.
        assertArrayEquals(Arrays.copyOfRange(video, offset + 10, video.length),
                play(BaseApplication.getProxyUrl(url), "bytes=" + (offset + 10) + "-"));
        assertEquals(served, server.getRequestCount());
        // The whole file needs bytes 0 to 204799, which were never fetched, so the server has to
        // be asked again.
        assertArrayEquals(video, play(BaseApplication.getProxyUrl(url), null));
        assertTrue(server.getRequestCount() > served);
    }
}
