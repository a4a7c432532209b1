/*
 * Streams a successful HTTP reply into a local file, resuming from an offset kept in a
 * FileDownloaderDb record keyed by URL. onResponse2 reads the server's total size and checks it
 * against any stored record. It then seeks the file to the recorded write offset and appends each
 * chunk, updating the record and calling onProgress per chunk. A record whose filesize equals
 * write is deleted, and onFinish runs only if no exception was caught. Cancellation, whether
 * raised by the call or during reading, is reported through onResumed rather than onHttpError.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Response;

import org.json.JSONObject;

public abstract class FileDownloadTask extends BaseDownloadTask {
	private static final String TAG = FileDownloadTask.class.getSimpleName();

	private String filePath;
	private int    bufferSize;

	public String getFilePath() {
		return filePath;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	/**
	 * file size of server
	 */
	private long fileRealLength;
	/**
	 * Read from the body's contentLength; for a ranged reply it covers only the bytes sent, so it
	 * can differ from fileRealLength.
	 */
	private long httpContentLength;
	/**
	 * accumulate of write
	 */
	private long downloadedBytes;

	/**
	 * Cancellation hook, empty by default; receives both sizes and the bytes written in this
	 * session so far.
	 */
	public void onResumed(long fileRealLength, long httpContentLength, long downloadedBytes) {
	}

	@Override
	public void onStart(HttpRequest task) {
		onResumed(fileRealLength, httpContentLength, downloadedBytes);

	}

	@Override
	public final void onError(HttpRequest task, Exception e) {
		onHttpError(getTask(), -1, e);
	}

	@Override
	public final void onResponse2(HttpResponse rp) {
		Response response = rp.getResponse();

		// A non-2xx status closes the body and reports the code before any file or record is
		// touched.
		if (!response.isSuccessful()) {
			closeResponse(response);
			onHttpError(getTask(), response.code(), new Exception("statusCode is : " + response.code()));
			return;
		}

		fileRealLength = parseFileLength(response);
		httpContentLength = response.body().contentLength();
		DownloadLogger.logger.debug(TAG, "[mFileRealLength/mHttpContentLength][" + fileRealLength + "/" + httpContentLength + "]");
		FileDownloaderDb helper = new FileDownloaderDb(getTask().getContext());

		long recordOfFileSize = 0;
		long recordOfWrite = 0;
		if (helper != null) {
			JSONObject file = helper.getRecord(rp.getUrl());
			if (file == null) {
				helper.saveRecord(rp.getUrl(), fileRealLength, 0L);
			} else {
				recordOfFileSize = file.optLong("filesize", 0);
				recordOfWrite = file.optLong("write", 0);
				DownloadLogger.logger.debug(TAG, "[recordOfFileSize/recordOfWrite][" + recordOfFileSize + "/" + recordOfWrite + "]");

				String errorMsg = null;
				// A stored record is used only if write does not exceed filesize, filesize matches
				// the size the server now reports, and both sizes are non-negative. Otherwise the
				// record is dropped and the error reported. Example: record 1000/400 with server
				// size 1000 passes, and writing resumes at offset 400.
				if (recordOfWrite > recordOfFileSize)
					errorMsg = "recordOfWrite is Large than recordOfFileSize";
				else if (recordOfFileSize != fileRealLength)
					errorMsg = "recordOfWrite is not equal httpFileSize";
				else if (recordOfFileSize < 0)
					errorMsg = "recordOfFileSize is invalid";
				else if (fileRealLength < 0)
					errorMsg = "httpFileSize is invalid";


				if (!TextUtils.isEmpty(errorMsg)) {
					helper.deleteRecord(rp.getUrl());
					helper.release();
					closeResponse(response);
					onHttpError(getTask(), response.code(), new Exception("FileCallBackException[" + errorMsg + "][mFileRealLength/mHttpContentLength/recordOfFileSize/recordOfWrite]" + "[" + fileRealLength + "/" + httpContentLength + "/" + recordOfFileSize + "/" + recordOfWrite + "]"));
					return;
				}
			}
		}

		boolean error = true;
		RandomAccessFile accessFile = null;
		byte[] buffer = new byte[getBufferSize()];
		try {
			if (!FileUtils.isFileExists(getFilePath())) {
				FileUtils.getOrCreateFile(getFilePath());
			}
			accessFile = new RandomAccessFile(new File(getFilePath()), "rw");

			// With no prior record recordOfWrite is 0, so writing starts at the file's beginning;
			// otherwise it continues at the offset the Range request asked for.
			accessFile.seek(recordOfWrite);
			DownloadLogger.logger.debug(TAG, "RandomAccessFile Seek to :" + recordOfWrite);
			onFileReady(fileRealLength, httpContentLength);
			int recordNum;
			// download
			while ((recordNum = response.body().source().read(buffer)) > 0) {
				// write into file
				accessFile.write(buffer, 0, recordNum);
				// downloadedBytes counts this session only, while the record stores the absolute
				// offset: with recordOfWrite 400 and a 100-byte chunk, onProgress gets 100 and the
				// record gets 500.
				downloadedBytes = downloadedBytes + recordNum;

				if (helper != null) {
					helper.updateRecord(rp.getUrl(), fileRealLength, downloadedBytes + recordOfWrite);
				}
				onProgress(fileRealLength, httpContentLength, downloadedBytes);
			}
		} catch (FileNotFoundException e) {
			// Every catch clears error, so onFinish below runs only when the loop ended without an
			// exception.
			error = false;
			onHttpError(getTask(), response.code(), e);
		} catch (IOException e) {
			error = false;
			if (getTask().isCanceled()) {
				onResumed(fileRealLength, httpContentLength, downloadedBytes);
			} else {
				onHttpError(getTask(), response.code(), e);
			}
		} finally {
			closeResponse(response);
			if (accessFile != null) {
				try {
					accessFile.close();
				} catch (IOException e) {
					error = false;
					onHttpError(getTask(), response.code(), e);
				}
			}
			JSONObject file;
			if (helper != null) {
				file = helper.getRecord(rp.getUrl());
				// The defaults -1 and -2 differ, so a record missing either key is never taken as
				// complete.
				if (file != null && (file.optLong("filesize", -1) == file.optLong("write", -2))) {
					DownloadLogger.logger.debug(TAG, "File Download Finish : " + rp.getUrl());
					helper.deleteRecord(rp.getUrl());
				}
				helper.release();
			}
			if (error) {
				onFinish(fileRealLength, httpContentLength, downloadedBytes);
			}
		}
	}

	/**
	 * get real file size
	 *
	 * @param response
	 * @return -1: can't get
	 */
	private long parseFileLength(Response response) {
		String key;
		long result;

		if (response.request().header("Range") == null) {
			key = "Content-Length";

			String value = response.header(key);
			if (value != null)
				result = Long.valueOf(value);
			else
				result = -1;
		} else {
			key = "Content-Range";

			String value = response.header(key);
			if (value != null && value.contains("/") && !value.trim().endsWith("/*"))
				result = Long.valueOf(value.substring(value.indexOf("/") + 1, value.length()).trim());
			else
				result = -1;
		}
		return result;
	}

	private void closeResponse(Response response) {
		// Close failures are swallowed so they do not replace the outcome being reported.
		if (response == null) {
			return;
		}
		try {
			response.close();
		} catch (Exception e) {
		}
	}

	/**
	 * file is ready
	 *
	 * @param fileRealLength
	 * @param httpContentLength
	 */
	public abstract void onFileReady(long fileRealLength, long httpContentLength);

	/**
	 * even happen error at every step in the method<br>
	 *
	 * @param task
	 * @param statusCode
	 * @param e
	 */
	public abstract void onHttpError(HttpRequest task, int statusCode, Exception e);

	/**
	 * progress
	 *
	 * @param fileRealLength
	 * @param httpContentLength
	 * @param downloadedBytes
	 */
	public abstract void onProgress(long fileRealLength, long httpContentLength, long downloadedBytes);

	/**
	 * if downloaded finished
	 *
	 * @param fileRealLength
	 * @param httpContentLength
	 * @param downloadedBytes
	 */
	public abstract void onFinish(long fileRealLength, long httpContentLength, long downloadedBytes);

}
