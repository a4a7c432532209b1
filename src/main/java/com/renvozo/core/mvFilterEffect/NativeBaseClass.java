package com.renvozo.core.mvFilterEffect;

import unnamed.LibraryLoader;

/**
 * Load so init
 */
public class NativeBaseClass {
	
	public static void loadMvEffectLibrary() {
		// MTFilterEffectConfig.init must run before this class is first used for the context-based
		// loader to be chosen; LibraryLoader.load always runs first.
		if (MTFilterEffectConfig.sContext != null) {
			LibraryLoader.load();
			LibraryLoader.loadLibrary(MTFilterEffectConfig.sContext, "MvFilterEffect");
		} else {
			LibraryLoader.load();
			System.loadLibrary("MvFilterEffect");
		}
	}
	static {
		loadMvEffectLibrary();
	}
	
	/**
	 * Retries once after reloading the library if the first run hits UnsatisfiedLinkError; a
	 * second failure propagates to the caller.
	 */
	public static void trySyncRunNativeMethod(Runnable runnable) {
		try {
			runnable.run();
		} catch(UnsatisfiedLinkError e) {
			loadMvEffectLibrary();
			runnable.run();
		}
	}
}
