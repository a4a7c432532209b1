/*
 * Callback interface that delivers a single int result code.
 */
package unnamed;

public interface ChannelStateListener {
    void onResult(int code);
}
