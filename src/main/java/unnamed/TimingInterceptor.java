/*
 * Measures how long the rest of the chain takes for each request and reports the time, plus any
 * exception, to the listener; the exception is then rethrown.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimingInterceptor implements Interceptor {
	private NetworkStatsListener listener;

	@Override
	public Response intercept(Chain chain) throws IOException {
		long startNanos;
		long endNanos;
		Response response = null;
		Request request = null;

		startNanos = System.nanoTime();
		try {
			request = chain.request();
			response = chain.proceed(request);
			return response;
		} catch (Exception e) {
			if (listener != null) {
				String urlWithQueryString = null;
				if (request != null && request.url() != null) {
					urlWithQueryString = request.url().toString();
				}
				listener.onException(urlWithQueryString, e);
			}
			throw e;
		} finally {
			// finally runs on both success and failure, so a failed request gets onException and
			// then onTimeRecorded; for example, 2,500,000 ns elapsed is reported as 2.5 ms.
			endNanos = System.nanoTime();
			if (listener != null) {
				String urlWithQueryString = null;
				if (request != null && request.url() != null) {
					urlWithQueryString = request.url().toString();
				}
				listener.onTimeRecorded(urlWithQueryString, (float) ((endNanos - startNanos) / 1.0e6));
			}
		}
	}
}
