/*
 * Drives the analytics SDK under Robolectric against a loopback MockWebServer and gives tests ways
 * to read back what the SDK sent and stored. start() prepares the clock, process and permissions,
 * then wipes the SDK's static singletons through resetSdk and pauses the analytics thread's
 * looper. It then installs a dispatcher that answers upload, cloud-control, AB and id-refresh
 * paths from the rig's mutable fields, and hands the SDK a config map built from the server's URLs
 * and the test's RSA public key. Tests then run queued SDK work with idle or advance, and inspect
 * results with nextUpload, uploadedEvents (open decrypts each packet, events parses it) or
 * storedEvents. start must run first, because the inspection methods use app and the server; stop
 * ends both the server and the analytics thread.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;
import android.util.SparseArray;

import com.renvozo.library.analytics.core.provider.ActivityTaskProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the analytics SDK the way EventReporter2.init does, on fresh SDK state, with the test's
 * own keys and a config map that points every analytics URL at a MockWebServer on loopback.
 */
final class AnalyticsTestRig {
    /**
     * Given to the SDK as its app key; the /ab handler answers 403 to any request whose decrypted
     * body lacks this text.
     */
    static final String APP_KEY = "0123456789abcdef";
    /**
     * Hex AES key shared by the SDK's config and aes(); its 32 hex digits decode to 16 bytes, so
     * the cipher is AES-128.
     */
    static final String AB_KEY = "00112233445566778899aabbccddeeff";

    final MockWebServer server = new MockWebServer();
    /**
     * Every request to /upload in arrival order; MockWebServer's threads add to it, while
     * nextUpload and uploadedEvents drain it from the test thread.
     */
    final LinkedBlockingQueue<RecordedRequest> uploads = new LinkedBlockingQueue<>();
    /**
     * One body per upload in turn; once it is empty, the dispatcher falls back to the body "T".
     */
    final ConcurrentLinkedQueue<String> uploadReplies = new ConcurrentLinkedQueue<>();
    /**
     * Volatile because the server's threads read it while the test may change it between steps.
     */
    volatile String cloudControl = "{}";
    /**
     * JSON array text that the /ab reply splices into {"ab_codes":...}.
     */
    volatile String abCodes = "[]";
    /**
     * While this is null, /gid requests fall through to 404 and are not recorded in gidRequests.
     */
    volatile byte[] gidReply;
    final LinkedBlockingQueue<RecordedRequest> gidRequests = new LinkedBlockingQueue<>();
    /**
     * The public half goes to the SDK's config, and open uses the private half to unseal each
     * upload's AES key.
     */
    final KeyPair rsa;
    Application app;

    AnalyticsTestRig() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 1024-bit modulus makes each RSA-sealed block 128 bytes, which is what open expects
        // between the business header and the body.
        generator.initialize(1024);
        rsa = generator.generateKeyPair();
    }

    void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofDays(400));
        // A real process id (Robolectric's is 0, which the crash URI takes for no process).
        ShadowProcess.setPid(4242);
        // Registers a running process with the same pid as the shadowed process and this package's
        // name, so a pid-to-process lookup finds the app itself.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 4242, null)));
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The reset has to come before the pause: the looper paused is whatever getInstance
        // returns once the old static instance has been cleared.
        resetSdk();
        // The test runs the analytics thread's tasks itself (idle), so their order is known.
        shadowOf(AnalyticsThread.getInstance().getLooper()).pause();
        // Runs on MockWebServer's threads; matching uses startsWith, so query strings such as the
        // cloud-control app_key still reach the right branch.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/upload")) {
                    uploads.add(request);
                    String reply = uploadReplies.poll();
                    return new MockResponse().setBody(reply != null ? reply : "T");
                } else if (path.startsWith("/control")) {
                    return new MockResponse().setBody(cloudControl);
                } else if (path.startsWith("/ab")) {
                    byte[] body = request.getBody().readByteArray();
                    // The first body byte is skipped, and the rest is AES-decrypted with AB_KEY.
                    byte[] question = aes(Cipher.DECRYPT_MODE, java.util.Arrays.copyOfRange(body, 1, body.length));
                    if (!new String(question).contains(APP_KEY)) {
                        return new MockResponse().setResponseCode(403);
                    }
                    // The reply is sealed with the same key; for example, abCodes "[1,2]" yields
                    // the plaintext {"ab_codes":[1,2]}.
                    return new MockResponse().setBody(new Buffer().write(aes(Cipher.ENCRYPT_MODE,
                            ("{\"ab_codes\":" + abCodes + "}").getBytes())));
                } else if (path.startsWith("/gid") && gidReply != null) {
                    gidRequests.add(request);
                    return new MockResponse().setBody(new Buffer().write(gidReply));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Port 0 picks a free port, so the config below is built only after start, when server.url
        // carries the real port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String publicKey = Base64.encodeToString(rsa.getPublic().getEncoded(), Base64.NO_WRAP);
        Map<String, String> config = new HashMap<>();
        config.put("teemo_app_key", APP_KEY);
        config.put("teemo_app_password", publicKey);
        config.put("teemo_rsa_key", publicKey);
        config.put("teemo_et_version", "1");
        config.put("teemo_url_gid_refresh", server.url("/gid").toString());
        config.put("teemo_url_upload", server.url("/upload").toString());
        // The %s placeholder is left in the URL for the SDK to fill; the dispatcher's
        // startsWith("/control") still matches the full path.
        config.put("teemo_url_cloud_control", server.url("/control").toString() + "?app_key=%s");
        config.put("teemo_url_ab", server.url("/ab").toString());
        config.put("teemo_ab_aes_key", AB_KEY);
        config.put("teemo_ab_aes_version", "1");
        Analytics.setup2(app).setSendEnabled(true).setDebug(false)
                .setLogConsoleLevel(LogLevel.ERROR).setLogFileLevel(LogLevel.ERROR).setBufferSize(273)
                .setConfigMap(config).start5();
        Analytics.setChannel("test");
        // Waits up to 10 s for each named background thread, then runs whatever they posted to the
        // paused analytics looper.
        join("MtAnalytics-init");
        join("Teemo-CloudControlRequester");
        idle();
    }

    void stop() throws Exception {
        server.shutdown();
        // Only the running worker is quit; the next start's resetSdk clears the static references
        // themselves.
        AnalyticsThread.getInstance().quit();
    }

    /**
     * A fresh SDK: the process-wide singletons of an earlier start (the app's own, or a previous
     * test's) are dropped, the worker thread and the activity tracking with them.
     */
    private void resetSdk() throws InterruptedException {
        // An init thread left over from an earlier start must finish first, or it could write into
        // singletons after they are cleared.
        join("MtAnalytics-init");
        TeemoContext earlier = TeemoContext.getInstance();
        if (earlier != null) {
            // Otherwise the old context would keep receiving activity events alongside the new
            // one.
            app.unregisterActivityLifecycleCallbacks(earlier.getLifecycleCallbacks());
        }
        HandlerThread worker = ReflectionHelpers.getStaticField(AnalyticsThread.class, "instance");
        if (worker != null) {
            worker.quit();
        }
        ReflectionHelpers.setStaticField(AnalyticsThread.class, "instance", null);
        ReflectionHelpers.setStaticField(TaskExecutor2.class, "instance", null);
        ReflectionHelpers.setStaticField(TeemoContext.class, "instance", null);
        ReflectionHelpers.setStaticField(EventDatabase.class, "instance", null);
        // The task provider's page counts and app state live as long as the process.
        Object pages = ReflectionHelpers.getStaticField(ActivityTaskProvider.class, "pageTracker");
        ((SparseArray<?>) ReflectionHelpers.getField(pages, "counts")).clear();
        // The analyzer is reset in place: every instance field of a freshly built AppAnalyzerImpl
        // is copied into the object the provider already holds, so the provider's reference stays
        // valid.
        Object analyzer = ReflectionHelpers.getStaticField(ActivityTaskProvider.class, "pageQueue");
        AppAnalyzerImpl fresh = new AppAnalyzerImpl();
        for (Field field : AppAnalyzerImpl.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.getName().contains("robo")) {
                field.setAccessible(true);
                try {
                    field.set(analyzer, field.get(fresh));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Puts the provider's process-wide app state back to 0.
        ReflectionHelpers.setStaticField(ActivityTaskProvider.class, "appState", 0);
    }

    /**
     * Waits up to 10 s for every live thread with exactly this name; when none exists, it returns
     * at once.
     */
    static void join(String threadName) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (threadName.equals(thread.getName())) {
                thread.join(10000);
            }
        }
    }

    /**
     * Runs what waits on the analytics thread, then lets a started upload finish.
     */
    static void idle() throws InterruptedException {
        Looper looper = AnalyticsThread.getInstance().getLooper();
        // Runs the due tasks, waits for an upload thread they may have started, then runs again to
        // pick up anything that thread posted back.
        shadowOf(looper).idle();
        join("Teemo-EventUploader");
        shadowOf(looper).idle();
    }

    static void advance(Duration duration) throws InterruptedException {
        // Moving the shadow clock makes delayed tasks that are due within the duration runnable,
        // and idle then runs them.
        ShadowSystemClock.advanceBy(duration);
        idle();
    }

    RecordedRequest nextUpload() throws InterruptedException {
        // Returns null when no upload arrives within 10 s.
        return uploads.poll(10, TimeUnit.SECONDS);
    }

    /**
     * The events of every upload so far, in the order sent.
     */
    List<String> uploadedEvents() throws Exception {
        List<String> sent = new ArrayList<>();
        // Drains the queue, so uploads already taken by nextUpload, or by an earlier call, are not
        // included.
        for (RecordedRequest upload = uploads.poll(); upload != null; upload = uploads.poll()) {
            sent.addAll(events(open(upload.getBody().readByteArray())));
        }
        return sent;
    }

    /**
     * The stored events as "event_id|type|source|params|duration", oldest first.
     */
    List<String> storedEvents() {
        List<String> rows = new ArrayList<>();
        // ORDER BY _id gives insertion order; a null params column shows up as "null" through
        // string concatenation.
        Cursor c = EventDatabase.getInstance(app).getReadableDatabase().rawQuery(
                "SELECT event_id, event_type, event_source, params, duration FROM events ORDER BY _id", null);
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getLong(4));
        }
        c.close();
        return rows;
    }

    /**
     * Opens an upload packet with the test's RSA private key: fixed header (8 bytes), business
     * header (40 bytes, then the AES key sealed with RSA), AES body, gzip.
     */
    byte[] open(byte[] packet) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(packet);
        // Bytes 6–7 hold the total header length, big-endian; the sealed key runs from offset 48
        // up to it, so a 128-byte key block gives 176.
        in.position(6);
        int headersLength = in.getShort();
        byte[] sealedKey = java.util.Arrays.copyOfRange(packet, 8 + 40, headersLength);
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] aesKey = rsaCipher.doFinal(sealedKey);
        Cipher aesCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aesCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        // Everything after the headers is the AES-ECB body, whose plaintext is gzip.
        byte[] zipped = aesCipher.doFinal(packet, headersLength, packet.length - headersLength);
        GZIPInputStream unzip = new GZIPInputStream(new ByteArrayInputStream(zipped));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtils2.copyStream(unzip, out);
        return out.toByteArray();
    }

    /**
     * The events of an opened batch as "event_id|type|source|first param name=value".
     */
    static List<String> events(byte[] batch) {
        ByteBuffer in = ByteBuffer.wrap(batch);
        // The first byte is the record count; each record follows, prefixed by a two-byte
        // big-endian length.
        int count = in.get();
        List<String> events = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int length = in.getShort();
            // Each record is parsed from its own view, and the outer position jumps by its length,
            // so unread fields at a record's end don't shift the next record.
            ByteBuffer record = ByteBuffer.wrap(batch, in.position(), length);
            in.position(in.position() + length);
            String eventId = readString(record);
            long type = readVarint(record);
            long source = readVarint(record);
            // Skips one varint field between source and the parameter block.
            readVarint(record);
            String param = "";
            // Reads a name/value pair only when the next varint is 1 and the one after it is
            // positive; short-circuiting skips the second read otherwise. A result looks like
            // "e1|1|2|k=v".
            if (readVarint(record) == 1 && readVarint(record) > 0) {
                param = readString(record) + "=" + readString(record);
            }
            events.add(eventId + "|" + type + "|" + source + "|" + param);
        }
        return events;
    }

    /**
     * A ZigZag varint.
     */
    private static long readVarint(ByteBuffer in) {
        long raw = 0;
        // Collects 7 bits per byte, low bits first, while the high bit is set; then it undoes
        // ZigZag, so raw 3 becomes -2 and raw 4 becomes 2.
        for (int shift = 0; ; shift += 7) {
            byte b = in.get();
            raw |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return (raw >>> 1) ^ -(raw & 1);
            }
        }
    }

    private static String readString(ByteBuffer in) {
        // A varint byte count, then that many bytes decoded with the platform's default charset.
        byte[] bytes = new byte[(int) readVarint(in)];
        in.get(bytes);
        return new String(bytes);
    }

    /**
     * Wraps the cipher's checked exceptions as unchecked, so that the dispatcher's dispatch, which
     * declares none, can call it.
     */
    static byte[] aes(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(HexUtils.hexToBytes(AB_KEY), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
