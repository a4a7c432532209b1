/*
 * Turns a request marked with an RFBP header into a resumed download by adding a Range header
 * built from the stored download record. putRange registers a task with a local file path.
 * intercept finds the task whose URL equals the request URL and drops it from the map whatever
 * happens next. It then sends either the original request or one where RFBP is replaced by 'Range:
 * bytes=N-'. If the record or file fails the checks, both are deleted and the request goes out
 * unchanged, so FileDownloadTask starts a new record at offset 0.
 */
package unnamed;

import android.text.TextUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ResumeRangeInterceptor implements Interceptor {

	private static final String TAG = ResumeRangeInterceptor.class.getSimpleName();

	// store download tasks and its range header
	private LinkedHashMap<HttpRequest, String> tasks = new LinkedHashMap<HttpRequest, String>();

	/**
	 * buildRangeHeader uses the stored value as the local file path; registering the same task
	 * again replaces its value. Every map access is synchronized.
	 */
	public synchronized void putRange(HttpRequest task, String rangeHeader) {
		tasks.put(task, rangeHeader);
	}

	private synchronized void removeTask(HttpRequest task) {
		tasks.remove(task);
	}

	private synchronized HttpRequest findTaskByUrl(Request request) {
		HttpRequest key = null;
		// Matching is by full URL string, so when several tasks share a URL the first one
		// registered is used.
		for (Map.Entry<HttpRequest, String> entry : tasks.entrySet()) {
			key = entry.getKey();
			if (request.url().toString().equals(key.getUrl())) {
				return key;
			}
		}
		return null;
	}

	private synchronized String getRange(HttpRequest task) {
		return tasks.get(task);
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		HttpRequest task = findTaskByUrl(request);
		if (task == null) {
			DownloadLogger.logger.debug(TAG, DownloadLogger.getThreadTag() + "Chain no task in map: " + request.url());
			return chain.proceed(request);
		}

		// A matched request without RFBP, or one already carrying Range, is sent as is. Every
		// branch after a match removes the task, so one registration affects at most one request.
		if (TextUtils.isEmpty(request.header("RFBP"))) {
			DownloadLogger.logger.debug(TAG, DownloadLogger.getThreadTag() + "Chain arrive a NO-RFBP request : " + request.url());
			removeTask(task);
			return chain.proceed(request);
		}

		if (!TextUtils.isEmpty(request.header("Range"))) {
			DownloadLogger.logger.debug(TAG, DownloadLogger.getThreadTag() + "Chain arrive a RFBP request but Range has value :" + request.url() + "  Range:" + request.header("Range"));
			removeTask(task);
			return chain.proceed(request);
		}

		// start modify
		String range = getRange(task);
		range = buildRangeHeader(task, range);
		if (TextUtils.isEmpty(range)) {
			DownloadLogger.logger.debug(TAG, DownloadLogger.getThreadTag() + "Chain arrive a RFBP request but Range modify nothing :" + request.url());
			removeTask(task);
			return chain.proceed(request);
		}

		Request newReq = request.newBuilder().removeHeader("RFBP").addHeader("Range", range).build();
		removeTask(task);
		DownloadLogger.logger.debug(TAG, DownloadLogger.getThreadTag() + "Chain a RFBP request success : " + request.url());
		return chain.proceed(newReq);
	}

	private String buildRangeHeader(HttpRequest task, String path) {
		String result = "";

		// path is the value passed to putRange; if it is empty, no resume is attempted.
		if (task == null || TextUtils.isEmpty(task.getUrl()) || TextUtils.isEmpty(path)) {
			DownloadLogger.logger.debug(TAG, DownloadLogger.getThreadTag() + "tryModifyRequestRangeHeader no helper request is not breakpoint resume");
			return result;
		}

		FileDownloaderDb helper = new FileDownloaderDb(task.getContext());
		if (helper == null) {
			FileUtils.deleteFile(path);
			DownloadLogger.logger.debug(TAG, DownloadLogger.getThreadTag() + "tryModifyRequestRangeHeader no helper request is not breakpoint resume");
			return result;
		}

		JSONObject file = helper.getRecord(task.getUrl());
		if (file == null || !file.has("filesize") || !file.has("write")) {
			FileUtils.deleteFile(path);
			DownloadLogger.logger.debug(TAG, DownloadLogger.getThreadTag() + "tryModifyRequestRangeHeader no record request is not breakpoint resume");
			return result;
		}

		long recordOfFileSize = file.optLong("filesize", 0);
		long recordOfWrite = file.optLong("write", 0);

		DownloadLogger.logger.debug(TAG, DownloadLogger.getThreadTag() + "tryModifyRequestRangeHeader query in record [FileSize/Write][" + recordOfFileSize + "/" + recordOfWrite + "]");

		// resume only if the record is incomplete and the local file holds exactly the written bytes
		boolean condition = recordOfFileSize > recordOfWrite;
		// Example: record 1000/400 with a 400-byte local file passes. A 350-byte file, a record of
		// 1000/1000, or a filesize of 0 fails, and both the record and the file are deleted.
		condition = condition && (recordOfFileSize > 0);
		condition = condition && (FileUtils.getFileLength(path) == recordOfWrite);
		if (!condition) {
			helper.deleteRecord(task.getUrl());
			FileUtils.deleteFile(path);
			DownloadLogger.logger.warn(TAG, DownloadLogger.getThreadTag() + "tryModifyRequestRangeHeader find the record error or file error, delete it : " + task.getUrl());
			return result;
		}

		// An open-ended range asks for everything from the first unwritten byte, matching the seek
		// offset FileDownloadTask uses.
		result = "bytes=" + String.valueOf(recordOfWrite) + "-";
		DownloadLogger.logger.debug(TAG, DownloadLogger.getThreadTag() + "tryModifyRequestRangeHeader url : " + task.getUrl() + " the header is : " + result);
		return result;
	}

}
