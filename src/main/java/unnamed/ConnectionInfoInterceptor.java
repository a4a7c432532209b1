/*
 * Interceptor that reports each request's URL with query string, plus the IP address and port of
 * the route the chain's connection uses, once the request completes.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectionInfoInterceptor implements Interceptor {
	private NetworkStatsListener listener;

	@Override
	public Response intercept(Chain chain) throws IOException {
		String urlWithQueryString = null;
		Request request = chain.request();
		if (request != null && request.url() != null) {
			urlWithQueryString = request.url().toString();
		}
		// The address is read before proceed, so the listener is skipped when proceed throws.
		InetSocketAddress address = chain.connection().route().socketAddress();
		Response response;
		response = chain.proceed(request);
		if (listener != null) {
			listener.onConnectionInfo(urlWithQueryString, address.getAddress(), address.getPort());
		}
		return response;
	}
}
