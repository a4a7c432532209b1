/*
 * Runs the push kit end to end: setUp clears its static singletons, starts a moquette broker on a
 * free loopback port, and starts a MockWebServer. The server's dispatcher records each request as
 * "path body" in requests and answers by exact path: registration, token, the broker's address
 * with its real port, and bind or uninstall replies that return 500 while failBind or
 * failUninstall is set. Most tests call startPush to initialise the kit against these hosts, then
 * act through the kit's static API, broadcasts, PendingIntents, the wakeup service or broker
 * publishes. They wait with await, which pumps the main looper, for the request, notification or
 * state they expect. tearDown closes the MQTT client, then stops the server and the broker.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.renvozo.partynow.app.MTPushReceiver;
import com.renvozo.pushkit.InnerReceiver;
import com.renvozo.pushkit.mtpush.WakeupReceiver;
import com.renvozo.pushkit.mtpush.WakeupService;
import com.renvozo.pushkit.mtpush.sdk.MTPushManager;
import com.renvozo.pushkit.sdk.InitOptions;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.TokenInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The push jobs through the kit's own entry points and the manifest's components, against a push
 * server (MockWebServer) and an MQTT broker (moquette) on loopback, set through the kit's host
 * settings. The test starts push itself, as AppApplication does, but with those hosts: so the
 * host is a plain Application, and no start of the app's own races it to its default hosts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushKitTest {

    /**
     * The dispatcher thread appends while the test thread iterates in request(); a copy-on-write
     * list lets that iteration run over a snapshot without failing.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test sets these flags while the server's thread reads them.
     */
    private volatile boolean failBind;
    private volatile boolean failUninstall;
    private MockWebServer server;
    private Server broker;
    private Application app;

    @Before
    public void setUp() throws Exception {
        resetKit();
        broker = new Server();
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        // Port 0 lets the broker pick a free port; the /push reply reads it back through getPort.
        config.setProperty("port", "0");
        config.setProperty("websocket_port", "disabled");
        config.setProperty("persistence_enabled", "false");
        // Disabled websockets, no persistence and anonymous access let the kit's client connect
        // without credentials and keep no state between tests.
        config.setProperty("allow_anonymous", "true");
        broker.startServer(config);

        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The body can be read only once, so it is stored here; request() finds an entry
                // by its "path " prefix.
                requests.add(path + " " + request.getBody().readUtf8());
                switch (path) {
                    case "/push/register":
                        // The monitor list names the package that the removal test installs and
                        // then removes.
                        return json("{\"channels\":[5],\"monitor\":[\"com.example.watched\"]}");
                    case "/push/1/registration/tokens":
                        // The client id sent here is the one the publish test uses in its topic,
                        // /push/client-1.
                        return json("{\"token\":\"token-1\"}").addHeader("X-Client-Id", "client-1");
                    case "/push":
                        // Builds the broker's address at request time, since its port is known
                        // only after startServer.
                        return json("{\"data\":{\"push\":[\"127.0.0.1:" + broker.getPort() + "\"]}}");
                    case "/push/alias/bind":
                        return failBind ? new MockResponse().setResponseCode(500) : json("{}");
                    case "/push/uninstall":
                        return failUninstall ? new MockResponse().setResponseCode(500) : json("{}");
                    default:
                        return json("{}");
                }
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        // The client is closed before the broker stops.
        MqttPushClient.getInstance().close();
        server.shutdown();
        broker.stopServer();
    }

    @Test
    public void initRegistersTokenWithServerAndHandsItToReceiver() {
        startPush();

        // The register body has to list its channels in exactly this order.
        assertTrue(request("/push/register").contains("\"channels\":[5,1,2,4,7]"));
        await(() -> "token-1".equals(MeituPush.getCID()));
        assertTrue(request("/push/token").contains("\"token\":\"token-1\""));
        // Checks, through Robolectric's captured log, that the app's receiver got the token for
        // the MT_PUSH channel.
        assertTrue(logged("MTPushReceiver", "onReceiveToken channel=MT_PUSH token=token-1"));
    }

    @Test
    public void publishedMessageShowsNotificationAndItsClickIsReported() {
        startPush();
        await(() -> "token-1".equals(MeituPush.getCID()));

        String payload = "{\"id\":\"42\",\"title\":\"Hello\",\"desc\":\"World\",\"uri\":\"partynow://home\"}";
        // The notification payload travels Base64-encoded inside the message's "payload" field, on
        // the topic built from the client id.
        publish("/push/client-1", "{\"mid\":\"m1\",\"payload\":\""
                + Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP) + "\"}");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello", shadowOf(notification).getContentTitle().toString());
        await(() -> request("/push/receive") != null);
        assertTrue(request("/push/receive").contains("\"id\":\"42\""));

        // Firing the notification's content intent should report a click carrying the same id and
        // open an activity for the payload's uri.
        send(notification.contentIntent);
        await(() -> request("/push/click") != null);
        assertTrue(request("/push/click").contains("\"id\":\"42\""));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("partynow://home", opened.getDataString());
    }

    @Test
    public void bindAndUnbindOfIds() {
        startPush();
        await(() -> "token-1".equals(MeituPush.getCID()));

        // The uid goes out as the string "42"; once the bind succeeds, the rebind flag is cleared.
        MeituPush.bindUid(app, 42L);
        await(() -> request("/push/alias/bind") != null);
        assertTrue(request("/push/alias/bind").contains("\"uid\":\"42\""));
        await(() -> !PushConfig.getInstance().isReBindAliasFlag());

        MeituPush.unbindUid(app);
        await(() -> request("/push/alias/unbind") != null);
        assertTrue(request("/push/alias/unbind").contains("\"uid\":\"42\""));
        // After unbinding, the kit's remembered uid goes back to 0.
        await(() -> PushConfig.getInstance().getPreviousUid() == 0L);
    }

    @Test
    public void turningPushOffAndOnPerChannel() {
        startPush();

        // Turning the channel off disconnects the client at once, and the kit's turn switch for id
        // 5 reads off.
        MeituPush.turnOffPush(app, new PushChannel[]{PushChannel.MT_PUSH});
        assertFalse(MqttPushClient.getInstance().isConnected());
        assertFalse(PushLogger.isTurnEnabled(app, 5));

        MeituPush.turnOnPush(app);
        assertTrue(PushLogger.isTurnEnabled(app, 5));
        // Turning it back on reconnects asynchronously, so the test waits for the connection.
        await(() -> MqttPushClient.getInstance().isConnected());
    }

    @Test
    public void wakeupServiceSetsAlarmAndReconnects() {
        startPush();
        // startPush should have started WakeupService; its intent is reused to run the service by
        // hand after the client has been closed.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WakeupService.class.getName(), started.getComponent().getClassName());
        MqttPushClient.getInstance().close();

        Robolectric.buildService(WakeupService.class, started).create().startCommand(0, 1);
        await(() -> MqttPushClient.getInstance().isConnected());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(WakeupReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the alarm reaches WakeupReceiver, which should start WakeupService again once the
        // main looper runs.
        send(alarm.operation);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WakeupService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void innerReceiverRetriesFailedBindWhenConnectivityReturns() {
        startPush();
        await(() -> "token-1".equals(MeituPush.getCID()));
        // Going offline first means the bind below fails and its retry waits for connectivity to
        // return.
        setNetwork(false);

        failBind = true;
        MeituPush.bindGID(app, "g1");
        await(() -> request("/push/alias/bind") != null);
        // The server succeeds again before the network comes back, and requests is cleared so that
        // request() sees only the retry.
        failBind = false;
        requests.clear();
        assertTrue(PushConfig.getInstance().isReBindAliasFlag());

        setNetwork(true);
        await(() -> request("/push/alias/bind") != null);
        assertTrue(request("/push/alias/bind").contains("\"gid\":\"g1\""));
        await(() -> !PushConfig.getInstance().isReBindAliasFlag());
    }

    @Test
    public void removalOfAWatchedPackageIsReportedAgainWhenItsUploadFailed() {
        PackageInfo watched = new PackageInfo();
        watched.packageName = "com.example.watched";
        // The package is installed before start, so the kit's install list, built after
        // registration names it in monitor, contains it.
        shadowOf(app.getPackageManager()).installPackage(watched);
        startPush();
        await(() -> PushConfig.getInstance().getInstall() != null
                && PushConfig.getInstance().getInstall().contains("com.example.watched"));
        setNetwork(false);

        failUninstall = true;
        shadowOf(app.getPackageManager()).removePackage("com.example.watched");
        // With the network down and the server failing, the removal is kept for a later retry;
        // restoring connectivity has to resend it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.watched")));
        await(() -> request("/push/uninstall") != null);
        failUninstall = false;
        requests.clear();

        setNetwork(true);
        await(() -> request("/push/uninstall") != null);
        assertTrue(request("/push/uninstall").contains("\"uninstalled\":[\"com.example.watched\"]"));
    }

    @Test
    public void innerReceiverReuploadsTokenWhenLocaleChanges() {
        startPush();
        await(() -> "token-1".equals(MeituPush.getCID()));
        requests.clear();

        // Changing the qualifiers changes the locale the kit reads when the broadcast makes it
        // upload the token again.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        await(() -> request("/push/token") != null);
        assertTrue(request("/push/token").contains("\"lang\":\"fr-FR\""));
    }

    /**
     * In combine mode the MT_PUSH token waits for the manufacturer's; when none comes before the
     * timeout alarm, the kit falls back to single MT_PUSH mode and uploads the MT_PUSH token.
     */
    @Test
    public void combineModeFallsBackToSingleWhenManufacturerTokenTimesOut() {
        MeituPush.initContextAndSmallIcon(app, 2131165387);
        PushConfig.getInstance().setHost(server.url("/").toString());
        // Sets the combine channel and channel list directly, without startPush, so no
        // registration or connection happens.
        PushConfig.getInstance().setCombineChannelId(PushChannel.XIAO_MI.getPushChannelId());
        PushConfig.getInstance().setChannelArray("[5,2]");

        PushManager.getInstance().notifyTokenInfo(new TokenInfo(PushChannel.MT_PUSH, "token-1"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm timeout = alarms.getNextScheduledAlarm();
        assertEquals(InnerReceiver.class.getName(),
                shadowOf(timeout.operation).getSavedIntent().getComponent().getClassName());
        // Up to here the token is held back waiting for the other channel, so nothing has reached
        // the server.
        assertTrue(requests.isEmpty());

        send(timeout.operation);
        shadowOf(Looper.getMainLooper()).idle();
        // Firing the timeout switches the kit out of combine mode before it uploads the held
        // token.
        assertEquals(0, MeituPush.isCombine());
        await(() -> request("/push/token") != null);
        assertTrue(request("/push/token").contains("\"token\":\"token-1\""));
    }

    private void startPush() {
        // The init helper runs only when it reports the app as not yet initialised.
        if (!PushInitHelper.isInitialized(app)) {
            PushInitHelper.init(app);
        }
        MeituPush.initContextAndSmallIcon(app, 2131165387);
        // Both the config host and the preferences base URL are pointed at the mock server, so
        // every kit call uses it.
        PushConfig.getInstance().setHost(server.url("/").toString());
        PushPreferences.getInstance().setBaseUrl(app, server.url("/").toString());
        // initAsync drops calls within 2 s of the last one (at first, of time 0)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        MeituPush.initAsync(new InitOptions().setShowLog(true), true, MTPushReceiver.getPushChannels());
        // the client is connected before its connect ends (it subscribes next); while it runs, the
        // kit drops any other connect, so a test turns push off only once it has ended
        await(() -> MqttPushClient.getInstance().isConnected() && !MqttPushClient.getInstance().connecting);
    }

    private void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a Wi-Fi network in the given state, broadcasts the connectivity change, and
        // idles the main looper so registered receivers run before returning.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void publish(String topic, String message) {
        // Published from the broker side as client "test"; because the message is retained, a
        // client that subscribes after the publish still receives it.
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE)
                .retained(true).payload(Unpooled.copiedBuffer(message.getBytes())).build(), "test");
    }

    private static void send(PendingIntent pendingIntent) {
        try {
            pendingIntent.send();
        } catch (Exception e) {
            // A cancelled intent fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }

    private String request(String path) {
        for (String request : requests) {
            // The trailing space makes the match exact: "/push" does not match an entry for
            // "/push/register". It returns the whole "path body" entry, or null when none is
            // found.
            if (request.startsWith(path + " ")) {
                return request;
            }
        }
        return null;
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Needs an exact match on the whole message among the entries logged under the tag.
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * The kit works on its own threads and over the network: runs the main looper until the
     * condition holds, for at most 15 seconds.
     */
    private static void await(BooleanSupplier condition) {
        // 750 rounds of 20 ms give the 15 seconds; the final assertion fails the test if the
        // condition still does not hold.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The kit's singletons outlive a test's application: each test starts them afresh.
     */
    private static void resetKit() throws Exception {
        // The instance field is private, so it is cleared through reflection; context and the two
        // call-state statics are assigned directly.
        Field instance = PushManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PushManager.context = null;
        MeituPush.lastCallTime = 0;
        MeituPush.smallIcon = 0;
        // These singletons are replaced with new objects built through their private no-argument
        // constructors, rather than set to null.
        setStatic(PushConfig.class, "instance", newInstance(PushConfig.class));
        setStatic(PushPreferences.class, "instance", newInstance(PushPreferences.class));
        setStatic(PushTokenState.class, "instance", newInstance(PushTokenState.class));
        setStatic(MqttPushClient.class, "instance", newInstance(MqttPushClient.class));
        setStatic(WakeupService.class, "wakeupIntent", null);
        setStatic(InnerReceiver.class, "lastConnected", null);
        setStatic(WakeupReceiver.class, "lastConnected", null);
        // The manager's own instance is kept, and only its stored receiver is cleared.
        Field receiver = MTPushManager.class.getDeclaredField("wakeupReceiver");
        receiver.setAccessible(true);
        receiver.set(MTPushManager.getInstance(), null);
    }

    private static <T> T newInstance(Class<T> type) throws Exception {
        // Works even when the no-argument constructor is private; a class without one throws
        // NoSuchMethodException.
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // Looks the field up by exact declared name; a missing name throws NoSuchFieldException,
        // and the test fails in setUp.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
