/*
 * Loads the mtcrypt native library, through LibraryLoader when a Context was registered and
 * System.loadLibrary otherwise.
 */
package com.renvozo.secret;

import unnamed.LibraryLoader;

public class NativeBaseClass {
	static{
		// Runs once, when this class or its subclass MtSecret is first initialized, before any
		// native call.
		loadSecretLibrary();
	}
    
    public static void loadSecretLibrary(){
    	if(null != MTCryptConfig.sContext){
    		LibraryLoader.loadLibrary(MTCryptConfig.sContext, "mtcrypt");
    	}
    	else{
    		System.loadLibrary("mtcrypt");
    	}
    }
}
