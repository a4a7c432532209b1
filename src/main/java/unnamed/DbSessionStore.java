/*
 * Persists session boundaries as events through EventReporter, with the session id as event name
 * and track id -101. Starts use event type -101 and stops use -102. A stop row is inserted ahead
 * of time by insertSessionStop. It is then either removed by deleteSession when the session
 * resumes, or rewritten by updateSessionStop using the row id that insertion returned.
 */
package unnamed;

class DbSessionStore implements SessionStore {
    @Override
    public long insertSessionStart(long eventTime, String sessionId) {
        CrashReport report = new CrashReport.CrashReportBuilder()
                .setEventName(sessionId)
                .setTime(eventTime)
                .setEventType(-101)
                .setTrackId(-101)
                .build();

        return EventReporter.insertEvent(
                TeemoContext.getInstance().getAppContext(), 
                report);
    }

    @Override
    public long insertSessionStop(long eventTime, String sessionId) {
        CrashReport report = new CrashReport.CrashReportBuilder()
                .setEventName(sessionId)
                .setTime(eventTime)
                .setEventType(-102)
                .setTrackId(-101)
                .build();

        return EventReporter.insertEvent(
                TeemoContext.getInstance().getAppContext(),
                report);
    }

    @Override
    public void deleteSession(String sessionId) {
        String whereClause = "event_id = ? AND event_type = ?";
        // Only stop rows for this id are matched, so the session's start row survives a resume.
        String[] whereArgs = {sessionId, String.valueOf(-102)};
        EventReporter.deleteEvents(TeemoContext.getInstance().getAppContext(), whereClause, whereArgs);
    }

    @Override
    public void updateSessionStop(long rowId, long stopTime, String sessionId) {
        // The whole stop report is rebuilt with the real stop time and written over the row found
        // by rowId.
        CrashReport report = new CrashReport.CrashReportBuilder()
                .setEventName(sessionId)
                .setTime(stopTime)
                .setEventType(-102)
                .setTrackId(-101)
                .build();

        EventReporter.updateEventById(TeemoContext.getInstance().getAppContext(),
                rowId, report);
    }
}
