/*
 * Holds the context that NativeBaseClass and MvFilterEffectJNI fall back on.
 */
package com.renvozo.core.mvFilterEffect;

import android.content.Context;

public class MTFilterEffectConfig{
	
	protected static Context sContext = null;
	
	public static void init(Context context) {
		sContext = context;
	}
}
