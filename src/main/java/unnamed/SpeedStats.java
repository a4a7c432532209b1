/*
 * Speed measurement contract giving a limit, a current level and per-URL levels.
 */
package unnamed;

public interface SpeedStats {

   int getLimit();

   int getLevel();

   int[] getLevels(String url);


   class SpeedSample {

      long startTime;

      long endTime;

      int level;

   }
}
