/*
 * Base for push connections. connect2 starts a connect on a new named thread unless one is in
 * progress or the client is already connected. reconnect calls doConnect directly on the caller's
 * thread, which ReconnectThread relies on. Subclasses supply doConnect, isConnected, subscribe and
 * release, and share the connecting, reconnecting and closed flags.
 */
package unnamed;

import android.content.Context;

public abstract class PushClient {
    protected boolean connecting;
    protected boolean reconnecting;
    protected boolean closed;

    /**
     * Only numbers thread names: the first is "PushClient1", then "PushClient2".
     */
    private static int threadCounter = 0;

    public void connect2(final Context context) {
        if (this.connecting) {
            PushLogger.getLogger().info("PushClient connect() return. isConnecting...");
            return;
        } else {
            String clientId = PushTokenRegistrar.getClientId(context);
            // An already connected client only needs its subscription ensured, after which release
            // is called.
            if (isConnected()) {
                subscribe(clientId);
                PushLogger.getLogger().info("PushClient has been Connected");
                release();
            }else {
                final String serverUrl = PushPreferences.getInstance().getServerUrl();
                connectInBackground(context, serverUrl, clientId);
            }
        }
    }

    private void connectInBackground(final Context context, final String serverUrl, final String clientId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doConnect(context, serverUrl, clientId);
            }
        }, "PushClient" + (++threadCounter)).start();
    }

    /**
     * Unlike connect2, runs doConnect on the calling thread and returns once it finishes.
     */
    public void reconnect(Context context) {
        String serverUrl = PushPreferences.getInstance().getServerUrl();
        String clientId = PushTokenRegistrar.getClientId(context);
        connectTo(context, serverUrl, clientId);
    }

    private void connectTo(final Context context, final String serverUrl, final String clientId) {
        doConnect(context, serverUrl, clientId);
    }

    protected abstract void doConnect(Context context, String serverUrl, String clientId);

    public abstract boolean isConnected();

    public abstract void release();

    public abstract void subscribe(String clientId);
}
