/*
 * Keeps one process-wide Paho MQTT connection for push delivery. PushClient's connect or reconnect
 * calls reach doConnect, which builds the connect options and the client once, connects, and
 * subscribes to the client's own topic. Incoming messages are deduplicated by id, Base64-decoded
 * and broadcast. When the link drops and close() has not been called, the callback forcibly
 * disconnects and starts a ReconnectThread, which keeps calling reconnect until isConnected is
 * true. The inherited connecting, reconnecting and closed flags, plus subscribed, coordinate these
 * threads.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class MqttPushClient extends PushClient {


    /**
     * Eager singleton: the private constructor keeps every caller on this one client and its
     * shared flags.
     */
    private static MqttPushClient instance = new MqttPushClient();

    private MqttClient mqttClient;
    /**
     * Reset after each connect, because a clean session starts with no subscriptions.
     */
    private boolean subscribed = false;
    private ReconnectThread reconnectThread;
    /**
     * Remembers recent message ids, so a message delivered twice is broadcast only once.
     */
    RecentMessageFilter deduplicator = new RecentMessageFilter();

    /**
     * Built on the first connect and then reused; only the password is rebuilt on each attempt.
     */
    MqttConnectOptions connectOptions;

    private MqttPushClient() {

    }

    public static MqttPushClient getInstance() {
        return instance;
    }

    @Override
    protected void doConnect(Context context, String serverUrl, String clientId) {
        // Runs the connect on the calling thread: connect2 reaches this from a new named thread,
        // while reconnect reaches it from the ReconnectThread.
        connectInBackground(context, serverUrl, clientId);
    }

    @Override
    public boolean isConnected() {
        // No client exists before the first connect, or after close() nulls it.
        if (mqttClient == null) return false;

        return mqttClient.isConnected();
    }

    /**
     * 连接服务器，可以运行在新线程里
     */
    synchronized private void connectInBackground(Context context, String serverUrl, String clientId) {
        // Synchronized, so connect threads and the reconnect thread enter one at a time. The
        // connecting flag set below is what PushClient.connect2 checks before starting another
        // connect.
        if (context == null) {
            PushLogger.getLogger().info("Context is null, must set Context");
            return;

        } else if (this.connecting) {
            PushLogger.getLogger().info(clientId + " is isConnecting  to server");
            return;
        }

        try {
            // A live connection only needs its subscription ensured. Early returns still pass
            // through the finally block, which clears connecting.
            if (isConnected()) {
                PushLogger.getLogger().warn(clientId + " has already connected to mqtt server " + serverUrl);
                subscribe(clientId);
                return;
            } else if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(serverUrl)) {
                PushLogger.getLogger().warn("clientId = " + clientId + "Or  serverUrl = " + serverUrl + "  is null, so connectMqttServer stopped");
                return;
            }

            PushLogger.getLogger().info(clientId + " starts to tryConnect to mqtt server " + serverUrl);

            this.connecting = true;

            if (this.connectOptions == null) {
                this.connectOptions = new MqttConnectOptions();

                this.connectOptions.setCleanSession(true);
                // The keep-alive is in seconds, here 5 × 60 = 300. MQTT version 4 selects protocol
                // 3.1.1.
                this.connectOptions.setKeepAliveInterval(5 * 60);
                this.connectOptions.setMqttVersion(4);

                // The options are built once, so the debug-mode check only happens on the first
                // connect; changing the mode later does not change the socket factory.
                if (!PushPreferences
                        .getInstance()
                        .isDebugMode(context)) {
                    this.connectOptions.setSocketFactory(createSslSocketFactory());
                }

                String packageName = context.getPackageName();
                this.connectOptions.setUserName(packageName);
            }

            // The password is rebuilt on each attempt so a newly stored token is used. Both parts
            // are URL-encoded: appKey "a b" and token "t&1" give "appkey=a+b&token=t%261".
            final String appKey = PushLogger.getMetaString(context, "MTPUSH_APP_KEY");
            String token = PushTokenRegistrar.getToken(context);
            String statString = "appkey=" + URLEncoder.encode(appKey, "UTF-8") + "&token=" + URLEncoder.encode(token, "UTF-8");
            PushLogger.getLogger().info("urlencoded psd length=" + statString.length());
            this.connectOptions.setPassword(statString.toCharArray());

            // The client and its callback are created once and kept across reconnects. close()
            // nulls the client, so the next connect builds a fresh one.
            if (mqttClient == null) {
                mqttClient = new MqttClient(serverUrl, clientId, null);
                // Blocking calls such as connect and subscribe wait at most 30 000 ms.
                mqttClient.setTimeToWait(30000);

                mqttClient.setCallback(new MqttCallback() {
                    @Override
                    public void connectionLost(Throwable cause) {
                        mqttClient.getDebug().dumpClientDebug();

                        PushLogger.getLogger().info("PahoClient connectionLost:" + cause.getMessage() + " isClosed=" + closed);

                        // closed is true only after close(), so a deliberate shutdown is not
                        // followed by a reconnect.
                        if (!closed) {
                            try {
                                // A failed forced disconnect is only logged; reconnection still
                                // goes ahead.
                                mqttClient.disconnectForcibly();
                            } catch (MqttException e) {
                                PushLogger.getLogger().info("disconnectForcibly", e);
                            }

                            if (context != null) {
                                if (PushLogger.isNetworkConnected(context)) {
                                    startReconnection(context);
                                } else {
                                    PushLogger.getLogger().warn("PahoClient network unavailable, don't reconnect");
                                }
                            }
                        }
                    }


                    @Override
                    public void messageArrived(String topic, MqttMessage message) {
                        String payload = null;
                        try {
                            // The message is JSON with an id under "mid" and Base64 text under
                            // "payload". A missing "mid" becomes an empty string for the duplicate
                            // check.
                            String msg = new String(message.getPayload());
                            JSONObject jo = new JSONObject(msg);
                            String mid = jo.optString("mid");
                            // addRecentId returns false for an id already seen, and that message
                            // is dropped before decoding.
                            if (!deduplicator.addRecentId(mid)) {
                                PushLogger.getLogger().warn("pahoClient isOnly=false, skip, id=" + mid);
                                return;
                            }
                            // Bad JSON or a missing "payload" throws here and leaves payload null,
                            // so nothing is broadcast below.
                            payload = jo.getString("payload");
                            payload = new String(Base64.decode(payload, Base64.DEFAULT));
                            PushLogger.getLogger().info("topic=" + topic + " payload=" + payload);
                        } catch (Exception e) {
                            PushLogger.getLogger().info("msgArrived", e);
                        }
                        if (context != null) {
                            if (!TextUtils.isEmpty(payload)) {
                                PushLogger.sendMessageBroadcast(context, payload, 5, false, true);
                            }
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken token) {
                        try {
                            PushLogger.getLogger().info(token.getMessage().getPayload().toString());
                        } catch (MqttException e) {
                            PushLogger.getLogger().info("deliveryComplete", e);
                        }
                    }
                });
            } else {
                PushLogger.getLogger().info("mMqttClient has been initialed");
            }

            // Blocks until connected or until the 30 s wait ends. Failures arrive as MqttException
            // and are sorted by reason code in the catch.
            mqttClient.connect(this.connectOptions);

            // Must be cleared before subscribing; otherwise subscribe would skip the new clean
            // session.
            this.subscribed = false;

            PushLogger.getLogger().info("mMqttClient connected");
            subscribe(clientId);
            // Cleared only after a successful connect, so a later connectionLost triggers
            // reconnection.
            this.closed = false;


        } catch (MqttException e) {
            int reasonCode = e.getReasonCode();
            switch (reasonCode) {
                // The client already has a connection, so only the subscription is ensured.
                case 32100:
                    PushLogger.getLogger().info("mqtt: client connected");
                    subscribe(clientId);
                    break;
                case 32110:
                    PushLogger.getLogger().info("mqtt: connect in progress");
                    break;

                default:
                    PushLogger.getLogger().info("MqttException2! reasonCode=" + reasonCode, e);
                    // Reason code 4 wipes the stored client id and token and flags that a new
                    // token must be requested. Every other code calls getNextIndex on the token
                    // state instead.
                    if (reasonCode == 4) {
                        PushPreferences.getInstance().setClientId(context, "");
                        PushPreferences.getInstance().setToken(context, "");
                        PushPreferences.getInstance().setTokenRequestFlag(context, true);
                    } else {
                        PushTokenState.getInstance().getNextIndex(context);
                    }
            }
        } catch (Exception e) {
            PushLogger.getLogger().error("MqttException failed3!", e);
        } finally {
            // Runs on every exit path, including early returns and exceptions, so a failed attempt
            // never leaves connecting set to true.
            this.connecting = false;
        }
    }

    /**
     * 订阅某个主题
     */
    @Override
    public void subscribe(String clientId) {
        if (this.mqttClient != null) {
            if (this.subscribed) {
                return;
            }

            // Each client has its own topic, for example "/push/abc" for client id "abc". It
            // subscribes with QoS 1, so a message can arrive more than once, which is why
            // messageArrived deduplicates.
            String topic = "/push/" + clientId;

            try {
                this.mqttClient.subscribe(topic, 1);
                this.subscribed = true;
                PushLogger.getLogger().info("mqtt do subscribe");
            } catch (MqttException e) {
                // subscribed stays false on failure, so the next call tries again.
                PushLogger.getLogger().info("failed. topic=" + topic, e);
            }
        }
    }

    public void startReconnection(Context context) {
        PushLogger.getLogger().info("reconnection()");

        // reconnecting stays true from when it is set below until ReconnectThread's finally block
        // clears it, which blocks a second thread.
        if (this.closed) {
            PushLogger.getLogger().warn("client was closed");
            return;
        }

        if (reconnecting) {
            PushLogger.getLogger().warn("already has a reconnection");
            return;
        }

        if (reconnectThread == null) {
            this.reconnectThread = new ReconnectThread(context, this);
        }

        if (this.reconnectThread.isAlive()) {
            return;
        }

        PushLogger.getLogger().info("start a new Reconnection Thread");

        this.reconnecting = true;

        // A Java Thread can be started only once, so each reconnection gets a new ReconnectThread.
        reconnectThread = new ReconnectThread(context, this);
        this.reconnectThread.setName("Reconnection Thread");
        this.reconnectThread.start();
    }

    /**
     * 关闭连接
     */
    public void close() {
        // Set first, so a connectionLost fired by this disconnect does not start a reconnection.
        closed = true;
        if (mqttClient != null) {
            try {
                PushLogger.getLogger().info("mqttCleint start to disconnect");
                // Waits only 1 ms to quiesce and 1 ms for the disconnect.
                mqttClient.disconnectForcibly(1l, 1l);
            } catch (MqttException e) {
                PushLogger.getLogger().info("mqttCleint disconnect failed.", e);
            } finally {
                try {
                    // Runs even if the disconnect failed. Nulling the client makes isConnected
                    // false and makes the next connect build a new client, while connectOptions
                    // are kept.
                    mqttClient.close();
                    mqttClient = null;
                    PushLogger.getLogger().info("mqttCleint client close finished");
                } catch (Exception ignored) {

                }
            }
        } else {
            PushLogger.getLogger().warn("mqttCleint already  disconnected");
        }
    }

    // 创建使用系统默认证书校验的SSLSocketFactory
    public static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory ssf = null;

        try {
            SSLContext sc = SSLContext.getInstance("SSL");

            // Null key and trust managers make SSLContext use the platform defaults. If either
            // exception is caught, the method returns null.
            sc.init(null, null, null);
            ssf = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            PushLogger.getLogger().info("ssl 1", e);
        } catch (KeyManagementException e) {
            PushLogger.getLogger().info("ssl 2", e);
        }

        return ssf;
    }

    @Override
    public void release() {
        // paho's MqttClient holds nothing to release while it stays connected
    }
}
