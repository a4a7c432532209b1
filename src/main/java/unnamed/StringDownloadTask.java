/*
 * Reads the whole reply body as a string and passes the status, headers and body to onSuccess.
 * onStart, onError and onResponse2 are final, so subclasses implement only onBegin, onSuccess and
 * onTaskError.
 */
package unnamed;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class StringDownloadTask extends BaseDownloadTask {

	public void onBegin(HttpRequest task) {

	}

	@Override
	public final void onStart(HttpRequest task) {
		onBegin(task);
	}

	@Override
	public final void onError(HttpRequest task, Exception e) {
		onTaskError(getTask(), e);
	}

	@Override
	public final void onResponse2(HttpResponse rp) {
		try {
			StringBuffer responseData = new StringBuffer();
			responseData.append(rp.getResponse().body().string());
			onSuccess(rp.getResponse().code(), rp.getHeaders(), responseData.toString());
		} catch (IOException e) {
			// When the request was canceled, an IOException while reading goes to onBegin instead
			// of onTaskError, matching how BaseDownloadTask routes canceled calls.
			if (rp.getRequest().isCanceled()) {
				onBegin(rp.getRequest());
			} else {
				onTaskError(getTask(), e);
			}
		}
	}

	/**
	 * called with the response status, headers and body
	 *
	 * @param statusCode
	 * @param responseHeaders
	 * @param responseBody
	 */
	public abstract void onSuccess(int statusCode, Map<String, List<String>> responseHeaders, String responseBody);

	/**
	 * if error happen
	 *
	 * @param task
	 * @param e
	 */
	public abstract void onTaskError(HttpRequest task, Exception e);

}
