/*
 * Registers a visibility listener on the host window's decor view that, on each change, posts a
 * task to the host's handler to reapply immersive mode; the host is captured strongly, and any
 * registration failure is logged through it.
 */
package com.renvozo.mtmvcore.backend.android;

import android.view.View;

import unnamed.ApplicationHost;

public class AndroidVisibilityListener {

	public void createListener(final ApplicationHost application) {
		try {
			application.getApplicationWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					application.getHandler().post(new Runnable() {

						@Override
						public void run() {
							application.useImmersiveMode(true);
						}

					});
				}

			});
		} catch (Throwable e) {
			application.error("AndroidApplication", "Can't create OnSystemUiVisibilityChangeListener, unable to use immersive mode.", e);
		}
	}
}
