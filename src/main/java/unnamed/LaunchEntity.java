/*
 * Holds one t_launch row for upload. loadDataEntity never selects end_time, so endTime stays 0,
 * and source may be null because that column has no default.
 */
package unnamed;

public class LaunchEntity
{
  public long startTime;
  public long endTime;
  public String sessionId;
  public double duration;
  public String source;

  @Override
  public String toString()
  {
    return "LaunchEntity{start_time=" + this.startTime + ", end_time=" + this.endTime + ", session_id='" + this.sessionId + '\'' + ", duration=" + this.duration + ", source='" + this.source + '\'' + '}';
  }
}
