/*
 * Contract for recording launch start and end events; each returns the inserted row id, which
 * AppAnalyzerImpl treats as failed when zero or negative.
 */
package unnamed;

interface LaunchRecorder {
    long recordLaunchStart(boolean isColdLaunch, boolean isFirstStart,
                           long startTime, String source);

    long recordLaunchEnd(boolean isColdLaunch, long endTime, String source);
}
