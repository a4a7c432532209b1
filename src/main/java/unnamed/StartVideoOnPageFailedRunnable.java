/*
 * Wraps a save bridge in a Runnable whose run() calls startVideo(); VideoShareComponent posts it
 * to the main thread after share page generation reports an error.
 */
package unnamed;

import com.renvozo.partynow.framework.modularprotocol.bridge.IVideoSaveBridge;

final class StartVideoOnPageFailedRunnable implements Runnable {

    private final IVideoSaveBridge saveBridge;

    private StartVideoOnPageFailedRunnable(IVideoSaveBridge saveBridge) {
        this.saveBridge = saveBridge;
    }

    static Runnable create(IVideoSaveBridge saveBridge) {
        return new StartVideoOnPageFailedRunnable(saveBridge);
    }

    @Override
    public void run() {
        saveBridge.startVideo();
    }
}
