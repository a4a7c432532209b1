/*
 * Reads videos from the device's external media store into VideoEntity objects, limited by
 * duration and file extension, newest id first.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.renvozo.partynow.framework.component.video.VideoEntity;

import java.util.ArrayList;

public class VideoQuery {
    /**
     * duration is the minimum length in milliseconds, as the media store records it; the maximum
     * is fixed at 600000 ms, ten minutes. Returns null when the resolver gives no cursor.
     */
    public static ArrayList<VideoEntity> queryVideos(Context context, long duration) {
        Cursor query = null;
        ArrayList<VideoEntity> videos = null;
        try {
            videos = new ArrayList<>();
            // Paths must end in .mp4, .3gp or .mov; the LIKE patterns are passed as arguments
            // rather than built into the SQL text.
            query = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "duration >= ? AND duration <= ? AND (_data LIKE ? OR _data LIKE ? OR _data LIKE ?)", new String[]{Long.toString(duration), Long.toString(600000), "%.mp4", "%.3gp", "%.mov"}, "_id DESC");
            if (query == null) {
                return null;
            }
            for (query.moveToFirst(); !query.isAfterLast(); query.moveToNext()) {
                String path = query.getString(query.getColumnIndexOrThrow("_data"));
                long videoDuration = query.getLong(query.getColumnIndexOrThrow("duration"));
                PartyLog.debug("VideoProvider", "path=" + path + " duration=" + videoDuration);
                int id = query.getInt(query.getColumnIndexOrThrow("_id"));
                String title = query.getString(query.getColumnIndexOrThrow("title"));
                String album = query.getString(query.getColumnIndexOrThrow("album"));
                String artist = query.getString(query.getColumnIndexOrThrow("artist"));
                String displayName = query.getString(query.getColumnIndexOrThrow("_display_name"));
                String mimeType = query.getString(query.getColumnIndexOrThrow("mime_type"));
                long size = query.getLong(query.getColumnIndexOrThrow("_size"));
                // path fills two of the constructor's arguments.
                VideoEntity videoEntity = new VideoEntity(id, title, album, artist, displayName, mimeType, path, path, size, videoDuration);
                videos.add(videoEntity);
            }
            return videos;
        } catch (Throwable th) {
            Log.d("VideoProvider", "getVideos:  get video error e = " + th.getMessage());
            return videos;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }
}
