/*
 * Default factory that hands out HttpURLConnection-based clients and reports the network as
 * reachable whenever it holds no Android context.
 */
package unnamed;

import android.content.Context;

public class DefaultConnectionFactory implements ConnectionFactory {

    public DefaultConnectionFactory() {
    }

    private Context context;

    @Override
    public boolean isNetworkAvailable() {
        // With no context there is nothing to query, so the network counts as available.
        return context == null ? true : DeviceInfo2.NetworkUtil.isNetworkConnected(context);
    }

    @Override
    public HttpConnection createConnection() {
        return newHttpUrlConnection();
    }

    public HttpUrlConnectionClient newHttpUrlConnection() {
        return new HttpUrlConnectionClient();
    }

}
