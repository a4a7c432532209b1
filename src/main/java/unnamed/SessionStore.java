/*
 * Persistence contract for session start and stop events; the insert methods return a row id,
 * which updateSessionStop later receives back as rowId.
 */
package unnamed;

interface SessionStore {
    long insertSessionStart(long startTime, String sessionId);

    long insertSessionStop(long stopTime, String sessionId);

    void deleteSession(String sessionId);

    void updateSessionStop(long rowId, long stopTime, String sessionId);
}
