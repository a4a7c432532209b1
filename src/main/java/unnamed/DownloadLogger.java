/*
 * Holds the shared Logger and builds a per-thread tag for log lines.
 */
package unnamed;

public class DownloadLogger {
    public static final Logger logger = new Logger();

    public static String getThreadTag() {
        return "[Thread-" + Thread.currentThread().getId() + "]";
    }
}
