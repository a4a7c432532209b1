/*
 * Holds one t_event row for upload together with its parameters. loadDataEntity fills every field
 * except endTime, and rowId with eventId selects the event's t_param rows.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class EventEntity
{
  public String eventType;
  public double duration;
  public long endTime;
  public String eventId;
  public long rowId;
  public long startTime;
  public String sessionId;
  public List<ParamEntity> params = new ArrayList<>();

  @Override
  public String toString()
  {
    return "{session_id='" + this.sessionId + '\'' + ", event_id='" + this.eventId + '\'' + ", start_time=" + this.startTime + ", end_time=" + this.endTime + ", duration=" + this.duration + '}';
  }
}
