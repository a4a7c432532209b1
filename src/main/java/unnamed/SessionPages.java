/*
 * Groups the pages of one session; loadDataEntity adds one for each loaded session, even when
 * pages stays empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SessionPages
{
  public String sessionId;
  public List<PageEntity> pages = new ArrayList<>();

  @Override
  public String toString()
  {
    return "{session_id='" + this.sessionId + '\'' + ", pages=" + this.pages + '}';
  }
}
