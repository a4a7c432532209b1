package unnamed;

/**
 * Posted on the EventBus when the recommended effect's preview video has finished downloading,
 * successfully or not.
 */
public class VideoLoadEvent {
    public final String videoUri;
    public final String videoPath;
    public final boolean success;

    public VideoLoadEvent(String videoUri, String videoPath, boolean success) {
        this.videoUri = videoUri;
        this.videoPath = videoPath;
        this.success = success;
    }
}
