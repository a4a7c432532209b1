/*
 * Moves the slice list, file size and stream info of a cached video to and from a JSON text file,
 * going through CacheMetadata in both directions.
 */
package unnamed;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves and loads the download progress of a partly cached video (the ".slice" file beside it).
 */
public class SliceStorage {

    public static void read(File sliceFile, CacheMetadata info) {
        // A missing file leaves info as it was; read or parse errors are only logged.
        if (!sliceFile.exists()) {
            return;
        }
        try {
            String json = new String(java.nio.file.Files.readAllBytes(sliceFile.toPath()), "UTF-8");
            CacheMetadata.parseJson(info, new JSONObject(json));
        } catch (java.io.IOException | JSONException e) {
            PartyLog.warnWithTrace("SliceStorage", e);
        }
    }

    public static void write(List<Slice> slices, String path, int fileSize, StreamInfo videoInfo) {
        CacheMetadata info = new CacheMetadata();
        // A copy, so later changes to the caller's list do not alter what is written.
        info.slices = new java.util.ArrayList<>(slices);
        info.fileSize = fileSize;
        info.videoInfo = videoInfo;
        String json = CacheMetadata.toJson(info);
        if (json != null) {
            FileUtils3.writeStringToFile(json, path);
        }
    }
}
