/*
 * Holds QQ platform settings: endpoint URLs for user info, microblog user info, photo upload, VIP
 * info and album listing, plus two polling intervals whose setters enforce a floor of 10.
 */
package com.renvozo.libmtsns.Tencent;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

public class PlatformTencentConfig extends PlatformConfig {

	/**
	 * 默认获取用户信息的时间间隔
	 */
	private static final long DEFAULT_USER_INTERVAL = 10L;

	/**
	 * 默认更新相册的时间间隔
	 */
	private static final long DEFAULT_ALBUM_INTERVAL = 10L;

	/**
	 * 企鹅登录用户信息的URL
	 */
	public static final String URL_TENCENT_GET_USERINFO = "https://graph.qq.com/user/get_user_info";

	/**
	 * 微博登录用户信息的URL
	 */
	public static final String URL_TENCENT_GET_WEIBO_USERINFO = "https://graph.qq.com/user/get_info";

	/**
	 * 腾讯微博获取上传图片的默认URL
	 */
	public static final String URL_TENCENT_WEIBO_UPLOAD = "https://graph.qq.com/t/add_pic_t";

	/**
	 * Qzone获取上传图片的默认URL
	 */
	public static final String URL_TENCENT_QZONE_UPLOAD = "https://graph.qq.com/photo/upload_pic";

	/**
	 * 腾讯开通与用户关系信息的URL
	 */
	public static final String URL_TENCENT_GET_VIPINFO = "https://graph.qq.com/user/get_vip_info";

	/**
	 * QQ获取用户默认相册的URL
	 */
	public static final String URL_TENCENT_GET_ALBUMINFO = "https://graph.qq.com/photo/list_album";

	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	/**
	 * 已过期
	 */
	@Deprecated
	public static final String QQ_SHARE_CLASS = "com.tencent.mobileqq.activity.JumpActivity";

	/**
	 * Both intervals stay 0 until their setters run, because the floor of 10 is applied only
	 * inside the setters, not in the getters.
	 */
	private long UserInterval;
	private long AlbumInterval;

	public long getUserInterval() {
		return UserInterval;
	}

	/**
	 * 将获取用户信息的时间间隔设置为参数指定的时间间隔或者默认的最小时间间隔。取两者的最大值
	 * 
	 * @param userInterval
	 *            用户指定的时间间隔
	 */
	public void setUserInterval(long userInterval) {
		// For example, setUserInterval(3) stores 10 and setUserInterval(30) stores 30; negative
		// input also ends as 10.
		this.UserInterval = Math.max(userInterval, DEFAULT_USER_INTERVAL);
	}

	public long getAlbumInterval() {
		return AlbumInterval;
	}

	/**
	 * 将获取用户相册信息的时间间隔设置为参数指定的时间间隔或者默认的最小时间间隔。取两者的最大值
	 * 
	 * @param albumInterval
	 *            用户指定的时间间隔
	 */
	public void setAlbumInterval(long albumInterval) {
		// Same floor as the user interval: setAlbumInterval(0) stores 10.
		this.AlbumInterval = Math.max(albumInterval, DEFAULT_ALBUM_INTERVAL);
	}

}
