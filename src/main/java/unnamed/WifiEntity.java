/*
 * Plain data record. ReportPayload writes its session id, time and optional name but never the id,
 * and toString prints all four fields.
 */
package unnamed;

public class WifiEntity {
    public long id;
    public String sessionId;
    public String name;
    public long time;

    @Override
    public String toString() {
        return "WifiEntity{" +
                "_id=" + id +
                ", sessionId='" + sessionId + '\'' +
                ", name='" + name + '\'' +
                ", time=" + time +
                '}';
    }
}
