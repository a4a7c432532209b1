/*
 * Static JNI entry points for the filter-effect library. They register shader parameters from a
 * plist config or from a filter model, create a shader factory, and wrap a native timeline handle
 * in MTMVTimeLine. Extending NativeBaseClass means its static initializer loads the library before
 * any native method here is reached. ndkInit records an application context that getAssetManager
 * prefers over MTFilterEffectConfig's context.
 */
package com.renvozo.core.mvFilterEffect;

import android.content.Context;
import android.content.res.AssetManager;

import com.renvozo.media.mtmvcore.MTMVTimeLine;

public class MvFilterEffectJNI extends NativeBaseClass {
	
	private static Context applicationContext;
	private native static long nativeCreateTimeline(String[] material_list);
	
	public static void ndkInit(Context context) {
		if(context != null) {
			applicationContext = context.getApplicationContext();
		}
	}
	
	private native static int[] nativeRegisterShaderParamWithFilterConfig(final String plist_path,final int filter_param,final int filter_child_params,final boolean enhance, final boolean bloom);
	@Deprecated
	public static int[] registerShaderParamWithFilterConfig(final String plist_path,final int filter_param,final int filter_child_params) {
		// A null path returns null without a native call. enhance and bloom are always passed as
		// false.
		if(plist_path == null) {
			return null;
		}
		int[] res = nativeRegisterShaderParamWithFilterConfig(plist_path, filter_param, filter_child_params,false,false);
		return res;
	}
	
	private native static int[] nativeRegisterShaderParamWithFilterModel(final long filter_model);
	public static int[] registerShaderParamWithFilterModel(MvFilterParameterJNI filter_model) {
		if(filter_model == null) {
			return null;
		}
		// The native call receives the model's native handle rather than the Java object.
		int[] res = nativeRegisterShaderParamWithFilterModel(filter_model.getInstanceFilterInfo());
		return res;
	}
	
	private native static long nativeCreateShaderFactory();
	public static long CreateShaderFactory() {
		return nativeCreateShaderFactory();
	}
	
	public static AssetManager getAssetManager() {
		// Returns null when neither ndkInit nor MTFilterEffectConfig.init has supplied a context.
		if(applicationContext == null) {
			return MTFilterEffectConfig.sContext != null ? MTFilterEffectConfig.sContext.getAssets() : null;
		} else {
			return applicationContext.getAssets();
		}
	}
	
	public static MTMVTimeLine CreateMTMVTimeLine(String[] material_list)
	{
		if(material_list == null)
		{
			return null;
		}
		
		// The native handle is wrapped as returned. Only a null list short-circuits to null.
		long timeline = nativeCreateTimeline( material_list);
		MTMVTimeLine mvObj = new MTMVTimeLine(timeline);
		return mvObj;
	}
}
