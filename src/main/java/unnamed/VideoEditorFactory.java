package unnamed;

import android.content.Context;
import android.os.Build;

import com.renvozo.media.tools.editor.VideoFilterEdit;

/**
 * Makes the video cutters: the ffmpeg one reads properties and frames and cuts anywhere; the
 * MediaCodec one cuts faster where MediaMuxer exists (Android 4.3) and falls back to ffmpeg.
 */
public class VideoEditorFactory {

    public static VideoCutter create(Context context) {
        return new VideoFilterEdit(context);
    }

    public static VideoCutter createEditor(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return new HardwareVideoCutter(context);
        }
        return create(context);
    }
}
