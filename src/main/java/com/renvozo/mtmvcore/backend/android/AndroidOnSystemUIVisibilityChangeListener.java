/*
 * Registers on the host window's decor view a listener that, on every system UI visibility change,
 * posts a task to the host's handler that turns immersive mode back on. The host is held only
 * through a weak reference, which is read again both in the listener and in the posted task, so a
 * host that has been collected is skipped rather than kept alive. If registration throws, the
 * failure is logged through the host instead of propagating.
 */
package com.renvozo.mtmvcore.backend.android;

import android.support.annotation.Keep;
import android.view.View;

import java.lang.ref.WeakReference;

import unnamed.ApplicationHost;

public class AndroidOnSystemUIVisibilityChangeListener {

    private WeakReference<ApplicationHost> applicationRef;

    @Keep
    public void createListener(final ApplicationHost application) {
        this.applicationRef = new WeakReference<>(application);
        if (application != null) {
            try {
                application.getWindow2().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        final ApplicationHost locApplication = applicationRef.get();

                        if (locApplication != null) {
                            locApplication.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // Read again because the task runs later on the handler's
                                    // thread, by which time the host may have been collected.
                                    final ApplicationHost locApplication = applicationRef.get();
                                    if (locApplication != null) {
                                        locApplication.setImmersiveMode(true);
                                    }
                                }
                            });
                        }

                    }
                });
            } catch (Throwable e) {
                application.logInfo("AndroidApplication",
                        "Can't create OnSystemUiVisibilityChangeListener, unable to use immersive mode.", e);
            }
        }
    }
}
