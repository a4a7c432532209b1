/*
 * Wraps a save bridge in a Runnable whose run() calls startVideo(); VideoShareComponent posts it
 * to the main thread when a share fails with "app_not_installed".
 */
package unnamed;

import com.renvozo.partynow.framework.modularprotocol.bridge.IVideoSaveBridge;

final class StartVideoOnAppNotInstalledRunnable implements Runnable {

    private final IVideoSaveBridge saveBridge;

    private StartVideoOnAppNotInstalledRunnable(IVideoSaveBridge saveBridge) {
        this.saveBridge = saveBridge;
    }

    static Runnable create(IVideoSaveBridge saveBridge) {
        return new StartVideoOnAppNotInstalledRunnable(saveBridge);
    }

    @Override
    public void run() {
        saveBridge.startVideo();
    }
}
