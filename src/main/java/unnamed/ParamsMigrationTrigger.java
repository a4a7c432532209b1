/*
 * Runs ParamsMigrationHelper.migrateParams on every string event while debug mode is on; the
 * helper's own flag makes repeat runs return early.
 */
package unnamed;

public class ParamsMigrationTrigger implements StringEventListener {
  @Override
  public void onEvent(Timestamped<String> event) {
    final TeemoContext teemo = TeemoContext.getInstance();
    if (teemo.isDebugMode()) {
      ParamsMigrationHelper.migrateParams(teemo);
    }
  }
}
