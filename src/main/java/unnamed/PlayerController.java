/*
 * Declares what a player controller offers: codec and retry settings, player setup with a
 * connection factory, reporting of resolved stream URLs, and timeout and backoff lookups that take
 * a reset flag and a count. The nested PlayerConfig bundles default tuning values and four
 * HourlyPolicy instances. The retry and resume policies start with a 3000 ms connect and a 5000 ms
 * read timeout, and the other two with 2000 ms each. HourlyPolicy decides by hour of day whether
 * it applies, building its set of hours from a text field the first time it is asked.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedList;

public interface PlayerController {

   String getVideoCodec();

   int getRetryCount();

   void initPlayer(Context context, ConnectionFactory factory, boolean checker, String videoCodec);

   void reportStreamUrls(StreamInfo stream, UrlBean[] beans);

   long getBufferDuration();

   void reportUrls(int status, int size, UrlBean[] beans, int[] duration);

   long getReadTimeout();

   long getTimeout(boolean reset, int connectTimeoutNum);

   long getBackoff(boolean reset, int backoffNum);

   long getWaitTime();

   int getMode();

   class PlayerConfig {

      public String videoCodec = "H264";

      public int rate = 2;

      public int retry = 5;

      public int mode = 0;
      public boolean hwDecode = false;
      public boolean preload = false;

      public long startTimeoutMs = 1200L;

      public long stepMs = 1000L;

      public HourlyPolicy downloadPolicy = new HourlyPolicy();

      public HourlyPolicy retryPolicy = new HourlyPolicy(3 * 1000, 5 * 1000);
      public HourlyPolicy pausePolicy = new HourlyPolicy();
      public HourlyPolicy resumePolicy = new HourlyPolicy(3 * 1000, 5 * 1000);


      /**
       * Mode 0 is single and 1 is multi; any other value answers false to both checks.
       */
      public boolean isModeSingle() {
         return mode == 0;
      }

      public boolean isModeMulti() {
         return mode == 1;
      }

      /**
       * Delegates to CodecSupport with the current videoCodec, so reassigning that field changes
       * the answer.
       */
      public boolean isCodecSupported() {
         return CodecSupport.isSupported(videoCodec);
      }


      @Override
      public String toString() {
         // Only codec, rate, retry and mode are printed; timeouts and policies are left out.
         return "{videoCodec:" + videoCodec + ",rate:" + rate + ",retry:" + retry + ",mode:" + mode + "}";
      }

      public static class HourlyPolicy {
         public int maxCount = 300;
         public long maxBytes = 2 * 1024 * 1024;
         public long connectTimeout = 2000;
         public long readTimeout = 2000;
         public int retryTimes = 3;
         public int mode = 0;
         public long chunkSize = 512 * 1024;
         public long intervalMs = 1000;
         public int maxParallel = 5;
         public String hours = "0-23";

         /**
          * Filled by isHourAllowed from hours. Once it holds any hour it is not rebuilt, so later
          * changes to hours have no effect.
          */
         private volatile LinkedList<Integer> allowedHours = new LinkedList<>();

         public HourlyPolicy() {
         }

         public HourlyPolicy(long connectTimeout, long readTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
         }

         // hours is a comma-separated list of "start-end" ranges, expanded lazily on first use
         public boolean isHourAllowed(int hour) {
            // Parses only while the list is empty; if every range is malformed nothing is added,
            // and the text is parsed again on the next call.
            if (allowedHours.isEmpty() && !TextUtils.isEmpty(hours)) {
               final String[] parts = hours.split(",");
               for (String part : parts) {
                  // A part must split into exactly two pieces, so a single hour such as "5", or a
                  // range like "-1-3" that yields three pieces, is skipped.
                  final String[] range = part.split("-");
                  if (range.length == 2) {
                     try {
                        // A non-numeric or space-padded bound throws and that range is dropped by
                        // the empty catch; when start exceeds end the loop adds nothing.
                        int start = Integer.valueOf(range[0]);
                        int end = Integer.valueOf(range[1]);
                        for (int s = start; s <= end; s++) {
                           allowedHours.push(s);
                        }
                     } catch (Throwable e) {
                     }
                  }
               }
            }
            // Example: hours "8-10,20-22" gives 8, 9, 10, 20, 21, 22, so hour 9 passes and hour 12
            // fails; with null or empty hours every hour fails.
            return allowedHours.contains(hour);
         }

         /**
          * Mode 2 is fast and 0 is safe, so any other value, such as 1, is neither.
          */
         public boolean isModeFast() {
            return mode == 2;
         }

         public boolean isModeSafe() {
            return mode == 0;
         }
      }
   }

}
