/*
 * Callback base for handler results; onStatus and onProgress are no-ops by default, so a subclass
 * need only implement onResult.
 */
package unnamed;

public abstract class PlatformListener {
	
	/**
	 * 状态回调
	 */
	public void onStatus(PlatformHandler handler, int code) {
	}

	/**
	 * 可用于显示特定阶段进展
	 */
	public void onProgress(PlatformHandler handler, int current, int total) {
	}

	/**
	 * 平台返回结果
	 */
	public abstract void onResult(PlatformHandler handler, int code, PlatformError error, Object... datas);

}
