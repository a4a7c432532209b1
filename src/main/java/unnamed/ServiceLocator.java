/*
 * Lazily creates and caches one PlayerController, backed by StrategyImpl, and one SpeedStats,
 * backed by DownloadSpeedMeter, for the whole process.
 */
package unnamed;

public class ServiceLocator {
   private static PlayerController controller = null;
   private static SpeedStats stats = null;

   public static PlayerController getController() {
      if (controller == null) {
         synchronized (ServiceLocator.class) {
            // The second null check inside the lock stops two threads that both saw null from
            // building two instances.
            if (controller == null) {
               controller = new StrategyImpl();
            }
         }
      }
      return controller;
   }

   public static SpeedStats getStats() {
      if (stats == null) {
         synchronized (ServiceLocator.class) {
            if (stats == null) {
               stats = new DownloadSpeedMeter();
            }
         }
      }
      return stats;
   }

}
