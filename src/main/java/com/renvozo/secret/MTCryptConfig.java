/*
 * Stores an application Context that is checked whenever the native library is loaded.
 */
package com.renvozo.secret;

import android.content.Context;

public class MTCryptConfig {
	protected static Context sContext = null;
	
	public static void init(Context context) {
		sContext = context;
	}
}
