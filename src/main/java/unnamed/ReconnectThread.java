/*
 * Retries a push connection in the background until the client reports connected or the thread is
 * interrupted. Before each synchronous reconnect it sleeps for a delay that grows with the attempt
 * count. At the end it clears the client's reconnecting flag.
 */
package unnamed;

import android.content.Context;

public class ReconnectThread extends Thread {

    private int attempts;
    private PushClient client = null;
    private Context context;

    ReconnectThread(Context context, PushClient client) {
        this.client = client;
        this.context = context;
        this.attempts = 0;
    }

    public void run() {
        PushLogger.getLogger().info("reconnection executed...");

        try {
            // Any exception, including InterruptedException from sleep, ends the loop. The finally
            // block then clears reconnecting so that startReconnection can run again.
            while (!isInterrupted() && !this.client.isConnected()) {
                PushLogger.getLogger().info("Trying to reconnect in " + getRetryDelay() + " seconds");

                Thread.sleep(1000L * getRetryDelay());
                this.client.reconnect(this.context);
                this.attempts += 1;
            }

        } catch (Exception e) {
            PushLogger.getLogger().info("Reconnection", e);
        } finally {
            this.client.reconnecting = false;
            this.context = null;
            PushLogger.getLogger().info("reconnection end up...");
        }

    }

    /**
     * Delay by completed attempts: 0–7 give 10 s, 8–13 give 60 s, 14–20 give 300 s, and above 20
     * give 600 s. For example, the ninth wait (attempts 8) is 60 s.
     */
    private int getRetryDelay() {
        int wakeSeconds;
        if (this.attempts > 20) {
            wakeSeconds = 600;
        } else if (this.attempts > 13) {
            wakeSeconds = 300;
        } else if (this.attempts > 7) {
            wakeSeconds = 60;
        } else {
            wakeSeconds = 10;
        }

        return wakeSeconds;
    }
}
