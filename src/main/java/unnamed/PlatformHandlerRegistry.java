/*
 * Keeps one handler per platform class in a static map keyed by simple class name, creating each
 * through its constructor that takes an Activity. It also routes activity results and new intents
 * to the cached handlers. clearHandlers drops handlers bound to a given activity or whose activity
 * was collected, so the next lookup builds a fresh one. Platform configs are parsed from the
 * context on first use, and again while the list is empty, and matched to a handler by Java
 * package.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;
import com.renvozo.libmtsns.framwork.util.SnsXmlParser;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformHandlerRegistry {
	/**
	 * Keyed by getSimpleName, so two platform classes with the same simple name in different
	 * packages share one slot.
	 */
	private static HashMap<String, PlatformHandler> handlers = null;
	private static List<PlatformConfig> platformConfigs = null;

	public static synchronized PlatformHandler getOrCreateHandler(Activity activity, Class<?> platformClass, boolean changeActivity) {
		if (platformClass == null) {
			return null;
		} else {
			if (handlers == null) {
				handlers = new HashMap<String, PlatformHandler>();
			}
			PlatformHandler platformHandler = handlers.get(platformClass.getSimpleName());
			if (platformHandler == null) {
				// With nothing cached and no activity, no handler can be built; null is returned
				// and nothing is stored.
				if (activity == null) {
					return null;
				}
				try {
					Constructor<?> constructor = platformClass.getDeclaredConstructor(Activity.class);
					constructor.setAccessible(true);
					platformHandler = (PlatformHandler) constructor.newInstance(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (platformHandler != null) {
					handlers.put(platformClass.getSimpleName(), platformHandler);
				}
			} else if (activity != null && changeActivity) {
				platformHandler.attachActivity(activity);
			}
			return platformHandler;
		}
	}

	/**
	 * 获取平台实例
	 *
	 * @param activity		Activity实例
	 * @param platformClass	平台对象类型,继承PlatformHandler基类
	 */
	public static synchronized PlatformHandler getHandler(Activity activity, Class<?> platformClass) {
		return getOrCreateHandler(activity, platformClass, true);
	}

	public static synchronized void clearHandlers(Activity activity) {
		try {
			if (handlers == null || handlers.isEmpty()) {
				return;
			}
			// Keys are collected first and removed after the loop, since removing from a HashMap
			// while iterating its entry set throws ConcurrentModificationException.
			List<String> listRemove = new ArrayList<String>();
			for (Map.Entry<String, PlatformHandler> iterator : handlers.entrySet()) {
				PlatformHandler platformHandler = iterator.getValue();
				if (platformHandler == null) {
					continue;
				}
				// 同一个实例则移除重新创建
				if (platformHandler.getActivity() == null || platformHandler.getActivity() == activity) {
					listRemove.add(iterator.getKey());
				}
			}
			if (listRemove.isEmpty()) {
				return;
			}
			for (String key : listRemove) {
				handlers.remove(key);
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}

	}

	public static PlatformConfig getPlatformConfig(Context context, Class<?> platformClass) {
		if (platformConfigs == null || platformConfigs.size() == 0) {
			platformConfigs = SnsXmlParser.parseConfigs(context);
		}
		// The first config whose class sits in the same Java package as the platform class wins.
		String platFormPack = PackageUtil.getPackageOfClass(platformClass);
		String configPack = null;
		for (int i = 0; i < platformConfigs.size(); i++) {
			PlatformConfig config = platformConfigs.get(i);
			configPack = PackageUtil.getPackageOfClass(config.getClass());
			if (configPack == null || platFormPack == null) {
				continue;
			}
			if (configPack.equals(platFormPack)) {
				return config;
			}
		}

		// The message reports only the last config package compared.
		throw new RuntimeException("The platform has not init the platformConfig: " + "configPack-" + configPack + " platFormPack-" + platFormPack +
				" equal:" + (configPack != null ? configPack.equals(platFormPack) : false) + " mConfigList--len:" + (platformConfigs != null ? platformConfigs.size() : null));
	}

	/**
	 * Each cached handler whose getRequestCodes contains requestCode gets the result; the break
	 * only stops scanning that handler's own codes, so one result can reach several handlers.
	 */
	public static void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		if (handlers != null) {
			for (String key : handlers.keySet()) {
				PlatformHandler platformHandler = handlers.get(key);
				if (platformHandler.getRequestCodes() == null) {
					continue;
				}
				if (platformHandler.getRequestCodes().length > 0) {
					for (int rc : platformHandler.getRequestCodes()) {
						if (requestCode == rc) {
							// 匹配则跳出
							platformHandler.onActivityResult(requestCode, resultCode, data);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Delivers to the cached handler for cls only when it is bound to this same activity; returns
	 * whether it was delivered.
	 */
	public static boolean dispatchNewIntent(Activity activity, Class<? extends PlatformHandler> cls, Intent intent) {
		boolean dealed = false;
		if (handlers != null && activity != null && cls != null && intent != null) {
			PlatformHandler platformHandler = handlers.get(cls.getSimpleName());
			if (platformHandler == null) {
				dealed = false;
			} else if (platformHandler.getActivity() != activity) {
				dealed = false;
			} else {
				platformHandler.onNewIntent(intent);
				dealed = true;
			}
		}
		return dealed;
	}

}
