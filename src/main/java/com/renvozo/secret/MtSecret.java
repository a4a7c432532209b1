/*
 * Wraps native routines for package validation, a security check, shift and Des-named string
 * transforms, and RSA encryption and decryption behind static methods. Every wrapper except
 * shiftCryptPre100 follows one pattern. It calls the native method, and if that throws
 * UnsatisfiedLinkError it reloads the library through NativeBaseClass and calls once more, so a
 * second link error reaches the caller. The wrappers that take string input also check it first:
 * on null they log and return null, or false for shiftCrypt.
 */
package com.renvozo.secret;

import android.content.Context;
import android.util.Log;

public class MtSecret extends NativeBaseClass {

	public static boolean mpValidate(Context context) {
		// a failing call here only triggers a reload of the native library
		try {
			debugMode();
		} catch (Throwable e) {
			NativeBaseClass.loadSecretLibrary();
		}
		boolean validated;
		// One reload and retry on a link error, on top of any reload the debugMode call above may
		// already have triggered.
		try {
			validated = MtSecret.apkValidate(context);
		} catch (UnsatisfiedLinkError e) {
			NativeBaseClass.loadSecretLibrary();
			validated = MtSecret.apkValidate(context);
		}
		return validated;
	}

	public static boolean mpScurityCheck() {
		boolean checked;
		try {
			checked = MtSecret.securityCheck();
		} catch (UnsatisfiedLinkError e) {
			NativeBaseClass.loadSecretLibrary();
			checked = MtSecret.securityCheck();
		}
		return checked;
	}

	/**
	 * The native routine is skipped for a null argument, leaving the result at false.
	 */
	public static boolean shiftCrypt(String strFileSource) {
		boolean result = false;
		if (strFileSource != null) {
			try {
				result = MtSecret.mtShiftCrypt(strFileSource);
			} catch (UnsatisfiedLinkError e) {
				NativeBaseClass.loadSecretLibrary();
				result = MtSecret.mtShiftCrypt(strFileSource);
			}
		} else {
			Log.e("secretlog", "val is null");
		}
		return result;
	}

	/**
	 * Unlike the other wrappers, this does no null check and no reload-and-retry, so a link error
	 * goes straight to the caller.
	 */
	public static byte[] shiftCryptPre100(byte[] text,
			boolean isEncoder) {
		return MtSecret.mtShiftCryptPre100(text, isEncoder);
	}

	/**
	 * The native entry points are all private and resolved from the library that NativeBaseClass
	 * loads.
	 */
	private native static boolean apkValidate(Context context);

	private native static boolean debugMode();

	private native static boolean securityCheck();

	private native static boolean mtShiftCrypt(String strFileSource);

	private native static byte[] mtShiftCryptPre100(byte[] text, boolean isEncoder);

	/**
	 * DesEnCrypt and both DesDeCrypt overloads share mtDesEncode and differ only in their flags:
	 * isDecode is false here and true for decryption. The fourth flag is false except in the
	 * three-argument DesDeCrypt, which forwards isNeedCheckUTF. Only source is null-checked;
	 * strKey is passed on as given.
	 */
	public static String DesEnCrypt(String source, String strKey) {
		String strReturn = null;

		if (source != null) {
			try {
				strReturn = MtSecret.mtDesEncode(source, strKey, false, false);
			} catch (UnsatisfiedLinkError e) {
				NativeBaseClass.loadSecretLibrary();
				strReturn = MtSecret.mtDesEncode(source, strKey, false, false);
			}
		} else {
			Log.e("secretlog", "val is null");
		}

		return strReturn;
	}

	public static String DesDeCrypt(String source, String strKey) {
		String strReturn = null;
		if (source != null) {
			try {
				strReturn = MtSecret.mtDesEncode(source, strKey, true, false);
			} catch (UnsatisfiedLinkError e) {
				NativeBaseClass.loadSecretLibrary();
				strReturn = MtSecret.mtDesEncode(source, strKey, true, false);
			}
		} else {
			Log.e("secretlog", "val is null");
		}
		return strReturn;
	}

	public static String DesDeCrypt(String source, String strKey,
			boolean isNeedCheckUTF) {
		String strReturn = null;

		if (source != null) {
			try {
				strReturn = MtSecret.mtDesEncode(source, strKey, true,
						isNeedCheckUTF);
			} catch (UnsatisfiedLinkError e) {
				NativeBaseClass.loadSecretLibrary();
				strReturn = MtSecret.mtDesEncode(source, strKey, true, isNeedCheckUTF);
			}
		} else {
			Log.e("secretlog", "val is null");
		}

		return strReturn;
	}

	/**
	 * A null val returns null without any native call; nIndex is passed through unchecked.
	 */
	public static String ToolDesEncodeWithKeyIndex(String val, int nIndex) {
		String strRet = null;

		if (val == null) {
			Log.e("secretlog", "val is null");
		} else {
			try {
				strRet = MtSecret.DesEncodeWithKeyIndex(val, nIndex);
			} catch (UnsatisfiedLinkError e) {
				NativeBaseClass.loadSecretLibrary();
				strRet = MtSecret.DesEncodeWithKeyIndex(val, nIndex);
			}
		}
		return strRet;
	}

	public static String ToolMtEncode(String val, boolean isEncode) {
		String strRet = null;
		if (val != null) {
			try {
				strRet = MtSecret.desVsEncode(val, isEncode);
			} catch (UnsatisfiedLinkError e) {
				NativeBaseClass.loadSecretLibrary();
				strRet = MtSecret.desVsEncode(val, isEncode);
			}
		} else {
			Log.e("secretlog", "val is null");
		}
		return strRet;
	}
	
	/**
	 * This uses the same flag pattern as DesEnCrypt, with isNeedSecondKey forwarded as the fifth
	 * argument; DesDeCryptWithSecondKey differs only in passing isDecode as true.
	 */
	public static String DesEnCryptWithSecondKey(String source, String strKey, boolean isNeedSecondKey) {
		String strReturn = null;

		if (source != null) {
			try {
				strReturn = MtSecret.mtDesEncodeWithSecondKey(source, strKey, false, false, isNeedSecondKey);
			} catch (UnsatisfiedLinkError e) {
				NativeBaseClass.loadSecretLibrary();
				strReturn = MtSecret.mtDesEncodeWithSecondKey(source, strKey, false, false, isNeedSecondKey);
			}
		} else {
			Log.e("secretlog", "val is null");
		}

		return strReturn;
	}
	
	public static String DesDeCryptWithSecondKey(String source, String strKey, boolean isNeedSecondKey) {
		String strReturn = null;

		if (source != null) {
			try {
				strReturn = MtSecret.mtDesEncodeWithSecondKey(source, strKey, true, false, isNeedSecondKey);
			} catch (UnsatisfiedLinkError e) {
				NativeBaseClass.loadSecretLibrary();
				strReturn = MtSecret.mtDesEncodeWithSecondKey(source, strKey, true, false, isNeedSecondKey);
			}
		} else {
			Log.e("secretlog", "val is null");
		}

		return strReturn;
	}
	
	private native static String mtDesEncodeWithSecondKey(String source,
			String strKey,boolean isDecode, boolean isNeedUft8,  boolean isNeedSecondKey);

	private native static String mtDesEncode(String source, String strKey,boolean isDecode, boolean isNeedUft8);

	private native static String DesEncodeWithKeyIndex(String val, int nIndex);
	
	private native static String desVsEncode(String val, boolean isEncode);

	/**
	 * Unlike the Des wrappers, both arguments must be non-null. If either is null, nothing is
	 * called and null is returned; RsaDeCrypt applies the same rule.
	 */
	public static String RsaEnCrypt(String strContent, String strPublicKey) {
		String strReturn = null;

		if (strContent != null && strPublicKey != null) {
			try {
				strReturn = MtSecret
						.nMtRsaEncrypt(strContent, strPublicKey);
			} catch (UnsatisfiedLinkError e) {
				NativeBaseClass.loadSecretLibrary();
				strReturn = MtSecret
						.nMtRsaEncrypt(strContent, strPublicKey);
			}
		} else {
			Log.e("secretlog", "val is null");
		}

		return strReturn;
	}

	public static String RsaDeCrypt(String strFileName, String strPublicKey) {
		String strReturn = null;

		if (strFileName != null && strPublicKey != null) {
			try {
				strReturn = MtSecret
						.nMtRsaDecrypt(strFileName, strPublicKey);
			} catch (UnsatisfiedLinkError e) {
				NativeBaseClass.loadSecretLibrary();
				strReturn = MtSecret
						.nMtRsaDecrypt(strFileName, strPublicKey);
			}
		} else {
			Log.e("secretlog", "val is null");
		}
		return strReturn;
	}

	private static native String nMtRsaEncrypt(String strContent,
			String strPublicKey);

	private static native String nMtRsaDecrypt(String strFileName,
			String strPublicKey);
}
