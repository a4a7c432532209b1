/*
 * Wraps a RequestBody so that each chunk OkHttp writes is counted and passed to a ProgressListener
 * with the running total and the body's length. Content type and length come from the wrapped
 * body.
 */
package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

	private static final String TAG = ProgressRequestBody.class.getSimpleName();

	public interface ProgressListener {
		void onProgress(long recordNum, long totalBytes);
	}

	private final RequestBody requestBody;
	private final ProgressListener progressListener;
	private BufferedSink bufferedSink;

	public ProgressRequestBody(RequestBody requestBody, ProgressListener progressListener) {
		this.requestBody = requestBody;
		this.progressListener = progressListener;
	}

	@Override
	public MediaType contentType() {
		return requestBody.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return requestBody.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// Each writeTo wraps the sink it is given, so a body written again (a retry, or a 408 reply)
		// goes to the new request and counts its progress from 0.
		bufferedSink = Okio.buffer(wrapSink(sink));
		requestBody.writeTo(bufferedSink);
		bufferedSink.flush();
	}

	private Sink wrapSink(Sink sink) {
		return new ForwardingSink(sink) {
			long bytesWritten = 0;
			long totalBytes = 0;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				try {
					// Bytes are counted only after the underlying sink has accepted them.
					super.write(source, byteCount);
					// The length is fetched on the first chunk and again while it is still 0; a -1
					// for an unknown length is kept.
					if (totalBytes == 0) {
						totalBytes = contentLength();
					}
					bytesWritten += byteCount;

					DownloadLogger.logger.debug(TAG, "sink : " + bytesWritten + "/" + totalBytes);

					if (progressListener != null) {
						progressListener.onProgress(bytesWritten, totalBytes);
					}
				} catch (IllegalStateException e) {
					throw new IOException(e.getMessage());
				} catch (IllegalArgumentException e) {
					throw new IOException(e.getMessage());
				}
			}
		};
	}
}
