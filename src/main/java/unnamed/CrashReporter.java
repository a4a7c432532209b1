/*
 * Reports uncaught exceptions to a content provider before passing them on to the previously
 * installed handler. The report travels as query parameters of a content URI sent through
 * ContentResolver.delete: the process id as key and, when available, the message and full stack
 * trace.
 */
package unnamed;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter() {
        // Captured at construction, before this instance can be installed, so the previous handler
        // still receives every crash after reporting.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        // Teemo 还活着，可以上传崩溃数据
        TeemoContext context = TeemoContext.getInstance();
        // Reporting is skipped without a context, but the crash is still delegated below.
        if(context != null) {
            reportCrash(context, throwable);
        }

        if(defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    public static void reportCrash(TeemoContext context, Throwable throwable) {
        String myPid = String.valueOf(android.os.Process.myPid());
        String baseUri = ProviderUris.buildUri(context.getAppContext(), "crash");

        String summary = null;
        String detail = null;
        if(throwable != null) {
            ByteArrayOutputStream bos = null;
            try {
                summary = throwable.getMessage();
                bos = new ByteArrayOutputStream();
                PrintWriter printWriter = new PrintWriter(bos, true);
                throwable.printStackTrace(printWriter);
                printWriter.flush();
                detail = new String(bos.toByteArray());
                printWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    bos.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        Uri.Builder builder = Uri.parse(baseUri).buildUpon()
                .appendQueryParameter("key", myPid);
        // getMessage may be null, and then neither summary nor detail is sent, only the pid key.
        if(summary != null && detail != null) {
            builder.appendQueryParameter("summary", summary)
                    .appendQueryParameter("detail", detail);
        }
        Uri uri = builder.build();
        // delete is the call that carries the report; the data sits in the URI's query parameters.
        context.getAppContext().getContentResolver().delete(uri, null, null);
    }
}
