/*
 * Holds a parsed push message and classifies it as a light push by comparing its target package
 * with the app's own. Instances can be serialized and shallow-copied through clone.
 */
package com.renvozo.pushkit.sdk.info;

import android.text.TextUtils;

import com.renvozo.pushkit.sdk.MeituPush;

import java.io.Serializable;

/**
 * 推送消息体，分集团推送和灯塔推两种类型
 *
 */
public class PushInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = -4867779046804605439L;

	/**
	 * 消息ID
	 */
	public String id;

	/**
	 * 标题
	 */
	public String title;

	/**
	 * 内容
	 */
	public String desc;

	/**
	 * 声音
	 */
	public String sound;

	/**
	 * 消息体
	 */
	public String payload;

	/**
	 * 透传消息体
	 */
	public String extra;

	/**
	 * 任务类型
	 */
	public String taskType;

	public String sdk_uri;

	/**
	 * 附加数据
	 */
	public String attachment;

	/**
	 * 弹框信息
	 */
	public PopInfo popInfo;

	/**
	 * 灯塔推调起目标 schema
	 */
	public String scheme;

	/**
	 * 调起目标 URL
	 */
	public String url;

	/**
	 * 调起目标 URI
	 */
	public String uri;

	/**
	 * 灯塔推调起目标 包名
	 */
	public String pkg;

	@Override
	public String toString() {
		String describer = "";
		// A nonempty payload is returned verbatim. Otherwise the text is assembled from id, uri
		// and scheme. For example, id "7" with scheme "s" gives "id=7 scheme=s", and an empty id
		// leaves a leading space.
		if (TextUtils.isEmpty(payload)) {
			StringBuilder builder = new StringBuilder();
			// id
			builder.append(TextUtils.isEmpty(id) ? "" : "id=" + id);
			// uri
			builder.append(TextUtils.isEmpty(uri) ? "" : " uri=" + uri);
			// scheme
			builder.append(TextUtils.isEmpty(scheme) ? "" : " scheme=" + scheme);
			// payload
			builder.append(TextUtils.isEmpty(payload) ? "" : " payload=" + payload);
			describer = builder.toString();
		} else {
			describer = payload;
		}
		return describer;
	}

	/**
	 * Object.clone copies fields shallowly, so popInfo is shared between the copy and the
	 * original.
	 */
	@Override
	public PushInfo clone() throws CloneNotSupportedException {
		return (PushInfo) super.clone();
	}

	/**
	 * 是否为目标包名不是本应用的灯塔推
	 * @return
	 */
	public boolean isLightPush(){
		// Both scheme and pkg must be nonempty, and pkg must differ from this app's package name
		// ignoring case. A push aimed at this app is therefore not a light push.
		if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(pkg) && !pkg.equalsIgnoreCase(MeituPush.getContext().getPackageName())) {
			return true;
		}
		return false;
	}

}
