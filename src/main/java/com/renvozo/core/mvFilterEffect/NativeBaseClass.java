package com.renvozo.core.mvFilterEffect;

import unnamed.LibraryPrep;
import unnamed.NativeLibLoader;

/**
 * Load so init
 */
public class NativeBaseClass {
	
	public static void loadMvEffectLibrary() {
		// MTFilterEffectConfig.init must run before this class is first used for the context-based
		// loader to be chosen; LibraryPrep.prepare always runs first.
		if (MTFilterEffectConfig.sContext != null) {
			LibraryPrep.prepare();
			NativeLibLoader.load(MTFilterEffectConfig.sContext, "MvFilterEffect");
		} else {
			LibraryPrep.prepare();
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
