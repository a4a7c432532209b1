/*
 * Wraps a save bridge in a Runnable whose run() calls startVideo(); VideoShareComponent posts it
 * after a page share fails for any reason but not-installed or not-foreground.
 */
package unnamed;

import com.renvozo.partynow.framework.modularprotocol.bridge.IVideoSaveBridge;

final class StartVideoOnShareFailedRunnable implements Runnable {

    private final IVideoSaveBridge saveBridge;

    private StartVideoOnShareFailedRunnable(IVideoSaveBridge saveBridge) {
        this.saveBridge = saveBridge;
    }

    static Runnable create(IVideoSaveBridge saveBridge) {
        return new StartVideoOnShareFailedRunnable(saveBridge);
    }

    @Override
    public void run() {
        saveBridge.startVideo();
    }
}
