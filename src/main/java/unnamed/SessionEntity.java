/*
 * Holds one finished t_session row for upload. loadDataEntity never reads the state column, so
 * state keeps its initial 0.
 */
package unnamed;

public class SessionEntity
{
  public long endTime;
  public String sessionId;
  public long startTime;
  public int state = 0;
  public String appVersion;
  public String network;
  public String abCodes;

  @Override
  public String toString()
  {
    return "SessionEntity{session_id='" + this.sessionId + '\'' + ", start_time=" + this.startTime + ", end_time=" + this.endTime + ", state=" + this.state + ", app_version='" + this.appVersion + '\'' + ", network='" + this.network + '\'' + ", ab_codes='" + this.abCodes + '\'' + '}';
  }
}
