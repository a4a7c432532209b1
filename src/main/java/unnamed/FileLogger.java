/*
 * Buffers formatted log lines in memory and writes them to the log file that TeemoContext
 * provides. Lines are flushed in batches of 20 through a task posted to TaskExecutor2. Whatever is
 * left is flushed by an idle handler, which the constructor registers. The buffer is static, and
 * every access to it is synchronized on the list itself.
 */
package unnamed;

import android.os.MessageQueue;
import android.text.format.DateFormat;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class FileLogger implements LogSink {
    /**
     * This is the minimum level written. Logger3.setLevels rewrites it, and the default of 6 keeps
     * only level 6 and above.
     */
    static int level = 6;

    FileLogger() {
        TaskExecutor2.addIdleHandler(new IdleFlusher());
    }

    @Override
    public void log(int level, String tag, String msg) {
        if (level < FileLogger.level) return;

        final String logItem = String.format("%s [%s][%s] %s",
                LogBuffer.timestamp(), level, tag, msg);
        final List<String> buf = LogBuffer.buffer;
        synchronized (buf) {
            buf.add(logItem);
            // The 20th buffered line empties the buffer into a WriteTask, and the count starts
            // again from zero.
            if (buf.size() >= 20) {
                final String[] lines = drain(buf);
                final TaskExecutor2 runner = TaskExecutor2.getInstance();
                runner.post(new WriteTask(lines));
            }
        }
    }

    @Override
    public int getLevel() {
        return level;
    }

    private String[] drain(List<String> buf) {
        final String[] lines = buf.toArray(new String[buf.size()]);
        buf.clear();
        return lines;
    }

    private void write(String[] lines) {
        final ConfigFile out = TeemoContext.getInstance().getLogFile();
        // Drained lines have already left the buffer, so with no log file or no writer they are
        // lost.
        if(out == null) return;

        final PrintWriter writer = out.openWriter();
        if (writer == null) return;

        try {
            for (final String l : lines) {
                writer.print(l);
                writer.println();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils2.closeQuietly(writer);
        }
    }

    static final class LogBuffer {
        final static List<String> buffer = new ArrayList<>(20);
        /**
         * One shared Calendar is reused by every timestamp call, one call at a time.
         */
        private static Calendar calendar = Calendar.getInstance();

        static synchronized String timestamp() {
            calendar.setTimeInMillis(System.currentTimeMillis());
            return DateFormat.format("yyMMdd HH:mm:ss", calendar).toString();
        }
    }

    class IdleFlusher implements MessageQueue.IdleHandler {

        private IdleFlusher() {
        }

        @Override
        public boolean queueIdle() {
            final List<String> buf = LogBuffer.buffer;
            final String[] lines;
            synchronized (buf) {
                lines = buf.size() > 0 ? drain(buf) : null;
            }
            if (lines != null) {
                write(lines);
            }

            // Returning true keeps this handler registered, so it flushes again at each idle
            // period.
            return true;
        }
    }

    class WriteTask implements Runnable {
        final String[] lines;

        WriteTask(String[] lines) {
            this.lines = lines;
        }

        @Override
        public void run() {
            write(lines);
        }
    }
}
