/*
 * Creates OkHttp-backed connections that share the factory's optional DNS resolver, and checks
 * connectivity through the given Android context.
 */
package unnamed;

import android.content.Context;

import okhttp3.Dns;

public class OkHttpConnectionFactory implements ConnectionFactory {

    private Context context;
    private Dns dns;

    public OkHttpConnectionFactory(Context context) {
        this.context = context;
    }

    @Override
    public boolean isNetworkAvailable() {
        return DeviceInfo2.NetworkUtil.isNetworkConnected(this.context);
    }

    @Override
    public HttpConnection createConnection() {
        // Each call returns a new request object.
        return new OkHttpRequest(this.dns);
    }

}
