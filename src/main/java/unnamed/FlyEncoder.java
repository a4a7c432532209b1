package unnamed;

/**
 * The encoder of the camera recording path; here only its size arithmetic.
 */
public class FlyEncoder {

    /**
     * Playing time of a PCM buffer, e.g. 3528 bytes of 16-bit mono at 44100 Hz last 40000 us.
     */
    public static long bytesToUs(int bytes, int bytesPerSample, int sampleRate, int channels) {
        return bytes * 1000000L / ((long) bytesPerSample * sampleRate * channels);
    }
}
