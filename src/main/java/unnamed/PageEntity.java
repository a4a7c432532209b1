/*
 * Holds one t_page row for upload, grouped by session in SessionPages; endTime comes from a column
 * that may be NULL.
 */
package unnamed;

public class PageEntity
{
  public String sessionId;
  public String pageId;
  public long startTime;
  public long endTime;

  @Override
  public String toString()
  {
    return "{session_id='" + this.sessionId + '\'' + ", page_id='" + this.pageId + '\'' + ", start_time=" + this.startTime + ", end_time=" + this.endTime + '}';
  }
}
