/*
 * Wraps one native filter-model handle, created in the constructor and passed to every native
 * setter. The setters forward filter ids, flags, paths and template colour. Paths lose an assets/
 * prefix first. releaseFilterModel frees the handle through nfinalizer, so all setters and
 * registerShaderParamWithFilterModel must be used before it.
 */
package com.renvozo.core.mvFilterEffect;

import android.graphics.Color;
import android.util.Log;

public class MvFilterParameterJNI extends NativeBaseClass{

	/**
	 * Handle returned by nCreateMvFilterModel. It is read by getInstanceFilterInfo and by every
	 * setter.
	 */
	private long 	instanceFilterInfo;
	
	public static final int FilterOnline_VideoMaskTemplate =  0x1028;
	
	public MvFilterParameterJNI() {
		instanceFilterInfo = nCreateMvFilterModel();
		Log.v("xxw", "MvFilterParameterJNI:instanceFilterInfo=" + instanceFilterInfo);
	}
	
	public long getInstanceFilterInfo() {
		return instanceFilterInfo;
	}

	private native long nCreateMvFilterModel();
	
	private native void nSetMvFilterMaterialsPath(long instance, String plist_path, String frame_path);
	
	private native void nSetMvFilterFilterID(long instance, int filterId, int child_filterId);
	
	private native void nSetMvFilterDark(long instance, boolean enable_dark);
	
	private native void nSetMvFilterBlur(long instance, boolean enable_blur);
	
	private native void nSetMvFiltervideoTemplateInfo(long instance, float[] color_vec3,int sample_count,String plist_path);
	
	private native void nfinalizer(long instance);
	
	/**
	 * When the path is longer than "assets/" and starts with it, every "assets/" is removed, so
	 * "assets/mv/a.plist" becomes "mv/a.plist". Null, exactly "assets/" and any other path are
	 * returned unchanged.
	 */
	private static String replaceAssetsString(final String path) {
		if(path == null) {
			return path;
		}
		if(path.length() > "assets/".length() && path.substring(0, "assets/".length()).equals("assets/")) {
			return path.replace("assets/", "");
		} else {
			return path;
		}
	}

	public void setMvFilterMaterialsPath(final String plist_path, final String frame_path) {
		nSetMvFilterMaterialsPath(instanceFilterInfo, replaceAssetsString(plist_path), replaceAssetsString(frame_path));
	}
	
	public void setMvFilterFilterID(final int filterId, final int child_filterId) {
		nSetMvFilterFilterID(instanceFilterInfo, filterId, child_filterId);
	}
	
	public void setMvFilterDark(final boolean enable_dark) {
		nSetMvFilterDark(instanceFilterInfo, enable_dark);
	}
	
	public void setMvFilterBlur(final boolean enable_blur) {
		nSetMvFilterBlur(instanceFilterInfo, enable_blur);
	}
	
	public void setMvFiltervideoTemplateInfo(final int color_int, final int sampleCount, final String plist_path) {
		// The colour int is split into 0–255 channel values stored as floats, and alpha is
		// dropped. For example, 0xFF3366CC gives 51, 102, 204.
		float[] color_vec3 = new float[3];
		color_vec3[0] = Color.red(color_int);
		color_vec3[1] = Color.green(color_int);
		color_vec3[2] = Color.blue(color_int);
		nSetMvFiltervideoTemplateInfo(instanceFilterInfo, color_vec3, sampleCount, replaceAssetsString(plist_path));
	}
	
	public void releaseFilterModel() {
		nfinalizer(instanceFilterInfo);
	}
}
