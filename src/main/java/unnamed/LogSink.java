/*
 * An output for log lines, reporting the minimum level it writes.
 */
package unnamed;

public interface LogSink {
    void log(int level, String tag, String msg);

    int getLevel();
}
