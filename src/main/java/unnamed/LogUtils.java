/*
 * Appends one entry per call to a file, creating missing parent folders: a local-time stamp and
 * the tag on one line, then the content on the next.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log entries to a file.
 */
public class LogUtils {

    public static void appendLog(String tag, String content, String path) {
        File file = new File(path);
        // getParentFile returns null for a bare file name, so the path must include a folder.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            writer.write(time + " " + tag + "\n" + content + "\n");
        } catch (IOException e) {
            // Write failures are only logged, not thrown to the caller.
            Log.e(tag, "appendLog " + path, e);
        }
    }
}
