/*
 * Formats messages and passes them to AnalyticsConfig under the fixed tag "@PartyNow", each
 * prefixed with its module name and " >> ". verboseFormat goes to AnalyticsConfig.verbose, debug
 * and log go to debug, info goes to info, and warn and error both go to warn. The format variants
 * build the text with String.format first. The trace variants turn a Throwable into its printed
 * stack trace.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class PartyLog {
    private static String tag = "@PartyNow";
    private static String defaultModule = "DefaultModule";
    private static String separator = " >> ";

    /**
     * Verbose
     */
    public static void verboseFormat(String module, String format, Object... args) {
        String message = formatArgs(format, args);
        AnalyticsConfig.verbose(tag, buildMessage(module, message));
    }

    /**
     * Debug
     */
    public static void debug(String msg) {
        debug(null, msg);
    }

    /**
     * Debug
     */
    public static void debug(String module, String msg) {
        AnalyticsConfig.debug(tag, buildMessage(module, msg));
    }

    /**
     * Debug
     */
    public static void debugFormat(String module, String format, Object... args) {
        String message = formatArgs(format, args);
        AnalyticsConfig.debug(tag, buildMessage(module, message));
    }

    /**
     * Info
     */
    public static void infoTrace(Throwable t) {
        // With a null Throwable the message passed on is null, because stackTraceToString returns
        // null and no module prefix is added.
        AnalyticsConfig.info(tag, stackTraceToString(t));
    }

    /**
     * Info
     */
    public static void infoWithTrace(String module, Throwable t) {
        AnalyticsConfig.info(tag, buildMessage(module, stackTraceToString(t)));
    }

    /**
     * Info
     */
    public static void info(String msg) {
        info(null, msg);
    }

    /**
     * Info
     */
    public static void info(String module, String msg) {
        AnalyticsConfig.info(tag, buildMessage(module, msg));
    }

    /**
     * Info
     */
    public static void infoFormat(String module, String format, Object... args) {
        String message = formatArgs(format, args);
        AnalyticsConfig.info(tag, buildMessage(module, message));
    }

    /**
     * Warn
     */
    public static void warnTrace(Throwable t) {
        AnalyticsConfig.warn(tag, stackTraceToString(t));
    }

    /**
     * Warn.
     *
     * @param msg The message you would like logged.
     */
    public static void warn(String module, String msg) {
        AnalyticsConfig.warn(tag, buildMessage(module, msg));
    }

    /**
     * Warn
     */
    public static void warnWithTrace(String module, Throwable t) {
        AnalyticsConfig.warn(tag, buildMessage(module, stackTraceToString(t)));
    }

    /**
     * Warn
     */
    public static void warnFormat(String module, String format, Object... args) {
        String message = formatArgs(format, args);
        AnalyticsConfig.warn(tag, buildMessage(module, message));
    }

    /**
     * Log: the debug level.
     */
    public static void log(String msg) {
        debug(null, msg);
    }

    /**
     * Log: the debug level.
     */
    public static void log(String module, String msg) {
        debug(module, msg);
    }

    /**
     * Error: logged at the backend's highest level, warn.
     */
    public static void error(String msg) {
        error(null, msg);
    }

    /**
     * Error
     */
    public static void error(String module, String msg) {
        // Errors are logged at warn level, the same as warn(module, msg).
        AnalyticsConfig.warn(tag, buildMessage(module, msg));
    }

    /**
     * Error, with the stack trace of t after the message.
     */
    public static void error(String module, String msg, Throwable t) {
        // The message and the trace are joined by a newline and sent through error(module, msg),
        // so together they carry one module prefix.
        error(module, msg + "\n" + stackTraceToString(t));
    }

    private static String buildMessage(String module, String msg) {
        // A null module becomes "DefaultModule": debug(null, "ok") logs "DefaultModule >> ok", and
        // debug("Net", "ok") logs "Net >> ok".
        return (module == null ? defaultModule : module) + separator + msg;
    }

    private static String formatArgs(String format, Object... args) {
        // A null format concatenates the arguments with no separator, so args (1, "a") give "1a",
        // and null or empty args give "".
        if (format == null) {
            StringBuilder builder = new StringBuilder();

            int i = 0;
            while (args != null && i < args.length) {
                builder.append(args[i]);
                i++;
            }

            return builder.toString();
        }

        // Uses the default locale, so %.1f may print 1,5 in some locales. A format that does not
        // fit its arguments makes String.format throw from here.
        return String.format(Locale.getDefault(), format, args);
    }

    private static String stackTraceToString(Throwable e) {
        String msg = null;
        if (e != null) {
            StringWriter writer = new StringWriter(256);
            PrintWriter printWriter = new PrintWriter(writer, false);
            e.printStackTrace(printWriter);
            printWriter.flush();
            msg = writer.toString();
        }

        return msg;
    }

}
