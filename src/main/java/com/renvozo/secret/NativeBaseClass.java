package com.renvozo.secret;

import unnamed.NativeLibraryLoader;

public class NativeBaseClass {
	static{
		loadSecretLibrary();
	}
    
    public static void loadSecretLibrary(){
    	if(null != MTCryptConfig.sContext){
    		NativeLibraryLoader.loadLibrary(MTCryptConfig.sContext, "mtcrypt");
    	}
    	else{
    		System.loadLibrary("mtcrypt");
    	}
    }
}
