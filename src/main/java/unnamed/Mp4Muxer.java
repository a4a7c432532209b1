/*
 * Extends Muxer with an Android MediaMuxer that writes MPEG-4 output to the given path; create
 * simply calls the constructor.
 */
package unnamed;

import android.annotation.TargetApi;
import android.media.MediaMuxer;
import android.os.Build;

import com.renvozo.media.encoder.Muxer;

import java.io.IOException;

public class Mp4Muxer extends Muxer{
    /**
     * Encapsulates the MediaMuxer object, through which media data can be
     * muxed into a multimedia file.
     */
    private MediaMuxer mediaMuxer;
    /**
     * Indicates whether the MediaMuxer has started.
     */
    private boolean started;

    /**
     * MediaMuxer exists from API 18, which matches the annotation. Only FORMAT.MPEG4 is accepted;
     * any other format throws IllegalArgumentException, and an IOException while opening the
     * output path is rethrown as a RuntimeException.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public Mp4Muxer(String outputPath, FORMAT format, int numTracks) {
        super(outputPath, format, numTracks);

        try {
            switch(format){
                case MPEG4: mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4); break;
                default: throw new IllegalArgumentException("Unrecognized format!");
            }
        } catch (IOException ioe) {
            throw new RuntimeException("MediaMuxer creation failed", ioe);
        }
        started = false;

    }

    public static Mp4Muxer create(String outputPath, FORMAT format, int numTracks) {
        Mp4Muxer muxer = new Mp4Muxer(outputPath, format, numTracks);
        return muxer;
    }
}
