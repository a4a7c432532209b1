package unnamed;

import android.media.MediaCodecInfo;

import java.util.Locale;

/**
 * A decoder that could play a MIME type, ranked: hardware decoders 800, software ones 200, others
 * 100. A rank of 600 or more is good enough to use.
 */
public class CodecCandidate {
    public static final int RANK_ACCEPTABLE = 600;
    private static final int RANK_HARDWARE = 800;
    private static final int RANK_SOFTWARE = 200;
    private static final int RANK_UNKNOWN = 100;

    public final MediaCodecInfo codecInfo;
    public final int rank;
    private String mimeType;

    private CodecCandidate(MediaCodecInfo codecInfo, int rank) {
        this.codecInfo = codecInfo;
        this.rank = rank;
    }

    /**
     * @return the candidate, or null for an encoder or a codec without a name
     */
    public static CodecCandidate createCandidate(MediaCodecInfo codecInfo, String mimeType) {
        // Encoders and unnamed codecs get no rank at all.
        if (codecInfo == null || codecInfo.isEncoder() || codecInfo.getName() == null) {
            return null;
        }
        // Lowercased with Locale.US so the prefix tests do not depend on the device's default
        // locale.
        String name = codecInfo.getName().toLowerCase(Locale.US);
        int rank;
        // Software prefixes are tested first because "omx.google." and "c2.android." also begin
        // with the hardware prefixes "omx." and "c2.".
        if (name.startsWith("omx.google.") || name.startsWith("c2.android.") || name.startsWith("omx.ffmpeg.")
                || name.contains(".sw.")) {
            rank = RANK_SOFTWARE;
        } else if (name.startsWith("omx.") || name.startsWith("c2.")) {
            rank = RANK_HARDWARE;
        } else {
            rank = RANK_UNKNOWN;
        }
        return new CodecCandidate(codecInfo, rank);
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
