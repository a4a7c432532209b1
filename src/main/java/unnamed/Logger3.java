/*
 * Static logging front end. Each call compares its fixed level (3 debug, 4 info, 5 warn, 6 error)
 * with minLevel before formatting anything. Lines that pass go to a Dispatcher, which forwards
 * them to a logcat sink and then a file sink, and each sink applies its own level.
 */
package unnamed;

public final class Logger3 {

    /**
     * Cached minimum of the sinks' levels. The starting value of 6 equals that minimum for the
     * default sink levels of 7 and 6.
     */
    private static int minLevel = 6;

    public static void debug(String tag, String message) {
        if (3 >= minLevel) Dispatcher.instance.log(3, tag, message);
    }

    public static void debugFormat(String tag, String format, Object... params) {
        if (3 >= minLevel)
            Dispatcher.instance.log(3, tag, String.format(format, params));
    }

    public static void info(String tag, String message) {
        if (4 >= minLevel) Dispatcher.instance.log(4, tag, message);
    }

    public static void infoFormat(String tag, String format, Object... params) {
        if (4 >= minLevel)
            Dispatcher.instance.log(4, tag, String.format(format, params));
    }

    public static void warn(String tag, String message) {
        if (5 >= minLevel) Dispatcher.instance.log(5, tag, message);
    }

    public static void error(String tag, String message) {
        if (6 >= minLevel) Dispatcher.instance.log(6, tag, message);
    }

    public static void errorFormat(String tag, String format, Object... params) {
        if (6 >= minLevel)
            Dispatcher.instance.log(6, tag, String.format(format, params));
    }

    public static void setLevels(int logcatLv, int fileLv) {
        // 超出 3..7 的级别按 7 处理（关闭输出）
        LogcatLogger.level = logcatLv > 7 || logcatLv < 3
                ? 7 : logcatLv;
        // Example: setLevels(4, 9) gives logcat 4, file 7 and minLevel 4. Info lines then reach
        // both sinks, but only logcat prints them.
        FileLogger.level = fileLv > 7 || fileLv < 3
                ? 7 : fileLv;

        minLevel = Dispatcher.instance.getLevel();
    }

    static class Dispatcher implements LogSink {

        /**
         * The instance is built when the class is first used. Building it creates the FileLogger
         * and so registers that logger's idle flusher with TaskExecutor2.
         */
        static volatile Dispatcher instance = new Dispatcher();

        private LinkedNode<LogSink> chain;

        private Dispatcher() {
            final LinkedNode<LogSink> first = LinkedNode.of(new LogcatLogger());
            final LinkedNode<LogSink> whole = first.append(new FileLogger());
            this.chain = whole;
        }

        @Override
        public void log(int level, String tag, String msg) {
            LinkedNode<LogSink> iter = this.chain;
            while (iter != null) {
                iter.value.log(level, tag, msg);
                iter = iter.getNext();
            }
        }

        @Override
        public int getLevel() {
            LinkedNode<LogSink> iter = this.chain;
            // Starts at 7, above every level Logger3 emits, so an empty chain turns all output
            // off.
            int lv = 7;
            while (iter != null) {
                lv = Math.min(lv, iter.value.getLevel());
                iter = iter.getNext();
            }

            return lv;
        }
    }
}
