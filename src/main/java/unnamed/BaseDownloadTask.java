/*
 * Adapts an OkHttp Callback to task-level hooks: a canceled call goes to onStart, a failure goes
 * to onError, and any other reply is wrapped with the stored HttpRequest into an HttpResponse for
 * onResponse2. setTask must run before the callback fires, because each hook reads the task field.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class BaseDownloadTask {

	private HttpRequest task;

	public void setTask(HttpRequest task) {
		this.task = task;
	}

	public HttpRequest getTask() {
		return task;
	}

	private Callback callback = new Callback() {

		@Override
		public void onFailure(Call call, IOException e) {
			if (call != null && call.isCanceled()) {
				onStart(task);
			} else {
				onError(task, e);
			}
		}

		@Override
		public void onResponse(Call call, Response response) {
			if (call != null && call.isCanceled()) {
				onStart(task);
			} else {
				onResponse2(new HttpResponse(getTask(), response));
			}
		}
	};

	public Callback getCallback() {
		return callback;
	}

	public void onStart(HttpRequest task) {

	}

	public abstract void onError(HttpRequest task, Exception e);

	public abstract void onResponse2(HttpResponse hr);

}
