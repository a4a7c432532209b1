package unnamed;

import com.renvozo.library.media.model.mv.AbsMVMetadata;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.library.media.model.mv.VideoMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the clips of an MV.
 */
public class MVInfoUtils {
    /**
     * The video entries of the MV in their order; empty when there is no MV.
     */
    public static List<VideoMetadata> getVideoMetadataList(BaseMVInfo mvInfo) {
        List<VideoMetadata> videos = new ArrayList<>();
        if (mvInfo != null) {
            // Keeps only VideoMetadata entries, in list order. A video, another kind and a video
            // give two entries.
            for (AbsMVMetadata metadata : mvInfo.getMetadataList()) {
                if (metadata instanceof VideoMetadata) {
                    videos.add((VideoMetadata) metadata);
                }
            }
        }
        return videos;
    }
}
