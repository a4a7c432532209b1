package unnamed;

import com.renvozo.partynow.framework.modularprotocol.bridge.IVideoSaveBridge;

/**
 * A named Runnable that restarts the video through the bridge it holds.
 */
final class StartVideoOnNetworkFailedRunnable implements Runnable {

    private final IVideoSaveBridge saveBridge;

    private StartVideoOnNetworkFailedRunnable(IVideoSaveBridge saveBridge) {
        this.saveBridge = saveBridge;
    }

    /**
     * Posted via ThreadUtils.runOnMainThread when the share content cannot be fetched, so playback
     * resumes.
     */
    static Runnable create(IVideoSaveBridge saveBridge) {
        return new StartVideoOnNetworkFailedRunnable(saveBridge);
    }

    @Override
    public void run() {
        saveBridge.startVideo();
    }
}
