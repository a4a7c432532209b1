/*
 * Wraps an activity in a Runnable that finishes it when run, for use wherever a callback is
 * expected.
 */
package unnamed;

final class FinishActivityTask
  implements Runnable
{
  private final BaseActivity activity;
  
  private FinishActivityTask(BaseActivity activity)
  {
    this.activity = activity;
  }
  
  static Runnable newFinisher(BaseActivity paramBaseActivity)
  {
    return new FinishActivityTask(paramBaseActivity);
  }
  
  @Override
  public void run()
  {
    this.activity.finish();
  }
}
