package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Whether the player may decode a codec with the device's MediaCodec.
 */
public final class CodecUtils {
    public static final int CODEC_AVC = 1;
    public static final int CODEC_HEVC = 2;

    private CodecUtils() {
    }

    /**
     * True when the device has a good enough decoder for the codec (1 H.264, 2 H.265).
     */
    public static boolean isEnabled(int codec) {
        // Any other codec value has no MIME type and counts as not enabled.
        String mime = codec == CODEC_AVC ? "video/avc" : codec == CODEC_HEVC ? "video/hevc" : null;
        if (mime == null) {
            return false;
        }
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    // Only a hardware-ranked decoder (800) reaches RANK_ACCEPTABLE (600). Software
                    // (200) and unknown (100) decoders are passed over, and the search goes on.
                    CodecCandidate candidate = CodecCandidate.createCandidate(info, mime);
                    if (candidate != null && candidate.rank >= CodecCandidate.RANK_ACCEPTABLE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
