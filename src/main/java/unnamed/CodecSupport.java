package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Which stream codecs this device can play, and where the player's strategy is fetched from.
 */
public class CodecSupport {
    private static final String STRATEGY_HOST = "https://strategy.video.example/player/";
    private static Boolean h265Decoder;

    public static boolean isH265(String codec) {
        return "H265".equalsIgnoreCase(codec) || "HEVC".equalsIgnoreCase(codec);
    }

    /**
     * H264 always; H265 when the device has a decoder for it.
     */
    public static boolean isSupported(String codec) {
        // Anything not H265 or HEVC passes only when it is H264, case ignored. A null codec gives
        // false.
        if (!isH265(codec)) {
            return "H264".equalsIgnoreCase(codec);
        }
        // The decoder scan runs once; later calls reuse the stored answer.
        if (h265Decoder == null) {
            boolean found = false;
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                // Encoders are skipped, since only a decoder can play the stream.
                for (String type : info.isEncoder() ? new String[0] : info.getSupportedTypes()) {
                    found |= "video/hevc".equalsIgnoreCase(type);
                }
            }
            h265Decoder = found;
        }
        return h265Decoder;
    }

    public static String getStrategyUrl(boolean isHwCodec) {
        return STRATEGY_HOST + (isHwCodec ? "hardware" : "software");
    }
}
