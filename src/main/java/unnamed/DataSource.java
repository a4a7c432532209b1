/*
 * Adapts Android's MediaExtractor to SampleSource2 for a path or URL with optional headers; the
 * constructor checks for API 16 or later. prepare opens the source and records each track's MIME
 * type and duration. selectTrack, seekTo, readFormat and readSample then pass through to the
 * extractor, and release frees it.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;

import com.renvozo.media.tools.utils.system.SystemUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

@TargetApi(16)
public final class DataSource implements SampleSource2 {
    private final Context context;
    private final Uri uri;
    private final Map<String, String> headers;
    private final String path;
    private final FileDescriptor fileDescriptor;
    private final long offset;
    private final long length;
    /**
     * Null until prepare runs, so getTracks returns null before that.
     */
    private TrackInfo[] tracks;
    private final MediaExtractor extractor;

    public DataSource(String path, Map<String, String> headers) {
        Preconditions.check(Build.VERSION.SDK_INT >= 16);
        // Only this constructor exists, so context stays null and prepare takes the path branch
        // when a path is given.
        this.context = null;
        this.uri = null;
        this.headers = headers;
        this.path = path;
        this.fileDescriptor = null;
        this.offset = 0L;
        this.length = 0L;
        this.extractor = new MediaExtractor();
    }

    @Override
    public boolean prepare() throws IOException {
        if(this.context != null) {
            this.extractor.setDataSource(this.context, this.uri, this.headers);
        } else if(this.path != null) {
            this.extractor.setDataSource(this.path, this.headers);
        } else {
            this.extractor.setDataSource(this.fileDescriptor, this.offset, this.length);
        }

        int numberOfTracks = this.extractor.getTrackCount();
        this.tracks = new TrackInfo[numberOfTracks];

        for(int nameIndex = 0; nameIndex < numberOfTracks; ++nameIndex) {
            MediaFormat trackInfo = this.extractor.getTrackFormat(nameIndex);
            // A track without a durationUs key gets -1.
            long trackDuration = trackInfo.containsKey("durationUs")?trackInfo.getLong("durationUs"):-1L;
            String mime = trackInfo.getString("mime");
            this.tracks[nameIndex] = new TrackInfo(mime, trackDuration);
        }

        return true;
    }

    @Override
    public TrackInfo[] getTracks() {
        return this.tracks;
    }

    @Override
    public void selectTrack(int index) {
        this.extractor.selectTrack(index);
    }

    @Override
    public void seekTo(long timeUs) {
        this.extractor.seekTo(timeUs, 0);
    }

    @Override
    public void readFormat(int track, SampleResult mediaFormatHolder) {
        mediaFormatHolder.format = TrackFormat.create(this.extractor.getTrackFormat(track));
        // DRM init data is read only on API 18 and later, and an empty PSSH map is reported as
        // null.
        mediaFormatHolder.drmInitData = SystemUtils.SDK_AT_LEAST_18?this.readPsshInfo():null;
    }

    @Override
    public int readSample(int track, SampleBuffer sample) {
        int trackIndex = this.extractor.getSampleTrackIndex();
        if(trackIndex != track) {
            // Only the requested track's sample is read. A negative index returns -1 because no
            // samples remain. A sample of another track returns -2 and nothing is consumed. A
            // successful read returns -3.
            return trackIndex < 0?-1:-2;
        } else {
            if(sample.data != null) {
                int position = sample.data.position();
                // Data is written at the buffer's current position, which then moves past it.
                // Example: position 100 and a 4,000-byte sample leave the position at 4,100.
                sample.size = this.extractor.readSampleData(sample.data, position);
                sample.data.position(position + sample.size);
            } else {
                // Without a buffer the sample is still consumed by advance; only its bytes are
                // dropped.
                sample.size = 0;
            }

            sample.timeUs = this.extractor.getSampleTime();
            sample.flags = this.extractor.getSampleFlags();
            if((sample.flags & 2) != 0) {
                ;
            }

            this.extractor.advance();
            return -3;
        }
    }

    @Override
    public void release() {
        this.extractor.release();
    }

    @TargetApi(18)
    private Map<UUID, byte[]> readPsshInfo() {
        Map psshInfo = this.extractor.getPsshInfo();
        return psshInfo != null && !psshInfo.isEmpty()?psshInfo:null;
    }
}
